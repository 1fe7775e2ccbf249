// Stand-in for the app's server (which can't be had here), for tests and local runs: a small HTTP
// server on 127.0.0.1 that answers the app's JSON calls (POST json/<call>, a doubled slash counts as
// one), serves the report PDFs, clinic logos and the media API, all from the data Store keeps.
// Run: main(port) prints the base URL that the app reads from the system property "ecocloud.server".
package ecoserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the JDK HttpServer and one Store; every request reaches handle through the single "/"
 * context, and all calls read and change that same store.
 */
public class EcoServer {

    private final HttpServer http;
    private final Store store;

    private EcoServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 at the port (0: any free port), with the data files loaded afresh. */
    public static EcoServer start(int port) throws IOException {
        // Binds to the loopback address only; a backlog of 0 lets the system choose its default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The base URL uses the port actually bound, so starting with port 0 still yields the port
        // chosen.
        EcoServer server = new EcoServer(http, new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/"));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return store.baseUrl;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port, defaulting to 8080.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "//json/x" would parse as a URI with authority "json": take the request target as sent
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            // JSON calls take the body; exactly "/v1/" goes to the media API with the decoded
            // query; anything else is treated as a file.
            if (path.startsWith("/json/")) {
                body = json(call(path.substring("/json/".length()), read(exchange.getRequestBody())));
            } else if (path.equals("/v1/")) {
                body = json(store.media(query(exchange.getRequestURI().getRawQuery())));
            } else {
                // For "/laudos/41.pdf", splitting on slash and dot gives ["laudos","41","pdf"]; a
                // path not matching gives three nulls, so no lookup matches and body stays null.
                String[] file = path.matches("/(laudos|logos|media)/[^/]+\\.(pdf|jpg|png)") ? path.substring(1).split("[/.]") : new String[3];
                body = "laudos".equals(file[0]) ? store.pdf(file[1]) : "logos".equals(file[0]) ? store.logo(file[1])
                        : "media".equals(file[0]) ? store.mediaImage(file[1]) : null;
                if (body == null)
                    throw new Store.Refused(404, "message", "Não encontrado: " + path);
                // Any extension other than pdf or png is sent as JPEG; type changes only after a
                // body is found, so error replies keep the JSON type.
                type = file[2].equals("pdf") ? "application/pdf" : file[2].equals("png") ? "image/png" : "image/jpeg";
            }
        } catch (Store.Refused refused) {
            // Refused carries its own status and JSON body, while other runtime errors become 500
            // with the exception text under "message".
            status = refused.status;
            body = json(refused.body);
        } catch (RuntimeException e) {
            status = 500;
            body = json(new Store.Refused(500, "message", String.valueOf(e)).body);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is the byte count of body, which every branch above sets or replaces in a
        // catch.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject call(String name, JsonObject req) {
        // The four build-laudo names differ only in the model letter passed to the store, the
        // three atualizar-relatorio names share one handler, and unknown names give 404.
        switch (name) {
            case "login-medico": return store.login(req);
            case "recuperar-senha": return store.recuperarSenha(req);
            case "get-frases": return store.getFrases(req);
            case "atualizar-tipo-laudo": return store.atualizarTipoLaudo(req);
            case "get-medico-agenda": return store.agenda(req);
            case "clinicas-disponiveis": return store.clinicasDisponiveis(req);
            case "buscar-assinatura": return store.buscarAssinatura(req);
            case "salvar-assinatura": return store.salvarAssinatura(req);
            case "cadastrar-clinica": return store.cadastrarClinica(req);
            case "listar-cidades": return store.listarCidades(req);
            case "cadastrar-consulta": return store.cadastrarConsulta(req);
            case "get-paciente-info": return store.pacienteInfo(req);
            case "cadastrar-secretaria": return store.cadastrarSecretaria(req);
            case "fale-conosco": return store.faleConosco(req);
            case "historico-paciente": return store.historico(req);
            case "build-laudo-one": return store.buildLaudo(req, "A");
            case "build-laudo-two": return store.buildLaudo(req, "B");
            case "build-laudo-three": return store.buildLaudo(req, "C");
            case "build-laudo-four": return store.buildLaudo(req, "D");
            case "atualizar-relatorio":
            case "atualizar-relatorio-three":
            case "atualizar-relatorio-four": return store.atualizarRelatorio(req);
            case "send-laudo-paciente": return store.sendLaudo(req);
            default: throw new Store.Refused(404, "message", "Chamada desconhecida: " + name);
        }
    }

    private static JsonObject read(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            // An empty body reads as an empty object; valid JSON that is not an object, such as an
            // array, fails in getAsJsonObject and also gives 400.
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Store.Refused(400, "message", "JSON inválido: " + e.getMessage());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without "=" or with an empty name are skipped and a repeated name keeps
                // its last value, so "a=1&b&=2&a=3" gives {a=3}.
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] json(JsonObject o) {
        // Encodes in UTF-8 to match the charset in the Content-Type header.
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
