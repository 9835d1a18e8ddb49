package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Small PNG images for the stand-in server: one solid shape on a plain background.
 */
final class Png {

    private Png() {
    }

    /**
     * @param triangle a centred play sign when true, else a centred bar
     */
    static byte[] draw(int width, int height, int background, int foreground, boolean triangle) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - width / 2.0) / height;
                double dy = Math.abs(y - height / 2.0) / height;
                boolean inside = triangle ? dx > -0.2 && dx < 0.25 && dy < 0.25 * (0.25 - dx) / 0.45 : Math.abs(dx) < 1.0 && dy < 0.15;
                image.setRGB(x, y, inside ? foreground : background);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
