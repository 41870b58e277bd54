/*
 * Every test works on the one battle set up in battle(), so gold, units and the general's state
 * carry over between tests, and each test first sets the gold or units it needs. As the asserts
 * read them, keys 1 to 3 send troop types 0 to 2 and key 5 uses the general's skill; ownTroops
 * counts Game.OWN units of one type by scanning game.units.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the battle rests on, in one battle of level 1 with troop type 0 taken. */
public class BattleRulesTest {

    static Game game;

    @BeforeClass
    public static void battle() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        // A new game has only level 0 open, and newGameBattle throws unless the chosen level
        // starts loading, so level 1 of chapter 0 is opened here.
        MainCanvas.renderer.unlocked[1][1] = 1;
        Play.newGameBattle(1, 0);
        game = MainCanvas.gameData;
    }

    static int ownTroops(int type) {
        int n = 0;
        for (int i = 0; i < game.units.size(); i++) {
            Game.Unit u = (Game.Unit) game.units.elementAt(i);
            n += u.side == Game.OWN && u.type == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void goldPaysForATroopOrRefusesIt() {
        int cost = Stage.troops[0][0];
        int before = ownTroops(0);
        game.gold = cost - 1;
        Play.press(MainCanvas.KEY_1);
        assertEquals(before, ownTroops(0));
        // The check is at least cost - 1, not equal to it, because gold may grow over the two
        // frames that press steps.
        assertTrue(game.gold >= cost - 1);
        game.gold = cost;
        Play.press(MainCanvas.KEY_1);
        assertEquals(before + 1, ownTroops(0));
        assertTrue(game.gold < cost);
    }

    @Test
    public void aTypeNotTakenCannotBeSent() {
        game.gold = 1000;
        Play.press(MainCanvas.KEY_2);
        Play.press(MainCanvas.KEY_3);
        assertEquals(0, ownTroops(1) + ownTroops(2));
    }

    @Test
    public void skillHurtsOnlyEnemiesNearTheGeneralThenCoolsDown() {
        game.units.removeAllElements();
        Game.Unit near = new Game.Unit();
        Game.Unit far = new Game.Unit();
        near.side = far.side = Game.ENEMY;
        near.hp = far.hp = near.maxHp = far.maxHp = 500;
        near.speed = far.speed = 0;
        // near stands exactly SKILL_RANGE from the general and far one unit further. Only near
        // losing SKILL_DAMAGE therefore shows that the range includes its bound.
        near.x = game.player.x + Player.SKILL_RANGE;
        far.x = game.player.x + Player.SKILL_RANGE + 1;
        game.units.addElement(near);
        game.units.addElement(far);
        Play.press(MainCanvas.KEY_5);
        assertEquals(500 - Player.SKILL_DAMAGE, near.hp);
        assertEquals(500, far.hp);
        Play.press(MainCanvas.KEY_5);
        assertEquals("cooling down", 500 - Player.SKILL_DAMAGE, near.hp);
        game.units.removeAllElements();
    }

    @Test
    public void aFallenGeneralComesBackThroughTheWheel() {
        int lives = game.player.lives;
        game.player.x += 50;
        game.player.hp = 0;
        // One frame with hp 0 takes a life and enters state 42. Play (state 7) returns within 15
        // frames, and the frame after that restores MAX_HP at HOME_X + 20.
        Play.frames(1);
        assertEquals(42, MainCanvas.gameState);
        assertEquals(lives - 1, game.player.lives);
        Play.until(() -> MainCanvas.gameState == 7, 15);
        Play.frames(1);
        assertEquals(Player.MAX_HP, game.player.hp);
        assertEquals(Game.HOME_X + 20, game.player.x);
    }
}
