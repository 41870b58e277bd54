import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one MainCanvas, shows it and runs the frame loop.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    static final String WAP_SITE = "http://game.example";
    /** Milliseconds between frames; MainCanvas changes it. */
    public static int frameDelay = 50;
    static GameMIDlet midlet;
    /** -1 quits straight away; 0 (online screen) or 1 (quit screen) opens the wap site first. */
    static int exitAction = -1;
    MainCanvas canvas;
    volatile boolean running;

    protected void startApp() {
        midlet = this;
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        MainCanvas.musicPlayer.stop();
    }

    public void run() {
        while (running) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void setExitAction(int action) {
        exitAction = action;
    }

    public static void quit() {
        if (exitAction >= 0) {
            try {
                midlet.platformRequest(WAP_SITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
