// Stand-in for INSEE's BDM series download (bdm.insee.fr/series/<idBank>/csv): serves the IRL series
// 001515333 as a zip holding valeurs_trimestrielles.csv, built from app/util2/irl_publies.csv.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class InseeSeries implements HttpHandler {
    private static final String IRL = "001515333";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // Only the IRL series is served here: any other idBank, or a path not ending in csv, gets
        // a 404, although INSEE serves its other series too.
        if (path.length != 4 || !IRL.equals(path[2]) || !"csv".equals(path[3])) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // Periods as year * 10 + quarter, within the asked range.
        int from = period(query, "anneeDebut", "periodeDebut", 0);
        int to = period(query, "anneeFin", "periodeFin", Integer.MAX_VALUE);
        List<String> rows = new ArrayList<>();
        // Values stop at the last row of the bundled file, whatever INSEE has published since.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                InseeSeries.class.getResourceAsStream("/app/util2/irl_publies.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] year = line.split(";");
                for (int q = 1; q < year.length; q++) {
                    int p = Integer.parseInt(year[0]) * 10 + q;
                    if (p >= from && p <= to) rows.add("\"" + year[0] + "-T" + q + "\";\"" + year[q] + "\"");
                }
            }
        }
        if ("antechronologique".equals(query.get("ordre"))) Collections.reverse(rows);
        StringBuilder csv = new StringBuilder("\uFEFF\"Libellé\";\"Indice pour la révision d'un loyer d'habitation - Base 100 au 4e trimestre 1998\"\n")
                .append("\"idBank\";\"").append(IRL).append("\"\n\"Période\";\"\"\n");
        for (String row : rows) csv.append(row).append('\n');
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("valeurs_trimestrielles.csv"));
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.size());
        try (OutputStream body = exchange.getResponseBody()) {
            zip.writeTo(body);
        }
    }

    private static int period(Map<String, String> query, String year, String quarter, int otherwise) {
        try {
            return Integer.parseInt(query.get(year)) * 10 + Integer.parseInt(query.get(quarter));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
