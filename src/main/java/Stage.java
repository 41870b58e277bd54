/*
 * Holds the campaign's menu screens and the troop table used in battle. keyPressed and draw both
 * branch on status: 11 is troop select, 9 is level select, and switchTo moves between them. Troop
 * select toggles entries of enabled, and level select writes game.level and enters state 1, where
 * Game.loadStep builds the battle. The static troops table comes from loadTables, and loadSprites
 * loads the four images Game.draw uses; these two are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

import engine.core.Painter;
import engine.core.Tools;

/**
 * The campaign screens shown in state 23: troop select (screen 11) and level select (screen 9).
 */
public class Stage {

    /**
     * The length of this array sizes enabled and sets where the troop cursor wraps. A troop's
     * index here is also the chapter index checked in row 0 of unlocked.
     */
    static final String[] TROOP_NAMES = new String[]{"Bộ binh", "Cung thủ", "Kỵ binh"};
    /** The battle images: base, own troop, enemy troop, general. */
    static final int FIRST_BATTLE_IMAGE = 76;
    static final int BATTLE_IMAGES = 4;
    static final int LEVELS = 24;
    static final int CHAPTERS = 5;
    static final int COLUMNS = 6;
    /** Per troop type, from dat/troops.txt: cost, hit points, attack, range, speed. */
    static int[][] troops;
    Game game;
    /** The screen shown: 11 or 9. */
    int status;
    /** Row 0: chapters; row 1 + c: the levels of chapter c. 1 is open. */
    byte[][] unlocked = new byte[1 + CHAPTERS][LEVELS];
    /** The troop types taken into battle. */
    boolean[] enabled = new boolean[TROOP_NAMES.length];
    /** Value 12 is the gold carried from battle to battle. */
    int[] values = new int[16];
    int troopCursor;
    int chapter;
    int levelCursor;

    /**
     * Only chapter 0 and its first level start open; every other cell stays 0, which means locked.
     */
    public Stage(Game game) {
        this.game = game;
        unlocked[0][0] = 1;
        unlocked[1][0] = 1;
    }

    /**
     * Shows screen, in state 23. The level select opens on the level last played.
     */
    public void switchTo(int screen) {
        status = screen;
        if (screen == 9) {
            // The cursor opens on the level last played, for example level 30 gives chapter 1,
            // cursor 6.
            chapter = game.level / LEVELS;
            levelCursor = game.level % LEVELS;
        }
        MainCanvas.changeState((byte) 23);
    }

    public void setEnabled(int type, boolean on) {
        enabled[type] = on;
    }

    public void setValue(int index, int value) {
        values[index] = value;
    }

    public void keyPressed(int key) {
        if (status == 11) {
            switch (key) {
                case MainCanvas.KEY_UP:
                case MainCanvas.KEY_2:
                    // Adding length - 1 instead of subtracting 1 keeps the value non-negative:
                    // from 0 it gives (0 + 2) % 3 = 2, so up wraps to the last troop.
                    troopCursor = (troopCursor + TROOP_NAMES.length - 1) % TROOP_NAMES.length;
                    break;
                case MainCanvas.KEY_DOWN:
                case MainCanvas.KEY_8:
                    troopCursor = (troopCursor + 1) % TROOP_NAMES.length;
                    break;
                case MainCanvas.KEY_FIRE:
                case MainCanvas.KEY_5:
                    // Type t can be taken once chapter t is open.
                    if (unlocked[0][troopCursor] == 1) {
                        enabled[troopCursor] = !enabled[troopCursor];
                    } else {
                        MainCanvas.showMenu(new String[]{"Binh chủng chưa mở", "Mở ở chương " + (troopCursor + 1)}, 23, 11);
                    }
                    break;
                case MainCanvas.KEY_SOFT_LEFT:
                    switchTo(9);
                    break;
                case MainCanvas.KEY_SOFT_RIGHT:
                    MainCanvas.changeState((byte) 2);
                    break;
            }
        } else if (status == 9) {
            switch (key) {
                case MainCanvas.KEY_LEFT:
                case MainCanvas.KEY_4:
                    moveLevelCursor(-1);
                    break;
                case MainCanvas.KEY_RIGHT:
                case MainCanvas.KEY_6:
                    moveLevelCursor(1);
                    break;
                case MainCanvas.KEY_UP:
                case MainCanvas.KEY_2:
                    moveLevelCursor(-COLUMNS);
                    break;
                case MainCanvas.KEY_DOWN:
                case MainCanvas.KEY_8:
                    moveLevelCursor(COLUMNS);
                    break;
                case MainCanvas.KEY_FIRE:
                case MainCanvas.KEY_5:
                    // The campaign level is rebuilt from chapter and cursor, for example chapter
                    // 2, cursor 5 gives 53.
                    if (unlocked[1 + chapter][levelCursor] == 1) {
                        game.level = chapter * LEVELS + levelCursor;
                        MainCanvas.changeState((byte) 1);
                    } else {
                        MainCanvas.showMenu(new String[]{"Ải chưa mở"}, 23, 9);
                    }
                    break;
                case MainCanvas.KEY_SOFT_LEFT:
                    switchTo(11);
                    break;
                case MainCanvas.KEY_SOFT_RIGHT:
                    MainCanvas.changeState((byte) 2);
                    break;
            }
        }
    }

    /**
     * Moves over all levels of the campaign, so the chapter changes at either end of one.
     */
    private void moveLevelCursor(int step) {
        // The cursor moves as one index over all 120 levels, clamped to 0..119. For example,
        // chapter 0 cursor 22 plus COLUMNS gives 28, which is chapter 1 cursor 4; left at level 0
        // stays put.
        int level = Math.max(0, Math.min(CHAPTERS * LEVELS - 1, chapter * LEVELS + levelCursor + step));
        chapter = level / LEVELS;
        levelCursor = level % LEVELS;
    }

    public void draw(Graphics g) {
        int top = Graphics.TOP | Graphics.HCENTER;
        if (status == 11) {
            Painter.drawText((byte) 4, "Chọn binh chủng", MainCanvas.SCREEN_WIDTH / 2, 30, top, 0xFFEA5F, 1);
            for (int t = 0; t < TROOP_NAMES.length; t++) {
                int y = 80 + 50 * t;
                if (t == troopCursor) {
                    Painter.drawShape((byte) 0, 30, y - 5, 180, 30, 6, 6, false, 20, 0xFFEA5F, 1);
                }
                // Each row shows the troop's name, whether it is taken, and its cost from column 0
                // of the table.
                String text = TROOP_NAMES[t] + (enabled[t] ? " [x] " : " [ ] ") + troops[t][0];
                Painter.drawText((byte) 4, text, MainCanvas.SCREEN_WIDTH / 2, y, top, unlocked[0][t] == 1 ? 0xFFFFFF : 0x808080, 2);
            }
            MainCanvas.drawSoftKeys("Tiếp", "Menu");
        } else if (status == 9) {
            // Chapter locks live in row 0, and level locks in row 1 + chapter.
            String title = "Chương " + (chapter + 1) + (unlocked[0][chapter] == 1 ? "" : " (khóa)");
            Painter.drawText((byte) 4, title, MainCanvas.SCREEN_WIDTH / 2, 30, top, 0xFFEA5F, 1);
            for (int i = 0; i < LEVELS; i++) {
                // The grid has six columns 37 px apart and rows 45 px apart, so 24 levels fill
                // four rows; level 13 sits at x 49, y 160.
                int x = 12 + 37 * (i % COLUMNS);
                int y = 70 + 45 * (i / COLUMNS);
                boolean open = unlocked[1 + chapter][i] == 1;
                Painter.fillRect((byte) 1, x, y, 32, 32, true, 20, open ? 0x57A2D7 : 0x404040, 1);
                if (i == levelCursor) {
                    Painter.drawShape((byte) 1, x - 2, y - 2, 35, 35, 0, 0, false, 20, 0xFFEA5F, 2);
                }
                // Numbers run 1-based across the whole campaign, not within the chapter.
                Painter.drawText((byte) 4, String.valueOf(chapter * LEVELS + i + 1), x + 16, y + 8, top, open ? 0xFFFFFF : 0x808080, 2);
            }
            MainCanvas.drawSoftKeys("Binh chủng", "Menu");
        }
    }

    /**
     * Reads the troop table: one line per type, its numbers apart by spaces.
     */
    public static void loadTables() {
        // split gives no empty row for a final newline, and trim strips a carriage return left at
        // a line end. Inside a line the numbers need exactly one space between them, since an
        // empty field fails Integer.parseInt.
        String[] lines = Painter.split(Painter.readText("dat/troops.txt", false), "\n");
        troops = new int[lines.length][];
        for (int t = 0; t < lines.length; t++) {
            String[] fields = Painter.split(lines[t].trim(), " ");
            troops[t] = new int[fields.length];
            for (int k = 0; k < fields.length; k++) {
                troops[t][k] = Integer.parseInt(fields[k]);
            }
        }
    }

    public static void loadSprites() {
        // Asks Tools for image ids 76 to 79, the same ids Game.draw uses for the bases, the two
        // troop sides and the general.
        for (int id = FIRST_BATTLE_IMAGE; id < FIRST_BATTLE_IMAGE + BATTLE_IMAGES; id++) {
            Tools.getImage(id);
        }
    }
}
