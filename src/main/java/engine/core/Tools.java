package engine.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images by id, the screen origin and the layered draw queue that Painter fills.
 */
public final class Tools {

    public static int originX;
    public static int originY;
    /** One slot per image name; an image loads on first use. */
    public static Image[] imgs;
    /** How many images are loaded. */
    public static int imageCount;
    /** Per queued command: kind, layer, x, y, anchor, colour (or image flag), image id (or filled). */
    public static int[][] frames;
    /** Per queued command its rectangle: source x and y (or the shape's a and b), width, height. */
    public static int[][] clips;
    /** The palette the battle HUD draws with. */
    public static int[] colors;
    static String[] texts;
    static int count;
    private static String[] names;
    private static int[] order;
    private static int width;
    private static int height;

    private Tools() {
    }

    public static void init(int screenWidth, int screenHeight, int capacity, String[] imageNames, boolean preload) {
        width = screenWidth;
        height = screenHeight;
        names = imageNames;
        imgs = new Image[imageNames.length];
        imageCount = 0;
        frames = new int[capacity][7];
        clips = new int[capacity][4];
        texts = new String[capacity];
        order = new int[capacity];
        count = 0;
        for (int i = 0; preload && i < imgs.length; i++) {
            getImage(i);
        }
    }

    public static void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Loads /name.png of image id on first use. Returns null when it cannot be read.
     */
    public static Image getImage(int id) {
        if (imgs[id] == null) {
            try {
                imgs[id] = Image.createImage("/" + names[id] + ".png");
                imageCount++;
            } catch (Exception e) {
                System.out.println("getImage " + id);
                e.printStackTrace();
            }
        }
        return imgs[id];
    }

    /**
     * Draws the queue in ascending layer order, equal layers in call order, and empties it.
     */
    public static void flush(Graphics g) {
        g.setClip(0, 0, width, height);
        for (int i = 0; i < count; i++) {
            int j = i;
            for (; j > 0 && frames[order[j - 1]][1] > frames[i][1]; j--) {
                order[j] = order[j - 1];
            }
            order[j] = i;
        }
        for (int i = 0; i < count; i++) {
            int[] f = frames[order[i]];
            int[] c = clips[order[i]];
            if (f[0] == Painter.KIND_IMAGE) {
                drawRegion(g, f[6], f[2], f[3], c[0], c[1], c[2], c[3], f[4], f[5], 0, 0, false, f[1]);
            } else if (f[0] == Painter.KIND_TEXT) {
                drawString(g, texts[order[i]], f[2], f[3], f[4], f[5]);
            } else {
                drawShape(g, f[0], f[2], f[3], c[2], c[3], c[0], c[1], f[6] == 1, f[4], f[5]);
            }
        }
        clearQueue();
    }

    /**
     * Empties the queue and frees the loaded images; they load again on use.
     */
    public static void reset() {
        clearQueue();
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = null;
        }
        imageCount = 0;
    }

    private static void clearQueue() {
        for (int i = 0; i < count; i++) {
            texts[i] = null;
        }
        count = 0;
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor, int rgb) {
        g.setColor(rgb);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Draws a region of image id straight on g, cut to the image. A width or height of -1 takes
     * the whole image; flag 1 mirrors it. Every caller passes 0, 0, false, 0 after the flag, and
     * those four are not read.
     */
    public static void drawRegion(Graphics g, int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, int flag, int spareX, int spareY, boolean spareFlag, int layer) {
        Image img = getImage(id);
        if (img == null) {
            return;
        }
        w = Math.min(w < 0 ? img.getWidth() : w, img.getWidth() - srcX);
        h = Math.min(h < 0 ? img.getHeight() : h, img.getHeight() - srcY);
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, srcX, srcY, w, h, flag == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Kinds 0 (round rectangle, a and b the corner arcs), 1 (rectangle) and 2 (arc, a and b the
     * start and sweep angles), placed by the anchor's horizontal and vertical parts.
     */
    private static void drawShape(Graphics g, int kind, int x, int y, int w, int h, int a, int b, boolean filled, int anchor, int rgb) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        g.setColor(rgb);
        if (kind == Painter.KIND_ROUND_RECT) {
            if (filled) {
                g.fillRoundRect(x, y, w, h, a, b);
            } else {
                g.drawRoundRect(x, y, w, h, a, b);
            }
        } else if (kind == Painter.KIND_ARC) {
            if (filled) {
                g.fillArc(x, y, w, h, a, b);
            } else {
                g.drawArc(x, y, w, h, a, b);
            }
        } else if (filled) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w, h);
        }
    }
}
