import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.core.Painter;
import engine.core.Tools;

/**
 * One battle on a field wider than the screen: own troops leave the home base on the left, enemy
 * troops the enemy base on the right; the enemy base falling wins, losing every life loses.
 */
public class Game {

    static final int FIELD_WIDTH = 720;
    static final int FIELD_HEIGHT = 320;
    static final int GROUND_Y = 230;
    static final int HOME_X = 30;
    static final int ENEMY_BASE_X = 690;
    static final int OWN = 0;
    static final int ENEMY = 1;
    static final int START_GOLD = 60;
    /** One gold every GOLD_FRAMES frames. */
    static final int GOLD_FRAMES = 2;
    static final int ATTACK_COOLDOWN = 10;
    /** Frames between enemies: FIRST_SPAWN less the level, never below MIN_SPAWN. */
    static final int FIRST_SPAWN = 160;
    static final int MIN_SPAWN = 40;
    static final int BASE_HP = 150;
    static final int REWARD = 50;
    /** Frames the general cannot be hit after coming back. */
    static final int INVULNERABLE = 30;
    static final int HINT_FRAMES = 100;
    static final int TUTORIAL_STEPS = 9;

    /** A troop on the field. */
    static class Unit {
        int side;
        int type;
        int x;
        int hp;
        int maxHp;
        int attack;
        int range;
        int speed;
        int cooldown;
    }

    /** 0..119, 24 per chapter. */
    int level;
    Player player;
    Scene scene;
    boolean started;
    /** Open hint popups. */
    int popupCount;
    boolean holdAfterDialog;
    int finishCode;
    /** Set by the wheel (state 42) when the general may come back. */
    boolean transitionDone;
    /** 0 alive, 1 dead and waiting for the wheel, 2 wheel done. */
    int transitionPhase;
    /** Frames since the general came back. */
    int transitionTimer;
    Random random = new Random();
    Vector units = new Vector();
    int gold;
    int enemyHp;
    int enemyMaxHp;
    int frame;
    int spawnTimer;
    int hintTimer;
    boolean dialogShown;
    /** The result is decided; the field stands still. */
    boolean over;

    public Game() {
        player = new Player(this);
        scene = new Scene();
    }

    /** 0..n-1. */
    public int random(int n) {
        return random.nextInt(n);
    }

    /**
     * State 1 calls this with steps 0..20. Step 0 sets the battle for level up and clears the last
     * one; step 10 loads the battle images again, which Tools.reset may have freed.
     */
    public void loadStep(int step) {
        if (step == 0) {
            units.removeAllElements();
            player.reset();
            scene.active = true;
            scene.setPosition(0, 0);
            gold = START_GOLD + MainCanvas.renderer.values[12];
            enemyMaxHp = BASE_HP + 15 * level;
            enemyHp = enemyMaxHp;
            frame = 0;
            spawnTimer = FIRST_SPAWN / 2;
            hintTimer = 0;
            popupCount = 0;
            dialogShown = false;
            over = false;
            started = false;
            holdAfterDialog = false;
            finishCode = 0;
            transitionDone = false;
            transitionPhase = 0;
            transitionTimer = INVULNERABLE;
        } else if (step == 10) {
            Stage.loadSprites();
        }
    }

    /**
     * One frame of play in state 7: the chapter's dialogue, level 0's hints, then the field.
     */
    public void update() {
        if (!started || over || MainCanvas.gameState != 7) {
            return;
        }
        if (level % Stage.LEVELS == 0 && !dialogShown && MainCanvas.instance.dialogTexts != null) {
            dialogShown = true;
            MainCanvas.dialogGroup = (byte) (level / Stage.LEVELS);
            MainCanvas.dialogLine = 0;
            MainCanvas.textLine = 0;
            player.talking = true;
            MainCanvas.changeState((byte) 10);
            return;
        }
        player.talking = false;
        if (level == 0 && player.tutorialStep < TUTORIAL_STEPS && popupCount == 0 && ++hintTimer >= HINT_FRAMES) {
            hintTimer = 0;
            popupCount = 1;
        }
        // A popup holds the battle and the general until a key closes it.
        player.locked = popupCount > 0;
        if (popupCount > 0) {
            return;
        }
        if (transitionDone) {
            transitionDone = false;
            transitionPhase = 0;
            player.respawn();
        }
        if (transitionTimer < INVULNERABLE) {
            transitionTimer++;
        }
        player.update();
        if (++frame % GOLD_FRAMES == 0) {
            gold++;
        }
        if (--spawnTimer <= 0) {
            units.addElement(newUnit(ENEMY, random(Stage.troops.length)));
            spawnTimer = Math.max(MIN_SPAWN, FIRST_SPAWN - level);
        }
        for (int i = 0; i < units.size(); i++) {
            step((Unit) units.elementAt(i));
        }
        for (int i = units.size() - 1; i >= 0; i--) {
            if (((Unit) units.elementAt(i)).hp <= 0) {
                units.removeElementAt(i);
            }
        }
        if (enemyHp <= 0) {
            MainCanvas.renderer.values[12] += REWARD + 5 * level;
            finish(3);
        } else if (player.lives <= 0) {
            finish(4);
        } else if (player.hp <= 0) {
            player.lives--;
            if (player.lives <= 0) {
                finish(4);
            } else {
                transitionPhase = 1;
                MainCanvas.changeState(MainCanvas.STATE_WHEEL);
            }
        }
    }

    private void finish(int track) {
        over = true;
        MainCanvas.playTrack(track);
        player.locked = true;
        MainCanvas.changeState((byte) 19);
    }

    /**
     * Sends a troop of type from the home base when the type is taken and the gold covers it.
     */
    boolean sendTroop(int type) {
        if (type >= Stage.troops.length || !MainCanvas.renderer.enabled[type] || gold < Stage.troops[type][0]) {
            return false;
        }
        gold -= Stage.troops[type][0];
        units.addElement(newUnit(OWN, type));
        return true;
    }

    /** Enemy troops grow stronger with the level. */
    private Unit newUnit(int side, int type) {
        int[] t = Stage.troops[type];
        Unit u = new Unit();
        u.side = side;
        u.type = type;
        u.x = side == OWN ? HOME_X : ENEMY_BASE_X;
        u.hp = side == OWN ? t[1] : t[1] * (80 + 3 * level) / 100;
        u.maxHp = u.hp;
        u.attack = side == OWN ? t[2] : t[2] * (80 + 2 * level) / 100;
        u.range = t[3];
        u.speed = t[4];
        u.cooldown = ATTACK_COOLDOWN / 2;
        return u;
    }

    /**
     * A troop hits the nearest opponent in range ahead of it on its cooldown, else walks on. Own
     * troops hit the enemy base; enemies hit the general, and one reaching home costs a life.
     */
    private void step(Unit u) {
        int dir = u.side == OWN ? 1 : -1;
        Unit foe = null;
        for (int i = 0; i < units.size(); i++) {
            Unit v = (Unit) units.elementAt(i);
            int d = (v.x - u.x) * dir;
            if (v.side != u.side && v.hp > 0 && d >= 0 && d <= u.range && (foe == null || d < (foe.x - u.x) * dir)) {
                foe = v;
            }
        }
        boolean atBase = u.side == OWN && ENEMY_BASE_X - u.x <= u.range;
        boolean atGeneral = u.side == ENEMY && transitionTimer >= INVULNERABLE && u.x >= player.x && u.x - player.x <= u.range;
        if (foe == null && !atBase && !atGeneral) {
            u.x += dir * u.speed;
            if (u.side == ENEMY && u.x <= HOME_X) {
                u.hp = 0;
                player.lives--;
            }
        } else if (--u.cooldown <= 0) {
            u.cooldown = ATTACK_COOLDOWN;
            if (foe != null) {
                foe.hp -= u.attack;
            } else if (atBase) {
                enemyHp -= u.attack;
            } else {
                player.hp -= u.attack;
            }
        }
    }

    /**
     * Called with every raw key before MainCanvas acts on it: a key closes an open hint, and the
     * general stays locked for it.
     */
    public void onKey(int key) {
        if (popupCount > 0) {
            popupCount = 0;
            player.setTutorialStep((byte) (player.tutorialStep + 1));
        }
    }

    public void draw(Graphics g, boolean hud) {
        int sx = scene.x;
        int[] c = Tools.colors;
        Painter.fillRect((byte) 1, 0, 0, MainCanvas.SCREEN_WIDTH, GROUND_Y, true, 20, 0x3A6EA5, 0);
        Painter.fillRect((byte) 1, 0, GROUND_Y, MainCanvas.SCREEN_WIDTH, FIELD_HEIGHT - GROUND_Y, true, 20, 0x4E7A2E, 0);
        Painter.drawImage(76, HOME_X - sx, GROUND_Y, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 1);
        Painter.drawImageRegion(76, ENEMY_BASE_X - sx, GROUND_Y, 0, 0, -1, -1, Graphics.BOTTOM | Graphics.LEFT, (byte) 1, 1);
        drawBar(HOME_X - 20 - sx, GROUND_Y - 70, player.lives, Player.LIVES, c[3]);
        drawBar(ENEMY_BASE_X + 20 - sx, GROUND_Y - 70, enemyHp, enemyMaxHp, c[1]);
        for (int i = 0; i < units.size(); i++) {
            Unit u = (Unit) units.elementAt(i);
            Painter.drawImage(u.side == OWN ? 77 : 78, u.x - sx, GROUND_Y + 10, Graphics.BOTTOM | Graphics.HCENTER, (byte) u.side, 2);
            drawBar(u.x - sx, GROUND_Y - 10, u.hp, u.maxHp, u.side == OWN ? c[3] : c[1]);
        }
        int px = player.x - sx;
        Painter.drawImage(79, px, GROUND_Y + 25 + animFrameOffset(), Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, 3);
        drawBar(px, GROUND_Y - 5, player.hp, Player.MAX_HP, c[2]);
        if (player.talking) {
            Painter.drawText((byte) 4, "...", px, GROUND_Y - 25, Graphics.BOTTOM | Graphics.HCENTER, c[0], 3);
        }
        if (player.skillEffect > 0) {
            int r = Player.SKILL_RANGE;
            Painter.drawShape((byte) 2, px - r, GROUND_Y - r, 2 * r, 2 * r, 0, 360, false, 20, 0xFFEA5F, 4);
        }
        if (hud) {
            int top = Graphics.TOP | Graphics.LEFT;
            Painter.drawText((byte) 4, "Ải " + (level + 1), 4, 2, top, c[0], 10);
            Painter.drawText((byte) 4, "Vàng " + gold, 80, 2, top, c[0], 10);
            Painter.drawText((byte) 4, "Mạng " + player.lives, 170, 2, top, c[0], 10);
            // The mini-map: the whole field in 200 px, own troops and the general above, enemies below.
            Painter.fillRect((byte) 1, 20, 22, 200, 10, true, 20, 0x000000, 10);
            for (int i = 0; i < units.size(); i++) {
                Unit u = (Unit) units.elementAt(i);
                Painter.fillRect((byte) 1, 20 + u.x * 200 / FIELD_WIDTH, u.side == OWN ? 23 : 27, 2, 4, true, 20, u.side == OWN ? c[3] : c[1], 11);
            }
            Painter.fillRect((byte) 1, 20 + player.x * 200 / FIELD_WIDTH, 22, 3, 10, true, 20, c[0], 11);
        }
        if (popupCount > 0) {
            MainCanvas.drawPanel(20, 90, 200, 120, 600, true);
            Vector lines = MainCanvas.wrapText(MainCanvas.tips[player.tutorialStep], 18);
            for (int i = 0; i < lines.size(); i++) {
                Painter.drawText((byte) 4, (String) lines.elementAt(i), 120, 98 + 20 * i, Graphics.TOP | Graphics.HCENTER, 0x000000, 601);
            }
            Painter.drawText((byte) 4, "Nhấn phím bất kỳ", 120, 205, Graphics.BOTTOM | Graphics.HCENTER, 0x613838, 601);
        }
    }

    /** The general steps up and down by one pixel as he walks or talks. */
    private int animFrameOffset() {
        return player.animFrame / 4 % 2;
    }

    /** A 24 px hit point bar centred on x. */
    private void drawBar(int x, int y, int value, int max, int rgb) {
        Painter.fillRect((byte) 1, x - 12, y, 24, 4, true, 20, 0x000000, 5);
        Painter.fillRect((byte) 1, x - 12, y, 24 * Math.max(0, value) / max, 4, true, 20, rgb, 6);
    }
}
