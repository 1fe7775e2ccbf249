/*
 * Adapts the shared generated-report screen to D reports: it supplies the D assembly URL, the D
 * send screen, the comments text from the intent and reference values from DBHelperDReferencias,
 * and clears keeps through LaudarDActivity.
 */
package timo.ecocloud.laudoD.activities;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import timo.ecocloud.commons.activities.ActivityLaudoGeradoCD;
import timo.ecocloud.laudoD.dbs.DBHelperDReferencias;

public class LaudoGeradoDActivity extends ActivityLaudoGeradoCD {


    @Override
    protected void setExtras(Intent intent, String impresso){
        // The impresso argument is not read; only the URL extra is added.
        intent.putExtra("URL", timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_D);
    }

    @Override
    protected Class<?> getClassSendLaudo() {
        return SendLaudoDActivity.class;
    }

    @Override
    protected void setComentarios() {
        String comentarios = intent.getExtras().getString("comentarios");
        tvComentarios.setText(comentarios);
    }

    @Override
    protected HashMap getValorReferencia(int referencia) {
        DBHelperDReferencias dbHelperDReferencias = new DBHelperDReferencias(this);
        // Returns the first row for the reference id, or an empty map when none matches.
        List<HashMap<String, String>> referencias = dbHelperDReferencias.where("referencia_id", "=", String.valueOf(referencia), null).execute();
        if (referencias.size() > 0){
            return referencias.get(0);
        } else {
            return new HashMap();
        }
    }

    @Override
    public void clearKeepersTable() {
        LaudarDActivity.clearKeepersTable(this);
    }
}
