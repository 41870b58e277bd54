/**
 * The general: walks while a direction is held, sends troops, casts his skill.
 */
public class Player {

    static final int SPEED = 3;
    static final int MAX_HP = 100;
    static final int LIVES = 3;
    static final int SKILL_RANGE = 60;
    static final int SKILL_DAMAGE = 50;
    static final int SKILL_COOLDOWN = 100;
    static final int SKILL_FRAMES = 8;
    Game game;
    int x;
    int hp;
    int lives;
    /** The field x the camera follows. */
    int target;
    int skillCooldown;
    /** Frames the skill's ring still shows. */
    int skillEffect;
    int animFrame;
    boolean locked;
    boolean ready;
    /** True while he is in a dialogue. */
    boolean talking;
    /** The next hint of level 0; 9 when all are seen, 21 once a battle has ended after that. */
    byte tutorialStep;

    public Player(Game game) {
        this.game = game;
    }

    /** A new battle: full hit points and lives at the home base. */
    void reset() {
        lives = LIVES;
        locked = false;
        ready = false;
        talking = false;
        skillCooldown = 0;
        skillEffect = 0;
        respawn();
    }

    void respawn() {
        x = Game.HOME_X + 20;
        target = x;
        hp = MAX_HP;
    }

    public void keyPressed(int key) {
        if (locked || !ready) {
            return;
        }
        switch (key) {
            case MainCanvas.KEY_LEFT:
            case MainCanvas.KEY_RIGHT:
            case MainCanvas.KEY_4:
            case MainCanvas.KEY_6:
                MainCanvas.setFlag(key);
                break;
            case MainCanvas.KEY_1:
            case MainCanvas.KEY_2:
            case MainCanvas.KEY_3:
                game.sendTroop(key - MainCanvas.KEY_1);
                break;
            case MainCanvas.KEY_5:
                castSkill();
                break;
            case MainCanvas.KEY_SOFT_LEFT:
                MainCanvas.changeState((byte) 3);
                break;
        }
    }

    /** The walk stops with the held key; the next step starts its animation over. */
    public void keyReleased(int key) {
        animFrame = 0;
    }

    /** One battle frame: walk while a direction is held, cool the skill down, follow with the camera. */
    void update() {
        int step = 0;
        if (MainCanvas.isFlagSet(MainCanvas.KEY_LEFT) || MainCanvas.isFlagSet(MainCanvas.KEY_4)) {
            step -= SPEED;
        }
        if (MainCanvas.isFlagSet(MainCanvas.KEY_RIGHT) || MainCanvas.isFlagSet(MainCanvas.KEY_6)) {
            step += SPEED;
        }
        if (step != 0) {
            x = Math.max(Game.HOME_X, Math.min(Game.ENEMY_BASE_X, x + step));
            animFrame++;
        }
        if (skillCooldown > 0) {
            skillCooldown--;
        }
        if (skillEffect > 0) {
            skillEffect--;
        }
        target = x;
        if (game.scene.active) {
            focusOn(target);
        }
    }

    /** Hurts the enemy troops within SKILL_RANGE of him, then waits SKILL_COOLDOWN frames. */
    void castSkill() {
        if (skillCooldown > 0) {
            return;
        }
        for (int i = 0; i < game.units.size(); i++) {
            Game.Unit u = (Game.Unit) game.units.elementAt(i);
            if (u.side == Game.ENEMY && Math.abs(u.x - x) <= SKILL_RANGE) {
                u.hp -= SKILL_DAMAGE;
            }
        }
        skillCooldown = SKILL_COOLDOWN;
        skillEffect = SKILL_FRAMES;
    }

    /** Moves the camera so that field x is in the middle of the screen. */
    public void focusOn(int fieldX) {
        game.scene.setPosition(fieldX - MainCanvas.SCREEN_WIDTH / 2, 0);
    }

    public void setTutorialStep(byte step) {
        tutorialStep = step;
    }

    /** His animation while a dialogue runs. */
    public void updateDialog() {
        animFrame++;
    }
}
