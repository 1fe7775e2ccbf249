/*
 * Abstract CD variant of the generated-report screen with its own body layout. After the parent
 * setup, it fills the table, the comments and the id text. Its menu's send action packs the report
 * values, the non-empty image paths and the patient data into an intent for the activity class a
 * subclass supplies, started for result with request code 1.
 */
package timo.ecocloud.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;

import timo.ecocloud.R;
import timo.ecocloud.supports.Utils;

public abstract class ActivityLaudoGeradoCD extends ActivityLaudoGerado {
    @Override
    protected int getLayoutBody() {
        return R.layout.ly_body_laudo_gerado_cd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTable();
        this.setComentarios();
        this.setId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_laudo_gerado, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // With no connection, every item, including home and send, is passed to the parent
        // handler.
        if (!Utils.checkIfConnected(this)) {
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.action_send_laudo:
                Intent intent = new Intent(this, getClassSendLaudo());

                intent.putExtra("FeValue", valueFe);
                intent.putExtra("descricao", tvComentarios.getText().toString());
                intent.putExtra("espessuraValue", valueEspessura);
                intent.putExtra("indiceMassaVeValue", valueIndiceMassa);
                intent.putExtra("superficieValue", valueSuperficie);
                intent.putExtra("medidas", arrMedidas.toString());
                intent.putExtra("dadosPaciente", dadosPaciente.toString());

                // The subclass receives the current id text as the printed summary and may add
                // further extras.
                this.setExtras(intent, this.tvId.getText().toString());

                JSONArray array = new JSONArray();

                // Null and empty image paths are left out of the JSON array.
                for (String im: this.images) {
                    if ((im != null) && (im.length() > 0)) {
                        array.put(im);
                    }
                }

                intent.putExtra("imgArray", array.toString());

                // this.intent is the intent that launched this screen, not the local one being
                // built; idText is forwarded only when present and non-empty.
                String idtext = this.intent.getExtras().getString("idText");

                if ((idtext != null) && (idtext.length() > 0)) {
                    intent.putExtra("idText", idtext);
                }

                // If consulta_id cannot be read, the stack trace is printed and the activity
                // starts without that extra.
                try {
                    intent.putExtra("consulta_id", this.dadosPaciente.get("consulta_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.startActivityForResult(intent, 1);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected abstract Class<?> getClassSendLaudo();
    protected abstract void setComentarios();
    protected abstract void setExtras(Intent intent, String impresso);
}
