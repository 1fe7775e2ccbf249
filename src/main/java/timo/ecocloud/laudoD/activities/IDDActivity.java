/*
 * Shows the editable ID text of a D report. onCreate fills the inherited etId field from the
 * comentariosId extra; onClick passes the patient data, the comments and the edited text on to
 * LaudoGeradoDActivity; the menu opens IDDAdicionarFrasesActivity or closes the screen. When the
 * screen is left for good, its text is appended to LaudarDActivity.frases, which LaudarDActivity
 * joins and hands back to this screen on the next generation.
 */
package timo.ecocloud.laudoD.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityID;

public class IDDActivity extends ActivityID {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = intent.getExtras();

        etId.setText(extras.getString("comentariosId"));

        // Puts the cursor after the last character, so typing continues the existing text.
        etId.setSelection(etId.getText().length());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation's destroy adds nothing: the recreated screen adds its text when it is left
        if (!isChangingConfigurations())
            LaudarDActivity.frases.add(etId.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // These two are read from the inherited intent field before the local intent below shadows
        // it.
        String dadosPaciente = intent.getExtras().getString("dadosPaciente");
        String comentarios = intent.getExtras().getString("comentarios");


        Intent intent = new Intent(this, LaudoGeradoDActivity.class);

        intent.putExtra("dadosPaciente", dadosPaciente);
        intent.putExtra("comentarios", comentarios);
        intent.putExtra("idText", etId.getText().toString());

        startActivityForResult(intent, GO_TO_LAUDO_GERADO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.action_add:
                Intent intent = new Intent(this, IDDAdicionarFrasesActivity.class);
                startActivityForResult(intent, GO_TO_ADICIONAR_FRASES);
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

}
