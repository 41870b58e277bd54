/*
 * Wins level 0 by pressing 1 for as long as play (state 7) lasts, up to 3000 presses. The test
 * then checks that the enemy's hp is gone and a reward is held in values[12]. Within 40 frames,
 * level select (status 9) must show, with game.level at 1 and unlocked[1][1] set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

    @Test
    public void sendingTroopsWinsAndOpensTheNextLevel() throws Exception {
        Play.toLevelZeroPlay();
        Game game = MainCanvas.gameData;
        for (int i = 0; MainCanvas.gameState == 7 && i < 3000; i++) {
            Play.press(MainCanvas.KEY_1);
        }
        assertEquals("won", 19, MainCanvas.gameState);
        assertTrue(game.enemyHp <= 0);
        assertTrue("reward carried", MainCanvas.renderer.values[12] > 0);
        Play.until(() -> MainCanvas.gameState == 23, 40);
        assertEquals(9, MainCanvas.renderer.status);
        assertEquals(1, game.level);
        assertEquals(1, MainCanvas.renderer.unlocked[1][1]);
    }
}
