/*
 * Stand-in, not part of the MIDlet: the pictures the wallet's back-end server sends (captcha
 * images, supplier logos, ticket control codes), drawn as PNG and handed over as Base64. Part of
 * stubs.WalletServer. Letters are drawn from a small 5x7 dot font of its own, so no system font
 * is needed.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * captcha and badge each paint a new BufferedImage with antialiasing on, size the letters as whole
 * multiples of a square dot, draw them through drawText and finish by handing the image to png.
 * drawText looks up each character, upper-cased, in the FONT table, which the static block fills
 * from space-separated row strings, and steps six dots per character so that one blank column
 * parts the letters. badge splits its text on '|' into centred lines. captcha takes every noise
 * dot, offset, tilt and colour from the caller's Random, so a Random seeded the same way gives the
 * same picture. An IOException from ImageIO comes back as an IllegalStateException.
 */
final class Pictures {

    /** Captcha letters: none that look alike (no 0/O, 1/I/L, 8/B). */
    static final String CAPTCHA_LETTERS = "ACEFHKMNPRTWXY2345679";

    /** 5x7 dots per character, rows top to bottom. */
    private static final Map<Character, String[]> FONT = new HashMap<Character, String[]>();

    static {
        glyph(' ', "00000 00000 00000 00000 00000 00000 00000");
        glyph('0', "01110 10001 10011 10101 11001 10001 01110");
        glyph('1', "00100 01100 00100 00100 00100 00100 01110");
        glyph('2', "01110 10001 00001 00010 00100 01000 11111");
        glyph('3', "11111 00010 00100 00010 00001 10001 01110");
        glyph('4', "00010 00110 01010 10010 11111 00010 00010");
        glyph('5', "11111 10000 11110 00001 00001 10001 01110");
        glyph('6', "00110 01000 10000 11110 10001 10001 01110");
        glyph('7', "11111 00001 00010 00100 01000 01000 01000");
        glyph('8', "01110 10001 10001 01110 10001 10001 01110");
        glyph('9', "01110 10001 10001 01111 00001 00010 01100");
        glyph('A', "01110 10001 10001 11111 10001 10001 10001");
        glyph('B', "11110 10001 10001 11110 10001 10001 11110");
        glyph('C', "01110 10001 10000 10000 10000 10001 01110");
        glyph('D', "11100 10010 10001 10001 10001 10010 11100");
        glyph('E', "11111 10000 10000 11110 10000 10000 11111");
        glyph('F', "11111 10000 10000 11110 10000 10000 10000");
        glyph('G', "01110 10001 10000 10111 10001 10001 01111");
        glyph('H', "10001 10001 10001 11111 10001 10001 10001");
        glyph('I', "01110 00100 00100 00100 00100 00100 01110");
        glyph('J', "00111 00010 00010 00010 00010 10010 01100");
        glyph('K', "10001 10010 10100 11000 10100 10010 10001");
        glyph('L', "10000 10000 10000 10000 10000 10000 11111");
        glyph('M', "10001 11011 10101 10101 10001 10001 10001");
        glyph('N', "10001 10001 11001 10101 10011 10001 10001");
        glyph('O', "01110 10001 10001 10001 10001 10001 01110");
        glyph('P', "11110 10001 10001 11110 10000 10000 10000");
        glyph('Q', "01110 10001 10001 10001 10101 10010 01101");
        glyph('R', "11110 10001 10001 11110 10100 10010 10001");
        glyph('S', "01111 10000 10000 01110 00001 00001 11110");
        glyph('T', "11111 00100 00100 00100 00100 00100 00100");
        glyph('U', "10001 10001 10001 10001 10001 10001 01110");
        glyph('V', "10001 10001 10001 10001 10001 01010 00100");
        glyph('W', "10001 10001 10001 10101 10101 10101 01010");
        glyph('X', "10001 10001 01010 00100 01010 10001 10001");
        glyph('Y', "10001 10001 10001 01010 00100 00100 00100");
        glyph('Z', "11111 00001 00010 00100 01000 10000 11111");
        glyph('+', "00000 00100 00100 11111 00100 00100 00000");
        glyph('-', "00000 00000 00000 11111 00000 00000 00000");
        glyph('.', "00000 00000 00000 00000 00000 01100 01100");
        glyph(':', "00000 01100 01100 00000 01100 01100 00000");
        glyph('/', "00001 00010 00010 00100 01000 01000 10000");
    }

    private static void glyph(char c, String rows) {
        FONT.put(c, rows.split(" "));
    }

    private Pictures() {
    }

    /** A captcha of the given size showing text, with noise lines and dots. */
    static String captcha(String text, int width, int height, Random random) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 238, 230));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < width * height / 40; i++) {
            g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
            g.fillRect(random.nextInt(width), random.nextInt(height), 1, 1);
        }
        // Each letter gets an equal cell; the dot size follows the smaller of cell width and height.
        int cell = width / (text.length() + 1);
        int dot = Math.max(1, Math.min(cell / 6, height / 10));
        int x = cell / 2;
        for (int i = 0; i < text.length(); i++) {
            Graphics2D lg = (Graphics2D) g.create();
            int y = (height - 7 * dot) / 2 + random.nextInt(Math.max(1, height / 6)) - height / 12;
            lg.translate(x + cell / 2, y + 7 * dot / 2);
            lg.rotate((random.nextDouble() - 0.5) * 0.6);
            lg.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(100)));
            drawText(lg, String.valueOf(text.charAt(i)), -5 * dot / 2, -7 * dot / 2, dot);
            lg.dispose();
            x += cell;
        }
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        g.dispose();
        return png(image);
    }

    /** A rounded badge with centred text: supplier logos, info pictures, ticket control codes. */
    static String badge(String text, int width, int height, Color background) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRoundRect(0, 0, width, height, Math.min(width, height) / 3, Math.min(width, height) / 3);
        String[] lines = text.toUpperCase().split("\\|");
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        int dot = Math.max(1, Math.min((width - 4) / (6 * longest), (height - 4) / (9 * lines.length)));
        g.setColor(Color.WHITE);
        int y = (height - lines.length * 9 * dot) / 2 + dot;
        for (String line : lines) {
            drawText(g, line, (width - (6 * line.length() - 1) * dot) / 2, y, dot);
            y += 9 * dot;
        }
        g.dispose();
        return png(image);
    }

    /** Draws text in the dot font with its top left corner at x, y; unknown characters are blank. */
    static void drawText(Graphics2D g, String text, int x, int y, int dot) {
        for (int i = 0; i < text.length(); i++) {
            String[] rows = FONT.get(Character.toUpperCase(text.charAt(i)));
            if (rows != null) {
                for (int r = 0; r < 7; r++) {
                    for (int c = 0; c < 5; c++) {
                        if (rows[r].charAt(c) == '1') {
                            g.fillRect(x + c * dot, y + r * dot, dot, dot);
                        }
                    }
                }
            }
            x += 6 * dot;
        }
    }

    /** The image as PNG, Base64 without line breaks (the form the app decodes). */
    static String png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
