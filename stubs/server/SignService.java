// Stand-in for the remote e-signature service (sign/api.php): takes a contract, issues a token and a link, takes the tenant's signature and hands it back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST multipart action=send (locataire, bailleur, bien, date, email, pdf) → {ok, token, lien, mail}.
 * The link (GET action=contrat&amp;token=…) shows the contract; the tenant signs with a POST multipart
 * action=signer, token, signature (PNG) and optionally paraphe (PNG).
 * GET action=statut&amp;token=… → {signe}; GET action=signature|paraphe&amp;token=… → the PNG, 404 if none.
 */
public final class SignService implements HttpHandler {
    /** Files of each token: "pdf", then "signature" and "paraphe" once signed. */
    private final Map<String, Map<String, byte[]>> contracts = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.contains("boundary=")) {
            readMultipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), fields, files);
        }
        String action = fields.getOrDefault("action", "");
        Map<String, byte[]> contract = contracts.get(fields.getOrDefault("token", ""));
        if ("send".equals(action)) {
            if (!files.containsKey("pdf")) {
                send(ex, 200, "application/json", "{\"ok\":false,\"erreur\":\"Contrat PDF manquant\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            contracts.put(token, new ConcurrentHashMap<>(Map.of("pdf", files.get("pdf"))));
            String link = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath()
                    + "?action=contrat&token=" + token;
            // No mail server here: the link is for the landlord to pass on ("mail":false).
            send(ex, 200, "application/json", ("{\"ok\":true,\"token\":\"" + token + "\",\"lien\":\"" + link
                    + "\",\"mail\":false}").getBytes(StandardCharsets.UTF_8));
        } else if (contract == null) {
            send(ex, 404, "text/plain", "Jeton inconnu".getBytes(StandardCharsets.UTF_8));
        } else if ("signer".equals(action) && files.containsKey("signature")) {
            contract.put("signature", files.get("signature"));
            if (files.containsKey("paraphe")) contract.put("paraphe", files.get("paraphe"));
            send(ex, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
        } else if ("statut".equals(action)) {
            send(ex, 200, "application/json", ("{\"signe\":" + contract.containsKey("signature") + "}").getBytes(StandardCharsets.UTF_8));
        } else if (("signature".equals(action) || "paraphe".equals(action)) && contract.containsKey(action)) {
            send(ex, 200, "image/png", contract.get(action));
        } else if ("contrat".equals(action)) {
            send(ex, 200, "application/pdf", contract.get("pdf"));
        } else {
            send(ex, 404, "text/plain", "Introuvable".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to fields. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) files.put(name, content.toByteArray());
            else fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
