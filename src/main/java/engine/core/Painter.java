package engine.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Queues one frame's drawing in the storage of Tools; Tools.flush draws it by layer. The first byte
 * of each command is its kind: 0 round rectangle, 1 rectangle, 2 arc, 3 image, 4 text.
 */
public final class Painter {

    static final byte KIND_ROUND_RECT = 0;
    static final byte KIND_RECT = 1;
    static final byte KIND_ARC = 2;
    static final byte KIND_IMAGE = 3;
    static final byte KIND_TEXT = 4;

    private Painter() {
    }

    /**
     * Takes the next free entry of the queue and fills its kind, layer, place and colour. Returns
     * -1 when the queue is full, and the command is dropped.
     */
    private static int add(byte kind, int x, int y, int anchor, int rgb, int layer) {
        if (Tools.count >= Tools.frames.length) {
            return -1;
        }
        int n = Tools.count++;
        int[] f = Tools.frames[n];
        f[0] = kind;
        f[1] = layer;
        f[2] = x;
        f[3] = y;
        f[4] = anchor;
        f[5] = rgb;
        return n;
    }

    private static void clip(int n, int a, int b, int w, int h) {
        int[] c = Tools.clips[n];
        c[0] = a;
        c[1] = b;
        c[2] = w;
        c[3] = h;
    }

    public static void drawImage(int id, int x, int y, int anchor, byte flag, int layer) {
        drawImageRegion(id, x, y, 0, 0, -1, -1, anchor, flag, layer);
    }

    /**
     * A width or height of -1 takes the whole image. Flag 1 draws the region mirrored.
     */
    public static void drawImageRegion(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte flag, int layer) {
        int n = add(KIND_IMAGE, x, y, anchor, flag, layer);
        if (n >= 0) {
            Tools.frames[n][6] = id;
            clip(n, srcX, srcY, w, h);
        }
    }

    public static void drawText(byte kind, String text, int x, int y, int anchor, int rgb, int layer) {
        int n = add(kind, x, y, anchor, rgb, layer);
        if (n >= 0) {
            Tools.texts[n] = text;
        }
    }

    public static void fillRect(byte kind, int x, int y, int w, int h, boolean filled, int anchor, int rgb, int layer) {
        drawShape(kind, x, y, w, h, 0, 0, filled, anchor, rgb, layer);
    }

    /**
     * For kind 0, a and b are the arc width and height of the corners; for kind 2 the start and
     * sweep angles.
     */
    public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b, boolean filled, int anchor, int rgb, int layer) {
        int n = add(kind, x, y, anchor, rgb, layer);
        if (n >= 0) {
            Tools.frames[n][6] = filled ? 1 : 0;
            clip(n, a, b, w, h);
        }
    }

    /**
     * The resource /name as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(String name, boolean flag) {
        try {
            InputStream in = Painter.class.getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int r = in.read(buf); r > 0; r = in.read(buf)) {
                out.write(buf, 0, r);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("readText " + name);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts text at each separator. A separator at the very end gives no empty last element.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, from)) {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        if (from < text.length()) {
            parts.addElement(text.substring(from));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }
}
