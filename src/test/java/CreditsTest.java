/*
 * Opens every chapter and the last level, then starts level 119 with all three troop types and
 * ample gold. Keys 1, 2 and 3 are cycled until the battle is won, and the end passes through state
 * 18 to level select.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void winningTheLastLevelShowsTheCredits() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        // As after a whole campaign: every chapter and the last level open.
        for (int c = 0; c < 5; c++) {
            MainCanvas.renderer.unlocked[0][c] = 1;
        }
        MainCanvas.renderer.unlocked[5][23] = 1;
        // Moving the cursor from 0 to 119 takes nineteen downs of 6 to reach 114, then five
        // rights.
        Play.newGameBattle(119, 0, 1, 2);
        MainCanvas.gameData.gold = 100000;
        for (int i = 0; MainCanvas.gameState == 7 && i < 3000; i++) {
            Play.press(MainCanvas.KEY_1 + i % 3);
        }
        assertEquals("won", 19, MainCanvas.gameState);
        Play.until(() -> MainCanvas.gameState == 18, 40);
        Play.until(() -> MainCanvas.gameState == 23, 110);
        assertEquals(9, MainCanvas.renderer.status);
    }
}
