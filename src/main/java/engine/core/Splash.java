package engine.core;

import javax.microedition.lcdui.Graphics;

/**
 * The start screens: phase 0 shows the logo for a moment, phase 1 asks whether to turn sound on
 * (answered by the canvas, which sets phase 2), phase 2 closes and then sets finished. Also the
 * exit, quit and online questions.
 */
public final class Splash {

    /** Frames the logo stays, and frames the closing curtain takes. */
    static final int LOGO_FRAMES = 20;
    static final int CLOSE_FRAMES = 8;
    public static boolean busy;
    public static boolean visible;
    public static boolean closing;
    public static boolean finished;
    public static int phase;
    private static int width;
    private static int height;
    private static boolean askSound;
    private static int timer;

    private Splash() {
    }

    public static void init(int w, int h, boolean ask) {
        width = w;
        height = h;
        askSound = ask;
        busy = true;
        visible = true;
        closing = false;
        finished = false;
        phase = 0;
        timer = 0;
    }

    public static void draw(Graphics g) {
        switch (phase) {
            case 0:
                clear(g, 0xFFFFFF);
                Tools.drawString(g, "game.example", width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER, 0x000000);
                if (++timer >= LOGO_FRAMES) {
                    busy = false;
                    timer = 0;
                    phase = askSound ? 1 : 2;
                    closing = !askSound;
                }
                break;
            case 1:
                clear(g, 0);
                if (visible) {
                    drawQuestion(g, "Mở âm thanh?", "ok", "ko");
                }
                break;
            default:
                clear(g, 0);
                // The curtain closes from both sides, then the splash is finished.
                g.setColor(0x404040);
                int w = width / 2 * timer / CLOSE_FRAMES;
                g.fillRect(0, 0, w, height);
                g.fillRect(width - w, 0, w, height);
                if (++timer > CLOSE_FRAMES) {
                    closing = false;
                    finished = true;
                }
                break;
        }
    }

    /** State 70: soft left goes back, soft right on to the quit screen. */
    public static void drawExitScreen(Graphics g) {
        clear(g, 0);
        drawQuestion(g, "Thoát trò chơi?", "Trở về", "Thoát");
    }

    /** State 71: soft left visits the wap site and quits, soft right only quits. */
    public static void drawQuitScreen(Graphics g) {
        clear(g, 0);
        drawQuestion(g, "Ghé thăm game.example?", "Có", "Không");
    }

    /** State 73: soft left opens the wap site and quits, soft right goes back. */
    public static void drawOnlineScreen(Graphics g) {
        clear(g, 0);
        drawQuestion(g, "Vào mạng game.example? Trò chơi sẽ thoát.", "ok", "Trở về");
    }

    private static void clear(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
    }

    private static void drawQuestion(Graphics g, String question, String left, String right) {
        int y = height / 2 - 20;
        for (int from = 0; from < question.length(); from += 20, y += 20) {
            Tools.drawString(g, question.substring(from, Math.min(question.length(), from + 20)), width / 2, y, Graphics.TOP | Graphics.HCENTER, 0xFFEA5F);
        }
        Tools.drawString(g, left, 5, height - 1, Graphics.BOTTOM | Graphics.LEFT, 0xFFEA5F);
        Tools.drawString(g, right, width - 5, height - 1, Graphics.BOTTOM | Graphics.RIGHT, 0xFFEA5F);
    }
}
