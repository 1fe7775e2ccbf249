/*
 * Requests the clinics available to the logged-in user and turns the response into Clinica objects
 * and optional Medico requesters. Each Clinica holds its nested expedientes, consultas and
 * convenios. The results are appended to lists supplied by the caller. The constructor sends the
 * request at once. On success, extractValues fills the lists before setValueRequested receives the
 * raw result, so the caller sees populated lists. called() sits in onFinally, outside the
 * isSuccess branch. The lists are only appended to, never cleared, so reusing them accumulates
 * entries.
 */
package timo.ecocloud.supports;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.R;
import timo.ecocloud.interfaces.CallBackGetClinicas;
import timo.ecocloud.pojos.Clinica;
import timo.ecocloud.pojos.Medico;

/** BUSCAR DADOS DO MEDICO AO INICIAR O APP + CLINICAS + CONVENIOS + HORARIOS */
public class GetClinicasDisponivels {

    private static final String URL_CLINICAS_DISPONIVELS = WSConfig.URL_CLINICAS_DISPONIVEIS;

    //#######################################
    // initialization
    //#######################################

    public GetClinicasDisponivels(final CallBackGetClinicas getClinicas, final List<Clinica> clinicas, final List<Medico> solicitantes) {

        // The token is read under the same "UserTokenTAG" key used by the agenda and other
        // requests.
        UserDefaults userDefaults = new UserDefaults(getClinicas.context());

        JSONObject body = new JSONObject();
        try {
            body.put("token", userDefaults.read("UserTokenTAG"));

        } catch (JSONException e) {
            // A failure to build the body is only logged, and the request is still sent.
            e.printStackTrace();
        }

        Post post = new Post(URL_CLINICAS_DISPONIVELS);
        post.setBody(body);
        Request request = new Request(post);
        request.setListener(new ResultClassCustom(getClinicas.context(), R.string.app_name, "Buscando dados...") {

            @Override
            public void onSuccess(JSONObject result, boolean isSuccess) throws Exception {
                // If extractValues throws on a missing key, setValueRequested is skipped. Clinics
                // already added before the throw stay in the caller's list.
                if (isSuccess) {
                    //obter atributos clinicas, convenios medicos, expediente e consultas
                    //obter atributos solicitantes
                    extractValues(result, clinicas, solicitantes);

                    //enviar para a tela principal dados solicitados
                    getClinicas.setValueRequested(result);
                } else
                    Toast.makeText(getClinicas.context(), "Erro ao solicitar dados", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinally() {
                super.onFinally();

                // This is placed in onFinally rather than onSuccess, so the callback does not
                // depend on which isSuccess branch ran.
                getClinicas.called();
            }
        });
        request.execute();
    }

    //#######################################
    // extract attributes
    //#######################################

    private void extractValues(JSONObject jsonBody, List<Clinica> clinicas, List<Medico> solicitantes) throws JSONException {
        // getJSONArray throws if "clinicas" is absent, so the response must carry the key even
        // when there are no clinics.
        JSONArray clinicasJsonArray = jsonBody.getJSONArray("clinicas");

        for (int i = 0; i < clinicasJsonArray.length(); i++) {
            JSONObject clinicasJSON = clinicasJsonArray.getJSONObject(i);

            // Both nested arrays are required on every clinic entry; a missing one aborts the
            // whole parse.
            JSONArray expedientesJsonArray = clinicasJSON.getJSONArray("expedientes");
            JSONArray conveniosJsonArray = clinicasJSON.getJSONArray("convenios");


            List<Clinica.Expediente> expedientesList = new ArrayList<>();
            for (int j = 0; j < expedientesJsonArray.length(); j++) {

                JSONObject expedientesJSON = expedientesJsonArray.getJSONObject(j);

                JSONArray consultasJsonArray = expedientesJSON.getJSONArray("consultas");
                // Each expediente gets its own fresh list of consultas, built before the
                // expediente's own fields are read.
                List<Clinica.Consulta> consultaList = new ArrayList<>();
                for (int k = 0; k < consultasJsonArray.length(); k++) {

                    JSONObject consultaJSON = consultasJsonArray.getJSONObject(k);
                    int medico_clinica_id = consultaJSON.getInt("medico_clinica_id");
                    String dia_consutla = consultaJSON.getString("dia_consulta");
                    String data_consuta = consultaJSON.getString("data_consulta");
                    String clinica_id = consultaJSON.getString("clinica_id");
                    String consulta_id = consultaJSON.getString("consulta_id");
                    String horario_consutla = consultaJSON.getString("horario_consulta");

                    consultaList.add(new Clinica.Consulta(medico_clinica_id, dia_consutla, data_consuta, clinica_id,
                            consulta_id, horario_consutla));
                }

                int medico_clinica_id = expedientesJSON.getInt("medico_clinica_id");
                String dia_expediente = expedientesJSON.getString("dia_expediente");
                String inicio_expdiente = expedientesJSON.getString("inicio_expediente");
                String fim_expediente = expedientesJSON.getString("fim_expediente");
                String duracao_consulta = expedientesJSON.getString("duracao_expediente");
                int status_expediente = expedientesJSON.getInt("status_expediente");

                expedientesList.add(new Clinica.Expediente(medico_clinica_id, dia_expediente, inicio_expdiente, fim_expediente,
                        duracao_consulta, status_expediente, consultaList));
            }

            // Convenios are collected per clinic, separately from the expedientes.
            List<Clinica.Convenio> conveniosList = new ArrayList<>();
            for (int l = 0; l < conveniosJsonArray.length(); l++) {

                JSONObject convenioJSON = conveniosJsonArray.getJSONObject(l);
                // An entry with an empty "convenio" name is skipped entirely, so its convenio_id
                // and medico_id are never read and may be absent. Each entry still needs the
                // "convenio" key itself.
                if (!convenioJSON.getString("convenio").equals("")) {
                    int id = convenioJSON.getInt("convenio_id");
                    String convenio = convenioJSON.getString("convenio");
                    int medico_id = convenioJSON.getInt("medico_id");

                    conveniosList.add(new Clinica.Convenio(id, convenio, medico_id));
                }
            }

            // The clinic's scalar fields are read only after its nested lists are built. A bad
            // nested entry therefore aborts before the clinic is added.
            int medico_clinica_id = clinicasJSON.getInt("medico_clinica_id");
            int clinica_id = clinicasJSON.getInt("clinica_id");
            String clinica = clinicasJSON.getString("clinica");
            String path_clinica = clinicasJSON.getString("path_clinica");
            String endereco_clinica = clinicasJSON.getString("endereco_clinica");
            String telefone_clinica = clinicasJSON.getString("telefone_clinica");

            clinicas.add(new Clinica(medico_clinica_id, clinica_id, clinica, path_clinica, endereco_clinica
                    , telefone_clinica, expedientesList, conveniosList));
        }


        /**
         *
         * EXTRAIR ATRIBUTOS DOS SOLICITANTES
         * */

        if (solicitantes != null) {
            // The "solicitantes" array is read only when the caller passes a list. Callers passing
            // null do not need the key in the response.
            JSONArray solicitantesJsonArray = jsonBody.getJSONArray("solicitantes");

            for (int i = 0; i < solicitantesJsonArray.length(); i++) {
                JSONObject solicitanteJSON = solicitantesJsonArray.getJSONObject(i);
                String nome = solicitanteJSON.getString("nome");
                String email = solicitanteJSON.getString("email");
                String crm = solicitanteJSON.getString("crm");
                String uf = solicitanteJSON.getString("uf");

                // The Medico constructor takes its arguments in the order nome, email, crm, uf.
                solicitantes.add(new Medico(nome,email,crm,uf));
            }
        }
    }
}
