/*
 * The tests share one new game, which fire at the main menu opens on troop select (status 11), and
 * soft left switches between that screen and level select (status 9). A refused choice shows a
 * message (state 40) and comes back through state 23 to the screen it was made on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends on the troop select screen of a new game. */
public class CampaignTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_FIRE);
    }

    @Test
    public void troopSelectTakesAnOpenTypeAndRefusesAClosedOne() {
        assertEquals(11, MainCanvas.renderer.status);
        // Fire takes the first type and 5 on the same row clears it again. The cursor then moves
        // down to a type that is still closed.
        Play.press(MainCanvas.KEY_FIRE);
        assertTrue(MainCanvas.renderer.enabled[0]);
        Play.press(MainCanvas.KEY_5);
        assertFalse(MainCanvas.renderer.enabled[0]);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("message", 40, MainCanvas.gameState);
        Play.until(() -> MainCanvas.gameState == 23, 20);
        assertEquals(11, MainCanvas.renderer.status);
        assertFalse(MainCanvas.renderer.enabled[1]);
        Play.press(MainCanvas.KEY_UP);
    }

    @Test
    public void closedLevelIsRefusedWithAMessage() {
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(9, MainCanvas.renderer.status);
        // Right moves the cursor from level 0 to level 1, which a new game keeps closed.
        Play.press(MainCanvas.KEY_RIGHT);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("message", 40, MainCanvas.gameState);
        Play.until(() -> MainCanvas.gameState == 23, 20);
        assertEquals(9, MainCanvas.renderer.status);
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(11, MainCanvas.renderer.status);
    }

    @Test
    public void wonLevelOpensTheNextAndAChaptersFirstLevelOpensTheChapter() {
        Stage stage = MainCanvas.renderer;
        MainCanvas.gameData.player.lives = 1;
        // Level 22 is set directly, and state 15 opens the level after it. The asserts read
        // unlocked as row chapter + 1 and column level within the chapter, so 22 gives
        // unlocked[1][23], while the chapter row unlocked[0] stays unchanged.
        MainCanvas.gameData.level = 22;
        MainCanvas.changeState((byte) 15);
        Play.until(() -> MainCanvas.gameState == 23, 20);
        assertEquals(1, stage.unlocked[1][23]);
        assertEquals(0, stage.unlocked[0][1]);
        // game.level is now 23, the last level of chapter 0. This win therefore opens level 0 of
        // chapter 1 (unlocked[2][0]) and chapter 1 itself (unlocked[0][1]).
        MainCanvas.changeState((byte) 15);
        Play.until(() -> MainCanvas.gameState == 23, 20);
        assertEquals(1, stage.unlocked[2][0]);
        assertEquals(1, stage.unlocked[0][1]);
        assertEquals("level select on the new level", 1, stage.chapter);
        Play.press(MainCanvas.KEY_SOFT_LEFT);
    }
}
