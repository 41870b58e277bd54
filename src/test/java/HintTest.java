/*
 * Waits on level 0 for the hint popup, during which the general is locked. The key 1 that closes
 * the hint advances tutorialStep to 1, unlocks the general and sends no troop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HintTest {

    @Test
    public void levelZeroHintOpensAndAKeyClosesIt() throws Exception {
        Play.toLevelZeroPlay();
        Game game = MainCanvas.gameData;
        Play.until(() -> game.popupCount == 1, Game.HINT_FRAMES + 2);
        assertTrue(game.player.locked);
        int units = game.units.size();
        Play.press(MainCanvas.KEY_1);
        assertEquals(0, game.popupCount);
        assertEquals(1, game.player.tutorialStep);
        assertEquals("the closing key sends no troop", units, game.units.size());
        assertFalse(game.player.locked);
    }
}
