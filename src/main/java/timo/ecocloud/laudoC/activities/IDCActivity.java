/*
 * Shows the comment text passed in by LaudarCActivity in an editable field and forwards it to the
 * generated-report screen. It can also open the phrase picker. When this screen is destroyed (not for
 * a rotation), the edited text is appended to LaudarCActivity's static list, so the next report build
 * includes it.
 */
package timo.ecocloud.laudoC.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityID;

public class IDCActivity extends ActivityID {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field starts with the joined comments from the "comentarios" extra, and the cursor
        // is placed after the last character.
        this.etId.setText(this.intent.getExtras().getString("comentarios"));
        this.etId.setSelection(this.etId.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including back navigation, so each visit adds one more entry
        // to the shared list; a rotation's destroy adds none, as the recreated screen adds its own.
        if (!isChangingConfigurations())
            LaudarCActivity.frases.add(this.etId.getText().toString());
    }

    @Override
    public void onClick(View view) {

        String dadosPaciente = this.intent.getExtras().getString("dadosPaciente");
        // The original extras are passed on unchanged, and the edited field text goes separately
        // as "idText".
        String comentarios = this.intent.getExtras().getString("comentarios");

        Intent i = new Intent(this, LaudoGeradoCActivity.class);

        i.putExtra("dadosPaciente", dadosPaciente);
        i.putExtra("comentarios", comentarios);
        i.putExtra("idText", this.etId.getText().toString());

        startActivityForResult(i, GO_TO_LAUDO_GERADO);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();

                return true;
            case R.id.action_add:
                // Its own request code separates the phrase picker from the report screen.
                startActivityForResult(new Intent(this, IDCAdicionarFrasesActivity.class), GO_TO_ADICIONAR_FRASES);


                return true;

            default:
                break;
        }

        // Other menu items are not handled here and report false.
        return false;
    }

}
