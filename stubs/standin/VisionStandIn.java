/*
 * Stand-in for Google Cloud Vision's images:annotate (https://vision.googleapis.com), reached
 * through HttpsStandIn. It is not Google's service, but it detects text for real: the uploaded
 * image goes to Tesseract (Debian's tesseract-ocr with tesseract-ocr-eng, through Tess4J), and the
 * words come back as Vision's textAnnotations: first the whole text, then each word with its box.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class VisionStandIn implements StandInServer.Handler {

    public static final String HOST = "vision.googleapis.com";

    public final AtomicInteger requests = new AtomicInteger();

    public static VisionStandIn start() {
        VisionStandIn vision = new VisionStandIn();
        HttpsStandIn.start().route(HOST, vision);
        return vision;
    }

    /** Debian's tessdata folder (or TESSDATA_PREFIX). */
    public static String tessdata() {
        String env = System.getenv("TESSDATA_PREFIX");
        String[] dirs = {env, "/usr/share/tesseract-ocr/5/tessdata", "/usr/share/tesseract-ocr/4.00/tessdata",
                "/usr/share/tessdata"};
        for (String dir : dirs) {
            if (dir != null && new File(dir, "eng.traineddata").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("tesseract-ocr-eng is not installed");
    }

    @Override
    public StandInServer.Response handle(String method, URI uri, byte[] body) throws IOException {
        if (!"POST".equals(method) || !"/v1/images:annotate".equals(uri.getPath())
                || uri.getQuery() == null || !uri.getQuery().contains("key=")) {
            return null;
        }
        requests.incrementAndGet();
        JsonObject request = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
        JsonArray responses = new JsonArray();
        for (com.google.gson.JsonElement each : request.getAsJsonArray("requests")) {
            String content = each.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
            // Either base64 alphabet, as Vision takes both.
            byte[] bytes = Base64.getUrlDecoder().decode(content.trim().replace('+', '-').replace('/', '_'));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            responses.add(annotate(image));
        }
        JsonObject root = new JsonObject();
        root.add("responses", responses);
        return new StandInServer.Response(200, "application/json; charset=UTF-8", root.toString().getBytes("UTF-8"));
    }

    private static JsonObject annotate(BufferedImage image) {
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(tessdata());
        tesseract.setLanguage("eng");
        List<Word> words = tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_WORD);
        JsonArray annotations = new JsonArray();
        StringBuilder full = new StringBuilder();
        Rectangle all = null;
        for (Word word : words) {
            String text = word.getText().trim();
            if (text.isEmpty()) {
                continue;
            }
            full.append(full.length() == 0 ? "" : " ").append(text);
            all = all == null ? new Rectangle(word.getBoundingBox()) : all.union(word.getBoundingBox());
            annotations.add(annotation(text, word.getBoundingBox(), null));
        }
        JsonObject response = new JsonObject();
        if (all != null) {
            JsonArray withFull = new JsonArray();
            withFull.add(annotation(full.toString(), all, "en"));
            withFull.addAll(annotations);
            response.add("textAnnotations", withFull);
        }
        return response;
    }

    private static JsonObject annotation(String text, Rectangle box, String locale) {
        JsonArray vertices = new JsonArray();
        int[][] corners = {{box.x, box.y}, {box.x + box.width, box.y}, {box.x + box.width, box.y + box.height},
                {box.x, box.y + box.height}};
        for (int[] c : corners) {
            JsonObject v = new JsonObject();
            v.addProperty("x", c[0]);
            v.addProperty("y", c[1]);
            vertices.add(v);
        }
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        JsonObject a = new JsonObject();
        if (locale != null) {
            a.addProperty("locale", locale);
        }
        a.addProperty("description", text);
        a.add("boundingPoly", poly);
        return a;
    }
}
