/*
 * Loads a patient's consultation history and opens one of its reports. onCreate reads PACIENTE_ID
 * from the intent and starts GetHistoricosPaciente, which posts the token and the patient id. Its
 * success handler turns the returned consultas array into Consulta objects, sorts them by date and
 * sets the list adapter. Tapping a row opens LaudoGeradoWebViewActivity with that consulta's id
 * and PDF link, but only when a connection is present. The loader and the click handler share
 * consultasList.
 */
package timo.ecocloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.adapters.CustomHistoricoAdapter;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.SupportPermissions;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class HistoricoPacienteActivity extends AppCompatActivity {

    private ListView list;
    /**
     * Filled only in the request's success handler and read by openLaudar. It is the same list
     * object given to the adapter, so row positions index it directly.
     */
    private ArrayList<Consulta> consultasList;
    private SupportPermissions supportPermissions = new SupportPermissions();

    private JSONArray consultas = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historico_paciente);

        list = (ListView) findViewById(R.id.lv_laudos_historicos);

        // getExtras must return non-null here; if the PACIENTE_ID key is missing, getInt yields 0.
        Bundle bundle = getIntent().getExtras();

        new GetHistoricosPaciente(bundle.getInt("PACIENTE_ID"));

        // Rows exist only after the success handler sets the adapter, so consultasList is filled
        // before any click reaches openLaudar.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    openLaudar(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        Utils.setBar(getSupportActionBar(), "Histórico do paciente");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items are reported as not handled.
        return false;
    }

    private void openLaudar(int position) throws JSONException {

        // Without a connection the tap opens nothing.
        if (Utils.checkIfConnected(HistoricoPacienteActivity.this))
        {
            Consulta objectAt = consultasList.get(position);

            Intent intent = new Intent(this, LaudoGeradoWebViewActivity.class);
            intent.putExtra("CONSULTA_ID", objectAt.getId());
            intent.putExtra("PDF_URL", objectAt.getPdf());

            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also forwarded to SupportPermissions along with the request code.
        supportPermissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Holds one consultation row; data drives the ordering and pdf is the link that gets opened.
     */
    public static class Consulta {
        private String id;
        private String nome;
        private Date data;
        private String pdf;

        public Consulta(String id, String nome, Date data, String pdf) {
            this.id = id;
            this.nome = nome;
            this.data = data;
            this.pdf = pdf;
        }

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public Date getData() {
            return data;
        }

        public String getPdf() {
            return pdf;
        }
    }

    private class GetHistoricosPaciente {
        public GetHistoricosPaciente(int pacienteId) {

            UserDefaults defaults = new UserDefaults(HistoricoPacienteActivity.this);

            JSONObject json = new JSONObject();
            try {
                json.put("token", defaults.read("UserTokenTAG"));
                json.put("paciente_id", pacienteId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_HISTORICO_PACIENTE);
            post.setBody(json);
            Request request = new Request(post);
            request.setListener(new ResultClassCustom(HistoricoPacienteActivity.this, R.string.app_name, "Aguarde, carregando...") {
                @Override
                public void onSuccess(JSONObject json, boolean success) throws Exception {

                    // getJSONArray throws if the reply has no consultas array, which ends this
                    // handler before any adapter is set.
                    consultas = json.getJSONArray("consultas");
                    consultasList = new ArrayList<>();

                    for (int i = 0; i < consultas.length(); i++) {


                        JSONObject consultaObject = consultas.getJSONObject(i);

                        // A new formatter for each row parses year-month-day text. A value in any
                        // other form throws ParseException, which abandons the whole list.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(consultaObject.getString("data"));

                        String idConsulta = consultaObject.getString("consulta_id");
                        String nomeLaudo = consultaObject.getString("nome");
                        String pdfUrl = consultaObject.getString("pdf");

                        consultasList.add(new Consulta(idConsulta, nomeLaudo, date, pdfUrl));
                    }

                    // newest first
                    Collections.sort(consultasList, new Comparator<HistoricoPacienteActivity.Consulta>() {
                        @Override
                        public int compare(HistoricoPacienteActivity.Consulta a, HistoricoPacienteActivity.Consulta b) {
                            // The arguments are swapped relative to natural order. If a is older
                            // than b, compare(a, b) returns b.compareTo(a), a positive number, so
                            // b sorts first. Equal dates keep the server's order because
                            // Collections.sort is stable.
                            return b.data.compareTo(a.data);
                        }
                    });

                    // The adapter receives consultasList itself, which keeps list positions
                    // aligned with openLaudar.
                    CustomHistoricoAdapter customHistoricoAdapter = new CustomHistoricoAdapter(consultasList, HistoricoPacienteActivity.this);
                    list.setAdapter(customHistoricoAdapter);
                    customHistoricoAdapter.notifyDataSetChanged();

                }
            });
            request.execute();
        }
    }
}
