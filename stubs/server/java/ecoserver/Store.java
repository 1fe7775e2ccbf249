// Stand-in for the app's server (which can't be had here), for tests and local runs: the data it keeps
// in memory, loaded at start from the JSON files under /ecoserver/ on the class path, and the work each
// call of the app does on it. Billing answers unpaid; only tests may mark an account paid (setPaid).
package ecoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every table as Gson arrays and objects, filled from the data files in the constructor, and
 * each call method reads or edits those objects in place. Most calls first find the account by its
 * token through account, and failures are thrown as Refused with the HTTP status and the JSON
 * body. A consultation is tied to a doctor only through medico_clinica_id, so clinicasOf and
 * consultasOf are the path by which agenda, historico, sendLaudo and consultaDe keep a doctor to
 * that doctor's own clinics. Ids for clinics, patients and consultations come from one counter
 * that starts at 1000, and a new clinic uses two of them. buildPdf serves both the constructor and
 * buildLaudo: it stores the PDF bytes under the consultation id and sets the consultation's pdf
 * address under baseUrl, and pdf() and sendLaudo later read that map. Every public and call method
 * takes the store's lock, so calls from several requests run one at a time.
 */
public class Store {

    /** A call the server refuses: the HTTP status and the JSON answer ({"success": false, key: message}). */
    public static class Refused extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Refused(int status, String key, String message) {
            super(message);
            this.status = status;
            body.addProperty("success", false);
            body.addProperty(key, message);
        }
    }

    /** One e-mail the server sent: its address, subject and the report it carried (null for none). */
    public static class Mail {
        public final String to, subject, consultaId, pdf;

        Mail(String to, String subject, String consultaId, String pdf) {
            this.to = to;
            this.subject = subject;
            this.consultaId = consultaId;
            this.pdf = pdf;
        }
    }

    /** The UF picker of the app, in order: estado_id is the position + 1. */
    private static final String[] UFS = {"AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA",
            "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};

    final String baseUrl;
    private final JsonArray accounts, clinicas, pacientes, consultas = new JsonArray(), solicitantes, referencias;
    private final JsonObject config, cidades, frasesA, frasesC, frasesD;
    private final Map<String, byte[]> pdfs = new HashMap<>(), logos = new HashMap<>();
    private final Map<String, JsonObject> relatorios = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<JsonObject> mensagens = new ArrayList<>();
    private int nextId = 1000;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        accounts = load("accounts.json").getAsJsonArray();
        clinicas = load("clinicas.json").getAsJsonArray();
        pacientes = load("pacientes.json").getAsJsonArray();
        solicitantes = load("solicitantes.json").getAsJsonArray();
        referencias = load("referencias.json").getAsJsonArray();
        config = load("config.json").getAsJsonObject();
        cidades = load("cidades.json").getAsJsonObject();
        frasesA = load("frases_a.json").getAsJsonObject();
        frasesC = load("frases_c.json").getAsJsonObject();
        frasesD = load("frases_d.json").getAsJsonObject();
        // consultations are dated relative to today ("dias"); one already reported gets its PDF now
        for (JsonElement e : load("consultas.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("data", LocalDate.now().plusDays(c.remove("dias").getAsInt()).toString());
            c.addProperty("pdf", "");
            consultas.add(c);
            if (c.has("laudo"))
                buildPdf(c, "A", c.remove("laudo").getAsJsonObject(), Collections.emptyList());
        }
    }

    // ------------------------------------------------------------------ for tests

    /** Marks the account paid (payment confirmed, trial no longer in question). Test code only. */
    public synchronized void setPaid(String crm) {
        JsonObject a = find(accounts, "crm", crm);
        a.addProperty("pagamento_status", "1");
        a.addProperty("is_trial", "0");
        a.addProperty("expired_trial", "0");
    }

    /** Every e-mail sent so far (reports and password recovery), oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The fale-conosco messages received ({userId, topico, mensagem}). */
    public synchronized List<JsonObject> mensagens() {
        return new ArrayList<>(mensagens);
    }

    /** A consultation as the server keeps it (status, pdf, data, paciente_id...), or null. */
    public synchronized JsonObject consulta(String consultaId) {
        JsonObject c = find(consultas, "consulta_id", consultaId);
        return c == null ? null : c.deepCopy();
    }

    /** The structured data an atualizar-relatorio(-three/-four) call kept for the consultation, or null. */
    public synchronized JsonObject relatorio(String consultaId) {
        return relatorios.get(consultaId);
    }

    // ------------------------------------------------------------------ calls (json/...)

    synchronized JsonObject login(JsonObject req) {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "crm").equals(s(req, "crm")) && s(a, "estado_id").equals(s(req, "estado_id")) && s(a, "senha").equals(s(req, "senha"))) {
                JsonObject r = ok();
                r.addProperty("token", s(a, "token"));
                r.addProperty("userName", s(a, "nome"));
                r.addProperty("userId", s(a, "id"));
                r.addProperty("genero", s(a, "genero"));
                if (s(a, "sign").length() > 0)
                    r.addProperty("sign", s(a, "sign"));
                JsonArray list = new JsonArray();
                for (JsonObject c : clinicasOf(a))
                    list.add(pick(c, "clinica_id", "medico_clinica_id", "clinica"));
                r.add("clinicas", list);
                return r;
            }
        }
        throw new Refused(401, "message", "CRM, estado ou senha incorretos.");
    }

    synchronized JsonObject recuperarSenha(JsonObject req) {
        for (JsonElement e : accounts) {
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(s(req, "email").trim())) {
                outbox.add(new Mail(s(e.getAsJsonObject(), "email"), "Recuperação de senha", null, null));
                JsonObject r = ok();
                r.addProperty("message", "Enviamos as instruções para o seu e-mail.");
                return r;
            }
        }
        throw new Refused(404, "message", "E-mail não cadastrado.");
    }

    synchronized JsonObject getFrases(JsonObject req) {
        JsonObject a = account(req);
        int tipo = req.has("laudo_tipo") && req.get("laudo_tipo").getAsInt() > 0 ? req.get("laudo_tipo").getAsInt() : a.get("tipo_laudo").getAsInt();
        JsonObject r;
        switch (tipo) {
            case 1:
            case 2:
                r = frasesA.deepCopy();
                if (tipo == 2)
                    r.getAsJsonObject("frases").add("referencia", referencias.deepCopy());
                break;
            case 3:
            case 4:
                r = (tipo == 3 ? frasesC : frasesD).deepCopy();
                r.add("frases_referencias", referencias.deepCopy());
                break;
            default:
                r = new JsonObject();
        }
        r.addProperty("success", true);
        r.addProperty("tipo_laudo", tipo);
        return r;
    }

    synchronized JsonObject atualizarTipoLaudo(JsonObject req) {
        JsonObject a = account(req);
        int tipo = req.has("laudo_tipo") ? req.get("laudo_tipo").getAsInt() : 0;
        if (tipo < 1 || tipo > 4)
            throw new Refused(400, "message", "Modelo de laudo inválido.");
        a.addProperty("tipo_laudo", tipo);
        return ok();
    }

    /** The doctor's day; a bad token is answered (as the app expects) with "erro" and a message. */
    synchronized JsonObject agenda(JsonObject req) {
        JsonObject a = find(accounts, "token", s(req, "token"));
        if (a == null) {
            JsonObject r = new JsonObject();
            r.addProperty("erro", "1");
            r.addProperty("message", "Sua sessão expirou. Entre novamente no aplicativo.");
            return r;
        }
        JsonObject r = ok();
        r.addProperty("erro", "");
        JsonObject versions = new JsonObject();
        versions.addProperty("android_version", s(config, "android_version"));
        r.add("versions", versions);
        r.addProperty("cabecalho", s(a, "cabecalho"));
        JsonArray list = new JsonArray();
        List<JsonObject> dia = new ArrayList<>();
        for (JsonObject c : clinicasOf(a)) {
            list.add(pick(c, "clinica_id", "medico_clinica_id", "clinica", "endereco_clinica", "telefone_clinica", "path_clinica"));
            for (JsonObject cons : consultasOf(s(c, "medico_clinica_id"))) {
                if (s(cons, "data").equals(s(req, "date")))
                    dia.add(agendaItem(cons));
            }
        }
        r.addProperty("clinicas", list.toString());
        dia.sort((x, y) -> s(x, "horario").compareTo(s(y, "horario")));
        JsonArray consultasDia = new JsonArray();
        dia.forEach(consultasDia::add);
        r.add("consultas", consultasDia);
        for (String k : new String[]{"is_trial", "expired_trial", "waitinig_payment", "pagamento_status", "trial_finish", "ultima_cobranca"})
            r.addProperty(k, s(a, k));
        return r;
    }

    synchronized JsonObject clinicasDisponiveis(JsonObject req) {
        JsonObject a = account(req);
        JsonArray list = new JsonArray();
        for (JsonObject c : clinicasOf(a)) {
            JsonObject item = pick(c, "medico_clinica_id", "clinica_id", "clinica", "path_clinica", "endereco_clinica", "telefone_clinica");
            JsonArray expedientes = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("expedientes")) {
                JsonObject exp = e.getAsJsonObject().deepCopy();
                exp.addProperty("medico_clinica_id", s(c, "medico_clinica_id"));
                JsonArray doDia = new JsonArray();
                for (JsonObject cons : consultasOf(s(c, "medico_clinica_id"))) {
                    // dia_expediente: 1 = Sunday ... 7 = Saturday
                    String dia = String.valueOf(LocalDate.parse(s(cons, "data")).getDayOfWeek().getValue() % 7 + 1);
                    if (dia.equals(s(exp, "dia_expediente"))) {
                        JsonObject x = pick(cons, "medico_clinica_id", "consulta_id");
                        x.addProperty("dia_consulta", dia);
                        x.addProperty("data_consulta", s(cons, "data"));
                        x.addProperty("clinica_id", s(c, "clinica_id"));
                        x.addProperty("horario_consulta", s(cons, "horario"));
                        doDia.add(x);
                    }
                }
                exp.add("consultas", doDia);
                expedientes.add(exp);
            }
            item.add("expedientes", expedientes);
            JsonArray convenios = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("convenios")) {
                JsonObject conv = e.getAsJsonObject().deepCopy();
                conv.addProperty("medico_id", s(a, "id"));
                convenios.add(conv);
            }
            item.add("convenios", convenios);
            list.add(item);
        }
        JsonObject r = ok();
        r.add("clinicas", list);
        r.add("solicitantes", solicitantes.deepCopy());
        r.add("config", config.getAsJsonObject("config").deepCopy());
        return r;
    }

    synchronized JsonObject buscarAssinatura(JsonObject req) {
        JsonObject a = account(req);
        JsonObject r = ok();
        r.addProperty("assinatura", s(a, "sign"));
        r.addProperty("name", s(a, "nome"));
        return r;
    }

    synchronized JsonObject salvarAssinatura(JsonObject req) {
        account(req).addProperty("sign", s(req, "sign"));
        return ok();
    }

    synchronized JsonObject cadastrarClinica(JsonObject req) {
        JsonObject a = account(req);
        String uf = null;
        JsonObject cidade = null;
        for (Map.Entry<String, JsonElement> e : cidades.entrySet()) {
            JsonObject found = find(e.getValue().getAsJsonArray(), "cidade_id", s(req, "cidade_id"));
            if (found != null) {
                cidade = found;
                uf = UFS[Integer.parseInt(e.getKey()) - 1];
            }
        }
        if (cidade == null)
            throw new Refused(400, "message", "Cidade não encontrada.");
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextId++);
        c.addProperty("clinica_id", id);
        c.addProperty("medico_clinica_id", String.valueOf(nextId++));
        c.addProperty("medico_id", s(a, "id"));
        c.addProperty("clinica", s(req, "clinica"));
        String complemento = s(req, "complemento").length() > 0 ? " (" + s(req, "complemento") + ")" : "";
        c.addProperty("endereco_clinica", s(req, "endereco") + ", " + s(req, "numero") + complemento + " - " + s(cidade, "cidade") + "/" + uf);
        c.addProperty("telefone_clinica", s(req, "telefone"));
        c.addProperty("path_clinica", "");
        if (s(req, "logo").length() > 0) {
            logos.put(id, Base64.getMimeDecoder().decode(s(req, "logo")));
            c.addProperty("path_clinica", baseUrl + "logos/" + id + ".jpg");
        }
        // a new clinic works Monday to Friday, 08:00 to 17:00, 30 minutes per exam, and takes Particular
        JsonArray expedientes = new JsonArray();
        for (int dia = 1; dia <= 7; dia++) {
            boolean aberto = dia > 1 && dia < 7;
            JsonObject exp = new JsonObject();
            exp.addProperty("dia_expediente", String.valueOf(dia));
            exp.addProperty("inicio_expediente", aberto ? "08:00:00" : "00:00:00");
            exp.addProperty("fim_expediente", aberto ? "17:00:00" : "00:00:00");
            exp.addProperty("duracao_expediente", aberto ? "30" : "0");
            exp.addProperty("status_expediente", aberto ? "1" : "0");
            expedientes.add(exp);
        }
        c.add("expedientes", expedientes);
        c.add("convenios", JsonParser.parseString("[{\"convenio_id\": \"1\", \"convenio\": \"Particular\"}]"));
        c.add("secretarias", new JsonArray());
        clinicas.add(c);
        JsonObject r = ok();
        r.addProperty("clinica_id", id);
        return r;
    }

    synchronized JsonObject listarCidades(JsonObject req) {
        JsonObject r = ok();
        JsonElement list = cidades.get(s(req, "estado_id"));
        r.add("cidades", list == null ? new JsonArray() : list.deepCopy());
        return r;
    }

    /** Adds a consultation; its patient is the one with that CPF or CNS (updated from the form), or a new one. */
    synchronized JsonObject cadastrarConsulta(JsonObject req) {
        JsonObject a = account(req);
        JsonObject clinica = null;
        for (JsonObject c : clinicasOf(a)) {
            if (s(c, "clinica_id").equals(s(req, "clinica_id")))
                clinica = c;
        }
        if (clinica == null)
            throw new Refused(400, "error", "Clínica não encontrada.");
        JsonObject p = paciente(s(req, "cpf_paciente"), s(req, "cns_paciente"));
        if (p == null) {
            p = new JsonObject();
            p.addProperty("paciente_id", String.valueOf(nextId++));
            pacientes.add(p);
        }
        p.addProperty("nome", s(req, "nome_paciente"));
        p.addProperty("email", s(req, "email_paciente"));
        p.addProperty("sexo", s(req, "sexo_paciente"));
        p.addProperty("nascimento", s(req, "nascimento_paciente").replace('-', '/'));
        p.addProperty("peso", s(req, "peso_paciente"));
        p.addProperty("altura", s(req, "altura_paciente"));
        for (String k : new String[]{"cpf", "cns"}) {
            if (s(req, k + "_paciente").length() > 0 || !p.has(k))
                p.addProperty(k, s(req, k + "_paciente"));
        }
        String solicitante = s(req, "medico_solicitante");
        if (solicitante.length() > 0 && find(solicitantes, "nome", solicitante) == null) {
            JsonObject m = new JsonObject();
            m.addProperty("nome", solicitante);
            m.addProperty("email", s(req, "medico_solicitante_email"));
            m.addProperty("crm", s(req, "medico_solicitante_crm"));
            m.addProperty("uf", s(req, "medico_solicitante_uf"));
            solicitantes.add(m);
        }
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextId++);
        c.addProperty("consulta_id", id);
        c.addProperty("medico_clinica_id", s(clinica, "medico_clinica_id"));
        c.addProperty("paciente_id", s(p, "paciente_id"));
        c.addProperty("data", s(req, "data_consulta"));
        c.addProperty("horario", s(req, "horario_consulta"));
        c.addProperty("status", "0");
        c.addProperty("pdf", "");
        c.addProperty("tipo_exame", s(req, "tipo_exame"));
        c.addProperty("convenio", s(req, "tipo"));
        for (String k : new String[]{"medico_solicitante", "medico_solicitante_email", "medico_solicitante_crm", "medico_solicitante_uf"})
            c.addProperty(k, s(req, k));
        consultas.add(c);
        JsonObject r = ok();
        r.addProperty("consulta_id", id);
        r.addProperty("paciente_id", s(p, "paciente_id"));
        return r;
    }

    /** The patient with that CPF or CNS; an unknown one is answered without "paciente". */
    synchronized JsonObject pacienteInfo(JsonObject req) {
        JsonObject p = paciente(s(req, "cpf"), s(req, "cns"));
        JsonObject r = new JsonObject();
        if (p == null) {
            r.addProperty("message", "Paciente não encontrado.");
            return r;
        }
        r.addProperty("success", true);
        r.add("paciente", pick(p, "nome", "email", "sexo", "nascimento", "peso", "altura", "cns", "cpf"));
        return r;
    }

    synchronized JsonObject cadastrarSecretaria(JsonObject req) {
        JsonObject a = account(req);
        for (JsonObject c : clinicasOf(a)) {
            if (s(c, "clinica_id").equals(s(req, "clinica_id"))) {
                c.getAsJsonArray("secretarias").add(pick(req, "nome", "email"));
                return ok();
            }
        }
        throw new Refused(400, "message", "Clínica não encontrada.");
    }

    synchronized JsonObject faleConosco(JsonObject req) {
        account(req);
        mensagens.add(pick(req, "userId", "topico", "mensagem"));
        return ok();
    }

    /** The patient's reported consultations with this doctor. */
    synchronized JsonObject historico(JsonObject req) {
        JsonObject a = account(req);
        JsonArray list = new JsonArray();
        for (JsonObject c : clinicasOf(a)) {
            for (JsonObject cons : consultasOf(s(c, "medico_clinica_id"))) {
                if (s(cons, "paciente_id").equals(s(req, "paciente_id")) && s(cons, "status").equals("1")) {
                    JsonObject x = pick(cons, "data", "consulta_id", "pdf");
                    x.addProperty("nome", "Ecocardiograma - " + s(cons, "tipo_exame"));
                    list.add(x);
                }
            }
        }
        JsonObject r = ok();
        r.add("consultas", list);
        return r;
    }

    /** Builds the consultation's report PDF from the fields and images sent and marks it reported. */
    synchronized JsonObject buildLaudo(JsonObject req, String modelo) {
        JsonObject c = consultaDe(account(req), s(req, "consulta_id"));
        List<byte[]> imagens = new ArrayList<>();
        if (req.has("anexos")) {
            for (JsonElement e : req.getAsJsonArray("anexos"))
                imagens.add(Base64.getMimeDecoder().decode(e.getAsString()));
        }
        JsonObject campos = req.deepCopy();
        for (String k : new String[]{"token", "consulta_id", "anexos"})
            campos.remove(k);
        buildPdf(c, modelo, campos, imagens);
        JsonObject r = ok();
        r.addProperty("pdf", s(c, "pdf"));
        return r;
    }

    /** Keeps the structured data of the report (measures and choices). */
    synchronized JsonObject atualizarRelatorio(JsonObject req) {
        consultaDe(account(req), s(req, "consulta_id"));
        JsonObject kept = req.deepCopy();
        kept.remove("token");
        relatorios.put(s(req, "consulta_id"), kept);
        return ok();
    }

    /** Sends the built report to the addresses the flags and fields name; refuses a report not built. */
    synchronized JsonObject sendLaudo(JsonObject req) {
        JsonObject c = consultaDe(account(req), s(req, "consulta_id"));
        if (!pdfs.containsKey(s(c, "consulta_id")))
            throw new Refused(409, "message", "O laudo desta consulta ainda não foi gerado.");
        JsonObject clinica = find(clinicas, "medico_clinica_id", s(c, "medico_clinica_id"));
        List<String> to = new ArrayList<>();
        if (flag(req, "sendToPatient"))
            add(to, s(find(pacientes, "paciente_id", s(c, "paciente_id")), "email"));
        if (flag(req, "sendToSecretary")) {
            for (JsonElement e : clinica.getAsJsonArray("secretarias"))
                add(to, s(e.getAsJsonObject(), "email"));
        }
        if (flag(req, "sendToSolicitDoctor"))
            add(to, s(c, "medico_solicitante_email"));
        add(to, s(req, "alternativeEmailToSend"));
        if (req.has("optionalEmails")) {
            for (JsonElement e : req.getAsJsonArray("optionalEmails"))
                add(to, e.getAsString());
        }
        for (String address : to)
            outbox.add(new Mail(address, "Laudo de ecocardiograma", s(c, "consulta_id"), s(c, "pdf")));
        JsonObject r = ok();
        r.addProperty("enviados", to.size());
        return r;
    }

    // ------------------------------------------------------------------ files (GET)

    synchronized byte[] pdf(String consultaId) {
        return pdfs.get(consultaId);
    }

    synchronized byte[] logo(String clinicaId) {
        return logos.get(clinicaId);
    }

    /** The media API: addresses (without scheme) of the patient's exam images of that date. */
    synchronized JsonObject media(Map<String, String> query) {
        if (!s(config, "media_token").equals(query.get("token")))
            throw new Refused(401, "message", "Token inválido.");
        JsonArray list = new JsonArray();
        for (JsonElement e : consultas) {
            JsonObject c = e.getAsJsonObject();
            JsonObject p = find(pacientes, "paciente_id", s(c, "paciente_id"));
            if (s(p, "nome").equalsIgnoreCase(query.get("patient_name")) && s(p, "nascimento").equals(query.get("birthday"))
                    && s(c, "data").equals(query.get("date"))) {
                for (int n = 1; n <= 8; n++)
                    list.add(baseUrl.substring("http://".length()) + "media/" + s(c, "consulta_id") + "-" + n + ".png");
            }
        }
        JsonObject r = new JsonObject();
        r.add("image_list", list);
        return r;
    }

    /** The exam image "<consulta_id>-<n>" of the media API, or null. */
    synchronized byte[] mediaImage(String name) {
        String[] parts = name.split("-");
        if (parts.length != 2 || find(consultas, "consulta_id", parts[0]) == null || !parts[1].matches("[1-8]"))
            return null;
        try {
            return Reports.exame(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private void buildPdf(JsonObject c, String modelo, JsonObject campos, List<byte[]> imagens) {
        JsonObject p = find(pacientes, "paciente_id", s(c, "paciente_id"));
        JsonObject clinica = find(clinicas, "medico_clinica_id", s(c, "medico_clinica_id"));
        JsonObject medico = find(accounts, "id", s(clinica, "medico_id"));
        List<String> cabecalho = new ArrayList<>();
        cabecalho.add(s(clinica, "clinica") + " - " + s(clinica, "endereco_clinica") + " - " + s(clinica, "telefone_clinica"));
        cabecalho.add("Paciente: " + s(p, "nome") + "    Sexo: " + s(p, "sexo") + "    Nascimento: " + s(p, "nascimento"));
        cabecalho.add("Peso: " + s(p, "peso") + " kg    Altura: " + s(p, "altura") + " m    Convênio: " + s(c, "convenio"));
        cabecalho.add("Exame: " + s(c, "tipo_exame") + " em " + LocalDate.parse(s(c, "data")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        cabecalho.add("Médico: " + s(medico, "nome") + " - CRM " + s(medico, "crm") + "/" + UFS[Integer.parseInt(s(medico, "estado_id")) - 1]);
        try {
            pdfs.put(s(c, "consulta_id"), Reports.laudo("Laudo de ecocardiograma (modelo " + modelo + ")", cabecalho, campos, imagens));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.addProperty("status", "1");
        c.addProperty("pdf", baseUrl + "laudos/" + s(c, "consulta_id") + ".pdf");
        c.addProperty("modelo", modelo);
    }

    private JsonObject agendaItem(JsonObject cons) {
        JsonObject x = pick(cons, "medico_clinica_id", "horario", "status", "consulta_id", "paciente_id", "data", "pdf", "convenio", "tipo_exame");
        JsonObject p = find(pacientes, "paciente_id", s(cons, "paciente_id"));
        JsonObject paciente = pick(p, "nome", "nascimento", "sexo", "peso", "altura", "email", "cpf", "cns");
        int count = 0;
        for (JsonElement e : consultas) {
            if (s(e.getAsJsonObject(), "paciente_id").equals(s(p, "paciente_id")))
                count++;
        }
        paciente.addProperty("consultasCount", count);
        x.add("paciente", paciente);
        return x;
    }

    private JsonObject account(JsonObject req) {
        JsonObject a = find(accounts, "token", s(req, "token"));
        if (a == null)
            throw new Refused(401, "message", "Sua sessão expirou. Entre novamente no aplicativo.");
        return a;
    }

    private List<JsonObject> clinicasOf(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : clinicas) {
            if (s(e.getAsJsonObject(), "medico_id").equals(s(account, "id")))
                list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> consultasOf(String medicoClinicaId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : consultas) {
            if (s(e.getAsJsonObject(), "medico_clinica_id").equals(medicoClinicaId))
                list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The consultation, when it is in one of the doctor's clinics. */
    private JsonObject consultaDe(JsonObject account, String consultaId) {
        for (JsonObject c : clinicasOf(account)) {
            for (JsonObject cons : consultasOf(s(c, "medico_clinica_id"))) {
                if (s(cons, "consulta_id").equals(consultaId))
                    return cons;
            }
        }
        throw new Refused(404, "message", "Consulta não encontrada.");
    }

    /** The patient whose CPF or CNS has the same digits, or null. */
    private JsonObject paciente(String cpf, String cns) {
        String cpfDigits = cpf.replaceAll("\\D", ""), cnsDigits = cns.replaceAll("\\D", "");
        for (JsonElement e : pacientes) {
            JsonObject p = e.getAsJsonObject();
            if ((cpfDigits.length() > 0 && cpfDigits.equals(s(p, "cpf").replaceAll("\\D", "")))
                    || (cnsDigits.length() > 0 && cnsDigits.equals(s(p, "cns").replaceAll("\\D", ""))))
                return p;
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()) || "true".equals(e.getAsString()));
    }

    private static void add(List<String> to, String address) {
        address = address.trim();
        if (address.length() > 0 && !to.contains(address))
            to.add(address);
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    /** A copy of the object's given keys (as strings, "" when absent). */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys)
            r.addProperty(k, s(o, k));
        return r;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The value as text: "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull())
            return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonElement load(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/ecoserver/" + name)) {
            if (in == null)
                throw new IllegalStateException("missing data file /ecoserver/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
