/*
 * Runs the game's screens as one state machine keyed on the static byte gameState. paint draws the
 * screen for the current state each frame, and keyPressed reacts to keys for that same state. Both
 * move between states through changeState, which also zeroes the shared counter tick and cursor
 * selectedIndex. Many screens reuse tick as a frame counter, page number or two-way cursor. The
 * constructor must run first, because it creates gameData, then renderer (built on gameData), then
 * the image name list. The rest of the class holds dialogue text loaded from a resource, pixel
 * helpers for blending, inverting, graying and scaling images, digit-strip number drawing, a bit
 * set of held keys, and touch hit tests.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.InputHandler;
import engine.core.MusicPlayer;
import engine.core.Painter;
import engine.core.Splash;
import engine.core.Tools;

/**
 * Most state is static and shared by every method, and the constructor stores itself in instance.
 * Code elsewhere that reads these statics sees the one canvas that was built last.
 */
public final class MainCanvas extends Canvas implements InputHandler {

    public static byte debugFlag = 0;
    /**
     * Logical screen size. Almost every layout coordinate below is derived from these two values,
     * usually plus the Tools.originX and Tools.originY offsets.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * paint sets this font on the Graphics at the start of every frame. drawColoredText also uses
     * it to measure glyph width and line height.
     */
    protected static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    /**
     * Negative codes are what keyPressed receives for the direction, fire and soft keys. keyToFlag
     * gives each of them its own bit.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    /**
     * The digit keys are the character codes '0' to '9' (48 to 57), the same values Canvas uses
     * for KEY_NUM0 to KEY_NUM9.
     */
    public static final byte KEY_0 = 0x30;
    public static final byte KEY_1 = 0x31;
    public static final byte KEY_2 = 0x32;
    public static final byte KEY_3 = 0x33;
    public static final byte KEY_4 = 0x34;
    public static final byte KEY_5 = 0x35;
    public static final byte KEY_6 = 0x36;
    public static final byte KEY_7 = 0x37;
    public static final byte KEY_8 = 0x38;
    public static final byte KEY_9 = 0x39;
    /**
     * The character codes of '*' and '#'. keyToFlag has no bit for either, so they can never be
     * held in flags.
     */
    public static final byte KEY_STAR = 0x2A;
    public static final byte KEY_POUND = 0x23;
    /**
     * Starts at -3, so the first paint draws the splash and the first key goes to handleStartKey.
     */
    static byte gameState = -3;
    /**
     * The screen that settings, help and about return to on the right soft key. Cases 2, 3 and 7
     * of paint set it to their own state every frame, so it follows the last menu or play screen
     * painted.
     */
    static byte returnState = -3;
    /**
     * Per-state counter. Depending on the screen it counts frames, holds a help page, drives a
     * scroll, or is a 0/1 or 0..2 cursor. changeState sets it back to 0.
     */
    static int tick = 0;
    /**
     * Menu cursor for the main menu (0..5) and the in-game menu (0..4). State 17 also compares it
     * with 10.
     */
    static int selectedIndex = 0;
    /**
     * Set true while the main menu is painted and false once the loading circle has finished.
     */
    static boolean sceneActive = true;
    /**
     * Counts every paint call. drawSelectionBlink uses it to skip alternate pairs of frames.
     */
    public static int frameCount = 0;
    public static boolean paused = false;
    public static boolean loaded = false;
    /**
     * The game model. paint updates and draws it in the play states, and keyPressed forwards every
     * raw key code to it before any other handling.
     */
    static Game gameData;
    static MainCanvas instance;
    boolean isDesktop;
    /**
     * Built around gameData in the constructor. It handles drawing and keys for state 23 and is
     * sent to other screens through switchTo.
     */
    static Stage renderer;
    /**
     * One entry per line of file.bin, with the last four characters of each line cut off in the
     * constructor.
     */
    public static String[] imageNames;
    /**
     * keyPressed uses only the length of this array (6) to wrap the main menu cursor. The menu is
     * drawn from image strips chosen in drawMainMenu, not from these strings.
     */
    String[] mainMenuItems = new String[]{"Trò chơi mới", "Vào mạng", "Cài đặt", "Trợ giúp ", "Thông tin", "Thoát"};
    /**
     * Five entries. Their count sets how many rows drawMenuPanel draws and where the state 3
     * cursor wraps, while the labels themselves come from rows of image 59.
     */
    String[] gameMenuItems = new String[]{
        "Trở về trò chơi ",
        "Trò chơi trợ giúp ",
        "Thông tin",
        "Thiết lập",
        "Trở về menu"
    };
    int maxMenuItems = 10;
    byte mode = 0;
    /**
     * The pause screen, entered by hideNotify. In keyPressed the next key of any kind leaves it
     * again.
     */
    protected static final byte STATE_PAUSE = 50;
    /**
     * paint overwrites both offsets with the Tools origin on every frame, so the +32 and +50 only
     * hold before the first paint.
     */
    int offsetX = Tools.originX + 32;
    int offsetY = Tools.originY + 50;
    boolean optionOpen;
    public static int[] pixelBuffer = new int[50000];
    public static final int MODE_NEW_GAME = 1;
    public static final int MODE_CONTINUE = 2;
    public static final int MODE_OPTIONS = 3;
    String[] pendingText = null;
    int dialogIndex = 0;
    /**
     * Cleared each time the main menu is painted. When set, drawStory scrolls an empty text and
     * state 22 goes on to 18 instead of 17.
     */
    boolean introSkipped;
    /**
     * Chosen at random by changeState whenever state 1 is entered.
     */
    static int tipIndex = 0;
    /**
     * Loading-screen tips. drawHelpText wraps them every SCREEN_HEIGHT / 32 = 10 characters.
     */
    static String[] tips = {"Trong trò chơi phím phải có thể mở ra giao diện thăng cấp",
        "Phím 5 để thi triển kỹ năng ",
        "Phím tắt 1,2,3 để cài đặt phím mua quân",
        "Phím 2,8 để khống chế di động ",
        "Ở trò chơi bản đồ nhỏ thể hiện vị trí của mình và quân địch",
        "Kỹ năng và đạo cụ cần trang bị mới có hiệu quả ",
        "Binh chủng có thể thăng cấp tăng cường ",
        "Mỗi lần thăng cấp sẽ đạt được phần thưởng ",
        "Chú ý phối hợp kỹ năng và binh chủng"
    };
    /**
     * dialogSpeakers[group][line] is an index into speakerNames. It is filled by loadDialogs
     * together with the matching dialogTexts[group][line].
     */
    byte[][] dialogSpeakers;
    String[][] dialogTexts;
    /**
     * Indexed by a speaker byte from the dialog file, so a speaker byte outside 0..4 would throw
     * when drawDialogue builds its text.
     */
    public static final String[] speakerNames = new String[]{"Phỉ Lực", "Đế Lỗ", "Phỉ Lực", "Quỷ Yêu", "Vu Bà"};
    public static final int MODE_IDLE = 0;
    public static final int MODE_ACTIVE = 1;
    static final int MAX_TURNS = 11;
    static final int MODE_PAUSED = 2;
    /**
     * Index of the first wrapped line that the dialogue box shows for the current entry.
     */
    static int textLine;
    /**
     * dialogGroup picks the conversation, and endDialogue branches on it. dialogLine is the entry
     * within that group.
     */
    static byte dialogGroup;
    static byte dialogLine;
    /**
     * True while the dialogue box scrolls the text up by one line. The scroll takes four frames.
     */
    boolean textAnimating;
    static final byte TEXT_STEP = 1;
    /**
     * coloredChars and charColors are parallel arrays, one single-character string and one colour
     * code per visible character, built by parseColoredText.
     */
    static String[] coloredChars;
    static char[] charColors;
    static boolean dialogPending;
    /**
     * Set by keyPressed on the main menu and used by the next drawMainMenu paint. The chosen item
     * therefore acts one frame after the key.
     */
    static boolean selectPressed;
    byte tileSize = 8;
    byte stride = 1;
    byte speed = 3;
    /**
     * With 8-pixel tiles across 240 pixels, tilesPerRow is 30 and visibleRows is 320 / 30 + 1 =
     * 11. rowTimers therefore has 11 counters.
     */
    int tilesPerRow = SCREEN_WIDTH / tileSize;
    int visibleRows = (SCREEN_HEIGHT / tilesPerRow + 1);
    int[] rowTimers = new int[visibleRows];
    /**
     * Works out to 11 * 1 + 15 + 2 = 28 with the defaults above.
     */
    int bottomLimit = ((visibleRows) * stride + (tilesPerRow / 2) + 2);
    /**
     * Shown by drawAboutScreen, one line every 25 pixels.
     */
    final String[] creditLines = new String[]{
        "Tam Quốc Chiến 2:", "Trung Nguyên", " ", "Phiên bản 1.0", " ",
        "Wapsite: game.example", " ", " Điện thoại: 0123456789"};
    /**
     * Recomputed by drawHelpMenu on every paint and read by keyPressed in state 5. It stays 0
     * until the help screen has been painted once.
     */
    private int pageCount;
    /**
     * Ten lines. drawHelpMenu shows SCREEN_HEIGHT / 40 = 8 per page, which makes two pages.
     */
    static final String[] helpLines = new String[]{
        "Phím hướng trái, phải",
        "hoặc phím 4,6: di động ",
        "Phím 1,2,3: tạo binh ",
        "Phím 5： ",
        "Kỹ năng",
        "Phím trái ： Menu",
        "Phím phải ： Hệ thống",
        "Loại quân mới mở ra cần ",
        "Lựa chọn binh chủng chiến đấu",
        "Thiết lập sử dụng",
    };
    int scrollY = 0;
    static String[] musicFiles = new String[]{"1.mid", "2.mid", "3.mid", "win.mid", "lose.mid"};
    /**
     * The loop flags match musicFiles position by position. The three background tracks get -1,
     * and the win and lose tracks get 1. playBgm only picks among the first three.
     */
    static int[] musicLoopFlags = new int[]{-1, -1, -1, 1, 1};
    static MusicPlayer musicPlayer = new MusicPlayer(musicFiles, musicLoopFlags);
    boolean isBusy;
    /**
     * Set by the splash keys and by state 33, and toggled on the settings screen. When false,
     * playBgm and playTrack return without playing.
     */
    static boolean soundEnabled;
    /**
     * The screen to resume after a pause. hideNotify only captures it while wasPaused is false, so
     * a second hide during the pause cannot overwrite it with STATE_PAUSE.
     */
    byte savedState;
    boolean navUp;
    boolean navDown;
    /**
     * The last key after mapping. keyReleased sets it back to 0 only in the play states 7 and 43.
     */
    int lastKey = 0;
    byte pressedKeyCode = -1;
    /**
     * When false, keyPressed throws away its rotated direction mapping and uses the raw code.
     */
    boolean keyMapEnabled = false;
    boolean wasPaused = false;
    int[] tintColors = new int[]{0x000000, 0x5B85EC, 0x8166, 0xA70009};
    /**
     * Named codes for gameState. paint and keyPressed also switch on many plain numbers (2, 7, 23,
     * 73 and others), and some names share a value, such as STATE_PLAY and STATE_PLAY_ALT at 30.
     */
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_HELP_TIPS = 1;
    public static final byte STATE_MAP_SELECT = 2;
    public static final byte STATE_SETTINGS = 3;
    public static final byte STATE_NONE = 0;
    public static final byte STATE_LOAD = 1;
    public static final byte STATE_SAVE = 2;
    public static final byte STATE_PLAY = 30;
    public static final byte STATE_PLAY_ALT = 30;
    public static final byte STATE_ROUND_START = 31;
    public static final byte STATE_ROUND_END = 32;
    public static final byte STATE_MUSIC_CONFIRM = 33;
    public static final byte STATE_MUSIC_OPTION = 34;
    public static final byte STATE_EXIT_CONFIRM = 35;
    public static final byte STATE_SETTINGS_MENU = 36;
    public static final byte STATE_UNITS = 37;
    public static final byte STATE_TRAINING = 38;
    public static final byte STATE_DIALOG = 39;
    public static final byte STATE_LIST_MENU = 40;
    public static final byte STATE_INFO = 41;
    public static final byte STATE_WHEEL = 42;
    public static final byte STATE_UNIT_ACTION = 43;
    public static final byte STATE_EXIT = 44;
    public static final byte STATE_SPLASH = 45;
    public static final byte STATE_ENDING = 46;
    public static final byte STATE_CREDITS = 47;
    public static final byte STATE_RESULT = 48;
    public static final byte STATE_SCORE = 49;
    public static final byte STATE_SUMMARY = 50;
    public static final byte STATE_SHOP = 51;
    public static final byte STATE_RANKING = 52;
    public static final byte STATE_TUTORIAL = 53;
    public static final byte STATE_BUILD = 54;
    public static final byte STATE_RECRUIT = 55;
    public static final byte STATE_UPGRADE = 56;
    public static final byte STATE_LOAD_DATA = 57;
    public static final byte STATE_SAVE_DATA = 58;
    public static final byte STATE_NOTICE = 59;
    public static final byte STATE_NAME = 60;
    public static final byte STATE_PREVIEW = 61;
    boolean showCursor = true;
    /**
     * The state drawMenu hands control to once the list has been shown for about ten frames.
     */
    static byte menuReturnState;
    /**
     * Stored only when the return state is 23. drawMenu then copies it into renderer.status.
     */
    static int menuParam;
    static String[] menuItems;
    int columnCount;
    int rowCount;
    byte[] mapData;
    /**
     * 240 * 320 ints, one per screen pixel. drawRGBBlock refills all of them on every call.
     */
    static int[] scratchPixels = new int[76800];
    private long lastTime;
    int blinkTimer;
    int animFrame;
    int[] animFrames;
    int counter;
    static int score;
    String[] platformHelpLines = {"Phím 4,6 để di chuyển", "Phím 2 để nhảy lên",
        "Khi nhảy nhấn 5 cóm thể  công kích ",
        "Phím 7 để thi triển băng Cung kỹ",
        "Phím 9 để thi triển hỏa Tiễn kỹ",
        "Phím * để thi triển khối Băng kỹ",
        "Phím # để thi triển tạc Đạn kỹ"};

    /**
     * The order of these steps matters. instance and gameData must exist before renderer is built
     * on gameData, and the image names must be read before Tools.init receives them.
     */
    public MainCanvas() {
        setFullScreenMode(true);
        instance = this;
        gameData = new Game();
        renderer = new Stage(gameData);
        this.isDesktop = false;
        // If the system property "platform" is not set, isDesktop is set to true.
        if (System.getProperty("platform") == null) {
            this.isDesktop = true;
        }
        // Each line loses its last four characters, so "hero.png" becomes "hero". A line shorter
        // than four characters would make substring throw.
        imageNames = Painter.split(Painter.readText("file.bin", false), "\n");
        for (int k = 0; k < imageNames.length; k++) {
            imageNames[k] = imageNames[k].substring(0, imageNames[k].length() - 4);
        }
        Splash.init(SCREEN_WIDTH, SCREEN_HEIGHT, true);
        Tools.init(SCREEN_WIDTH, SCREEN_HEIGHT, 1000, imageNames, false);
        System.out.println("Tools.imgs.length:" + Tools.imgs.length + "    " + Tools.clips.length + "   " + Tools.frames.length + "    " + Tools.imageCount);
        // Replaces the Tools colour table with four entries: white, red, light red and blue.
        Tools.colors = new int[]{
            0xFFFFFF,
            0xFF0000,
            0xF87D7D,
            0xFF
        };
    }

    /**
     * Every switch goes through here, so each new screen starts with tick and selectedIndex at 0.
     * Entering state 1 draws a new random tip, and entering state 7 refocuses the player on its
     * target before play resumes.
     */
    public static void changeState(byte gameStatus) {
        tick = 0;
        selectedIndex = 0;
        if (gameStatus == 1) {
            tipIndex = gameData.random(tips.length);
        }
        if (gameStatus == 7) {
            gameData.player.focusOn(gameData.player.target);
        }
        gameState = gameStatus;
    }

    /**
     * Unlike changeState, this keeps tick and selectedIndex and skips the per-state setup.
     */
    public static void setState(byte gameStatus) {
        gameState = gameStatus;
    }

    public void drawMainMenu(Graphics g) {
        introSkipped = false;
        clearScreen(g, 0);
        // Maps the cursor 0..5 to button strip rows 0, 2, 3, 4, 5 and 6, skipping row 1. Each row
        // is 21 pixels high in drawButton, so cursor 2 draws the strip from source y 63.
        byte[] menuIndexes = new byte[]{0, 2, 3, 4, 5, 6};
        drawTitleBar();
        drawButton(Tools.originX + SCREEN_WIDTH / 2, Tools.originY + SCREEN_HEIGHT - SCREEN_WIDTH / 6, menuIndexes[selectedIndex], 10);
        // Item 0 starts a new game through renderer: it disables entries 0 to 2, sets value 12 to
        // 0 and switches to 11. Items 1 to 5 go to the online screen (73), settings (4), help (5),
        // about (6) and the exit screen (70).
        if (selectPressed) {
            switch (selectedIndex) {
                case 0:
                    renderer.setEnabled(0, false);
                    renderer.setEnabled(1, false);
                    renderer.setEnabled(2, false);
                    renderer.setValue(12, 0);
                    renderer.switchTo(11);
                    break;
                case 1:
                    changeState((byte) 73);
                    break;
                case 2:
                    changeState((byte) 4);
                    break;
                case 3:
                    changeState((byte) 5);
                    break;
                case 4:
                    changeState((byte) 6);
                    break;
                case 5:
                    changeState((byte) 70);
                    break;
            }
            // Clearing both values makes one press act once, and the cursor starts on the first
            // item the next time this menu is shown.
            selectedIndex = 0;
            selectPressed = false;
        }
    }

    private void drawTitleBar() {
        // SCREEN_HEIGHT / 2 / 8 evaluates to 20, the same value as Graphics.TOP | Graphics.LEFT.
        Painter.drawImage(75, Tools.originX, Tools.originY, SCREEN_HEIGHT / 2 / 8, (byte) 0, 0);
    }

    /**
     * Draws one 74x21 button from row btnIndex of image 40, with an arrow from image 63 on each
     * side. Each call also increments tick, so on the main menu tick counts frames.
     */
    public void drawButton(int x, int y, int btnIndex, int layer) {
        Painter.drawImageRegion(40, x, y + 2, 0, btnIndex * 21, 74, 21, 17, (byte) 0, layer);
        tick++;
        // The arrows sit 4 * 240 / 24 = 40 pixels either side of x and shift one pixel on every
        // other frame through tick % 2. With x = 120 the left arrow is at 80 or 79 and the right
        // arrow at 160 or 161. The left one uses transform 1.
        Painter.drawImageRegion(63, x - 4 * SCREEN_WIDTH / 24 - tick % 2, y + 5, 44, 0, SCREEN_WIDTH / 24, 16, 24, (byte) 1, layer);
        Painter.drawImageRegion(63, x + 4 * SCREEN_WIDTH / 24 + tick % 2, y + 5, 44, 0, SCREEN_WIDTH / 24, 16, 20, (byte) 0, layer);
    }

    /**
     * Draws the panel as two 69-pixel halves from the same source region, the second with
     * transform 1. Rows are 20 pixels apart, starting 15 pixels below the top.
     */
    private void drawMenuPanel(Graphics g, int px, int py) {
        Painter.drawImageRegion(59, px, py, 240, 0, 69, 123, 20, (byte) 0, 500);
        Painter.drawImageRegion(59, px + 69, py, 240, 0, 69, 123, 20, (byte) 1, 500);
        for (int k = 0; k < gameMenuItems.length; k++) {
            // The selected row takes its source from x = 120 instead of 0 in the 18-pixel strip
            // for that row. The labels go on layer 501, one above the panel's 500.
            Painter.drawImageRegion(59, px + 69, py + 15 + 20 * k, selectedIndex == k ? 240 / 2 : 0, 18 * k, 240 / 2, 18, 17, (byte) 0, 501);
        }
    }

    public static void clearScreen(Graphics g, int color) {
        // Fills from 0,0 without the Tools origin offset that most other drawing here adds.
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    private void drawCredits() {
        tick++;
        // Scrolls up 5 pixels per frame from the bottom. The clamp stops the text at y = -20,
        // which happens at tick 68 (320 - 5 * 68 = -20).
        int startY = SCREEN_HEIGHT - tick * 5;
        if (startY < -20) {
            startY = -20;
        }
        // After 100 frames the text is no longer drawn and renderer is switched to 9.
        if (tick <= 100) {
            String[] credits = new String[]{
                "Chúc mừng thông quan", "", "", "", "",
                "trình tự ： Minh An", "bày ra ： Quang Huy ", "mỹ thuật ： Thanh Lam "};
            for (int i = 0; i < credits.length; i++) {
                Painter.drawText((byte) 4, credits[i], SCREEN_WIDTH / 2, startY + i * 20, 33, 0xFFFFFF, 0);
            }
        } else {
            renderer.switchTo(9);
        }
    }

    private void drawIntro(Graphics graphics, int state) {
        clearScreen(graphics, 0xFFFFFF);
        Image imgLogo = null;
        switch (state) {
            default:
                // After 20 frames this feeds a '0' key press into keyPressed. That moves state -2
                // to -1, state -1 to 34 and state 0 to the main menu (2).
                tick++;
                if (tick < 20) {
                    graphics.drawImage(imgLogo, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    keyPressed(KEY_0);
                }
                break;
        }
    }

    protected void paint(Graphics g) {
        // Counts frames and resets the per-frame offsets to the Tools origin before the screen for
        // gameState is drawn.
        frameCount++;
        g.setFont(smallFont);
        offsetX = Tools.originX;
        offsetY = Tools.originY;
        switch (gameState) {
            // The splash screen. Once Splash reports it has finished, the loading bar of state 34
            // takes over.
            case -3:
                Splash.draw(g);
                if (Splash.finished) {
                    changeState(STATE_MUSIC_OPTION);
                }
                break;
            case -2:
                drawIntro(g, -2);
                break;
            case -1:
                drawIntro(g, -1);
                break;
            case 0:
                drawIntro(g, 0);
                break;
            case 1:
                drawHelpText(g);
                break;
            case 2:
                // The main menu. Setting returnState to 2 makes settings, help and about come back
                // here, and dialogIndex is reset on every frame.
                gameData.scene.setPosition(0, 0);
                returnState = 2;
                clearScreen(g, 0);
                drawMainMenu(g);
                sceneActive = true;
                dialogIndex = 0;
                break;
            // The in-game menu. The game is drawn without update, so play stays frozen behind the
            // panel.
            case 3:
                returnState = 3;
                gameData.draw(g, true);
                drawMenuPanel(g, Tools.originX + SCREEN_WIDTH / 2 - 69, Tools.originY + 30);
                break;
            case 4:
                clearScreen(g, 0);
                drawSettings(g, offsetX, offsetY);
                break;
            case 5:
                clearScreen(g, 0);
                drawHelpMenu(g, offsetX, offsetY);
                break;
            case 6:
                clearScreen(g, 0);
                drawAboutScreen(g, offsetX, offsetY);
                break;
            // Play: the model is updated and then drawn once per frame.
            case 7:
                returnState = 7;
                gameData.update();
                gameData.draw(g, true);
                break;
            case 10:
                // The player's dialogue is not updated on level 80. The text box itself is drawn
                // after Tools.flush further down.
                if (gameData.level != 80) {
                    gameData.player.updateDialog();
                }
                gameData.draw(g, true);
                break;
            case 11:
                gameData.draw(g, false);
                break;
            case 12:
                gameData.update();
                gameData.draw(g, true);
                break;
            // The model keeps running underneath the closing circle of drawLoadingCircle.
            case 14:
                gameData.update();
                gameData.draw(g, true);
                drawLoadingCircle(g);
                break;
            case 15:
                drawMapTransition(g);
                break;
            // States 16 and 17 draw nothing and only move on, to play and to the main menu.
            case 16:
                returnToBattle(g);
                break;
            case 17:
                returnToTitle(g);
                break;
            case 18:
                clearScreen(g, 0);
                drawCredits();
                break;
            case 19:
                gameData.update();
                gameData.draw(g, true);
                advanceTutorial();
                break;
            case 20:
                clearScreen(g, 0);
                drawContinuePrompt(g);
                break;
            case 21:
                clearScreen(g, 0);
                drawThanksScreen(g);
                break;
            case 22:
                drawStory(g);
                break;
            case 23:
                clearScreen(g, 0);
                renderer.draw(g);
                break;
            // The music prompt (33) and the loading bar that follows it (34).
            case STATE_MUSIC_CONFIRM:
                drawMusicConfirm(g);
                break;
            case STATE_MUSIC_OPTION:
                drawSoundProgress(g);
                break;
            case 35:
                clearScreen(g, 0);
                drawSoftKeys("", "Trở về ");
                break;
            case STATE_LIST_MENU:
                drawMenu(Tools.originX, Tools.originY + 50);
                break;
            case STATE_WHEEL:
                drawWheel(g);
                break;
            case STATE_EXIT:
                drawExitConfirm(g);
                break;
            // The pause screen entered by hideNotify. Any key leaves it through keyPressed.
            case STATE_PAUSE:
                clearScreen(g, 0x0);
                Painter.drawText((byte) 4, "Tạm dừng ", Tools.originX + SCREEN_WIDTH / 2, Tools.originY + SCREEN_HEIGHT / 2 - 10, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
                Painter.drawText((byte) 4, "game.example", Tools.originX + SCREEN_WIDTH / 2, Tools.originY + SCREEN_HEIGHT / 2 + 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
                break;
            case 62:
                gameData.draw(g, true);
                break;
            // States 70, 71 and 73 are drawn by Splash, and their keys are handled in keyPressed.
            case 70:
                Splash.drawExitScreen(g);
                break;
            case 71:
                Splash.drawQuitScreen(g);
                break;
            case 73:
                Splash.drawOnlineScreen(g);
                break;
        }
        // Tools.flush comes first, so the dialogue box, which draws straight onto the Graphics,
        // lands on top of everything queued this frame.
        Tools.flush(g);
        if (gameState == 10) {
            drawDialogue(g, 0, 0);
        }
    }

    // Running blend along the pixel row; flag 2 also pulls each pixel towards its gray level.
    static void blendColors(int count, int[] pixels, int amount, int grayWeight, int modeFlags) {
        // a, b, c and d carry the running blend from one pixel to the next, so each output depends
        // on every earlier pixel of the pass. amount weighs the previous result out of 128: 0
        // keeps the pixel, 128 repeats the running value, and 64 averages the two.
        int a = 0, b = 0, c = 0, d = 0;
        // The first pass walks from the last pixel to the first. Red and blue are blended together
        // in one word masked with 0x00FF00FF and green separately. No alpha bits are written, so
        // the result has alpha 0.
        if ((modeFlags & 1) == 1) {
            for (int i = count - 1; i >= 0; i--) {
                int orig = pixels[i];
                int x = orig & 0x00FF00FF;
                int y = orig & 0x0000FF00;
                a = (x + (((a - x) * amount) >> 7)) & 0x00FF00FF;
                b = (y + (((b - y) * amount) >> 7)) & 0x0000FF00;
                pixels[i] = a | b;
            }
        }
        // The second pass walks forward. b is not reset, so green continues from the value left by
        // the first pass.
        if ((modeFlags & 2) == 2) {
            for (int i = 0; i < count; i++) {
                int orig = pixels[i];
                int x = orig & 0x00FF0000;
                int y = orig & 0x0000FF00;
                int z = orig & 0x000000FF;
                c = (x + (((c - x) * amount) >> 7));
                b = (y + (((b - y) * amount) >> 7));
                d = (z + (((d - z) * amount) >> 7));
                // The gray level is (r + g + b + 16) >> 2. For white this is (765 + 16) >> 2 =
                // 195.
                int lum = (((c >> 16) + (b >> 8) + d + 16) >> 2);
                // grayWeight is a 0..128 weight pulling each channel towards the gray level. 0
                // keeps the blended colour and 128 gives the gray level.
                int newA = (c + ((((lum << 16) - c) * grayWeight) >> 7)) & 0x00FF0000;
                int newB = (b + ((((lum << 8) - b) * grayWeight) >> 7)) & 0x0000FF00;
                // Blue needs no shift and is not masked.
                int newC = (d + ((((lum << 0) - d) * grayWeight) >> 7));
                pixels[i] = newA | newB | newC;
            }
        }
    }

    /**
     * Reads the whole image with scanlength equal to its width, so pixel (x, y) is at y * w + x.
     */
    public static int[] getPixels(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * Keeps each pixel's alpha and replaces every colour channel v with 255 - v. For example,
     * 0xFF102030 becomes 0xFFEFDFCF.
     */
    public static Image invertImage(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pix = getPixels(image);

        int a = 0, r = 0, g = 0, b = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Extract ARGB values
                int orig = pix[y * w + x];
                // The signed shift turns an alpha of 0xFF into -1, but shifting back by 24
                // restores the same top byte.
                a = (orig & 0xFF000000) >> 24;
                r = (orig & 0x00FF0000) >> 16;
                g = (orig & 0x0000FF00) >> 8;
                b = (orig & 0x000000FF);

                // Set the new RGB value for the pixel in the array
                pix[y * w + x] = a << 24 | (255 - r) << 16 | (255 - g) << 8 | (255 - b);
            }
        }

        return createImageFromPixels(pix, w, h);
    }

    /**
     * processAlpha is true, so the alpha in pix is kept.
     */
    public static Image createImageFromPixels(int[] pix, int w, int h) {
        // Use RGBImage to preserve the transparency
        return Image.createRGBImage(pix, w, h, true);
    }

    public void drawContinuePrompt(Graphics graphics) {
        Tools.drawString(graphics, "Xác nhận tiếp tục trò chơi ", SCREEN_WIDTH / 2 + Tools.originX, 50 + Tools.originY, 17, 0xFFFFFF);
        Tools.drawString(graphics, "ok", SCREEN_WIDTH / 2 + Tools.originX, SCREEN_HEIGHT / 4 + Tools.originY, 17, 0xFFFFFF);
        Tools.drawString(graphics, "ko", SCREEN_WIDTH / 2 + Tools.originX, SCREEN_HEIGHT * 5 / 16 + Tools.originY, 17, 0xFFFFFF);
        // The cursor arrow's y is SCREEN_HEIGHT / 4 + 20 * tick. tick 0 points at the "ok" row
        // (80) and 1 at the "ko" row (320 * 5 / 16 = 100), and state 20 in keyPressed moves tick
        // between the two.
        Painter.drawImageRegion(63, Tools.originX + SCREEN_WIDTH / 2 - SCREEN_WIDTH / 8, SCREEN_HEIGHT / 4 + 20 * tick + Tools.originY, 44, 0, SCREEN_WIDTH / 24, 16, 20, (byte) 0, 10);
    }

    public void drawNothing(Graphics graphics) {
    }

    public void advanceTutorial() {
        // At tutorial step 9 or 21 the player is unlocked and the step is set to 21.
        if (gameData.player.tutorialStep == 21 || gameData.player.tutorialStep == 9) {
            gameData.player.locked = false;
            gameData.player.setTutorialStep((byte) 21);
        }

        tick++;
        // tick starts at 0 on entering state 19, so the map transition (15) begins on the
        // twentieth frame.
        if (tick == 20) {
            System.out.println("pass");
            changeState((byte) 15);
        }
    }

    private void returnToBattle(Graphics g) {
        changeState((byte) 7);
    }

    public void drawStory(Graphics graphics) {
        clearScreen(graphics, 0);

        graphics.setColor(0xFFEA5F);
        String storyText = null;
        if (introSkipped) {
            storyText = "";
        } else {
            storyText = "Các phù thuỷ ác kiểm soát khu vực huyền diệu, và muốn để có thuật ma quỷ thống trị thế giới.Các loại ban đầu của bánh cho người cao tuổi cũng là phép thuật của mình vì cô phụ trách của lối vào con đường ma thuật.Ngày sinh nhật của ông nội đang đến, nhưng sự kiểm soát của các phù thủy cũng không thoát khỏi, Mary bắt tay vào một hành trình……";
        }
        // The text is wrapped every 9 characters, and the block scrolls up 4 pixels per frame
        // starting at y = 310.
        Vector lines = wrapText(storyText, 9);
        int baseY = SCREEN_HEIGHT - 10 - tick * 4;
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), SCREEN_WIDTH / 2, baseY + i * 20, Graphics.TOP | Graphics.HCENTER);
        }
        tick++;
        // After 100 frames the story moves on through state 17 to the main menu.
        if (tick > 100) {
            changeState((byte) 17);
        }
        // The black 30-pixel band is drawn last, so text passing through the bottom strip is
        // covered.
        graphics.setColor(0x0);
        graphics.fillRect(0, SCREEN_HEIGHT - 30, SCREEN_WIDTH, 30);
    }

    public static void drawSoftKeys(String str1, String str2) {
        // The comparison is by reference. It skips a label when the literal "" is passed, as every
        // caller here does.
        if (str1 != "") {
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT and anchor 40 is Graphics.BOTTOM |
            // Graphics.RIGHT, placing the labels in the two bottom corners.
            Painter.drawText((byte) 4, str1, Tools.originX + 5, Tools.originY + SCREEN_HEIGHT - 1, 36, 0xFFEA5F, 50);
        }
        if (str2 != "") {
            Painter.drawText((byte) 4, str2, Tools.originX + SCREEN_WIDTH - 5, Tools.originY + SCREEN_HEIGHT - 1, 40, 0xFFEA5F, 50);
        }
    }

    /**
     * The loading screen before play. Each frame runs one gameData.loadStep(tick), shows the
     * current tip, and grows the bar by 151 / 20 pixels.
     */
    public void drawHelpText(Graphics graphics) {
        clearScreen(graphics, 0);
        gameData.loadStep(tick);
        Vector lines = wrapText(tips[tipIndex], SCREEN_HEIGHT / 32);
        for (int i = 0; i < lines.size(); i++) {
            Painter.drawText((byte) 4, (String) lines.elementAt(i), SCREEN_WIDTH / 2 + Tools.originX, Tools.originY + i * 25 + 30, Graphics.TOP | Graphics.HCENTER, 0xC036C7, 200);
        }
        int barY = 230;
        Painter.drawImageRegion(46, Tools.originX + 44, Tools.originY + barY, 0, 0, 151, 44, 20, (byte) 0, 1);
        // The filled part is 151 * tick / 20 pixels wide. At tick 10 it is 75 pixels, and at tick
        // 20 it is the full 151.
        Painter.drawImageRegion(46, Tools.originX + 44, Tools.originY + barY, 0, 44, 151 * tick / 20, 44, 20, (byte) 0, 1);
        tick++;
        // On the twenty-first frame the player and the game are marked ready, play begins behind
        // the loading circle (14), and background music starts if sound is on.
        if (tick >= 21) {
            gameData.player.ready = true;
            gameData.started = true;
            changeState((byte) 14);
            playBgm();
        }
    }

    public void drawLogo(Graphics g, int x, int y) {
        Painter.drawImage(11, x, y, 36, (byte) 0, 50);
    }

    public void handleTouchMove(int x, int y, int dx, int dy) {
    }

    /**
     * Expects a short group count, then for each group an unsigned byte line count. Each line is a
     * speaker byte, a short byte length and that many UTF-8 bytes.
     */
    public void loadDialogs() {
        InputStream in = getClass().getResourceAsStream("/dat/dialog.dat");
        DataInputStream dataInputStream = new DataInputStream(in);

        dialogSpeakers = null;
        dialogTexts = null;
        // On any exception the error is printed and the arrays stay as far as they were filled.
        // Groups not yet read are left null.
        try {
            int groupCount = dataInputStream.readShort();
            dialogSpeakers = new byte[groupCount][];
            dialogTexts = new String[groupCount][];
            for (int group = 0; group < groupCount; group++) {
                int lineCount = Painter.toUnsigned(dataInputStream.readByte());
                dialogSpeakers[group] = new byte[lineCount];
                dialogTexts[group] = new String[lineCount];
                for (int line = 0; line < lineCount; line++) {
                    dialogSpeakers[group][line] = dataInputStream.readByte();
                    byte[] b = new byte[dataInputStream.readShort()];
                    dataInputStream.readFully(b);
                    dialogTexts[group][line] = new String(b, "UTF-8");
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("readDialog");
            e.printStackTrace();
        }
    }

    /**
     * Cuts every charsPerLine characters with no regard for words. "abcdefghij" with 4 gives
     * "abcd", "efgh" and "ij". An empty string gives an empty Vector.
     */
    public static Vector wrapText(String originalText, int charsPerLine) {
        Vector newtext = new Vector();

        while (!originalText.equals("")) {
            if (originalText.length() > charsPerLine) {
                newtext.addElement(originalText.substring(0, charsPerLine));
                originalText = originalText.substring(charsPerLine);

            } else {
                newtext.addElement(originalText);
                originalText = "";
            }
        }
        return newtext;
    }

    public void drawOptionBar(Graphics graphics, int x, int y, int type) {
        switch (type) {
            default:
                break;
        }
    }

    public void drawProgressBar(Graphics g, int tick, int x, int y) {
        // The middle section is 176 * tick / 8 wide, and the two 6-pixel caps sit half of that
        // either side of the centre. At tick 4 the middle is 88 wide with caps at ±44.
        Tools.drawRegion(g, 11, x + SCREEN_WIDTH / 2, y, 6, 0, 176 * tick / 8, 54, 33, 0, 0, 0, false, 0);
        Tools.drawRegion(g, 11, x + SCREEN_WIDTH / 2 - 176 * tick / 16, y, 0, 0, 6, 54, 40, 0, 0, 0, false, 0);
        Tools.drawRegion(g, 11, x + SCREEN_WIDTH / 2 + 176 * tick / 16, y, 234, 0, 6, 54, 36, 0, 0, 0, false, 0);
    }

    /**
     * Shows "speaker:text" for the current entry, wrapped every 11 characters. Two lines starting
     * at textLine are shown at rest. After a key starts textAnimating, three lines slide up within
     * a 50-pixel clip.
     */
    public void drawDialogue(Graphics g, int x, int y) {
        drawOptionBar(g, x, y + 160, dialogSpeakers[dialogGroup][dialogLine]);
        g.drawImage(Tools.getImage(11), x, y + SCREEN_HEIGHT, 36);
        g.setColor(0xFFEA5F);
        Vector lines = wrapText(speakerNames[dialogSpeakers[dialogGroup][dialogLine]] + ":" + dialogTexts[dialogGroup][dialogLine], 11);
        int lineCount = lines.size();
        if (textAnimating) {
            g.setClip(x, y + SCREEN_HEIGHT - 60, SCREEN_WIDTH, 50);
            // Each frame of the scroll moves the lines up 5 pixels, so four frames move them one
            // 20-pixel step.
            for (int i = textLine; i < textLine + 2 + 1; i++) {
                if (i <= lineCount - 1) {
                    g.drawString((String) lines.elementAt(i), x + SCREEN_WIDTH / 24, y + SCREEN_HEIGHT - 60 + (i - textLine) * 25 - 5 * tick, Graphics.TOP | Graphics.LEFT);
                }
            }

            // These checks run before any scrolling. If no wrapped line follows textLine, the last
            // entry ends the dialogue and any other entry moves to the next dialogLine at its
            // first line. For example, with two wrapped lines and textLine 1, the next key does
            // this at once.
            if (dialogLine >= dialogTexts[dialogGroup].length - 1) {
                if (textLine + 1 > lineCount - 1) {
                    endDialogue();
                    textAnimating = false;
                    return;
                }
            } else if (textLine + 1 >= lineCount) {
                dialogLine++;
                textLine = 0;
                tick = 0;
                textAnimating = false;
                return;
            }
            tick++;
            // After four frames the box either advances textLine, steps to the next entry, or, on
            // the final line of the final entry, calls endDialogue.
            if (tick >= 4) {
                textAnimating = false;

                if (dialogLine >= dialogTexts[dialogGroup].length - 1) {
                    if (textLine + 1 > lineCount - 1) {
                        endDialogue();
                        textAnimating = false;
                        tick = 0;
                        return;
                    } else {
                        textLine++;
                    }
                } else if (textLine + 1 >= lineCount) {
                    dialogLine++;
                    textLine = 0;
                    tick = 0;
                    textAnimating = false;
                    return;
                } else {
                    textLine++;
                }
                textAnimating = false;
            }
        } else {
            for (int i = textLine; i < textLine + 2; i++) {
                if (i <= lineCount - 1) {
                    g.drawString((String) lines.elementAt(i), x + SCREEN_WIDTH / 24, y + SCREEN_HEIGHT - 60 + (i - textLine) * 25, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public void setText(String text) {
        // Only parses the string into coloredChars and charColors. drawColoredText draws them
        // later.
        parseColoredText(text);
    }

    public void drawColoredText(Graphics g) {
        // Each cell is as wide as one CJK glyph, with 8 characters per row and rows one font
        // height plus 2 apart. Character 9 lands in column 1 of row 1.
        int fontWidth = smallFont.charWidth('字');
        int h = smallFont.getHeight() + 2;
        for (int i = 0; i < coloredChars.length; i++) {
            g.setColor(colorForCode(charColors[i]));
            g.drawString(coloredChars[i], 10 + ((i % 8) * fontWidth), 20 + ((i / 8) * h), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int colorForCode(char code) {
        // 'R', 'B' and 'G' give red, blue and green. 'A' and any other code give the yellow used
        // for dialogue text.
        switch (code) {
            case 'R':
                return 0xFF0000;
            case 'B':
                return 0xFF;
            case 'G':
                return 0xFF00;
            case 'A':
            default:
                return 0xFFEA5F;
        }
    }

    // "#X" in the text switches the color code for the following characters.
    public static void parseColoredText(String s) {
        // The first pass sizes the arrays: each '#' removes both itself and the code character
        // after it. "ab#Rcd" has length 6, gives 4 characters and colours A, A, R, R.
        int l = s.length();
        int l2 = l;
        for (int i = 0; i < l; i++) {
            if (s.charAt(i) == '#') {
                l2 -= 2;
            }
        }
        coloredChars = new String[l2];
        charColors = new char[l2];
        // Text before the first marker gets code 'A'. A '#' as the last character would make
        // charAt throw.
        char c = 'A';
        int j = 0;
        for (int i = 0; i < l; i++) {
            char c2 = s.charAt(i);
            if (c2 == '#') {
                i++;
                c = s.charAt(i);
            } else {
                coloredChars[j] = c2 + "";
                charColors[j] = c;
                j++;
            }
        }
    }

    public void endDialogue() {
        // Every group returns to play (7). Group 4 also clears the player's talking flag and group
        // 8 also deactivates the scene.
        switch (dialogGroup) {
            case 17:
                changeState((byte) 7);
                break;
            case 4:
                gameData.player.talking = false;
                changeState((byte) 7);
                break;
            case 13:
                changeState((byte) 7);
                break;
            case 8:
                changeState((byte) 7);
                gameData.scene.active = false;
                break;
            case 11:
                changeState((byte) 7);
                break;
            default:
                changeState((byte) 7);
                break;
        }
        dialogPending = false;
        // holdAfterDialog overrides the return to play with state 12.
        if (gameData.holdAfterDialog) {
            changeState((byte) 12);
        }
    }

    private void drawMapTransition(Graphics graphics) {
        // Sets the frame delay to 70 for the length of the transition.
        GameMIDlet.frameDelay = 70;
        int duration = 10;
        // The arc is drawn for 11 frames (tick 0 to 10). Meanwhile rowTimers[0] counts up and each
        // later timer only starts once the one before it passes stride, so the rows start one
        // after another.
        if (tick <= duration) {
            drawArc(tick, duration, Tools.originX - 200 + SCREEN_WIDTH / 2, Tools.originY - 200 + SCREEN_HEIGHT / 2, false);
            tick++;
            rowTimers[0]++;
            for (int i = 0; i < rowTimers.length - 1; i++) {
                if (rowTimers[i] > stride) {
                    rowTimers[i + 1]++;
                }
            }
        } else {
            Tools.setOrigin(0, 0);
            gameData.player.locked = false;
            // Order of checks: with no lives left the continue prompt (20) appears, level 119 or
            // finishCode 99 goes to the ending credits (18), and otherwise the next level starts
            // through renderer state 9.
            if (gameData.player.lives <= 0) {
                Tools.reset();
                changeState((byte) 20);
            } else if (gameData.level == 119) {
                Tools.reset();
                changeState((byte) 18);
            } else if (gameData.finishCode == 99) {
                changeState((byte) 18);
            } else {
                gameData.level++;
                // mark the next level as unlocked; every 24th level also unlocks its group
                if (renderer.unlocked[1 + gameData.level / 24][gameData.level % 24] == 0) {
                    renderer.unlocked[1 + gameData.level / 24][gameData.level % 24] = 1;
                }
                if (gameData.level % 24 == 0) {
                    renderer.unlocked[0][gameData.level / 24] = 1;
                }
                renderer.switchTo(9);
            }
        }
    }

    private void drawLoadingCircle(Graphics g) {
        int duration = 10;
        // tick is incremented after the check, so the arc is drawn for ticks 0 to 10 and play
        // resumes on the twelfth frame.
        if (tick <= duration) {
            drawArc(tick, duration, Tools.originX - 200 + SCREEN_WIDTH / 2, Tools.originY - 200 + SCREEN_HEIGHT / 2, true);
        } else {
            changeState((byte) 7);
            sceneActive = false;
        }
        tick++;
    }

    public void drawArc(int tick, int max, int x, int y, boolean wipeType) {
        if (!wipeType) {
            // The sweep is (max - tick) * (360 / max) degrees from 90. With max 10 that is 36
            // degrees per step. wipeType true shrinks the circle from 360 to 0 degrees, and false
            // reverses tick so it grows.
            tick = max - tick;
        }
        // The 400x400 box is always centred on the screen from the Tools origin, offset by 200 in
        // each direction.
        Painter.drawShape((byte) 2, Tools.originX - 200 + SCREEN_WIDTH / 2, Tools.originY - 200 + SCREEN_HEIGHT / 2, 400, 400, 90, (max - tick) * (360 / max), true, 20, 0, 3000);
    }

    public void drawWheel(Graphics g) {
        // Four sectors start at 0, 90, 180 and 270 degrees, each sweeping tick * 9 degrees. At
        // tick 10 each covers 90 degrees, so together they cover the whole circle.
        if (tick < 11) {
            for (int i = 0; i < 4; i++) {
                Painter.drawShape((byte) 2, Tools.originX - 200 + SCREEN_WIDTH / 2, Tools.originY - 200 + SCREEN_HEIGHT / 2, 400, 400, 90 * i, tick * 9, true, 20, 0, 3000);
            }
        } else {
            // On tick 11 play resumes and the model's transition fields are set to phase 2 with a
            // fresh timer.
            changeState((byte) 7);
            gameData.transitionDone = true;
            gameData.transitionPhase = 2;
            gameData.transitionTimer = 0;
        }
        tick++;
    }

    private void drawAboutScreen(Graphics g, int px, int py) {
        clearScreen(g, 0);
        for (int k = 0; k < creditLines.length; k++) {
            Painter.drawText((byte) 4, creditLines[k], px + SCREEN_WIDTH / 2, py + 10 + k * 25, 17, 0xC036C7, 1);
        }
        drawSoftKeys("", "Trở về ");
    }

    private void drawHelpMenu(Graphics g, int px, int py) {
        // itemsPerPage is SCREEN_HEIGHT / 40 = 8, so pageCount is (10 - 1) / 8 + 1 = 2.
        int itemsPerPage = SCREEN_HEIGHT / 40, startIndex;
        pageCount = (helpLines.length - 1) / itemsPerPage + 1;
        // Wraps a page index that has gone out of range, so -1 becomes page 1 and 2 becomes page
        // 0.
        if (tick >= pageCount || tick < 0) {
            tick = (tick + pageCount) % pageCount;
        }
        startIndex = tick * itemsPerPage;
        clearScreen(g, 0);
        Painter.drawText((byte) 4, "Trò chơi trợ giúp ", SCREEN_WIDTH / 2 + 1 + Tools.originX, SCREEN_HEIGHT / 7 + Tools.originY, 17, 0xC036C7, 111);
        for (int k = 0; k < itemsPerPage && (startIndex + k) < helpLines.length; k++) {
            Painter.drawText((byte) 4, helpLines[startIndex + k], Tools.originX + SCREEN_WIDTH / 2, 70 + k * 24 + Tools.originY, 17, 0xC036C7, 111);
        }
        // "<<" is shown on any page but the first and ">>" on any page but the last.
        if (tick != 0) {
            Painter.drawText((byte) 4, "<<", SCREEN_WIDTH / 2 - 1 + Tools.originX, 285 + Tools.originY, 40, 0xC036C7, 111);
        }
        if (tick != pageCount - 1) {
            Painter.drawText((byte) 4, ">>", 1 + SCREEN_WIDTH / 2 + Tools.originX, 285 + Tools.originY, 36, 0xC036C7, 111);
        }
        drawSoftKeys("", "Trở về ");
    }

    private void drawThanksScreen(Graphics g) {
        gameData.scene.setPosition(0, 0);
        String[] textLines = new String[]{"Cảm tạ sử dụng "};
        g.setFont(smallFont);
        for (int k = 0; k < textLines.length; k++) {
            Painter.drawText((byte) 4, textLines[k], SCREEN_WIDTH / 2, 40 + k * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        }
        tick++;
        // The game quits after about 30 frames of the thank-you screen.
        if (tick > 30) {
            GameMIDlet.quit();
        }
    }

    private void drawSettings(Graphics g, int px, int py) {
        clearScreen(g, 0);
        Painter.drawText((byte) 4, "Cài đặt", SCREEN_WIDTH / 2 + 1 + px, 30 + py, 17, 0xC036C7, 1);
        Painter.drawText((byte) 4, "Âm thanh " + (soundEnabled ? "Mở" : "Đóng"), SCREEN_WIDTH / 2 + px, 90 + py, Graphics.TOP | Graphics.HCENTER, 0xC036C7, 1);
        drawSoftKeys("Thiết lập", "Trở về ");
    }

    /**
     * Wraps a cursor at both ends. With listSize 5, -1 gives 4, 5 gives 0 and 3 stays 3.
     */
    public int wrapIndex(int raw, int listSize) {
        int n = (byte) raw;
        if (raw < 0) {
            n = listSize - 1;
        }
        if (raw > listSize - 1) {
            n = 0;
        }
        return n;
    }

    public void playBgm() {
        if (!soundEnabled) {
            return;
        }
        // Plays one of the three looping tracks, chosen by gameData.random(3).
        musicPlayer.play(gameData.random(3));
    }

    public static void playTrack(int index) {
        if (!soundEnabled) {
            return;
        }
        musicPlayer.play(index);
    }

    public void stopMusic() {
        if (soundEnabled) {
            return;
        }
        musicPlayer.stop();
    }

    /**
     * The raw key code goes to gameData.onKey before the mapping and the state switch, so the
     * model sees every key in every state.
     */
    public void keyPressed(int keyCode) {
        int mapped = keyCode;
        gameData.onKey(mapped);
        // rotated key layout, used only when keyMapEnabled is set
        switch (mapped) {
            case KEY_RIGHT:
                mapped = KEY_UP;
                break;
            case KEY_LEFT:
                mapped = KEY_DOWN;
                break;
            case KEY_DOWN:
                mapped = KEY_RIGHT;
                break;
            case KEY_UP:
                mapped = KEY_LEFT;
                break;
            case KEY_2:
                mapped = KEY_4;
                break;
            case KEY_4:
                mapped = KEY_8;
                break;
            case KEY_6:
                mapped = KEY_2;
                break;
            case KEY_8:
                mapped = KEY_6;
                break;
        }
        // With the mapping off, the rotated code from the switch above is thrown away and the raw
        // code is used.
        if (!keyMapEnabled) {
            mapped = keyCode;
        }
        if (mapped == KEY_7) {
            System.out.println("gameStatus:" + gameState + "    " + renderer.status);
        }
        // The switch below handles the key for the current screen. States not listed ignore it.
        lastKey = mapped;
        switch (gameState) {
            case -3:
                handleStartKey(mapped);
                break;
            case -2:
                changeState((byte) -1);
                break;
            case -1:
                changeState(STATE_MUSIC_OPTION);
                break;
            case 0:
                changeState((byte) 2);
                break;
            // Left, up, 2 and 4 move back and the other directions move on, wrapping across 0..5.
            // From 0 the cursor goes to 5. Selection only sets selectPressed, which drawMainMenu
            // acts on.
            case 2:
                switch (mapped) {
                    case KEY_4:
                    case KEY_LEFT:
                    case KEY_2:
                    case KEY_UP:
                        navUp = true;
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = mainMenuItems.length - 1;
                        }
                        break;
                    case KEY_6:
                    case KEY_8:
                    case KEY_RIGHT:
                    case KEY_DOWN:
                        navDown = true;
                        if (selectedIndex < mainMenuItems.length - 1) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        if (!selectPressed) {
                            selectPressed = true;
                        }
                        break;
                }
                break;
            // In the in-game menu the right soft key resumes play. Items 0 to 4 go to play, help,
            // about, settings and the exit confirmation.
            case 3:
                switch (mapped) {
                    case KEY_2:
                    case KEY_UP:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        } else {
                            selectedIndex = gameMenuItems.length - 1;
                        }
                        break;
                    case KEY_8:
                    case KEY_DOWN:
                        if (selectedIndex < gameMenuItems.length - 1) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        changeState((byte) 7);
                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        switch (selectedIndex) {
                            case 0:
                                changeState((byte) 7);
                                break;
                            case 1:

                                changeState((byte) 5);
                                break;
                            case 2:
                                changeState((byte) 6);
                                break;
                            case 3:
                                changeState((byte) 4);
                                break;
                            case 4:
                                changeState(STATE_EXIT);

                                break;
                        }
                        selectedIndex = 0;
                        break;
                }
                break;
            case 4:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Turning sound on starts a random background track straight away.
                        soundEnabled = !soundEnabled;
                        if (soundEnabled) {
                            playBgm();
                        } else {
                            stopMusic();
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        changeState(returnState);
                        break;
                }
                break;
            case 5:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Fire and the left soft key step through the help pages and wrap back to
                        // the first. pageCount was set by the last help paint.
                        if (tick < pageCount - 1) {
                            tick++;
                        } else {
                            tick = 0;
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        tick = 0;
                        changeState(returnState);

                        break;
                }
                break;
            case 6:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_SOFT_RIGHT:
                        changeState(returnState);
                        break;
                }
                break;
            // In play (7) and state 43, keys go straight to the player.
            case 7:
            case 43:
                gameData.player.keyPressed(mapped);
                break;
            case 8:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        switch (tick) {
                            case 0:
                                changeState((byte) 1);
                                break;
                            case 1:
                                changeState((byte) 2);
                                break;
                            case 2:
                                changeState((byte) 21);
                                break;
                        }
                        break;
                    case KEY_DOWN:
                        // tick is a three-way cursor wrapping over 0..2. Down from 2 goes to 0 and
                        // up from 0 goes to 2.
                        tick = tick + 1 >= 3 ? 0 : tick + 1;

                        break;
                    case KEY_UP:
                        tick = tick - 1 <= -1 ? 2 : tick - 1;

                        break;
                }
                break;
            case 9:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                        changeState((byte) 7);
                        break;
                }
                break;
            case 10:
                switch (mapped) {
                    case KEY_FIRE:
                    case KEY_DOWN:
                    case KEY_5:
                    case KEY_8:
                        // A key pressed while the box is already scrolling is ignored, so every
                        // press moves the text by at most one line.
                        if (!textAnimating) {
                            textAnimating = true;
                            tick = 0;
                        }
                        break;
                    // '0' ends the whole dialogue at once.
                    case KEY_0:
                        endDialogue();
                        textAnimating = false;
                        tick = 0;
                        break;
                }
                break;
            case 17:
                // Acts only when selectedIndex is above 10. At tick 0, 4, 8 or 12 a key advances
                // tick, at 16 it moves to 17, and at 17 it returns to the main menu.
                if (selectedIndex > 10) {
                    if (tick != 0 && tick != 4 && tick != 8 && tick != 12) {
                        if (tick == 16) {
                            tick++;
                            selectedIndex = 0;
                            break;
                        }
                        if (tick == 17) {
                            changeState((byte) 2);
                        }
                        break;
                    }
                    tick++;
                    selectedIndex = 0;
                }
                break;
            case 20:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        changeState((byte) 2);
                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        // Tools.reset runs before either choice: tick 0 restarts through renderer
                        // state 9 and tick 1 goes to the main menu.
                        Tools.reset();
                        switch (tick) {
                            case 0:
                                renderer.switchTo(9);
                                break;
                            case 1:
                                changeState((byte) 2);
                                break;
                        }
                        tick = 0;
                        break;
                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        // Both direction groups toggle the 0/1 cursor, wrapping at both ends.
                        if (tick < 1) {
                            tick++;
                        } else {
                            tick = 0;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        if (tick > 0) {
                            tick--;
                        } else {
                            tick = 1;
                        }
                        break;
                }
                break;
            case 22:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:

                        // The story can only be skipped after 30 frames.
                        if (tick > 30) {
                            if (introSkipped) {
                                changeState((byte) 18);
                                pendingText = null;
                            } else {
                                pendingText = null;
                                changeState((byte) 17);
                            }
                        }
                        break;
                }
                break;
            case 23:
                renderer.keyPressed(mapped);
                break;
            case STATE_MUSIC_CONFIRM:
                switch (mapped) {
                    // The right soft key turns sound off and the positive keys turn it on. Either
                    // way the loading bar (34) comes next.
                    case KEY_SOFT_RIGHT:
                        soundEnabled = false;
                        changeState(STATE_MUSIC_OPTION);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        soundEnabled = true;
                        changeState(STATE_MUSIC_OPTION);
                        break;
                }
                break;
            case 35:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        changeState((byte) 23);

                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        changeState((byte) 36);
                        break;

                }
                break;
            case 36:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        changeState(returnState);
                        break;
                    case KEY_4:
                    case KEY_6:
                    case KEY_RIGHT:
                    case KEY_LEFT:
                        // The XOR toggles tick between 0 and 1.
                        tick ^= 1;
                        break;
                }
                break;
            case STATE_EXIT:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        // The right soft key goes back to the in-game menu. The left soft key
                        // resets Tools and returns to the main menu.
                        changeState((byte) 3);
                        break;
                    case KEY_SOFT_LEFT:
                        Tools.reset();
                        changeState((byte) 2);
                        break;
                }
                break;
            case STATE_PAUSE:
                // Any key resumes the saved screen, restarts background music if sound is on, and
                // allows the next hideNotify to save a state again.
                playBgm();
                gameState = savedState;
                wasPaused = false;
                break;
            case 60:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        changeState((byte) 3);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        switch (tick) {
                            case 0:
                                changeState((byte) 2);
                                Tools.reset();
                                break;
                            case 1:
                                changeState((byte) 3);
                                break;
                        }
                        tick = 0;
                        break;
                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        // Same two-way cursor as state 20. On selection tick 0 resets to the main
                        // menu and tick 1 returns to the in-game menu.
                        if (tick < 1) {
                            tick++;
                        } else {
                            tick = 0;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        if (tick > 0) {
                            tick--;
                        } else {
                            tick = 1;
                        }
                        break;
                }
                break;
            case 70:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        // From the exit screen the right soft key moves to the quit screen (71),
                        // and the positive keys go back to returnState.
                        changeState((byte) 71);
                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        changeState(returnState);
                        break;
                }
                break;
            case 71:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        GameMIDlet.quit();
                        break;
                    case KEY_5:
                    case KEY_FIRE:
                    case KEY_SOFT_LEFT:
                        // The positive keys set exit action 1 before quitting, while the right
                        // soft key quits without setting it.
                        GameMIDlet.setExitAction(1);
                        GameMIDlet.quit();
                        break;
                }
                break;
            case 73:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                        // The left soft key quits with exit action 0 and the right soft key
                        // returns to the main menu.
                        GameMIDlet.setExitAction(0);
                        GameMIDlet.quit();
                        break;
                    case KEY_SOFT_RIGHT:
                        changeState((byte) 2);
                        break;
                }
                break;
        }
    }

    public void keyReleased(int keyCode) {
        // pressedKeyCode and the key's bit in flags are cleared for every state. The player and
        // lastKey are only told about the release in the play states.
        pressedKeyCode = -1;
        if (gameState == 7 || gameState == 43) {
            gameData.player.keyReleased(keyCode);
            lastKey = 0;
        }
        clearFlag(keyCode);
    }

    public void drawFrame(Graphics g, int x, int y, int w, int h) {
        Painter.drawImageRegion(11, x, y, 0, 0, 177, 47, 20, (byte) 0, 100);
    }

    public void showNotify() {
    }

    public void hideNotify() {
        // The dialogue state is never swapped for the pause screen.
        if (gameState == 10) {
            return;
        }
        if (!wasPaused) {
            savedState = gameState;
        }
        wasPaused = true;
        gameState = STATE_PAUSE;
        musicPlayer.stop();
        // Clearing every bit means no key stays held after the canvas returns.
        flags = 0;
    }

    public void onTouchHold(int x, int y) {
    }

    public static void drawPanel(int x, int y, int w, int h, int layer, boolean showShadow) {
        // Layers from the outside in: an optional black rectangle 2 pixels outside and a cyan
        // rounded border 1 pixel outside, then red and yellow rounded outlines, then an orange
        // fill 2 pixels inside.
        if (showShadow) {
            Painter.fillRect((byte) 1, x - 2, y - 2, w + 4, h + 4, true, 20, 0x0, layer);
            Painter.drawShape((byte) 0, x - 1, y - 1, w + 2, h + 2, 4, 4, true, 20, 0x57F9FF, layer);
        }
        Painter.drawShape((byte) 0, x, y, w, h, 4, 4, true, 20, 0xA51A24, layer);
        Painter.drawShape((byte) 0, x + 1, y + 1, w - 2, h - 2, 4, 4, true, 20, 0xFFEC5F, layer);
        Painter.fillRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 0xFF8000, layer);

    }

    public void onTouchDrag(int x, int y, int distance) {
    }

    public void drawTabBar(int x, int y, boolean drawShadow, String selected) {
        String[] menus = {"Thuộc tính", "Hành trang", "Trang bị", "Nhiệm vụ", "Kỹ năng", "Menu", "Hợp thành"};
        int idx = 0;
        for (int i = 0; i < menus.length; i++) {
            if (selected == menus[i]) {
                idx = i;
                break;
            }
        }
        int tabHeight = 21;
        int tabWidth = 61;
        // Centres a 61x21 panel in a 176-pixel-wide area, putting its left edge at x + 57.
        drawPanel(x + (176 - tabWidth) / 2, y, tabWidth, tabHeight, 10, false);
    }

    public static void showMenu(String[] items, int state, int param) {
        // Stores the list and its follow-up state, then shows it through state 40, where drawMenu
        // hands control on.
        menuReturnState = (byte) state;
        menuItems = items;
        if (menuReturnState == 23) {
            menuParam = param;
        }
        changeState(STATE_LIST_MENU);
    }

    public void drawMenu(int x, int y) {
        drawListBox(x, y, SCREEN_WIDTH, 25 * menuItems.length + 1, menuItems, 20);
        // The list stays up for ten frames. On the eleventh, state 23 gets menuParam as
        // renderer.status with tick left as it is, while any other state is entered with tick
        // reset.
        tick++;
        if (tick > 10) {
            if (menuReturnState == 23) {
                renderer.status = menuParam;
                gameState = 23;
            } else {
                tick = 0;
                gameState = menuReturnState;
            }
        }
    }

    public static void drawListBox(int x, int y, int w, int h, String[] items, int layer) {
        // Nothing is drawn while the model has popups open. The h argument is replaced by 25
        // pixels per item plus 1.
        if (gameData.popupCount > 0) {
            return;
        }
        h = 25 * items.length + 1;
        Painter.fillRect((byte) 1, x, y, w, h, true, 20, 0x613838, layer);
        Painter.fillRect((byte) 1, x, y + 1, w, h - 2, true, 20, 0x613838, layer);
        Painter.fillRect((byte) 1, x, y + 2, w, h - 4, true, 20, 0x57A2D7, layer);
        for (int k = 0; k < items.length; k++) {
            // Each label is drawn twice, gray 1 pixel to the right and below, then white on top,
            // to give a shadow.
            Painter.drawText((byte) 4, items[k], x + (w / 2) + 1, y + 3 + 25 * k + 1, 17, 0xB2B3AF, layer);
            Painter.drawText((byte) 4, items[k], x + (w / 2), y + 3 + 25 * k, 17, 0xFFFFFF, layer);
        }
    }

    public static final String intToString(int num) {
        return new Integer(num).toString();
    }

    public void drawLabel(int layer, boolean blink, int lx, int ly, String label, int color) {
        // When blink is set the label drops 1 pixel. It is drawn one layer above the one passed
        // in.
        Painter.drawText((byte) 4, label, lx, blink ? ly + 1 : ly, 20, color, layer + 1);
    }

    public void reserveSlot(int slot, int left, int top) {
    }

    public static int drawNumber(int imageId, int number, int dx, int dy, int interval, int spacing, int anchor, int layer, int digitHeight, int srcY) {
        int n = number, l = 0;
        int[] buf = new int[10];
        // The do-while collects at least one digit, so 0 draws a single "0". buf holds 10 digits,
        // enough for any int.
        do {
            buf[l++] = n % 10;
            n /= 10;
        } while (n > 0);
        for (int k = 0; k < l; k++) {
            // Digits are stored least significant first and drawn most significant first, each
            // taken from source x digit * interval. For 305, buf is [5, 0, 3] and it draws 3, 0, 5
            // at dx, dx + step and dx + 2 * step. The return value is the digit count.
            Painter.drawImageRegion(imageId, dx + k * (interval + spacing), dy, buf[l - 1 - k] * interval, srcY, interval, digitHeight, anchor, (byte) 0, layer);
        }
        return l;
    }

    public static int drawCenteredNumber(int imageId, int number, int dx, int dy, int interval, int spacing, int anchor, int layer, int digitHeight, int srcY) {
        int n = number, l = 0;
        int[] buf = new int[10];
        do {
            buf[l++] = n % 10;
            n /= 10;
        } while (n > 0);
        for (int k = 0; k < l; k++) {
            // Same as drawNumber, but shifted left by half the total width. Three digits with
            // interval 10 and spacing 2 move left by 18.
            Painter.drawImageRegion(imageId, dx + k * (interval + spacing) - (l * (interval + spacing) / 2), dy, buf[l - 1 - k] * interval, srcY, interval, digitHeight, anchor, (byte) 0, layer);
        }
        return l;
    }

    public void drawMusicConfirm(Graphics g) {
        clearScreen(g, 0);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT.
        Painter.drawImage(72, Tools.originX + SCREEN_WIDTH / 2 - 15, SCREEN_HEIGHT / 2 + Tools.originY - 10, 36, (byte) 0, 20);
        Painter.drawText((byte) 4, "Xác nhận mở nhạc", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 17, 0xFFEA5F, 50);
        drawSoftKeys("ok", "ko");
    }

    public void drawSoundProgress(Graphics g) {
        clearScreen(g, 0);
        int barY = 230;
        // The bar width uses tick before it is incremented, so it reaches the full 151 pixels at
        // tick 20. The loads must happen in order: tables at tick 3, sprites at 5 and Assets at 6,
        // before the menu is reached at 21.
        Painter.drawImageRegion(46, Tools.originX + 44, Tools.originY + barY, 0, 0, 151, 44, 20, (byte) 0, 1);
        Painter.drawImageRegion(46, Tools.originX + 44, Tools.originY + barY, 0, 44, 151 * tick / 20, 44, 20, (byte) 0, 1);
        tick++;
        // resources are loaded step by step while the bar fills
        switch (tick) {
            case 3:
                Stage.loadTables();
                break;
            case 5:
                Stage.loadSprites();
                break;
            case 6:
                Assets.load();
                break;
            case 21:
                changeState((byte) 17);
                if (soundEnabled) {
                    playBgm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * width is also the scanlength, and width * height must fit the 76800 (240 * 320) buffer.
     * opacityMax must not be 0.
     */
    public static void drawRGBBlock(Graphics g, int x, int y, int width, int height, int opacity, int opacityMax, int rgb) {
        // The whole 76800-entry buffer is refilled on every call, whatever width and height are.
        for (int k = 0; k < scratchPixels.length; k++) {
            // Alpha is 255 * opacity / opacityMax, so opacity 1 and opacityMax 2 give 127. The RGB
            // comes from the low 24 bits of rgb.
            scratchPixels[k] = ((255 * opacity / opacityMax) << 24) | (rgb & 0x00FFFFFF);
        }
        // processAlpha is true, so the computed alpha blends the block over what is already drawn.
        g.drawRGB(scratchPixels, 0, width, x, y, width, height, true);
    }

    public static int[] toGrayscale(Image image) {
        // Returns a pixel array, not an Image. The scanlength equals the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int red = (pixels[i] & 0xFF0000) >> 16;
            int green = (pixels[i] & 0xFF00) >> 8;
            int blue = pixels[i] & 0xFF;
            // the green channel is used as the gray level; white pixels stay as they are
            if (pixels[i] != 0xFFFFFF) {
                // Converted pixels keep their alpha.
                pixels[i] = green << 16 | green << 8 | green | (pixels[i] & 0xFF000000);
            }
        }
        return pixels;
    }

    // Nearest-neighbour scaling; rows that map to the same source row are copied.
    public static Image scaleImage(Image image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] source = new int[width * height];
        image.getRGB(source, 0, width, 0, 0, width, height);
        // rowMap and columnMap give the source index for each destination index. They are built by
        // stepping two accumulators over max(old, new) steps and advancing a side whenever its
        // accumulator passes that count. Scaling 2 rows up to 4 gives rowMap [0, 0, 1, 1].
        int[] rowMap = new int[newHeight];
        int[] columnMap = new int[newWidth];
        int srcRow = 0;
        int dstRow = 0;
        int srcRowAcc = 0;
        int dstRowAcc = 0;
        int rowSteps = height > newHeight ? height : newHeight;
        for (int k = 0; k <= rowSteps; k++) {
            rowMap[dstRow] = srcRow;
            srcRowAcc += height;
            dstRowAcc += newHeight;
            if (srcRowAcc > rowSteps) {
                srcRowAcc -= rowSteps;
                srcRow++;
            }
            if (dstRowAcc > rowSteps) {
                dstRowAcc -= rowSteps;
                dstRow++;
            }
        }
        int srcCol = 0;
        int dstCol = 0;
        int srcColAcc = 0;
        int dstColAcc = 0;
        int colSteps = width > newWidth ? width : newWidth;
        for (int k = 0; k <= colSteps; k++) {
            columnMap[dstCol] = srcCol;
            srcColAcc += width;
            dstColAcc += newWidth;
            if (srcColAcc > colSteps) {
                srcColAcc -= colSteps;
                srcCol++;
            }
            if (dstColAcc > colSteps) {
                dstColAcc -= colSteps;
                dstCol++;
            }
        }
        int[] result = new int[newWidth * newHeight];
        int dstOffset = 0;
        int srcOffset = 0;
        int lastRow = -1;
        for (int y = 0; y < newHeight; y++) {
            // A destination row that maps to the same source row as the one before is not
            // resampled. It is copied from the previous output row with System.arraycopy.
            if (lastRow != rowMap[y]) {
                int column = 0;
                for (int x = 0; x < newWidth; x++) {
                    result[dstOffset + column] = source[srcOffset + columnMap[x]];
                    column++;
                }
                srcOffset += (rowMap[y] - lastRow) * width;
            } else {
                System.arraycopy(result, dstOffset - newWidth, result, dstOffset, newWidth);
            }
            lastRow = rowMap[y];
            dstOffset += newWidth;
        }
        // processAlpha is false, so the scaled image is opaque.
        return Image.createRGBImage(result, newWidth, newHeight, false);
    }

    void returnToTitle(Graphics g) {
        
        changeState((byte) 2);
    }

    public static int keyToFlag(int keyCode) {
        // One bit per key: up, down, left and right are 1 to 8, the left soft key 16, the right
        // soft key 32 and fire 64. Digit n is 1 << (7 + n), so '0' is 128 and '9' is 65536. Any
        // other key gives 0.
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                return 32;
            case KEY_SOFT_LEFT:
                return 16;
            case KEY_FIRE:
                return 64;
            case KEY_RIGHT:
                return 8;
            case KEY_LEFT:
                return 4;
            case KEY_DOWN:
                return 2;
            case KEY_UP:
                return 1;
            case KEY_0:
                return 128;
            case KEY_1:
                return 256;
            case KEY_2:
                return 512;
            case KEY_3:
                return 1024;
            case KEY_4:
                return 2048;
            case KEY_5:
                return 4096;
            case KEY_6:
                return 8192;
            case KEY_7:
                return 16384;
            case KEY_8:
                return 32768;
            case KEY_9:
                return 65536;
            default:
                return 0;
        }
    }
    /**
     * The set of keys currently held, as the bits from keyToFlag. keyReleased clears one bit and
     * hideNotify clears them all.
     */
    static int flags;

    public static boolean isFlagSet(int keyCode) {
        // A key with no bit makes setFlag and clearFlag change nothing, and makes isFlagSet return
        // false.
        return (flags & keyToFlag(keyCode)) != 0;
    }

    public static void setFlag(int keyCode) {
        flags |= keyToFlag(keyCode);
    }

    public static void clearFlag(int keyCode) {
        flags &= ~keyToFlag(keyCode);
    }

    public void drawBorders(int offsetX, int offsetY, int width, int height) {
        // top border
        Painter.fillRect((byte) 1, Tools.originX, Tools.originY, SCREEN_WIDTH, (offsetY) - SCREEN_HEIGHT, true, 20, 0x000000, 100);
        // bottom border
        Painter.fillRect((byte) 1, Tools.originX, (offsetY + height), SCREEN_WIDTH, SCREEN_HEIGHT - ((offsetY - Tools.originY) + height), true, 20, 0x000000, 100);
        // left border
        Painter.fillRect((byte) 1, Tools.originX, Tools.originY, (offsetX - Tools.originX), SCREEN_HEIGHT, true, 20, 0x000000, 100);
        // right border
        Painter.fillRect((byte) 1, (offsetX + width), Tools.originY, SCREEN_WIDTH - ((offsetX - Tools.originX) + width), SCREEN_HEIGHT, true, 20, 0x000000, 100);
    }

    public void drawSelectionBlink(int x, int y, int maxFrames) {
        // Returns at once when frameCount / 2 is even, that is on frames 0 to 1, 4 to 5 and so on.
        if (frameCount / 2 % 2 == 0) {
            return;
        }
        int frameWidth = 0;
        byte[] sFrames = {2, 4, 6, 8, 5, 7, 9, 0, 12, 13};
        for (int i = 0; i < sFrames.length; i++) {
            if (sFrames[i] == maxFrames) {
                frameWidth = i;
                break;
            }
        }
    }

    int hitTestIndex(short[][] rects, int x, int y) {
        // Each rect is {x, y, width, height} with a half-open range on both axes. The first match
        // wins, and -1 means no rect was hit.
        for (int i = 0; i < rects.length; i++) {
            if (x >= rects[i][0] && x < rects[i][0] + rects[i][2] && y >= rects[i][1] && y < rects[i][1] + rects[i][3]) {
                return i;
            }
        }
        return -1;
    }

    void handleSoftTouch(int x, int y) {
        // The corner boxes act as the left and right soft keys.
        short[][] rects = new short[][]{
            {0, 210, 40, 30},
            {280, 210, 40, 30}
        };
        switch (hitTestIndex(rects, x, y)) {
            case 0:
                keyPressed(KEY_SOFT_LEFT);
                break;
            case 1:
                keyPressed(KEY_SOFT_RIGHT);
                break;
        }
    }

    void handleFullTouch(int x, int y) {
        // A touch in the 320x200 area from 0,0 counts as a '5' key press, which confirms on the
        // main menu.
        short[][] rects = new short[][]{{0, 0, 320, 200}};
        switch (hitTestIndex(rects, x, y)) {
            case 0:
                keyPressed(KEY_5);
                break;
        }
    }

    public void pointerPressed(int x, int y) {
        System.out.println("point x:" + x + "   " + y);
        // Only the main menu and the music prompt react to touches. Both are turned into key
        // presses and go through keyPressed.
        switch (gameState) {
            case 2:
                handleFullTouch(x, y);
                break;
            case STATE_MUSIC_CONFIRM:
                handleSoftTouch(x, y);
                break;
            default:
                break;
        }

    }

    public void handleStartKey(int key) {
        // Keys are ignored while Splash is busy or already in phase 2, so only the first accepted
        // key counts.
        if (Splash.busy || Splash.phase == 2) {
            return;
        }
        switch (key) {
            case KEY_SOFT_RIGHT:
                // Both branches hide the splash and set phase 2. The right soft key turns sound
                // off, and the positive keys turn it on and prepare the music player.
                soundEnabled = false;
                Splash.visible = false;
                Splash.closing = true;
                Splash.phase = 2;
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
                soundEnabled = true;
                musicPlayer.prepare();
                Splash.visible = false;
                Splash.closing = true;
                Splash.phase = 2;
                break;

        }
    }

    public void drawExitConfirm(Graphics graphics) {
        clearScreen(graphics, 0);
        // The keys for this screen are handled under STATE_EXIT in keyPressed.
        Painter.drawText((byte) 4, "Xác nhận trở về menu chính", SCREEN_WIDTH / 2 + Tools.originX, SCREEN_HEIGHT / 2 + Tools.originY, 17, 0xFFFFFF, 50);
        drawSoftKeys("ok", "ko");

    }
}
