/*
 * Drives the report-filling screen for this report type and persists its state. setTabsPage either
 * builds the tabs at once or, on recall, restores saved phrase selections and ordered comments
 * from the keeper tables. When the saved status is "save_type_guardando", it then jumps straight
 * to report generation. The static frases list collects comment texts that IDCActivity appends;
 * the report action joins them into one string and then clears them. setLaudoCValues writes the
 * selected phrases, the comment order and the entered ID back to the keeper tables.
 */
package timo.ecocloud.laudoC.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.HoldStepsActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityID;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.dbs.DBHelperKeepComentariosObservacoes;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;
import timo.ecocloud.laudoC.dbs.DBHelperCID;
import timo.ecocloud.laudoC.dbs.DBHelperCKeepFrases;
import timo.ecocloud.supports.LoaderView;
import timo.ecocloud.supports.UserDefaults;

public class LaudarCActivity extends ActivityLaudar {

	public final static String NAME_STATUS_C = "LAUDAR_C";
	public final static String UD_LAUDO_C = "UD_LAUDO_C";

	/**
	 * Holds texts shared with IDCActivity. It is static, so it survives across instances until the
	 * constructor or a report build replaces it.
	 */
	public static LinkedList<String> frases;

	/**
	 * Each new instance sets the base-class status and preference keys to this report type,
	 * empties the shared text list and lets go of the ID field of an earlier report.
	 */
	public LaudarCActivity() {

		NAME_STATUS  = NAME_STATUS_C;
		UD_LAUDO     = UD_LAUDO_C;
		frases       = new LinkedList<String>();
		ActivityID.etId = null;

	}

	@Override
	protected void setTabsPage(boolean recall) {

		if (recall) {

			// On recall, the saved rows are read off the UI thread. The adapter is installed only
			// in onPostExecute, after the data is ready.
			new AsyncTask<Void, Void, LinkedList<HashMap<String, AdapterObservacao.Observacoes>>>() {

				private LoaderView loaderView;

				@Override
				protected void onPreExecute() {

					this.loaderView = new LoaderView(LaudarCActivity.this, "Recuperando dados, aguarde...");

					ArrayList<HashMap<String, String>> result = new DBHelperKeepLaudosEmAndamento(LaudarCActivity.this)
						.where("laudo_id", "=", laudoId)
						.execute();

					// Assumes at least one in-progress row exists for laudoId. The pager is hidden
					// while an automatic jump to the report is pending; onRestart shows it again,
					// or onPostExecute when the jump does not happen.
					String status = result.get(0).get("save_type");
					if (status.equals("save_type_guardando")) {

						viewPager.setVisibility(View.INVISIBLE);

					}

				}

				@Override
				protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> doInBackground(Void... arg0) {

					ArrayList<HashMap<String, String>> frases = new DBHelperCKeepFrases(LaudarCActivity.this)
						.where("laudo_id", "=", laudoId)
						.execute();

					// Every phrase recorded for this report gets selected = "1" again in the
					// phrase table, so the tabs show it as chosen.
					for (HashMap<String, String> map: frases) {

						new DBHelperCFrases(LaudarCActivity.this).update(new HashMap<String, String>() {{

							put("selected", "1");

						}}, map.get("frase_id"));

					}

					// The last ID text that setLaudoCValues kept (a row kept without the ID screen has
					// none) goes back to the shared text list, as IDCActivity leaves it there.
					String nome = null;
					for (HashMap<String, String> id: new DBHelperCID(LaudarCActivity.this).where("laudoid", "=", laudoId).execute()) {

						if (id.get("nome") != null) nome = id.get("nome");

					}
					if (nome != null) LaudarCActivity.frases.add(nome);

					// Sorting by "ordem" restores the order in which setLaudoCValues numbered the
					// comments, starting at 0.
					ArrayList<HashMap<String, String>> observacoes = new DBHelperKeepComentariosObservacoes(LaudarCActivity.this).where("laudo_id", "=", laudoId).order("ordem", "asc").execute();
					LinkedList<HashMap<String, AdapterObservacao.Observacoes>> frasesList = new LinkedList<HashMap<String, AdapterObservacao.Observacoes>>();

					for (HashMap<String, String> map: observacoes) {

						HashMap<String, AdapterObservacao.Observacoes> aux = new HashMap<String, AdapterObservacao.Observacoes>();
						// Each restored map has one entry keyed by the stored "key". The "showing"
						// column becomes true only for exactly "1".
						aux.put(map.get("key"), new AdapterObservacao.Observacoes(Integer.parseInt( map.get("id") ), map.get("key"), map.get("value"), map.get("showing").equals("1")));

						frasesList.add(aux);

						// A custom phrase whose comment came back is ticked again, as the agenda unticked them all.
						new DBHelperCFrasesCustomizadas(LaudarCActivity.this).update(new HashMap<String, String>() {{

							put("selected", "1");

						}}, "frase_topico_id = ? and frase_topico = ?", new String[]{map.get("id"), map.get("key")});

					}

					return frasesList;

				}

				@Override
				protected void onPostExecute(LinkedList<HashMap<String, AdapterObservacao.Observacoes>> result) {

					tabsPagerAdapter = new TabsPageLaudarCAdapter(LaudarCActivity.this, getSupportFragmentManager(), dadosPaciente);
					// The restored list replaces the adapter's static list before setTabsPageEnd,
					// so the tabs start out with the saved comments.
					TabsPageLaudarCAdapter.frases = result;

					setTabsPageEnd();

					loaderView.loaderViewClose();

					ArrayList<HashMap<String, String>> resultHelper = new DBHelperKeepLaudosEmAndamento(LaudarCActivity.this)
						.where("laudo_id", "=", laudoId)
						.execute();

					String status = resultHelper.get(0).get("save_type");
					// The status is read again after loading, and the screen moves on only when
					// the fields pass checkFields; otherwise the form is shown again.
					if (status.equals("save_type_guardando")) {

						if (checkFields()) {

							Intent i = new Intent(LaudarCActivity.this, LaudoGeradoCActivity.class);

							StringBuilder builder = new StringBuilder();
							// Joins the texts, ending each one with a newline unless it already
							// has one. For example, ["a", "b\n", ""] gives "a\nb\n". Empty strings
							// add nothing.
							for (String frase: frases) {

								builder.append(frase);
								if (frase.length() > 0 && frase.charAt(frase.length() - 1) != '\n') {

									builder.append('\n');

								}

							}

							// Clearing the list after the build stops the same texts from being
							// joined twice.
							frases = new LinkedList<String>();

							i.putExtra("comentarios", builder.toString());
							i.putExtra("idText", builder.toString());
							i.putExtra("dadosPaciente", dadosPaciente.toString());

							startActivityForResult(i, 1);

						} else {

							viewPager.setVisibility(View.VISIBLE);

						}

					}

				}

			}.execute();

		} else {

			// Without a recall, the adapter is built right away with the current static phrase
			// list.
			tabsPagerAdapter = new TabsPageLaudarCAdapter(LaudarCActivity.this, getSupportFragmentManager(), dadosPaciente);
			setTabsPageEnd();

		}


	}

	@Override
	protected void onRestart() {
		super.onRestart();

		viewPager.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserDefaults ud = new UserDefaults(this);

		// The step guide opens only once, because the preference key is written before the guide
		// starts.
		if(!ud.hasKey("FRASES_COMENTARIO")) {

			ud.write("FRASES_COMENTARIO", true);

			Intent intent = new Intent(this, HoldStepsActivity.class);
			intent.putExtra("LAYOUT_KEY", R.layout.step_frases_comentarios);

			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:

	        	onBackPressed();

	            return true;
            case R.id.action_gerar_laudo:

            	if (checkFields()) {

            		Intent intent = new Intent(this, IDCActivity.class);

				// Report generation is refused while no comment has been chosen on the phrases
				// tab. The shared text list stays as it is.
				if (TabsPageLaudarCAdapter.frases.size() == 0) {

					Toast.makeText(this, "Escolha um comentário na aba de frases", Toast.LENGTH_SHORT)
							.show();

					return false;

				}

				StringBuilder builder = new StringBuilder();
				// Same join as in the recall path: one line per text, with a newline only where
				// one is missing.
				for (String frase: frases) {

					builder.append(frase);
					if (frase.length() > 0 && frase.charAt(frase.length() - 1) != '\n') {

						builder.append('\n');

					}

				}

				frases = new LinkedList<String>();

				intent.putExtra("comentarios", builder.toString());
				intent.putExtra("dadosPaciente", this.dadosPaciente.toString());

				// Request code 1 is shared with the automatic jump after recall.
				startActivityForResult(intent, GO_TO_LAUDO_ID);

			}

		}

		return false;

	}


	@Override
	public void clearKeepersTable() {

		clearKeepersTable(this);

	}

	/** Clears the model's keep table of the report laudoId (the form and its preview alike). */
	public static void clearKeepersTable(Context context) {

		DBHelperCKeepFrases kf = new DBHelperCKeepFrases(context);
		kf.setPrimaryKey("laudo_id");

		kf.destroy(laudoId);

	}

	@Override
	public void onClickYes() {

		super.onClickYes();

		this.finish();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// After the base dialog handling, the current state is saved before the screen closes.
		super.onClick(dialog, which);

		setLaudoCValues(this);
		this.finish();

	}

	/**
	 * Needs laudoId to be set. It stores the selected phrases, then the comments in display order,
	 * then the ID text, each through its own keeper helper.
	 */
	public static void setLaudoCValues(Activity ctx) {

		ArrayList<HashMap<String, String>> frases = new DBHelperCFrases(ctx).where("selected", "=", 1).execute();
		DBHelperCKeepFrases helperKeeperFrases = new DBHelperCKeepFrases(ctx);

		List<HashMap<String, String>> dataFrases = new ArrayList<HashMap<String, String>>();

		for (HashMap<String, String> map: frases) {

			HashMap<String, String> data = new HashMap<String, String>();
			// The keeper row records the phrase's "frase_laudo_id" under "frase_id"; the recall
			// path later uses that value to mark the phrase selected again.
			data.put("frase_id", map.get("frase_laudo_id"));
			data.put("laudo_id", laudoId);

			dataFrases.add(data);

		}

		helperKeeperFrases.store(dataFrases);

		DBHelperKeepComentariosObservacoes helperKeeperComentarios = new DBHelperKeepComentariosObservacoes(ctx);

		int index = 0;
		List<HashMap<String, String>> dataComentarios = new ArrayList<HashMap<String,String>>();

		for (HashMap<String, AdapterObservacao.Observacoes> map : TabsPageLaudarCAdapter.frases) {

			HashMap<String, String> aux = new HashMap<String, String>();

			// Each map is expected to hold one observation. If it held more, the later values
			// would overwrite aux and only the last would be saved.
			for (AdapterObservacao.Observacoes o: map.values()) {

				aux.put("id", String.valueOf(o.id));
				aux.put("key", o.value);
				aux.put("value", o.fraseId);
				aux.put("showing", o.isShow ? "1" : "0");
				// The position in the list becomes "ordem"; for example, the third comment is
				// stored with "2".
				aux.put("ordem", String.valueOf(index));
				aux.put("laudo_id", laudoId);

			}

			dataComentarios.add(aux);
			index++;

		}

		helperKeeperComentarios.store(dataComentarios);

		DBHelperCID idHelper = new DBHelperCID(ctx);
		idHelper.storeEach(new HashMap<String, String>() {{

			put("laudoid", laudoId);
			// The name is written only when the ID field exists, so a report saved before the ID
			// screen was opened stores only laudoid.
			if (ActivityID.etId != null) {

				put("nome", ActivityID.etId.getText().toString());

			}

		}});
	}

}
