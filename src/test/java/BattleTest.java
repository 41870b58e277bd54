import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

    @Test
    public void sendingTroopsWinsAndOpensTheNextLevel() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.newGameBattle(0, 0);
        Play.frames(1);
        Play.press(MainCanvas.KEY_0);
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
