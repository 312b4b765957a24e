/*
 * Stand-in for Google Cloud Translation v2 (https://translation.googleapis.com), reached through
 * HttpsStandIn. It is NOT a translator: no translation can be had from a package here. It lists
 * the languages in data/translate/languages.json, and "translates" each q by marking it with the
 * target code, e.g. "HELLO" to French gives "[fr] HELLO", so a reader can tell it is a stand-in.
 * The form fields of every request are kept in requests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TranslateStandIn implements StandInServer.Handler {

    public static final String HOST = "translation.googleapis.com";

    /** Each request's path and form fields, in order. */
    public final List<Map<String, List<String>>> requests = new CopyOnWriteArrayList<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();

    public static TranslateStandIn start() {
        TranslateStandIn translate = new TranslateStandIn();
        HttpsStandIn.start().route(HOST, translate);
        return translate;
    }

    @Override
    public StandInServer.Response handle(String method, URI uri, byte[] body) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String field : new String(body, "UTF-8").split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(field.substring(0, eq), "UTF-8");
                form.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        if (!"POST".equals(method) || !form.containsKey("key")) {
            return null;
        }
        paths.add(uri.getPath());
        requests.add(form);
        if ("/language/translate/v2/languages".equals(uri.getPath())) {
            return StandInServer.files("translate").handle("GET", URI.create("/languages.json"), new byte[0]);
        }
        if (!"/language/translate/v2".equals(uri.getPath()) || !form.containsKey("target")) {
            return null;
        }
        String target = form.get("target").get(0);
        JsonArray translations = new JsonArray();
        for (String q : form.getOrDefault("q", new ArrayList<String>())) {
            JsonObject t = new JsonObject();
            t.addProperty("translatedText", "[" + target + "] " + q);
            translations.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return new StandInServer.Response(200, "application/json; charset=UTF-8", root.toString().getBytes("UTF-8"));
    }
}
