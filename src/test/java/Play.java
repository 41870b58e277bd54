import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in the headless emulator as the start command does, then takes the frames over
 * from its loop so that each test steps them one by one, as a player sees them.
 */
final class Play {

    interface Condition {
        boolean holds();
    }

    static MainCanvas canvas;

    private Play() {
    }

    static void start() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        canvas = MainCanvas.instance;
        GameMIDlet.frameDelay = Integer.MAX_VALUE;
        Thread.sleep(300);
    }

    /** Starts, answers the sound question with soundKey and waits for the main menu. */
    static void toMainMenu(int soundKey) throws Exception {
        start();
        until(() -> !engine.core.Splash.busy, 100);
        press(soundKey);
        until(() -> MainCanvas.gameState == 2, 100);
    }

    /**
     * From the main menu: new game, takes the troop types given, goes on to level select, moves
     * the cursor from level 0 to level and starts it; checks that loading (state 1) begins with
     * that level, and waits for play (state 7).
     */
    static void newGameBattle(int level, int... types) {
        press(MainCanvas.KEY_FIRE);
        for (int t = 0; t < 3; t++) {
            for (int taken : types) {
                if (taken == t) {
                    press(MainCanvas.KEY_FIRE);
                }
            }
            press(MainCanvas.KEY_DOWN);
        }
        press(MainCanvas.KEY_SOFT_LEFT);
        for (int i = 0; i < level; i += i + 6 <= level ? 6 : 1) {
            press(i + 6 <= level ? MainCanvas.KEY_DOWN : MainCanvas.KEY_RIGHT);
        }
        canvas.keyPressed(MainCanvas.KEY_FIRE);
        if (MainCanvas.gameState != 1 || MainCanvas.gameData.level != level) {
            throw new AssertionError("level " + level + " not loading: state " + MainCanvas.gameState);
        }
        until(() -> MainCanvas.gameState == 7, 60);
    }

    /** Starts level 0 with troop type 0 taken and skips its dialogue with 0. */
    static void toLevelZeroPlay() throws Exception {
        toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        newGameBattle(0, 0);
        frames(1);
        press(MainCanvas.KEY_0);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Presses and releases key, then shows two frames: a key acted on in paint shows its screen in the second. */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(2);
    }

    /** Steps frames until condition holds; fails after max frames. */
    static void until(Condition condition, int max) {
        for (int i = 0; !condition.holds(); i++) {
            if (i >= max) {
                throw new AssertionError("not reached in " + max + " frames, state " + MainCanvas.gameState);
            }
            frames(1);
        }
    }
}
