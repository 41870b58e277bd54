/*
 * Follows start-up from the splash (state -3). A key pressed before the logo ends leaves phase 0
 * with sound off, and soft right at phase 1 declines sound. Loading (state 34) then reaches the
 * main menu with five dialogue texts, three troop rows and the first battle image loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import engine.core.Splash;

public class StartTest {

    @Test
    public void splashSoundOffLoadingThenMainMenu() throws Exception {
        Play.start();
        assertEquals(-3, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("a key waits for the logo", 0, Splash.phase);
        assertFalse(MainCanvas.soundEnabled);
        Play.until(() -> Splash.phase == 1, 100);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertFalse(MainCanvas.soundEnabled);
        Play.until(() -> MainCanvas.gameState == 34, 100);
        Play.until(() -> MainCanvas.gameState == 2, 30);
        assertEquals(5, Play.canvas.dialogTexts.length);
        assertEquals(3, Stage.troops.length);
        assertNotNull("battle images", engine.core.Tools.imgs[Stage.FIRST_BATTLE_IMAGE]);
    }
}
