// Stand-in for the app's backend, which can't be had: small helpers (AES as the app does it,
// captcha image, multipart parsing, distances, number formats).
package standin.server;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Gathers static helpers that have no shared state apart from the SecureRandom RANDOM and the
 * volatile clockOffset, which now() adds to wall-clock time. encrypt and decrypt wrap
 * AES/CBC/PKCS5Padding with Base64, using the key and IV from the app's Constant class; encrypt
 * throws IllegalStateException on a cipher error, while decrypt returns an empty string on any
 * failure. RANDOM feeds the captcha text, SMS codes, hex tokens and the noise in captchaPng, which
 * renders to PNG bytes like placeholderPng. parseMultipart fills the caller's fields map with text
 * parts and returns file parts by name. The remaining helpers convert between cents and yuan
 * strings, give haversine kilometres, and parse numbers with a default on bad input.
 */
final class Support {

    private Support() {
    }

    static final Random RANDOM = new SecureRandom();

    /**
     * Wall-clock milliseconds. Taken from Date, not System.currentTimeMillis(): when tests start
     * the server inside Robolectric, calls to the latter in loaded classes read its fake clock.
     * Plus clockOffset, by which tests let time pass on the server (StandInServer.advanceClock).
     */
    static long now() {
        return new java.util.Date().getTime() + clockOffset;
    }

    static volatile long clockOffset;

    // ---- AES/CBC/PKCS5Padding + standard Base64, UTF-8, with the app's Constant.KEY / IV ----

    static String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) return "";
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(elmevan.wjw.theboat.Constant.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(elmevan.wjw.theboat.Constant.IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    // ---- Codes and images ----

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    static String captchaText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        return sb.toString();
    }

    static String smsCode() {
        return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
    }

    static String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    /** The captcha text drawn with a little noise. */
    static byte[] captchaPng(String text) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF3F3F3));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xAAAAAA)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(0x20 + RANDOM.nextInt(0x60), 0x20 + RANDOM.nextInt(0x60), 0x40 + RANDOM.nextInt(0x80)));
            g.drawString(String.valueOf(text.charAt(i)), 10 + i * 26, 32 + RANDOM.nextInt(7) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** A plain picture for a seeded image path that nobody uploaded (ads, avatars, licences). */
    static byte[] placeholderPng(String path) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xFF6D00 ^ (path.hashCode() & 0x3F3F3F)));
        g.fillRect(0, 0, 400, 300);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        String name = path.substring(path.lastIndexOf('/') + 1);
        g.drawString(name, 20, 160);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- multipart/form-data ----

    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** Splits a multipart body: text parts go to {@code fields}, file parts are returned by name. */
    static Map<String, Part> parseMultipart(byte[] body, String contentType, Map<String, String> fields) {
        Map<String, Part> files = new LinkedHashMap<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = unquote(p.substring(9));
        }
        if (boundary == null) return files;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[end - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = null, filename = null, type = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        name = headerParam(line, "name");
                        filename = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) files.put(name, new Part(filename, type, data));
                    else fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return files;
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return unquote(p.substring(key.length() + 1));
        }
        return null;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') return i + 2;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- Numbers ----

    /** Great-circle distance in kilometres. */
    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Cents as "12.34" (with a leading "-" when negative). */
    static String yuan(long cents) {
        String sign = cents < 0 ? "-" : "";
        cents = Math.abs(cents);
        return sign + (cents / 100) + "." + String.format(Locale.ROOT, "%02d", cents % 100);
    }

    /** "12.34" (or "12", "12.3") as cents, or -1 when it is not an amount. */
    static long cents(String yuan) {
        if (yuan == null || !yuan.trim().matches("\\d+(\\.\\d{1,2})?")) return -1;
        String[] p = yuan.trim().split("\\.");
        long c = Long.parseLong(p[0]) * 100;
        if (p.length > 1) c += Long.parseLong((p[1] + "0").substring(0, 2));
        return c;
    }

    static String km(double km) {
        return String.format(Locale.ROOT, "%.2f", km);
    }

    static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
