/*
 * Fills in the generated-report screen for this report type. It supplies the build request extras,
 * the screen used to send the report, the comment text and reference values from
 * DBHelperCFrasesReferencias. Comments are taken from the static list in TabsPageLaudarCAdapter.
 */
package timo.ecocloud.laudoC.activities;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import timo.ecocloud.commons.activities.ActivityLaudoGeradoCD;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesReferencias;

public class LaudoGeradoCActivity extends ActivityLaudoGeradoCD {

	@Override
	protected void setExtras(Intent i, String impresso) {
		
		// Sends the diagnostic impression text as "ID" together with the build endpoint for this report type.
		i.putExtra("ID", impresso);
		i.putExtra("URL", timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_C);
		
	}

	@Override
	protected Class<?> getClassSendLaudo() {
		
		return SendLaudoCActivity.class;
		
	}

	@Override
	protected void setComentarios() {

		StringBuilder sb = new StringBuilder();
		// Only observations marked as shown are printed, one per line, in list order. Hidden ones
		// are left out entirely.
		for (HashMap<String, AdapterObservacao.Observacoes> map: TabsPageLaudarCAdapter.frases) {

			for (String key: map.keySet()) {

				AdapterObservacao.Observacoes value = map.get(key);
				if (value.isShow) {

					sb.append(value.value).append('\n');

				}

			}

		}

		tvComentarios.setText(sb.toString());
		
	}

	@Override
	protected HashMap getValorReferencia(int referenciaId) {

		// Returns the first reference row for the id. With no match it returns an empty map rather
		// than null.
		List<HashMap<String, String>> result = new DBHelperCFrasesReferencias(this)
			.where("referencia_id", "=", String.valueOf(referenciaId), null).execute();
		
		if (result.size() > 0) {
			
			return result.get(0);
			
		}
		
		return new HashMap();
		
	}

	@Override
	public void clearKeepersTable() {

		LaudarCActivity.clearKeepersTable(this);

	}

}
