// Stand-in for an Azuriom site's AzAuth API, on 127.0.0.1, JDK only: POST /api/auth/verify with
// {"access_token":"..."} answers 200 and {"username","uuid","banned"} for a token that it holds,
// 422 for any other. The tokens and their players come from the arguments.
// Start: java stubs/azuriom/AzuriomSite.java PORT token=name[:banned]...
package azuriom;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public final class AzuriomSite {
    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer site = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Azuriom stand-in on http://127.0.0.1:" + site.getAddress().getPort());
    }

    /** Starts the site on the port (0: a free one) with tokens given as token=name[:banned]. */
    public static HttpServer start(int port, String... tokens) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String token : tokens) accounts.put(token.substring(0, token.indexOf('=')), token.substring(token.indexOf('=') + 1));

        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        site.createContext("/api/auth/verify", exchange -> {
            Matcher body = ACCESS_TOKEN.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String account = "POST".equals(exchange.getRequestMethod()) && body.find()
                ? accounts.get(body.group(1).replaceAll("\\\\(.)", "$1")) : null;
            String name = account == null ? null : account.split(":")[0];
            byte[] answer = (account == null
                ? "{\"status\":\"error\",\"message\":\"Invalid token\"}"
                : "{\"username\":\"" + name + "\",\"uuid\":\"" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8))
                    + "\",\"banned\":" + account.endsWith(":banned") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(account == null ? 422 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        site.start();
        return site;
    }
}
