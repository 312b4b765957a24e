/*
 * Stand-in for the camera's sensor where Robolectric gives none (its Camera hands back an empty
 * JPEG): it "photographs" a white page with the given lines printed on it in black, and returns
 * the JPEG bytes as a back camera whose sensor is mounted at SENSOR_ORIENTATION degrees delivers
 * them (turned against the display, which the app turns back). Tests set the page with show() and
 * hand picture() to the camera's callback.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CameraStandIn {
    public static final int SENSOR_ORIENTATION = 90;
    private static volatile String[] page = {};

    /** The lines printed on the page in front of the camera. */
    public static void show(String... lines) {
        page = lines;
    }

    /** As the sensor delivers it: turned by SENSOR_ORIENTATION against the page. */
    public static byte[] picture() {
        return jpeg(true);
    }

    /** The page upright, as a photo in the gallery. */
    public static byte[] page() {
        return jpeg(false);
    }

    private static byte[] jpeg(boolean asSensor) {
        int width = 1200;
        int height = 900;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        for (int i = 0; i < page.length; i++) {
            g.drawString(page[i], 80, 200 + i * 120);
        }
        g.dispose();
        BufferedImage raw = image;
        if (asSensor) {
            raw = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
            Graphics2D r = raw.createGraphics();
            r.translate(0, width);
            r.rotate(-Math.toRadians(SENSOR_ORIENTATION));
            r.drawImage(image, 0, 0, null);
            r.dispose();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(raw, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
