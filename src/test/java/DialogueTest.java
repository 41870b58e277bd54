/*
 * Starting level 0 shows dialogue group 0 (state 10). Fire plus four frames advance textLine to 1,
 * and 0 skips to play (state 7). Two more frames confirm that the dialogue does not come back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DialogueTest {

    @Test
    public void chapterDialogueScrollsAndZeroSkipsIt() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.newGameBattle(0, 0);
        Play.frames(1);
        assertEquals(10, MainCanvas.gameState);
        assertEquals(0, MainCanvas.dialogGroup);
        Play.press(MainCanvas.KEY_FIRE);
        Play.frames(4);
        assertEquals("scrolled a line", 1, MainCanvas.textLine);
        Play.press(MainCanvas.KEY_0);
        assertEquals(7, MainCanvas.gameState);
        Play.frames(2);
        assertEquals("shown once", 7, MainCanvas.gameState);
    }
}
