// Part of the backend stand-in (a loopback HTTP server), because the real backend isn't served.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** What the stand-in judges in an uploaded file: can it be read, is it big enough, is it blank. */
final class ImageCheck {
    /** Smallest side, in pixels, of a photo the analysis accepts. */
    static final int MIN_SIDE = 200;
    /** Below this spread of grey levels a photo counts as blank. */
    static final double MIN_SPREAD = 6.0;

    enum Verdict { OK, NOT_AN_IMAGE, TOO_SMALL, BLANK }

    private ImageCheck() {
    }

    static BufferedImage read(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    static Verdict photo(byte[] bytes) {
        BufferedImage image = read(bytes);
        if (image == null) return Verdict.NOT_AN_IMAGE;
        if (image.getWidth() < MIN_SIDE || image.getHeight() < MIN_SIDE) return Verdict.TOO_SMALL;
        return greySpread(image) < MIN_SPREAD ? Verdict.BLANK : Verdict.OK;
    }

    static boolean isPdf(byte[] bytes) {
        return bytes != null && bytes.length > 5
                && new String(bytes, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-");
    }

    static boolean isZip(byte[] bytes) {
        return bytes != null && bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K';
    }

    /** Standard deviation of the grey levels, sampled on a grid of at most 64 x 64 points. */
    static double greySpread(BufferedImage image) {
        double[] grey = sample(image, 64);
        double mean = 0;
        for (double g : grey) mean += g;
        mean /= grey.length;
        double var = 0;
        for (double g : grey) var += (g - mean) * (g - mean);
        return Math.sqrt(var / grey.length);
    }

    /**
     * Whether two photos show the same thing: both shrunk to 16 x 16 grey levels, the mean
     * difference must stay under 12 of 255. Files that aren't images match only byte for byte.
     */
    static boolean sameScene(byte[] a, byte[] b) {
        BufferedImage ia = read(a);
        BufferedImage ib = read(b);
        if (ia == null || ib == null) return a != null && java.util.Arrays.equals(a, b);
        double[] ga = sample(ia, 16);
        double[] gb = sample(ib, 16);
        double diff = 0;
        for (int i = 0; i < ga.length; i++) diff += Math.abs(ga[i] - gb[i]);
        return diff / ga.length < 12.0;
    }

    private static double[] sample(BufferedImage image, int grid) {
        int w = image.getWidth();
        int h = image.getHeight();
        int nx = Math.min(grid, w);
        int ny = Math.min(grid, h);
        double[] grey = new double[nx * ny];
        for (int y = 0; y < ny; y++) {
            for (int x = 0; x < nx; x++) {
                int rgb = image.getRGB(x * w / nx, y * h / ny);
                grey[y * nx + x] = 0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255);
            }
        }
        return grey;
    }
}
