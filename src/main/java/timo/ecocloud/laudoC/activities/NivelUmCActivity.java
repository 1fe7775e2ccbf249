/*
 * Builds the first level of a report navigation, branching on the numeric "href" of the current
 * category. Patient JSON, the current category map and its child categories arrive as extras, and
 * the stored measurements are opened in onCreate before handleData reads them. One category lists
 * its child categories under an FE header. Some categories list their parameters as drill-down
 * rows, and the rest list phrases directly, the thickness category adding a measurement header.
 * Tapping a row that is not checkable looks up parameters and opens NivelDoisCActivity with them
 * and the row's flags.
 */
package timo.ecocloud.laudoC.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.laudoC.adapters.FrasesCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCParametros;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class NivelUmCActivity extends AppCompatActivity {

    /**
     * Keys for the extras onCreate reads; the caller must fill DADOS_USUARIO,
     * ACTUAL_OBJECT_CONTEXT and NEW_DATA_CONTEXT.
     */
    public static final String ACTUAL_OBJECT_CONTEXT = "ACTUAL_OBJECT_CONTEXT";
    public static final String NEW_DATA_CONTEXT = "NEW_DATA_CONTEXT";
    public static final String IS_MULTIPLE = "IS_MULTIPLE";
    public static final String DADOS_USUARIO = "DADOS_USUARIO";

    /**
     * Category codes compared with the parsed "href" to pick which list is built and which header
     * is shown.
     */
    private static final int CONTRATILIDADE = 3;
    private static final int ATRIO = 5;
    private static final int SEMI = 6;
    private static final int PERICARDIO = 7;
    private static final int AORTA = 8;
    private static final int DIASTOLE = 4;
    private static final int CAVIDADES = 1;
    private static final int ESPESSURA = 2;
    /**
     * Compared case-insensitively with parameter names: PROTESE as a substring, NORMAIS as the
     * whole name.
     */
    private static final String PROTESE = "pr\u00f3tese";
    private static final String NORMAIS = "normais";
    /**
     * Stays null when the extra does not parse, because the JSONException is only printed.
     */
    private JSONObject dadosPaciente;
    /**
     * Store holding every measurement the header getters read.
     */
    private UserDefaults defaults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frases);

        defaults = new UserDefaults(this, LaudarCActivity.UD_LAUDO);

        Bundle extras = getIntent().getExtras();
        String stringDadosPaciente = extras.getString(DADOS_USUARIO);
        try {
            dadosPaciente = new JSONObject(stringDadosPaciente);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unchecked casts: the caller must pass a HashMap and an ArrayList. "nome" becomes the
        // title and "href" picks the branch.
        HashMap<String, String> actualContext = (HashMap<String, String>) extras.getSerializable(ACTUAL_OBJECT_CONTEXT);
        ArrayList<HashMap<String, String>> newDataContext = (ArrayList<HashMap<String, String>>) extras.getSerializable(NEW_DATA_CONTEXT);
        boolean multiple = extras.getBoolean(IS_MULTIPLE);

        Utils.setBar(getSupportActionBar(), actualContext.get("nome"));
        // A JSONException thrown while building the thickness header is caught here, before the
        // adapter is set, so the list then stays empty with no click handling.
        try {
            handleData(actualContext, newDataContext, multiple);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void handleData(HashMap<String, String> contextoAtual, List<HashMap<String, String>> contextoNovo, boolean multiple) throws JSONException {

        // Throws NumberFormatException when "href" is missing or not numeric.
        int href = Integer.parseInt(contextoAtual.get("href"));
        final List<FrasesCAdapter.ContentValues> frases = new ArrayList<>();
        ListView listView = findViewById(R.id.lv_frases);

        boolean isContratibilidade = false;
        boolean isBackable = true;
        boolean isSemi = false;

        // For contractility, the header shows FE and the rows are the child categories themselves,
        // not their parameters.
        if (href == CONTRATILIDADE) {
            TextView textViewWithMeasure = startMedidas();
            textViewWithMeasure.setText(getFE());

            // Only the first category gets false, so three categories give false, true, true.
            boolean back = false;
            for (HashMap<String, String> contexto : contextoNovo) {
                frases.add(new FrasesCAdapter.ContentValues(true,
                        contexto.get("categoria_id"),
                        contexto.get("categoria"),
                        back)
                );
                back = true;
            }
        } else {
            DBHelperCParametros dbHelperParametros = new DBHelperCParametros(NivelUmCActivity.this);

            // cavidades, atrio e semi listam os parametros; as demais categorias listam as frases direto
            boolean listaParametros = true;
            // CAVIDADES lists parameters with no flags, ATRIO marks rows so a tap queries by
            // categoria_id, and SEMI marks rows with isSemi. Every other code lists phrases
            // directly, and DIASTOLE also turns isBackable off.
            switch (href) {
                case CAVIDADES:
                    break;
                case ATRIO:
                    isContratibilidade = true;
                    break;
                case SEMI:
                    isSemi = true;
                    break;
                default:
                    if (href == ESPESSURA) {
                        TextView textViewWithMeasure = startMedidas();
                        // Produces for example "Espessura: 0.40 - Índice: 95.30 g/m² - " followed
                        // by the sex. getString throws if "sexo" is absent.
                        textViewWithMeasure.setText(getEspessuraRelativa() + " - " + getIndiceMassa() + " - " + dadosPaciente.getJSONObject("paciente").getString("sexo"));
                    }
                    isBackable = href != DIASTOLE;
                    listaParametros = false;
                    break;
            }

            for (HashMap<String, String> ctx : contextoNovo) {
                // One query per child category, returning its parameters.
                List<HashMap<String, String>> list = dbHelperParametros.where("categoria_id", "=", ctx.get("categoria_id"), null).execute();

                for (HashMap<String, String> parametros : list) {
                    //aqui já recebo o parametro real que quero exibir as frases
                    String parametroType = parametros.get("parametro");
                    // Even in listing branches, a parameter named "Normais" or containing
                    // "prótese" shows its phrases inline instead of a drill-down row.
                    if (!listaParametros || parametroType.toLowerCase().contains(PROTESE) || parametroType.equalsIgnoreCase(NORMAIS)) {
                        // The arguments name the ctipoparametros table, the tipo_parametro_id
                        // columns, a parametro_id filter and ordering by "ordem".
                        List<HashMap<String, String>> fraseList = new DBHelperCFrases(this)
                                .getWithJoin("ctipoparametros", "tipo_parametro_id", "tipo_parametro_id", "parametro_id", parametros.get("parametro_id"), "ordem");
                        for (HashMap<String, String> frase : fraseList) {
                            boolean state = FrasesCAdapter.getState(frase.get("selected"));
                            frases.add(new FrasesCAdapter.ContentValues(
                                    frase.get("frase_laudo_id"),
                                    frase.get("frase_comentario"), true, multiple, state, frase.get("tipo_parametro_id"), isBackable));
                        }
                    } else {
                        // Drill-down row keyed by parametro_id; its isContratibilidade flag is
                        // true only under ATRIO.
                        frases.add(new FrasesCAdapter.ContentValues(parametros.get("parametro_id"), isContratibilidade, parametros.get("parametro"), isSemi));
                    }
                }
            }
        }
        // The click listener indexes this same list by position, so list and adapter must stay in
        // the same order.
        final FrasesCAdapter adapter = new FrasesCAdapter(this, frases);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent nextLevel = new Intent(NivelUmCActivity.this, NivelDoisCActivity.class);
                FrasesCAdapter.ContentValues contentValues = frases.get(position);
                // A phrase row is ticked by its own button; only a parameter or category row opens the next level
                if (contentValues.checkable) return;
                DBHelperCParametros dbHelperParametros = new DBHelperCParametros(NivelUmCActivity.this);
                ArrayList<HashMap<String, String>> newContext;
                // A row flagged isContratibilidade has its id looked up as categoria_id; any other
                // row has it looked up as parametro_id.
                if (contentValues.isContratibilidade) {
                    newContext = dbHelperParametros.where("categoria_id", "=", contentValues.id, null).execute();
                } else {
                    newContext = dbHelperParametros.where("parametro_id", "=", contentValues.id, null).execute();
                }

                // Literal key names that the next level must read exactly; the row text becomes
                // its title.
                nextLevel.putExtra("IS_SEMI", contentValues.isSemi);
                nextLevel.putExtra("IS_MULTIPLE", contentValues.multiple);
                nextLevel.putExtra("CONTRATIBILIDADE", contentValues.isContratibilidade);
                nextLevel.putExtra(NEW_DATA_CONTEXT, newContext);
                nextLevel.putExtra("TITLE_ACTUAL", contentValues.value);
                startActivity(nextLevel);
            }
        });
    }

    /**
     * Shows the desc_on_top header and returns its measurement text; both header branches call
     * this before setting text.
     */
    private TextView startMedidas() {
        LinearLayout desc = findViewById(R.id.desc_on_top);
        desc.setVisibility(View.VISIBLE);
        return findViewById(R.id.medidas_on_top);
    }

    /**
     * Combines three stored measurements with weight and height parsed from the patient JSON
     * strings. Returns "" when a field is missing or not numeric, and the default locale may print
     * a comma as the decimal separator.
     */
    private String getIndiceMassa() {
        float diastolicoAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float septoAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        float paredeAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        try {
            String peso = this.dadosPaciente.getJSONObject("paciente").getString("peso");
            String altura = this.dadosPaciente.getJSONObject("paciente").getString("altura");
            double indiceMassa = Utils.getIndiceMassa(paredeAtual, septoAtual, diastolicoAtual, Float.valueOf(peso), Float.valueOf(altura));
            return "\u00cdndice: " + (String.format("%.2f", indiceMassa)) + " g/m\u00b2";

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getEspessuraRelativa() {
        float diastolicoAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float paredeAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);

        // When either reading is not positive, the result is 0.0 instead of a division by zero.
        // For example, parede 9 and diastólico 45 give 18/45 = 0.40.
        float fcalculada = diastolicoAtual > 0 && paredeAtual > 0 ? (paredeAtual * 2) / diastolicoAtual : 0.0f;
        return String.format("Espessura: %.2f", fcalculada);
    }

    /**
     * Precedence: subjective FE, then Simpson, then Teichholz from the diameters, and any stored
     * value above -1 counts as set. A subjective 60 prints "FE: 0.6 (Subjetiva)".
     */
    private String getFE() {
        float feSubjetiva = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (feSubjetiva > -1) {
            return "FE: " + (feSubjetiva / 100) + " (Subjetiva)";
        }
        float fefinal = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if (fefinal > -1) {
            return "FE: " + (fefinal / 100) + " (Simpson)";
        }
        float diastolicoAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float sistolicoAtual = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        float fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");
        // When either diameter is not positive, the stored "ValueUserMedidasFeTAG" value is shown
        // instead, still labelled Teichholz.
        float feCalculada = diastolicoAtual > 0 && sistolicoAtual > 0 ? Utils.getFeTeichholz(diastolicoAtual, sistolicoAtual) : fe;
        return "FE: " + (String.format("%.2f", feCalculada)) + " (Teichholz)";
    }
}
