/*
 * Second level of the phrase browser. From the parameter rows passed in the intent, it lists
 * either phrases directly or parameter types, and any type row it shows opens NivelTresCActivity. The
 * boolean extras choose the mode: CONTRATIBILIDADE lists every phrase of each parameter, while
 * otherwise each parameter type either expands to its phrases or becomes one row. IS_MULTIPLE and
 * IS_SEMI decide whether the next level allows several choices and whether it counts as backable.
 */
package timo.ecocloud.laudoC.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoC.adapters.FrasesCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCTipoParametros;
import timo.ecocloud.supports.Utils;

public class NivelDoisCActivity extends AppCompatActivity {

	/**
	 * Intent extra keys shared with the screens that start this activity and with
	 * NivelTresCActivity.
	 */
	public static final String TITLE_ACTUAL          = "TITLE_ACTUAL";
	public static final String NEW_DATA_CONTEXT      = "NEW_DATA_CONTEXT";
	public static final String CONTRATIBILIDADE      = "CONTRATIBILIDADE";
	public static final String IS_MULTIPLE           = "IS_MULTIPLE";
	public static final String IS_SEMI               = "IS_SEMI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frases);

		Bundle bundle = getIntent().getExtras();

		@SuppressWarnings({ "unchecked" })
		ArrayList<HashMap<String, String>> data      = (ArrayList<HashMap<String, String>>) bundle.getSerializable(NEW_DATA_CONTEXT);

		boolean                            cont      = bundle.getBoolean(CONTRATIBILIDADE);
		boolean                            multiple  = bundle.getBoolean(IS_MULTIPLE);
		boolean                            semi      = bundle.getBoolean(IS_SEMI);

		String                             titleMain = bundle.getString(TITLE_ACTUAL);

		Utils.setBar(getSupportActionBar(), titleMain);

		this.handleData(data, cont, multiple, semi);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item, not just home, closes this screen.
		this.finish();

		return super.onOptionsItemSelected(item);
	}

	private void handleData(final List<HashMap<String, String>> data, boolean cont, boolean multiple, boolean semi) {

		final List<FrasesCAdapter.ContentValues>  daAdapt = new ArrayList<FrasesCAdapter.ContentValues>();
		final ListView             lv      = findViewById(R.id.lv_frases);

		if (cont) {

			for (HashMap<String, String> map: data) {

				// Loads the phrases whose type belongs to this parameter, joined through
				// ctipoparametros and sorted by "ordem". The stored "selected" value sets the
				// initial checked state.
				List<HashMap<String, String>> frases = new DBHelperCFrases(this).getWithJoin("ctipoparametros", "tipo_parametro_id", "tipo_parametro_id", "parametro_id", map.get("parametro_id"), "ordem");

				for (HashMap<String, String> frase: frases) {

					boolean state = FrasesCAdapter.getState(frase.get("selected"));
					FrasesCAdapter.ContentValues cv = new FrasesCAdapter.ContentValues(frase.get("frase_laudo_id"), frase.get("frase_comentario"), true, multiple, state, frase.get("tipo_parametro_id"), true);

					daAdapt.add(cv);

				}

			}

		} else {

			for (HashMap<String, String> map: data) {

				List<HashMap<String, String>> dataTipoParametro = new DBHelperCTipoParametros(this)
																			  .where("parametro_id", "=", map.get("parametro_id"), null)
																			  .execute();

				for (HashMap<String, String> tp : dataTipoParametro) {

					// A parameter type with an empty name means there is no subgroup, so its
					// parameter's phrases are listed directly instead of a type row.
					if (tp.get("tipo_parametro").equals("")) {

						// The query is keyed by parameter, not by type, so two empty-named types
						// of one parameter would list its phrases twice.
						List<HashMap<String, String>> frases = new DBHelperCFrases(this).getWithJoin("ctipoparametros", "tipo_parametro_id", "tipo_parametro_id", "parametro_id", map.get("parametro_id"), "ordem");

						for (HashMap<String, String> frase: frases) {

							boolean state = FrasesCAdapter.getState(frase.get("selected"));
							FrasesCAdapter.ContentValues cv = new FrasesCAdapter.ContentValues(frase.get("frase_laudo_id"), frase.get("frase_comentario"), true, multiple, state, frase.get("tipo_parametro_id"), true);
							daAdapt.add(cv);

						}

					} else {

						boolean isBackable = false;
						boolean tipoMultiple = multiple;

						if (semi) {

							// In semi mode, a parameter whose lowercased name contains "fluxos"
							// allows several choices and is not backable; any other parameter
							// allows one and is backable. Only this type row takes that mode.
							tipoMultiple = map.get("parametro").toLowerCase().contains("fluxos");
							isBackable   = !tipoMultiple;

						}

						// A type row uses the type id as its id, so the next level receives that
						// id as "TIPO_PARAMETRO".
						FrasesCAdapter.ContentValues cv = new FrasesCAdapter.ContentValues(tp.get("tipo_parametro_id"), tp.get("tipo_parametro"), tipoMultiple, isBackable);
						daAdapt.add(cv);

					}

				}

			}

		}

		final FrasesCAdapter adapt = new FrasesCAdapter(this, daAdapt);

		lv.setAdapter(adapt);
		adapt.notifyDataSetChanged();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View v, int position, long id) {

				Intent i = new Intent(NivelDoisCActivity.this, NivelTresCActivity.class);

				// The clicked position indexes daAdapt directly, which matches the adapter because
				// both use the same list.
				FrasesCAdapter.ContentValues cv = daAdapt.get(position);

				// A phrase row is ticked by its own button; only a type row opens the third level.
				if (cv.checkable) return;

				i.putExtra(IS_MULTIPLE, cv.multiple);
				i.putExtra("TIPO_PARAMETRO", cv.id);
				i.putExtra(TITLE_ACTUAL, cv.value);
				i.putExtra("IS_BACKABLE", cv.isBackable);

				NivelDoisCActivity.this.startActivity(i);

			}

		});

	}

}
