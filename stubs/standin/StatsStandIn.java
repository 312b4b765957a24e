/*
 * Stand-in for the install-statistics server (http://adx.stats.example/apidomain/apiConversionCollect).
 * It is not the real server: it stores each report it receives (the form field "content", as
 * sent) and answers 200. Reached through StandInServer's proxy setting; StandInServer.setDown(true)
 * makes it unreachable (503).
 */
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatsStandIn implements StandInServer.Handler {

    public static final String HOST = "adx.stats.example";

    public final List<String> received = new CopyOnWriteArrayList<String>();

    public static StatsStandIn start() {
        StatsStandIn stats = new StatsStandIn();
        StandInServer.start().route(HOST, stats);
        return stats;
    }

    @Override
    public StandInServer.Response handle(String method, URI uri, byte[] body) throws IOException {
        if (!"POST".equals(method) || !"/apidomain/apiConversionCollect".equals(uri.getPath())) {
            return null;
        }
        for (String field : new String(body, "UTF-8").split("&")) {
            if (field.startsWith("content=")) {
                received.add(URLDecoder.decode(field.substring(8), "UTF-8"));
            }
        }
        return new StandInServer.Response(200, "application/json", "{\"code\":0}".getBytes("UTF-8"));
    }
}
