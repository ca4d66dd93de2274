/*
 * Runs the front end of a 176×204 full-screen game: the loading logo, icon-strip menus, help and
 * about text, an options screen, info and text-box screens, and an error screen, with the screen
 * centre fixed at (88, 102). paint and keyPressed both dispatch on the shared static screenState,
 * so setting that one value changes both what is drawn and how keys are handled. Screen changes,
 * music control and timed waits are handed to ScreenThread objects started with numeric action
 * codes, while the static accessors at the end expose the private state to other classes. Setup
 * has an order: fonts load in the constructor, textTable must be filled and scrollArrow set before
 * loadResources, which reads both. Settings live in a one-record RecordStore named "Settings".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds every screen's state in its own fields; a screen is drawn only from these fields, so a
 * handler changes fields and then repaints or starts a ScreenThread rather than drawing directly.
 */
public final class MainCanvas extends Canvas {

    // Platform-specific key codes
    private static int softKey1Code;
    /**
     * Both soft key codes come from KEY_SOFTKEY1 and KEY_SOFTKEY2 in loadResources; until then
     * they are 0.
     */
    private static int softKey2Code;
    /**
     * One y offset per menuFrames slot; the frame with index i is drawn at height
     * ICON_OFFSETS_Y[i], so the two arrays must keep the same length of seven.
     */
    private static final int[] ICON_OFFSETS_Y = { 43, 44, 41, 37, 44, 43, 53 };
    /**
     * White fill behind screens, also the bar and outline colour on the logo screen and the
     * outline colour of the press text in drawTextBox.
     */
    private static int backgroundColor = 0xFFFFFF;
    /**
     * Black, used for text, borders and the outline of the logo text.
     */
    private static int foregroundColor = 0x000000;
    /**
     * Set once the player has answered the music question and menuBuffer has been built;
     * hideNotify and showNotify only control music while it is true.
     */
    public static boolean screenBuffered = false;
    
    // Resource handling
    private Image iconsImage = null;
    private Image scrollArrow = null;
    private Image cursorImage = null;
    private Image menuBackground = null;
    private Image infoScreen = null;
    /**
     * Seven animation frames, indexed by mod(animFrame, 7); finishInfo clears slots 5 and 6, and
     * drawGameHud skips the whole frame when the chosen slot is null.
     */
    private Image[] menuFrames = new Image[7];
    private Image textBox = null;
    private Image cursorHover = null;
    /**
     * Both counters are changed only through the accessors and may grow past the frame count or go
     * negative, because every read wraps them with mod.
     */
    private int animFrame = 0;
    private int animCounter = 0;
    /**
     * Shared screen code: 1 logo, 3 icon menu, 4 and 5 text, 6 options, 11 cursor screen, 12 HUD,
     * 88 info, 89 text box, 99 error; -1 or any other value draws nothing, and keyPressed has no
     * case for 11 or 12.
     */
    private static int screenState = -1;
    
    /**
     * Holds boxed screenState values pushed when a pause menu, text or options screen opens;
     * Continue, OK and FIRE on text pop one to go back, so each push needs one matching pop.
     */
    private Stack screenStack = new Stack();
    /**
     * Key to string table read by readInt, readHexInt and readText; it must be filled, for example
     * from loadTextTable, before loadResources runs.
     */
    public Hashtable textTable = new Hashtable();
    /**
     * Cursor position in screen pixels, starting at the screen centre; drawInfoScreen and
     * finishInfo move it to (140, 174).
     */
    private int cursorX = 88;
    private int cursorY = 102;
    /**
     * pauseFor sets this and then spins until some other code clears it; finishInfo also sets it.
     */
    public static boolean waitingForTimer = false;
    public static int splashDelay = 750;
    /**
     * Gates the press-key text in drawLogo and drawTextBox; showTextBox clears it.
     */
    public static boolean showLogoText = false;
    public static boolean introDone = false;
    public int slideStart = -1;
    public int slideTarget = -1;
    private BitmapFont boldFont;
    private BitmapFont font;
    private AnimationFrame textResource;
    /**
     * Character code that, as the first code of a help line, makes drawHelpText draw that line in
     * bold without the marker.
     */
    private int highlightMarker;
    /**
     * Off-screen 176×204 image holding the info screen with the welcome text drawn on it;
     * drawCursorScreen copies it each paint and finishInfo rebuilds it.
     */
    private Image menuBuffer = null;
    /**
     * Set by keyPressed and cleared at the end of paint, so at most one key press is handled per
     * repaint; a handler that never leads to a paint keeps further keys blocked.
     */
    private boolean inputLocked = false;
    /**
     * keyPressed sets both and keyReleased clears them, so lastKey is 0 whenever no key is down.
     */
    private boolean keyHeld = false;
    private int lastKey = 0;
    
    // User settings
    public static int maxLevel = 40;
    /**
     * Computed once at class load from maxLevel 40, giving 10; later changes to maxLevel do not
     * touch it. handleOptionsKey keeps it within 0..maxLevel.
     */
    public static int musicVolume = maxLevel / 4;
    public static int soundVolume = maxLevel / 4;
    /**
     * When true, enterMainMenu shows pauseMenuItems instead of mainMenuItems; showInfoScreen
     * resets it to false.
     */
    public static boolean useReducedMenu = false;
    /**
     * Level passed to startArcadeLevel when the arcade entry is chosen; -1 is the default and the
     * value set when no settings exist.
     */
    public static int arcadeLevel = -1;
    
    // Loading progress
    private int progress = 0;
    /**
     * Together with progress reaching 100, this lets finishLoading leave the logo screen; before
     * it is set drawLogo shows only the splash image.
     */
    private boolean loadComplete = false;
    private Image splashImage = null;
    private Image logoImage = null;
    /**
     * 1500, exposed only through getAnimInterval.
     */
    private static int animInterval = 1500;
    public static boolean musicOn = false;
    /**
     * Shared MIDI player created by startMusic; null until then, so code reading it checks for
     * null or catches the failure.
     */
    public static Player musicPlayer = null;
    
    // UI text and configuration
    private static int[] loadingText;
    /**
     * pressText1 and pressText2 are the first two lines of LOGO_TEXT_PRESS wrapped to 85% of the
     * screen width; pressText2 stays null when the text fits one line, and drawLogo and
     * drawTextBox test for that.
     */
    private static int[] pressText1 = null;
    private static int[] pressText2 = null;
    /**
     * Half the loading bar's width, since the bar spans 2 * barWidth pixels from 88 - barWidth.
     */
    private static int barWidth;
    private static int barHeight;
    /**
     * Half the height of the menu field around y = 102: the field runs from 102 - fieldHeight to
     * 102 + fieldHeight.
     */
    private static int fieldHeight;
    private static int fieldBorderColor;
    /**
     * Distance from the bottom of the menu field up to the bottom edge of the label text.
     */
    private static int textMargin;
    /**
     * Offset from the top of the menu field down to the top of the icon row.
     */
    private static int iconsPosition;
    /**
     * The four animation values are only read from the text table and handed out through their
     * getters.
     */
    private static int animBaseInterval;
    private static int animOpeningSpeed;
    private static int animClosingSpeed;
    private static int animOpeningMinSpeed;
    /**
     * Number of icons meant to fit across the screen; drives menuSpacing and how many slots
     * drawMainMenu draws.
     */
    private static int iconsOnScreen;
    /**
     * Width of one icon cell in iconsImage; an entry's icon is the cell at x = menuX[i] *
     * iconsWidth.
     */
    private static int iconsWidth;
    private static int arrowMovementSize;
    private static int arrowMovementStep;
    /**
     * Gap in pixels between a screen edge and the nearest scroll arrow.
     */
    private static int arrowMargin = 3;
    
    // Menu text arrays
    private static int[] mainStartText;
    private static int[] instructionsText;
    private static int[] aboutText;
    private static int[] exitText;
    private static int[] continueText;
    private static int[] optionsText;
    private static int[] gotoMainText;
    private static int[] arcadeText;
    private static int[] musicOnText;
    private static int[] musicOffText;
    
    // Menu state
    private int menuMode = 0;
    /**
     * 1 for the main menu, 2 for the pause menu, 3 for the music question; handed out through
     * getMenuType.
     */
    private int menuType = 0;
    private Image currentBackground = null;
    private Image currentImage = null;
    /**
     * focusIndex is the entry drawn in the centre and targetIndex the one being scrolled to; both
     * may leave the list's range and are wrapped with mod, and FIRE acts only when they are equal.
     */
    private int focusIndex = 0;
    private int targetIndex = 0;
    /**
     * Entry to start from when a menu opens, or -1 for none; read and reset through its accessors.
     */
    private int pendingFocus = -1;
    /**
     * menuLabels, menuItems and menuSubLabels are parallel arrays set through setters and indexed
     * with mod(index, menuLabels.length); a sub-label that is null or empty means a one-line
     * label.
     */
    private int[][] menuLabels = null;
    private int[][] menuItems = null;
    private int[][] menuSubLabels = null;
    /**
     * Icon cell number for each menu entry, parallel to menuLabels.
     */
    private int[] menuX = null;
    /**
     * The list and index array chosen by the last enter*Menu call, handed out through their
     * getters.
     */
    private int[][] currentMenu = null;
    private int[] currentMenuIndices = null;
    /**
     * Half-height of the opened field band, changed by the slide accessors; drawBackground copies
     * it into visibleHalfHeight and treats 1 as closed.
     */
    private int slideOffset = 0;
    private int visibleHalfHeight = 0;
    /**
     * While true, keyPressed and each key handler ignore keys.
     */
    public static boolean busy = false;
    public static boolean scrolling = false;
    public static boolean quitting = false;
    /**
     * Gap between icons, (176 - iconsImage height * iconsOnScreen) / iconsOnScreen; with 40-pixel
     * icons and three on screen that is (176 - 120) / 3 = 18.
     */
    private int menuSpacing;
    /**
     * Pixel shift subtracted from every icon's x, moved by the scroll accessors while the strip
     * slides.
     */
    private int scrollX = 0;
    /**
     * Inward shift of the scroll arrows; the text and options screens use half of it.
     */
    private int arrowOffset = 0;
    private int arrowPhase;
    /**
     * Each item list is paired with an index array of the same length, position by position; the
     * music entries pair 7 with musicOnText and 8 with musicOffText.
     */
    private static int[][] mainMenuItems;
    private static int[] mainMenuIndices;
    private static int[][] pauseMenuItems;
    private static int[] pauseMenuIndices;
    private static int[][] optionsMenuItems;
    private static int[] optionsMenuIndices;
    private static int[][] musicMenuItems;
    private static int[] musicMenuIndices;
    /**
     * Selected options row, kept in 0..optionLabels.length-1 by mod.
     */
    private int optionIndex = 0;
    /**
     * Half-height of the options field: (rows * (bold height + itemSpacing) + 2 * itemSpacing) /
     * 2; two rows of 14-pixel text with spacing 6 give (40 + 12) / 2 = 26.
     */
    private static int optionsHeight;
    private static String musicOptionLabel;
    private static String soundOptionLabel;
    private static String enableSoundLabel;
    private static String okLabel;
    private static String yesLabel;
    private static String noLabel;
    /**
     * Rows of the options screen, compared by reference with the label fields above; the volume
     * branches in drawOptions and handleOptionsKey act only on labels placed in this array.
     */
    private static String[] optionLabels;
    private int itemSpacing;
    
    // Colors
    public int textColor = 0x202020;
    public int highlightColor = 0x101010;
    /**
     * Starts equal to textColor and is shifted by addSelectedTextColor; drawOptions frames the
     * selected row in it.
     */
    private int selectedTextColor = textColor;
    private int textColorStep = highlightColor;
    
    // Help text
    public static int helpHeight;
    /**
     * Percentage of the 176-pixel width used to wrap help and about text.
     */
    public static int helpTextWidth;
    private static int lineSpacing = 3;
    private int[][] helpLines = null;
    private int[][] aboutLines = null;
    /**
     * Points at helpLines or aboutLines, chosen by openText.
     */
    private int[][] activeLines = null;
    /**
     * Index of the first shown line, kept in 0..activeLines.length - visibleLines by
     * handleHelpKey.
     */
    private int scrollOffset = 0;
    /**
     * How many lines fit in the text field; the same count is used for help and about text.
     */
    private int visibleLines = 0;
    private int textTopPadding = 1;
    
    // Welcome screen
    private int[][] welcomeLines = null;
    private int welcomeTextWidth;
    private int logoTextWidth;
    
    // Timeout
    private long menuTimeout = 20000L;
    public int remainingSeconds = 20;
    public boolean pauseRequested = false;
    private int initialFrame = 1;
    /**
     * frameCounter and frameTicks start at initialFrame; keyReleased puts them back to 2 and 0.
     */
    private int frameCounter = initialFrame;
    private long frameTicks = initialFrame;
    private int frameDelay = 6;
    /**
     * Selects follow-up behaviour: 4 makes drawInfoScreen start ScreenThread action 25, and 100
     * lets finishInfo proceed and shows the press text in drawTextBox.
     */
    private int pendingAction = -1;
    
    // Finish screen
    private static int finishFieldHeight;
    private static int[][] finishLines;
    private int[][] infoLines;
    
    // Arcade mode
    private static int dialogArrowStep;
    private static int arcadeArrowSize;
    private static int arcadeArrowStep;
    public static boolean inMenuTransition = false;
    /**
     * Created by startArcadeLevel with the level in params[0]; cleared when leaving to the main
     * menu or opening the info screen with clearSprite set.
     */
    private Sprite arcadeSprite = null;
    private boolean helpVisible = false;
    /**
     * Text shown by drawError; the last showError call wins.
     */
    private String errorMessage = null;

    /**
     * Loads both bitmap fonts and the charset encoder; if any fails, showError leaves screenState
     * at 99 and the method returns before setting the logo state, so the error screen stays.
     */
    public MainCanvas() {
        try {
            font = new BitmapFont("/my_12.font");
            boldFont = new BitmapFont("/my_14_bold.font");
            textResource = new AnimationFrame("/charset.txt.JUTF", true);
            // The encoded " \*" packs the three character codes into one value, one byte each
            int[] codes = textResource.encode(" \\*");
            // The low byte becomes the space code, bits 8–15 the separator code and bits 16–23 the
            // highlight marker used by drawHelpText.
            BitmapFont.spaceCode = codes[0] & 255;
            BitmapFont.separatorCode = codes[0] >> 8 & 255;
            highlightMarker = codes[0] >> 16 & 255;
        } catch (IOException e) {
            this.showError("Can't load vector fonts!");
            System.out.println("Can't load vector fonts!");
            return;
        }

        // The logo screen starts only after fonts loaded.
        screenState = 1;
        this.setFullScreenMode(true);
    }

    /**
     * Reads layout numbers, labels and texts from textTable and builds the menu lists; it needs
     * textTable filled, both fonts loaded and scrollArrow set, since it reads the arrow's width.
     * Calls whose result is dropped still check that the key exists, because readInt and readText
     * switch to the error screen when a value is missing or not a number.
     */
    public final void loadResources() {
        fieldHeight = this.readInt("MENU_FIELD_HEIGHT");
        fieldBorderColor = this.readInt("MENU_FIELD_BORDER_COLOR");
        textMargin = this.readInt("MENU_TEXT_MARGIN");
        iconsPosition = this.readInt("MENU_ICONS_POSITION");
        animBaseInterval = this.readInt("MENU_ANIMATION_BASE_INTERVAL");
        animOpeningSpeed = this.readInt("MENU_ANIMATION_OPENING_SPEED");
        animClosingSpeed = this.readInt("MENU_ANIMATION_CLOSING_SPEED");
        animOpeningMinSpeed = this.readInt("MENU_ANIMATION_OPENING_MIN_SPEED");
        iconsOnScreen = this.readInt("MENU_ICONS_ON_SCREEN");
        iconsWidth = this.readInt("MENU_ICONS_WIDTH");
        this.readInt("MENU_ICONS_SMALL_WIDTH");
        arrowMovementSize = this.readInt("MENU_ARROW_MOVEMENT_SIZE");
        arrowMovementStep = this.readInt("MENU_ARROW_MOVEMENT_STEP");
        mainStartText = textResource.encode(readText("TEXT_MENU_MAIN_START"));
        instructionsText = textResource.encode(readText("TEXT_MENU_INSTRUCTIONS"));
        aboutText = textResource.encode(readText("TEXT_MENU_ABOUT"));
        exitText = textResource.encode(readText("TEXT_MENU_EXIT"));
        continueText = textResource.encode(readText("TEXT_MENU_CONTINUE"));
        optionsText = textResource.encode(readText("TEXT_MENU_OPTIONS"));
        gotoMainText = textResource.encode(readText("TEXT_MENU_GOTO_MAIN"));
        arcadeText = textResource.encode(readText("TEXT_MENU_ARCADE"));
        musicOnText = textResource.encode(readText("TEXT_MUSIC_ON"));
        musicOffText = textResource.encode(readText("TEXT_MUSIC_OFF"));
        // Index arrays must stay the same length as their item arrays, since the two are paired
        // position by position.
        mainMenuItems = new int[][] { mainStartText, musicOffText, instructionsText, aboutText, exitText };
        mainMenuIndices = new int[] { 0, 8, 1, 2, 5 };
        pauseMenuItems = new int[][] { arcadeText, mainStartText, musicOffText, musicOnText, instructionsText, aboutText, exitText };
        pauseMenuIndices = new int[] { 6, 0, 3, 1, 9, 2, 5 };
        optionsMenuItems = new int[][] { continueText, musicOffText, instructionsText, aboutText, exitText };
        optionsMenuIndices = new int[] { 6, 8, 1, 2, 5 };
        musicMenuItems = new int[][] { musicOffText, musicOnText };
        musicMenuIndices = new int[] { 8, 7 };
        musicOptionLabel = readText("OPTION_TEXT_MUSIC");
        soundOptionLabel = readText("OPTION_TEXT_SOUND");
        enableSoundLabel = readText("OPTION_TEXT_ENABLE_SOUND");
        okLabel = readText("OPTION_TEXT_OK");
        readText("OPTION_TEXT_OFF");
        yesLabel = readText("OPTION_TEXT_YES");
        noLabel = readText("OPTION_TEXT_NO");
        optionLabels = new String[] { okLabel, enableSoundLabel };
        // Set here before optionsHeight, which depends on it.
        itemSpacing = 6;
        // Integer division halves the total; an odd sum loses one pixel.
        optionsHeight = (optionLabels.length * (boldFont.height + itemSpacing) + itemSpacing * 2) / 2;
        helpTextWidth = this.readInt("HELP_TEXT_WIDTH");
        // Wrap width is the percentage of 176 minus one arrow cell, half the arrow image's width;
        // at 90% with a 16-pixel image that is 158 - 8 = 150.
        helpLines = BitmapFont.wrapText(textResource.encode(readText("help.text")), 176 * helpTextWidth / 100 - scrollArrow.getWidth() / 2, font);
        helpHeight = this.readInt("HELP_FIELD_HEIGHT");
        // Replaces the configured value with half the height of all help lines plus 3; ten
        // 12-pixel lines with spacing 3 give 10 * 15 / 2 + 3 = 78.
        helpHeight = helpLines.length * (font.height + lineSpacing) / 2 + 3;
        helpTextWidth = this.readInt("HELP_TEXT_WIDTH");
        welcomeTextWidth = this.readInt("WELCOME_TEXT_WIDTH");
        welcomeLines = BitmapFont.wrapText(textResource.encode(readText("welcome.text")), 176 * welcomeTextWidth / 100, boldFont);
        logoTextWidth = 85;
        // Full field height divided by one line's pitch; with the numbers above, 156 / 15 = 10
        // lines, so all help lines fit and the about text shares the same count.
        visibleLines = helpHeight * 2 / (font.height + lineSpacing);
        aboutLines = BitmapFont.wrapText(textResource.encode(readText("ABOUT_TEXT")), 176 * helpTextWidth / 100 - scrollArrow.getWidth() / 2, font);
        this.readInt("ABOUT_FIELD_HEIGHT");
        this.readInt("DIALOG_ARROW_SIDE_MARGIN");
        dialogArrowStep = this.readInt("DIALOG_ARROW_MOVEMENT_STEP");
        this.readInt("ARCADE_ARROW_OFFSET_X");
        this.readInt("ARCADE_ARROW_OFFSET_Y");
        arcadeArrowSize = this.readInt("ARCADE_ARROW_MOVEMENT_SIZE");
        this.readInt("ARCADE_ARROW_MOVEMENT_SPEED");
        arcadeArrowStep = this.readInt("ARCADE_ARROW_MOVEMENT_STEP");
        this.readInt("ARCADE_PARAM_MARG_X");
        this.readInt("ARCADE_PARAM_MARG_Y");
        this.readHexInt("ARCADE_PARAM_COLOR");
        // FINISH_COUNT keys FINISH_TEXT_0 up to FINISH_TEXT_{count-1} must all exist, or readText
        // shows the error screen.
        int finishCount = this.readInt("FINISH_COUNT");
        finishLines = new int[finishCount][];

        for (int i = 0; i < finishCount; ++i) {
            finishLines[i] = textResource.encode(this.readText(new StringBuffer().append("FINISH_TEXT_").append(i).toString()));
        }

        finishFieldHeight = this.readInt("FINISH_FIELD_HEIGHT");
        this.readInt("FINISH_MARGIN");
        textResource.encode(this.readText("FINISH_END_TEXT"));
        loadingText = textResource.encode(this.readText("LOGO_TEXT_LOADING"));
        // Wrapped with the regular font at 85% width; only the first two lines are kept.
        int[][] pressLines = BitmapFont.wrapText(textResource.encode(readText("LOGO_TEXT_PRESS")), 176 * logoTextWidth / 100, font);
        pressText1 = pressLines[0];
        if (pressLines.length > 1) {
            pressText2 = pressLines[1];
        } else {
            this.readHexInt("LOGO_BAR_COLOR");
        }
        barWidth = this.readInt("LOGO_BAR_WIDTH");
        barHeight = this.readInt("LOGO_BAR_HEIGHT");
        this.readInt("LOGO_BAR_POS");
        this.readInt("LOGO_TEXT_POS");
        softKey1Code = this.readInt("KEY_SOFTKEY1");
        softKey2Code = this.readInt("KEY_SOFTKEY2");
        this.readInt("KEY_SOFTKEY3");
    }

    /**
     * Draws the screen named by screenState; 4 and 5 share the text view, and unknown states draw
     * nothing. Clearing inputLocked afterwards lets the next key through.
     */
    public final void paint(Graphics graphics) {
        switch (screenState) {
            case 1:
                this.drawLogo(graphics);
                break;
            case 3:
                this.drawMainMenu(graphics);
                break;
            case 4:
                this.drawHelpText(graphics);
                break;
            case 5:
                this.drawHelpText(graphics);
                break;
            case 6:
                this.drawOptions(graphics);
                break;
            case 11:
                this.drawCursorScreen(graphics);
                break;
            case 12:
                this.drawGameHud(graphics);
                break;
            case 88:
                this.drawInfoScreen(graphics);
                break;
            case 89:
                this.drawTextBox(graphics);
                break;
            case 99:
                this.drawError(graphics);
                break;
            default:
                break;
        }
        inputLocked = false;
    }

    /**
     * Ignores keys while a previous press awaits its repaint or while busy, then routes the key by
     * screenState; on the logo, info, text-box and error screens any key acts, while menus look at
     * the game action.
     */
    public final void keyPressed(int key) {
        if (this.inputLocked || busy) return;

        keyHeld = true;
        inputLocked = true;
        lastKey = key;

        switch (screenState) {
            case 1:
                this.finishLoading();
                break;

            case 3:
                this.handleMainKey(key);
                break;

            case 4:
            case 5:
                this.handleHelpKey(key);
                break;

            case 6:
                this.handleOptionsKey(key);
                break;

            case 88:
                this.showTextBox();
                break;

            case 89:
                this.finishInfo();
                break;

            case 99:
                quitApp();
                break;
        }
    }

    /**
     * Only returns in every case, so repeated keys have no effect.
     */
    public final void keyRepeated(int key) {
        if (scrolling && focusIndex != targetIndex) return;
        if (getGameAction(key) == Canvas.FIRE) return;
    }

    /**
     * Resets the frame counters so the next held key starts its timing afresh.
     */
    public final void keyReleased(int key) {
        keyHeld = false;
        lastKey = 0;
        frameCounter = 2;
        frameTicks = 0L;
    }

    /**
     * Maps the codes 21/-21 and the configured soft key 1 to FIRE, and 22/-22 to
     * softKey2Code itself. Codes the platform does not know give 0 instead of an exception.
     */
    public final int getGameAction(int key) {
        switch (key) {
            case -21:
            case 21:
                return Canvas.FIRE;

            case -22:
            case 22:
                return softKey2Code;

            default:
                if (key == softKey1Code) {
                    return Canvas.FIRE;
                } else {
                    try {
                        return super.getGameAction(key);
                    } catch (IllegalArgumentException e) {
                        return 0;
                    }
                }
        }
    }

    /**
     * Reads record 1 in the layout saveSettings writes: musicOn, musicVolume, soundVolume. When
     * the store cannot be opened, defaults apply: music on, music volume 40 and sound volume
     * maxLevel / 2 = 20.
     */
    public static void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("Settings", false);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            musicOn = in.readBoolean();
            musicVolume = in.readInt();
            soundVolume = in.readInt();
            in.close();
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            musicOn = true;
            useReducedMenu = false;
            arcadeLevel = -1;
            musicVolume = 40;
            soundVolume = maxLevel / 2;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes and recreates the store so the single record is the first one added, id 1, which
     * loadSettings reads; a failed delete, such as on the first save, is only printed.
     */
    public static void saveSettings() {
        try {
            RecordStore.deleteRecordStore("Settings");
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        try {
            RecordStore store = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicOn);
            out.writeInt(musicVolume);
            out.writeInt(soundVolume);
            out.flush();
            store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            out.close();
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands action 1 to a new ScreenThread.
     */
    public final void startTransition() {
        new ScreenThread(this, 1).start();
    }

    /**
     * Reads three resources as sequences of readUTF strings, splitting each at its first '='; a
     * key in a later file replaces the same key from an earlier one. Returns a new table without
     * touching textTable.
     */
    public final Hashtable loadTextTable() {
        Hashtable table = new Hashtable();
        String[] files = new String[]{"/lang.txt.JUTF", "/conf.txt.JUTF", "/about.txt.JUTF"};

        for (int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(files[fileIndex]));
            try {
                String line;
                // Each entry has the form key=value
                while ((line = in.readUTF()) != null) {
                    // Empty lines and lines without '=' are skipped; "A=b=c" gives key "A" and
                    // value "b=c".
                    if (line.length() > 0 && line.indexOf('=') >= 0) {
                        table.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                    }
                }
            } catch (IOException e) {
            } finally {
                // The end of the file ends the loop with an EOFException, so the stream is closed
                // here.
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return table;
    }

    /**
     * Parses a decimal value; a missing key makes parseInt fail on null, so the error screen
     * appears and 0 is returned, and callers go on with that 0.
     */
    private int readInt(Object key) {
        try {
            return Integer.parseInt((String) this.textTable.get(key));
        } catch (Exception e) {
            this.showError(new StringBuffer().append("Can't read ").append(key).toString());
            return 0;
        }
    }

    /**
     * Same as readInt but base 16, so "FF" gives 255.
     */
    private int readHexInt(Object key) {
        try {
            return Integer.parseInt((String) this.textTable.get(key), 16);
        } catch (Exception e) {
            this.showError(new StringBuffer().append("Can't read ").append(key).toString());
            return 0;
        }
    }

    /**
     * Returns null after switching to the error screen when the key is missing.
     */
    private String readText(Object key) {
        String text = (String) this.textTable.get(key);
        if (text == null) {
            this.showError(new StringBuffer().append("Can't read '").append(key).toString());
            return null;
        } else {
            return text;
        }
    }

    /**
     * Music start and stop run on their own threads, actions 10 and 11.
     */
    public final void resumeMusic() {
        new ScreenThread(this, 10).start();
    }

    public final void pauseMusic() {
        new ScreenThread(this, 11).start();
    }

    /**
     * Creates a MIDI player from a resource, realizes it and loops it without end (-1); any
     * failure shows the error screen and returns before the volume is set. A null player turns
     * musicOn off.
     */
    public final void startMusic() {
        try {
            musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/poop.mid"), "audio/midi");
            if (musicPlayer == null) {
                musicOn = false;
                return;
            }

            musicPlayer.realize();
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
            this.showError(new StringBuffer().append("Can't load music file!\\").append(e.getMessage()).toString());
            return;
        }

        ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(40);
    }

    /**
     * Before loading completes it shows the splash on white; afterwards it shows the logo with a
     * loading bar until progress reaches 100, then the press text once showLogoText is set.
     */
    private void drawLogo(Graphics graphics) {
        System.gc();

        if (this.loadComplete && logoImage != null) {
            graphics.drawImage(logoImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
            if (progress >= 100) {
                if (showLogoText) {
                    graphics.setColor(backgroundColor);
                    if (pressText2 != null && pressText2.length != 0) {
                        // Two lines sit on either side of the centre: the first ends just above y
                        // = 102 and the second starts at 103.
                        this.drawOutlinedText(graphics, pressText1, 88, 102 - font.height + 1, Graphics.HCENTER | Graphics.TOP, foregroundColor);
                        this.drawOutlinedText(graphics, pressText2, 88, 103, Graphics.HCENTER | Graphics.TOP, foregroundColor);
                    } else {
                        this.drawOutlinedText(graphics, pressText1, 88, 102 - graphics.getFont().getHeight() / 2 + 1, Graphics.HCENTER | Graphics.TOP, foregroundColor);
                    }
                }

                return;
            }

            graphics.setColor(backgroundColor);
            this.drawOutlinedText(graphics, loadingText, 88, 102, Graphics.HCENTER | Graphics.BOTTOM, foregroundColor);
            graphics.setColor(foregroundColor);
            // Black outer frame, then a white frame and fill; the fill width is progress * 2 *
            // barWidth / 100, so barWidth 50 at 40% gives 40 of 100 pixels.
            graphics.drawRect(88 - barWidth - 1, 102 + barHeight + 1, 2 * (barWidth + 2) - 3, barHeight + 1);
            graphics.setColor(backgroundColor);
            graphics.drawRect(88 - barWidth - 2, 102 + barHeight - 1 + 1, 2 * (barWidth + 2) - 1, barHeight + 3);
            graphics.fillRect(88 - barWidth, 102 + barHeight - 1 + 2 + 1, progress * 2 * barWidth / 100, barHeight);
        } else if (splashImage != null) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(splashImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Acts only once progress is 100 and loading is complete; earlier key presses are dropped.
     * State -1 blanks the screen while the logo and icon images load, then the music question
     * opens.
     */
    private void finishLoading() {
        if (progress == 100 && loadComplete) {
            introDone = true;
            splashImage = null;
            screenState = -1;
            System.gc();

            try {
                if (logoImage == null) {
                    logoImage = Image.createImage("/game_logo.png");
                }

                iconsImage = Image.createImage("/icons_menu.png");
            } catch (IOException e) {
                e.printStackTrace();
                this.showError(new StringBuffer().append("error loading game_logo.png#").append(e.getMessage()).toString());
                return;
            }

            currentImage = logoImage;
            this.enterMusicMenu();
        }

    }

    /**
     * Loads the logo as the background, picks the reduced or full list and starts a ScreenThread
     * with action 4 and state 3; input stays locked while the fields are set up.
     */
    private void enterMainMenu(boolean resetFocus) {
        this.inputLocked = true;
        System.gc();

        try {
            currentBackground = Image.createImage("/game_logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.menuType = 1;
        if (useReducedMenu) {
            this.currentMenu = pauseMenuItems;
            this.currentMenuIndices = pauseMenuIndices;
        } else {
            this.currentMenu = mainMenuItems;
            this.currentMenuIndices = mainMenuIndices;
        }
        this.menuSpacing = (176 - iconsImage.getHeight() * iconsOnScreen) / iconsOnScreen;
        if (resetFocus) {
            this.pendingFocus = 0;
        }

        (new ScreenThread(this, 4, 3)).start();
        this.inputLocked = false;
    }

    /**
     * Pushes the current state so Continue can return to it, and sets slot 1 of the shared options
     * list to match musicOn before choosing it, since that static array is changed in place.
     */
    private void enterPauseMenu(boolean resetFocus) {
        this.screenStack.addElement(new Integer(screenState));
        if (resetFocus) {
            this.pendingFocus = 0;
        }

        if (musicOn) {
            optionsMenuItems[1] = musicOnText;
            optionsMenuIndices[1] = 7;
        } else {
            optionsMenuItems[1] = musicOffText;
            optionsMenuIndices[1] = 8;
        }

        this.menuType = 2;
        this.currentMenu = optionsMenuItems;
        this.currentMenuIndices = optionsMenuIndices;
        inMenuTransition = true;
        if (this.currentBackground == this.menuBackground) {
            this.currentImage = this.menuBackground;
        }

        // Coming from the cursor screen, the buffered screen image is used.
        if (screenState == 11) {
            this.currentImage = this.menuBuffer;
        }

        (new ScreenThread(this, 4, 3)).start();
    }

    /**
     * Starts focus on the entry matching the current setting: index 1 is musicOnText and index 0
     * musicOffText in musicMenuItems.
     */
    private void enterMusicMenu() {
        if (musicOn) {
            this.pendingFocus = 1;
        } else {
            this.pendingFocus = 0;
        }

        this.menuType = 3;
        this.currentMenu = musicMenuItems;
        this.currentMenuIndices = musicMenuIndices;
        this.menuSpacing = (176 - iconsImage.getHeight() * iconsOnScreen) / iconsOnScreen;
        (new ScreenThread(this, 4, 3)).start();
    }

    /**
     * Draws the icon strip, the centred entry's label and the scroll arrows inside the field band.
     * Without a background or with the field closed, the clip shrinks to one pixel so the rest
     * draws almost nothing.
     */
    private void drawMainMenu(Graphics graphics) {
        boolean noBackground = !this.drawBackground(graphics);
        if (noBackground) {
            graphics.setClip(0, 0, 1, 1);
        }

        int fieldTop = 102 - fieldHeight;
        int iconsX = 88 - iconsWidth / 2;
        int iconsY = fieldTop + iconsPosition;
        this.menuSpacing = (176 - iconsImage.getHeight() * iconsOnScreen) / iconsOnScreen;
        int clipY;
        int clipHeight;
        if (this.menuMode == 3) {
            clipY = iconsY - 2;
            clipHeight = 2 * this.visibleHalfHeight - 1;
            // In mode 3 icons are clipped to both the icon box and the visible band, so they show
            // only as far as the field has opened.
            graphics.setClip(iconsX - 2, Math.max(clipY, 102 - this.visibleHalfHeight + 1), iconsWidth + 4, Math.min(iconsImage.getHeight() + 4, clipHeight));
        }

        int slot;
        // Draws two extra slots beyond each edge so icons sliding in with scrollX are never
        // missing; with three on screen the slots run from -2 to 2. Slot -1 with focus 0 in a
        // five-entry menu draws entry mod(-1, 5) = 4.
        for (slot = -(iconsOnScreen / 2) - 1; slot <= iconsOnScreen / 2 + 1; ++slot) {
            drawClipped(graphics, iconsImage, iconsX + slot * (iconsWidth + this.menuSpacing) - this.scrollX, iconsY, iconsWidth, iconsImage.getHeight(), this.menuX[mod(slot + this.focusIndex, this.menuLabels.length)] * iconsWidth, 0);
        }

        if (this.menuMode == 3) {
            int areaTop = 102 - this.visibleHalfHeight + 1;
            int areaHeight = 2 * this.visibleHalfHeight - 1;
            graphics.setClip(0, areaTop, 176, areaHeight);
        }

        // Two-line labels are shifted up and down by half the bold font height around textY.
        int textY = 102 + fieldHeight - textMargin;
        if (this.menuSubLabels[mod(this.targetIndex, this.menuLabels.length)] != null && this.menuSubLabels[mod(this.targetIndex, this.menuLabels.length)].length != 0) {
            this.boldFont.drawText(graphics, this.menuLabels[mod(this.targetIndex, this.menuLabels.length)], 88, textY - this.boldFont.height / 2, Graphics.HCENTER | Graphics.BOTTOM);
            this.boldFont.drawText(graphics, this.menuSubLabels[mod(this.targetIndex, this.menuLabels.length)], 88, textY + this.boldFont.height / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            this.boldFont.drawText(graphics, this.menuLabels[mod(this.targetIndex, this.menuLabels.length)], 88, textY, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Two nested frames around the centre icon, 4 and 3 pixels outside it.
        graphics.drawRect(iconsX - 4, iconsY - 4, iconsWidth + 7, iconsImage.getHeight() + 7);
        graphics.drawRect(iconsX - 3, iconsY - 3, iconsWidth + 5, iconsImage.getHeight() + 5);
        int arrowY = textY - (this.boldFont.height / 2 + this.scrollArrow.getHeight() / 4);
        // The arrow image is a 2×2 grid of cells; the left arrow uses the top-left cell and the
        // right arrow the top-right, both moved inward by arrowOffset.
        drawClipped(graphics, this.scrollArrow, arrowMargin + this.arrowOffset, arrowY, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, 0, 0);
        drawClipped(graphics, this.scrollArrow, 176 - arrowMargin - this.arrowOffset - this.scrollArrow.getWidth() / 2, arrowY, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, this.scrollArrow.getWidth() / 2, 0);
        if (!noBackground) {
            this.drawMenuLines(graphics);
        }

    }

    /**
     * Clears the screen, draws the background and its extras, then clips to the field band and
     * fills it. Returns false when there is no background or the field is closed, so callers
     * shrink the clip.
     */
    private boolean drawBackground(Graphics graphics) {
        if (this.currentBackground == null) {
            this.showError("Background image not defined!");
            return false;
        } else {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, 176, 204);
            graphics.setColor(foregroundColor);
            graphics.drawImage(this.currentBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (this.currentBackground == this.infoScreen) {
                drawBlock(graphics, this.welcomeLines, 88, 61, this.boldFont, true, 0);
            } else if (this.currentBackground == this.menuBackground) {
                graphics.drawImage(this.menuFrames[mod(this.animFrame, this.menuFrames.length)], 0, ICON_OFFSETS_Y[mod(this.animFrame, this.menuFrames.length)], Graphics.TOP | Graphics.LEFT);
            }

            // Every draw path that uses visibleHalfHeight relies on this copy being taken first.
            this.visibleHalfHeight = this.slideOffset;
            if (this.slideOffset == 1) {
                return false;
            } else {
                graphics.setColor(fieldBorderColor);
                int top = 102 - this.visibleHalfHeight;
                int bottom = 102 + this.visibleHalfHeight;
                // The clip limits all later drawing in this paint to the band 102 ±
                // visibleHalfHeight until drawMenuLines resets it.
                graphics.clipRect(0, top, this.getWidth(), 2 * this.visibleHalfHeight);
                graphics.setColor(0xCCCCFF);
                graphics.fillRect(0, top, 176, bottom);
                graphics.setColor(foregroundColor);
                return true;
            }
        }
    }

    private void drawCursorScreen(Graphics graphics) {
        graphics.drawImage(this.menuBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.cursorImage, this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the background, the current animation frame, a timer and the cursor; a cleared frame
     * slot skips the whole paint.
     */
    private void drawGameHud(Graphics graphics) {
        int frame = mod(this.animFrame, this.menuFrames.length);
        if (this.menuFrames[frame] == null) {
            return;
        }

        graphics.drawImage(this.currentBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.menuFrames[frame], 0, ICON_OFFSETS_Y[frame], Graphics.TOP | Graphics.LEFT);
        // Pads single digits, so 7 shows as "0:07" and 15 as "0:15".
        if (this.remainingSeconds > 9) {
            graphics.drawString(new StringBuffer().append("0:").append(this.remainingSeconds).toString(), 1, 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(new StringBuffer().append("0:0").append(this.remainingSeconds).toString(), 1, 1, Graphics.TOP | Graphics.LEFT);
        }

        // Inside the bottom-left box the plain cursor is drawn at its top-left corner; elsewhere
        // the hover image is drawn centred on the cursor.
        if (this.isCursorInside(0, 189 - (this.cursorHover.getHeight() >> 1), 15 + (this.cursorHover.getWidth() >> 1), 20)) {
            graphics.drawImage(this.cursorImage, this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.cursorHover, this.cursorX, this.cursorY, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Resets the cursor to (140, 174) on every paint, and while pendingAction is 4 every paint
     * starts another ScreenThread with action 25.
     */
    private void drawInfoScreen(Graphics graphics) {
        graphics.drawImage(this.currentBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.cursorX = 140;
        this.cursorY = 174;
        if (this.pendingAction == 4) {
            (new ScreenThread(this, 25)).start();
        }

    }

    /**
     * Resets the clip to the whole screen and draws the field's top and bottom border lines, so it
     * has to come last in a paint.
     */
    private void drawMenuLines(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        int top = 102 - this.visibleHalfHeight;
        int bottom = 102 + this.visibleHalfHeight;
        graphics.drawLine(0, top, 176, top);
        graphics.drawLine(0, bottom, 176, bottom);
    }

    /**
     * Moves or confirms the menu selection. Moves are accepted only while focus and target are
     * less than one full lap apart: with five entries, focus 0 and target 5 stop further moves
     * until focus catches up.
     */
    private void handleMainKey(int key) {
        if (!busy) {
            if (Math.abs(this.focusIndex - this.targetIndex) < this.menuLabels.length) {
                switch (this.getGameAction(key)) {
                    case Canvas.LEFT:
                        if (this.menuMode == 3) {
                            this.focusIndex += -1;
                            this.targetIndex = this.focusIndex;
                        } else {
                            --this.targetIndex;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.menuMode == 3) {
                            this.focusIndex += 1;
                            this.targetIndex = this.focusIndex;
                        } else {
                            ++this.targetIndex;
                        }
                        break;
                    case Canvas.FIRE:
                        if (this.focusIndex == this.targetIndex) {
                            // Wraps both indices back into range before acting, so the counters do
                            // not grow across repeated laps.
                            this.targetIndex = this.focusIndex = mod(this.focusIndex, this.menuLabels.length);
                            if (this.menuItems[this.focusIndex] == mainStartText) {
                                this.showInfoScreen(true);
                            } else if (this.menuItems[this.focusIndex] == arcadeText) {
                                this.startArcadeLevel(arcadeLevel);
                            } else if (this.menuItems[this.focusIndex] == continueText) {
                                System.out.println(new StringBuffer().append("continue ").append(this.keyHeld).toString());
                                this.keyHeld = false;
                                System.out.println("continue");
                                // Returns to the state saved by enterPauseMenu via a ScreenThread
                                // with action 4, then starts action 26.
                                int resumeState = ((Integer) this.screenStack.pop()).intValue();
                                (new ScreenThread(this, 4, resumeState)).start();
                                this.pauseRequested = false;
                                (new ScreenThread(this, 26)).start();
                            } else if (this.menuItems[this.focusIndex] == aboutText) {
                                this.openText(4);
                            } else if (this.menuItems[this.focusIndex] == instructionsText) {
                                this.openText(5);
                            } else if (this.menuItems[this.focusIndex] == optionsText) {
                                this.openOptions();
                            } else if (this.menuItems[this.focusIndex] == gotoMainText) {
                                this.arcadeSprite = null;
                                this.enterMainMenu(true);
                            } else if (this.menuItems[this.focusIndex] == exitText) {
                                // pauseFor blocks this thread until the timer flag clears, then
                                // action 99 runs.
                                quitting = true;
                                this.pauseFor(50);
                                (new ScreenThread(this, 99)).start();
                            } else if (this.menuItems[this.focusIndex] == musicOffText) {
                                if (this.menuMode == 2) {
                                    // In the pause menu, choosing the off entry turns music on,
                                    // starts playback and relabels slot 1 in the shared list, the
                                    // current menu and the labels so the entry now reads as music
                                    // on.
                                    musicOn = true;
                                    (new ScreenThread(this, 10)).start();
                                    if (musicOn) {
                                        optionsMenuItems[1] = musicOnText;
                                        this.currentMenu[1] = musicOnText;
                                        this.menuLabels[1] = musicOnText;
                                        optionsMenuIndices[1] = 7;
                                    } else {
                                        optionsMenuItems[1] = musicOffText;
                                        this.currentMenu[1] = musicOffText;
                                        this.menuLabels[1] = musicOffText;
                                        optionsMenuIndices[1] = 8;
                                    }

                                    this.repaint();
                                } else {
                                    // Answering the opening music question: the logo is dropped
                                    // and menuBuffer is built from the info screen and welcome
                                    // text before the info screen opens, freeing each image as
                                    // soon as it is drawn.
                                    System.gc();

                                    try {
                                        this.logoImage = null;
                                        System.gc();
                                        this.infoScreen = Image.createImage("/info_screen.png");
                                        this.menuBuffer = Image.createImage(176, 204);
                                        this.cursorImage = Image.createImage("/arrow.png");
                                        Graphics bufferGraphics = this.menuBuffer.getGraphics();
                                        bufferGraphics.drawImage(this.infoScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
                                        drawBlock(bufferGraphics, this.welcomeLines, 88, 61, this.boldFont, true, 0);
                                        this.currentImage = this.menuBuffer;
                                        this.infoScreen = null;
                                        System.gc();
                                    } catch (IOException e) {
                                        this.showError(new StringBuffer().append("can't load screen buffer: ").append(e.getMessage()).toString());
                                    }

                                    // Music stays off; screenBuffered lets hideNotify and
                                    // showNotify act from now on.
                                    musicOn = false;
                                    screenBuffered = true;
                                    this.showInfoScreen(true);
                                    if (this.menuMode != 2) {
                                        (new ScreenThread(this, 26)).start();
                                    }
                                }
                            } else if (this.menuItems[this.focusIndex] == musicOnText) {
                                // In the pause menu, choosing the on entry stops music if it is
                                // playing and relabels slot 1 to read as music off.
                                if (this.menuMode == 2) {
                                    if (musicOn) {
                                        musicOn = false;
                                        (new ScreenThread(this, 11)).start();
                                    }

                                    if (musicOn) {
                                        optionsMenuItems[1] = musicOnText;
                                        this.currentMenu[1] = musicOnText;
                                        this.menuLabels[1] = musicOnText;
                                        optionsMenuIndices[1] = 7;
                                    } else {
                                        optionsMenuItems[1] = musicOffText;
                                        this.currentMenu[1] = musicOffText;
                                        this.menuLabels[1] = musicOffText;
                                        optionsMenuIndices[1] = 8;
                                    }

                                    this.repaint();
                                } else {
                                    // Same buffer building as the off answer, but music is then
                                    // switched on and started with action 10.
                                    System.gc();

                                    try {
                                        this.logoImage = null;
                                        System.gc();
                                        this.infoScreen = Image.createImage("/info_screen.png");
                                        this.menuBuffer = Image.createImage(176, 204);
                                        this.cursorImage = Image.createImage("/arrow.png");
                                        Graphics bufferGraphics = this.menuBuffer.getGraphics();
                                        bufferGraphics.drawImage(this.infoScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
                                        drawBlock(bufferGraphics, this.welcomeLines, 88, 61, this.boldFont, true, 0);
                                        this.currentImage = this.menuBuffer;
                                        this.infoScreen = null;
                                        System.gc();
                                    } catch (IOException e) {
                                    }

                                    musicOn = true;
                                    screenBuffered = true;
                                    (new ScreenThread(this, 10)).start();
                                    this.showInfoScreen(true);
                                    if (this.menuMode != 2) {
                                        (new ScreenThread(this, 26)).start();
                                    }
                                }
                            }
                        }
                    default:
                }
            }
        }
    }

    /**
     * Saves the current state for OK to return to, then starts ScreenThreads for action 4 to state
     * 6 and action 9.
     */
    private void openOptions() {
        this.optionIndex = 0;
        this.screenStack.push(new Integer(screenState));
        (new ScreenThread(this, 4, 6)).start();
        (new ScreenThread(this, 9)).start();
    }

    /**
     * Draws each option row as text with its current value; the selected row gets a double frame
     * and, except on row 0, side arrows.
     */
    private void drawOptions(Graphics graphics) {
        if (!this.drawBackground(graphics)) {
            graphics.setClip(0, 0, 1, 1);
        }

        for (int row = 0; row < optionLabels.length; ++row) {
            int arrowY;
            // Rows are drawn bottom-up: with two rows, bold height 14, spacing 6 and optionsHeight
            // 26, row 1 sits at y = 84 and row 0 at 104.
            int rowY = 102 - optionsHeight + 3 * itemSpacing / 2 - 1 + (optionLabels.length - 1 - row) * (this.boldFont.height + itemSpacing);
            String label = optionLabels[row];
            if (optionLabels[row] == musicOptionLabel) {
                label = new StringBuffer().append(label).append(": ").append(musicVolume).toString();
            } else if (optionLabels[row] == soundOptionLabel) {
                label = new StringBuffer().append(label).append(": ").append(soundVolume).toString();
            } else if (optionLabels[row] == enableSoundLabel) {
                if (musicOn) {
                    label = new StringBuffer().append(label).append(": ").append(yesLabel).toString();
                } else {
                    label = new StringBuffer().append(label).append(": ").append(noLabel).toString();
                }
            }

            this.boldFont.drawText(graphics, this.textResource.encode(label), 88, rowY, Graphics.HCENTER | Graphics.TOP);
            if (this.optionIndex == row) {
                graphics.setColor(this.selectedTextColor);
                graphics.drawRect(2, rowY, 171, this.boldFont.height + 1);
                graphics.drawRect(1, rowY - 1, 173, this.boldFont.height + 3);
                if (this.optionIndex > 0) {
                    arrowY = rowY + 1 + this.boldFont.height / 2 - this.scrollArrow.getHeight() / 4;
                    drawClipped(graphics, this.scrollArrow, arrowMargin + this.arrowOffset / 2, arrowY, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, 0, 0);
                    drawClipped(graphics, this.scrollArrow, 176 - arrowMargin - this.arrowOffset / 2 - this.scrollArrow.getWidth() / 2, arrowY, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, this.scrollArrow.getWidth() / 2, 0);
                }

                graphics.setColor(0);
            }
        }

        this.drawMenuLines(graphics);
    }

    /**
     * UP and DOWN wrap through the rows; LEFT and RIGHT lower or raise a volume within 0..maxLevel
     * or flip music on or off; FIRE on OK pops the saved state.
     */
    private void handleOptionsKey(int key) {
        if (!busy) {
            switch (this.getGameAction(key)) {
                case Canvas.UP:
                    // UP increases the index, which moves the frame upward because higher rows are
                    // drawn higher.
                    ++this.optionIndex;
                    this.optionIndex = mod(this.optionIndex, optionLabels.length);
                    this.repaint();
                    break;
                case Canvas.LEFT:
                    if (optionLabels[this.optionIndex] == musicOptionLabel && musicVolume > 0) {
                        --musicVolume;
                    }

                    if (optionLabels[this.optionIndex] == soundOptionLabel && soundVolume > 0) {
                        --soundVolume;
                    }

                    if (optionLabels[this.optionIndex] == enableSoundLabel) {
                        musicOn = !musicOn;
                        if (musicOn) {
                            (new ScreenThread(this, 10)).start();
                        } else {
                            (new ScreenThread(this, 11)).start();
                        }
                    }

                    this.repaint();
                    break;
                case Canvas.RIGHT:
                    if (optionLabels[this.optionIndex] == musicOptionLabel && musicVolume < maxLevel) {
                        ++musicVolume;
                    }

                    if (optionLabels[this.optionIndex] == soundOptionLabel && soundVolume < maxLevel) {
                        ++soundVolume;
                    }

                    if (optionLabels[this.optionIndex] == enableSoundLabel) {
                        musicOn = !musicOn;
                        if (musicOn) {
                            (new ScreenThread(this, 10)).start();
                        } else {
                            (new ScreenThread(this, 11)).start();
                        }
                    }

                    this.repaint();
                    break;
                case Canvas.DOWN:
                    --this.optionIndex;
                    this.optionIndex = mod(this.optionIndex, optionLabels.length);
                    this.repaint();
                    break;
                case Canvas.FIRE:
                    if (optionLabels[this.optionIndex] == okLabel) {
                        int previousState = ((Integer) this.screenStack.pop()).intValue();
                        (new ScreenThread(this, 4, previousState)).start();
                    }
                default:
            }

            // After a LEFT or RIGHT with music on, the player volume is set to 40; a missing
            // player is swallowed by the catch.
            if (musicOn) {
                switch (this.getGameAction(key)) {
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        try {
                            VolumeControl control = (VolumeControl) musicPlayer.getControl("VolumeControl");
                            if (control != null) {
                                control.setLevel(40);
                            }
                        } catch (Exception e) {
                        }
                }
            }

        }
    }

    /**
     * Blanks the screen while the text box image loads, then shows it at once with repaint and
     * serviceRepaints, waits via pauseFor(2000) and starts action 7. Keys stay locked until a
     * later paint.
     */
    private void showTextBox() {
        try {
            screenState = -1;
            this.currentBackground = null;
            System.gc();
            this.textBox = Image.createImage("/text_box.png");
        } catch (IOException e) {
            this.showError(new StringBuffer().append("Can't load text box ").append(e.getMessage()).toString());
        }

        this.currentBackground = this.textBox;
        screenState = 89;
        showLogoText = false;
        this.inputLocked = true;
        this.repaint();
        this.serviceRepaints();
        this.pauseFor(2000);
        (new ScreenThread(this, 7)).start();
    }

    /**
     * True within 20 pixels of (140, 174), comparing squared distance with 400 to avoid a square
     * root; dx 12 and dy 16 give 144 + 256 = 400, still inside.
     */
    private boolean isCursorNearCenter() {
        int dx = Math.abs(this.cursorX - 140);
        int dy = Math.abs(this.cursorY - 174);
        int distanceSquared;
        if ((distanceSquared = dx * dx + dy * dy) <= 400) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A 15×15 box at (2, 187); edges count as inside.
     */
    private boolean isCursorOnBack() {
        if (this.isCursorInside(2, 187, 15, 15)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All four bounds are inclusive, so a box of width w spans w + 1 pixel columns.
     */
    private boolean isCursorInside(int x, int y, int width, int height) {
        if (this.cursorX >= x && this.cursorX <= x + width && this.cursorY >= y && this.cursorY <= y + height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the help lines for type 5 and the about lines otherwise, and both open in state 5.
     */
    private void openText(int textType) {
        System.gc();
        this.screenStack.addElement(new Integer(screenState));
        this.activeLines = textType == 5 ? this.helpLines : this.aboutLines;
        this.scrollOffset = 0;
        (new ScreenThread(this, 4, 5)).start();
    }

    /**
     * Draws up to visibleLines lines from scrollOffset, plus up and down arrows when more text
     * lies above or below. Because scrollOffset never exceeds activeLines.length - visibleLines,
     * row + scrollOffset stays inside the array.
     */
    private void drawHelpText(Graphics graphics) {
        boolean noBackground = !this.drawBackground(graphics);
        if (noBackground) {
            graphics.setClip(0, 0, 1, 1);
        }

        graphics.setColor(0);

        for (int row = 0; row < this.visibleLines && row < this.activeLines.length; ++row) {
            int[] line = this.activeLines[row + this.scrollOffset];
            BitmapFont lineFont;
            // Lines starting with the highlight marker are drawn bold without the marker
            if (line != null && line.length > 0 && (line[0] & 255) == this.highlightMarker) {
                line = BitmapFont.substring(line, 1);
                lineFont = this.boldFont;
            } else {
                lineFont = this.font;
            }

            int lineY = 102 - helpHeight + this.textTopPadding + row * (this.font.height + lineSpacing);
            // Only lines overlapping the open band are drawn, so text appears as the field slides
            // open.
            if (lineY + this.font.height > 102 - this.visibleHalfHeight && lineY < 102 + this.visibleHalfHeight) {
                lineFont.drawText(graphics, line, 88 - this.scrollArrow.getWidth() / 4, lineY + 1, Graphics.HCENTER | Graphics.TOP);
            }
        }

        if (this.scrollOffset > 0) {
            // The up arrow uses the bottom-left cell of the arrow image and the down arrow the
            // bottom-right cell.
            drawClipped(graphics, this.scrollArrow, 176 - this.scrollArrow.getWidth() / 2 - 2, 102 - helpHeight + this.arrowOffset / 2, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, 0, this.scrollArrow.getHeight() / 2);
        }

        if (this.scrollOffset < this.activeLines.length - this.visibleLines) {
            drawClipped(graphics, this.scrollArrow, 176 - this.scrollArrow.getWidth() / 2 - 2, 102 + helpHeight - this.scrollArrow.getHeight() / 2 - this.arrowOffset / 2, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2, this.scrollArrow.getWidth() / 2, this.scrollArrow.getHeight() / 2);
        }

        if (!noBackground) {
            this.drawMenuLines(graphics);
        }

    }

    /**
     * Scrolling stops at both ends; with fewer lines than fit, DOWN never moves because the upper
     * limit is negative. FIRE returns to the saved state.
     */
    private void handleHelpKey(int key) {
        if (!busy) {
            switch (this.getGameAction(key)) {
                case Canvas.UP:
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }

                    this.repaint();
                    break;
                case Canvas.DOWN:
                    if (this.scrollOffset < this.activeLines.length - this.visibleLines) {
                        ++this.scrollOffset;
                    }

                    this.repaint();
                    break;
                case Canvas.FIRE:
                    int previousState = ((Integer) this.screenStack.pop()).intValue();
                    (new ScreenThread(this, 4, previousState)).start();
                default:
            }
        }
    }

    /**
     * Draws the text box with infoLines centred on the screen and, when pendingAction is 100 and
     * showLogoText is set, the press text outlined in white near the bottom.
     */
    private void drawTextBox(Graphics graphics) {
        System.gc();
        this.currentBackground = this.textBox;
        BitmapFont textFont = this.boldFont;
        graphics.drawImage(this.currentBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawBlock(graphics, this.infoLines, 88, 102, textFont, true, 0);
        if (showLogoText && this.pendingAction == 100) {
            if (pressText2 != null && pressText2.length != 0) {
                this.drawOutlinedText(graphics, pressText1, 88, 148, Graphics.HCENTER | Graphics.TOP, backgroundColor);
                this.drawOutlinedText(graphics, pressText2, 88, 148 + font.height + 1, Graphics.HCENTER | Graphics.TOP, backgroundColor);
            } else {
                this.drawOutlinedText(graphics, pressText1, 88, 164, Graphics.HCENTER | Graphics.TOP, backgroundColor);
            }
        }

    }

    /**
     * Acts only when pendingAction is 100: frees the last two animation frames and text-box
     * resources, rebuilds menuBuffer from the info screen and welcome text, and enters the cursor
     * screen at (140, 174).
     */
    private void finishInfo() {
        if (this.pendingAction == 100) {
            screenState = -1;

            for (int i = 5; i < this.menuFrames.length; ++i) {
                this.menuFrames[i] = null;
            }

            this.textBox = null;
            this.currentBackground = null;
            this.currentImage = null;
            this.infoLines = null;
            System.gc();
            if (this.infoScreen == null) {
                try {
                    this.infoScreen = Image.createImage("/info_screen.png");
                } catch (IOException e) {
                    this.showError(new StringBuffer().append("Can't load info_screen.png: ").append(e.getMessage()).toString());
                    return;
                }
            }

            if (this.cursorImage == null) {
                try {
                    this.cursorImage = Image.createImage("/arrow.png");
                } catch (IOException e) {
                    this.showError(new StringBuffer().append("Can't load arrow.png: ").append(e.getMessage()).toString());
                    return;
                }
            }

            // A blank mutable image is needed here so its Graphics can draw the screen into it.
            this.menuBuffer = Image.createImage(176, 204);
            Graphics bufferGraphics = this.menuBuffer.getGraphics();
            bufferGraphics.drawImage(this.infoScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawBlock(bufferGraphics, this.welcomeLines, 88, 61, this.boldFont, true, 0);
            this.currentImage = this.menuBuffer;
            this.infoScreen = null;
            System.gc();
            introDone = true;
            this.inputLocked = true;
            waitingForTimer = true;
            this.frameCounter = 2;
            this.currentBackground = this.menuBuffer;
            screenState = 11;
            this.cursorX = 140;
            this.cursorY = 174;
            this.lastKey = 0;
            this.repaint();
        }
    }

    public final void hideNotify() {
        // Music is paused only if playing and resumed only if not.
        if (screenBuffered && musicOn && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
            this.pauseMusic();
        }

    }

    /**
     * Resumes music when the app comes back, but only after the music choice and only if the
     * player is not already playing.
     */
    public final void showNotify() {
        if (screenBuffered && musicOn && musicPlayer != null && musicPlayer.getState() != Player.STARTED) {
            this.resumeMusic();
        }

    }

    /**
     * Loads the info screen and arrow images and starts a ScreenThread with action 4 and state 11;
     * clearSprite false keeps the arcade sprite that startArcadeLevel has just set.
     */
    private void showInfoScreen(boolean clearSprite) {
        useReducedMenu = false;
        inMenuTransition = false;

        try {
            System.gc();
            this.infoScreen = Image.createImage("/info_screen.png");
            this.cursorImage = Image.createImage("/arrow.png");
        } catch (IOException e) {
            e.printStackTrace();
            this.showError(new StringBuffer().append("Can't load info screen: ").append(e.getMessage()).toString());
            return;
        }

        this.currentImage = this.menuBuffer;
        (new ScreenThread(this, 4, 11)).start();
        if (clearSprite) {
            this.arcadeSprite = null;
            System.gc();
        }

    }

    /**
     * Stores the level in the new sprite's first parameter before opening the info screen, which
     * keeps the sprite.
     */
    private void startArcadeLevel(int level) {
        System.gc();
        this.arcadeSprite = new Sprite(0, 0, 73, 1, 1);
        this.arcadeSprite.params[0] = level;
        this.showInfoScreen(false);
    }

    /**
     * Switching to state 99 also makes the next key press quit the app.
     */
    private void showError(String message) {
        screenState = 99;
        this.errorMessage = message;
        this.repaint();
    }

    /**
     * White screen with the message wrapped to 158 pixels and centred on the bitmap font.
     */
    private void drawError(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(0);
        // Without the bitmap font or the charset, as when they fail to load, the message is drawn
        // in the phone's own font, centred on its baseline.
        if (this.font == null || this.textResource == null) {
            graphics.drawString(this.errorMessage, 88, 102, Graphics.HCENTER | Graphics.BASELINE);
            return;
        }
        drawBlock(graphics, BitmapFont.wrapText(this.textResource.encode(this.errorMessage), 158, this.font), 88, 102, this.font, true, 0);
    }

    /**
     * Ends the app through the running MIDlet.
     */
    private static void quitApp() {
        Main.currentMidlet.destroyApp(true);
    }

    // Draws the part of the image starting at (sourceX, sourceY) into the given rectangle
    private static void drawClipped(Graphics graphics, Image image, int x, int y, int width, int height, int sourceX, int sourceY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(x, clipX);
        int top = Math.max(y, clipY);
        int right = Math.min(x + width, clipX + clipWidth);
        int bottom = Math.min(y + height, clipY + clipHeight);
        graphics.setClip(left, top, right - left, bottom - top);
        if (left >= 0 && top >= 0 && right - left > 0 && bottom - top > 0) {
            graphics.clipRect(left, top, right - left, bottom - top);
            graphics.drawImage(image, x - sourceX, y - sourceY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
        } else {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * When centred, the block's middle lands on y: three 14-pixel lines with spacing 0 start at y
     * - 21.
     */
    private static void drawBlock(Graphics graphics, int[][] lines, int x, int y, BitmapFont blockFont, boolean centered, int spacing) {
        int top = y;
        if (centered) {
            top = y - lines.length * (blockFont.height + spacing) / 2;
        }

        for (int i = 0; i < lines.length; ++i) {
            blockFont.drawText(graphics, lines[i], x, top + i * (blockFont.height + spacing), Graphics.HCENTER | Graphics.TOP);
        }

    }

    // Modulo that also wraps negative values into [0, divisor)
    public static int mod(int value, int divisor) {
        // Needs a positive divisor. A negative value is lifted by whole multiples first: mod(-7,
        // 5) computes -7 + 2 * 5 = 3, and mod(-5, 5) gives 5 % 5 = 0.
        if (value >= 0) {
            return value % divisor;
        } else {
            int wraps = -value / divisor;
            value += (wraps + 1) * divisor;
            return value % divisor;
        }
    }

    /**
     * Draws the text at one-pixel offsets around (x, y) in outlineColor, then once in the colour
     * the caller had set.
     */
    private void drawOutlinedText(Graphics graphics, int[] text, int x, int y, int anchor, int outlineColor) {
        int color = graphics.getColor();
        graphics.setColor(outlineColor);
        font.drawText(graphics, text, x + 1, y + 1, anchor);
        font.drawText(graphics, text, x - 1, y, anchor);
        font.drawText(graphics, text, x + 1, y, anchor);
        font.drawText(graphics, text, x, y - 1, anchor);
        font.drawText(graphics, text, x, y + 1, anchor);
        font.drawText(graphics, text, x - 1, y - 1, anchor);
        font.drawText(graphics, text, x - 1, y + 1, anchor);
        font.drawText(graphics, text, x + 1, y - 1, anchor);
        font.drawText(graphics, text, x + 1, y + 1, anchor);
        graphics.setColor(color);
        font.drawText(graphics, text, x, y, anchor);
    }

    /**
     * Starts a ScreenThread timer with action 8 and the given milliseconds and blocks the calling
     * thread, printing, until something else clears waitingForTimer.
     */
    public final void pauseFor(int millis) {
        waitingForTimer = true;
        (new ScreenThread(this, 8, millis)).start();

        while (waitingForTimer) {
            System.out.println("sleeping");
        }

    }

    /**
     * Static accessors from here on expose private fields to other classes, each taking the canvas
     * first; setters return the value stored, add and sub return the new value.
     */
    public static int getSlideOffset(MainCanvas canvas) {
        return canvas.slideOffset;
    }

    public static int getFieldHeight() {
        return fieldHeight;
    }

    public static int getOptionsHeight() {
        return optionsHeight;
    }

    public static int getFinishFieldHeight() {
        return finishFieldHeight;
    }

    public static Image setSplashImage(MainCanvas canvas, Image value) {
        canvas.splashImage = value;
        return value;
    }

    /**
     * Lets other classes raise the error screen.
     */
    public static void showMessage(MainCanvas canvas, String message) {
        canvas.showError(message);
    }

    public static Image setScrollArrow(MainCanvas canvas, Image value) {
        canvas.scrollArrow = value;
        return value;
    }

    /**
     * drawLogo's bar and finishLoading expect progress in 0..100, with exactly 100 meaning done.
     */
    public static int setProgress(MainCanvas canvas, int value) {
        canvas.progress = value;
        return value;
    }

    public static Image setLogoImage(MainCanvas canvas, Image value) {
        canvas.logoImage = value;
        return value;
    }

    public static int getProgress(MainCanvas canvas) {
        return canvas.progress;
    }

    public static int getAnimInterval() {
        return animInterval;
    }

    public static boolean setLoadComplete(MainCanvas canvas, boolean value) {
        canvas.loadComplete = value;
        return value;
    }

    public static Image setTextBox(MainCanvas canvas, Image value) {
        canvas.textBox = value;
        return value;
    }

    public static int getScreenState() {
        return screenState;
    }

    /**
     * Changing this switches both painting and key handling at once.
     */
    public static int setScreenState(int value) {
        screenState = value;
        return value;
    }

    /**
     * Only the values 4 and 100 change behaviour in this class.
     */
    public static int setPendingAction(MainCanvas canvas, int value) {
        canvas.pendingAction = value;
        return value;
    }

    public static Image getCurrentImage(MainCanvas canvas) {
        return canvas.currentImage;
    }

    public static Image setCurrentBackground(MainCanvas canvas, Image value) {
        canvas.currentBackground = value;
        return value;
    }

    public static int getPendingFocus(MainCanvas canvas) {
        return canvas.pendingFocus;
    }

    public static int setFocusIndex(MainCanvas canvas, int value) {
        canvas.focusIndex = value;
        return value;
    }

    public static int setTargetIndex(MainCanvas canvas, int value) {
        canvas.targetIndex = value;
        return value;
    }

    public static int setPendingFocus(MainCanvas canvas, int value) {
        canvas.pendingFocus = value;
        return value;
    }

    public static int[][] getCurrentMenu(MainCanvas canvas) {
        return canvas.currentMenu;
    }

    /**
     * The label, sub-label, item and icon arrays should be set together with equal lengths, since
     * drawMainMenu indexes them all by the same wrapped index.
     */
    public static int[][] setMenuLabels(MainCanvas canvas, int[][] value) {
        canvas.menuLabels = value;
        return value;
    }

    public static int[][] setMenuSubLabels(MainCanvas canvas, int[][] value) {
        canvas.menuSubLabels = value;
        return value;
    }

    public static int[][] setMenuItems(MainCanvas canvas, int[][] value) {
        canvas.menuItems = value;
        return value;
    }

    public static int getArrowMovementSize() {
        return arrowMovementSize;
    }

    public static int getArrowMargin() {
        return arrowMargin;
    }

    public static Image getScrollArrow(MainCanvas canvas) {
        return canvas.scrollArrow;
    }

    public static BitmapFont getBoldFont(MainCanvas canvas) {
        return canvas.boldFont;
    }

    public static int[][] getMenuLabels(MainCanvas canvas) {
        return canvas.menuLabels;
    }

    public static int[][] getMenuSubLabels(MainCanvas canvas) {
        return canvas.menuSubLabels;
    }

    public static int[] setMenuX(MainCanvas canvas, int[] value) {
        canvas.menuX = value;
        return value;
    }

    public static int[] getCurrentMenuIndices(MainCanvas canvas) {
        return canvas.currentMenuIndices;
    }

    public static int setMenuMode(MainCanvas canvas, int value) {
        canvas.menuMode = value;
        return value;
    }

    public static int getMenuType(MainCanvas canvas) {
        return canvas.menuType;
    }

    public static int setArrowPhase(MainCanvas canvas, int value) {
        canvas.arrowPhase = value;
        return value;
    }

    public static int getArrowMovementStep() {
        return arrowMovementStep;
    }

    public static int setArrowOffset(MainCanvas canvas, int value) {
        canvas.arrowOffset = value;
        return value;
    }

    public static int getTargetIndex(MainCanvas canvas) {
        return canvas.targetIndex;
    }

    public static int getFocusIndex(MainCanvas canvas) {
        return canvas.focusIndex;
    }

    public static int getScrollX(MainCanvas canvas) {
        return canvas.scrollX;
    }

    public static int getIconsWidth() {
        return iconsWidth;
    }

    public static int getMenuSpacing(MainCanvas canvas) {
        return canvas.menuSpacing;
    }

    /**
     * Returns the updated shift after adding.
     */
    public static int addScrollX(MainCanvas canvas, int amount) {
        canvas.scrollX += amount;
        return canvas.scrollX;
    }

    /**
     * Focus is unbounded here; drawMainMenu and handleMainKey wrap it.
     */
    public static int addFocusIndex(MainCanvas canvas, int amount) {
        canvas.focusIndex += amount;
        return canvas.focusIndex;
    }

    public static int subScrollX(MainCanvas canvas, int amount) {
        canvas.scrollX -= amount;
        return canvas.scrollX;
    }

    public static int setScrollX(MainCanvas canvas, int value) {
        canvas.scrollX = value;
        return value;
    }

    public static int addArrowOffset(MainCanvas canvas, int amount) {
        canvas.arrowOffset += amount;
        return canvas.arrowOffset;
    }

    public static int getArrowPhase(MainCanvas canvas) {
        return canvas.arrowPhase;
    }

    /**
     * Adds to the selection colour as a plain int, so a large step can carry into the next colour
     * channel.
     */
    public static int addSelectedTextColor(MainCanvas canvas, int amount) {
        canvas.selectedTextColor += amount;
        return canvas.selectedTextColor;
    }

    public static int getTextColorStep(MainCanvas canvas) {
        return canvas.textColorStep;
    }

    public static int getArrowOffset(MainCanvas canvas) {
        return canvas.arrowOffset;
    }

    public static int setTextColorStep(MainCanvas canvas, int value) {
        canvas.textColorStep = value;
        return value;
    }

    public static int getAnimBaseInterval() {
        return animBaseInterval;
    }

    public static boolean isHelpVisible(MainCanvas canvas) {
        return canvas.helpVisible;
    }

    public static Image getMenuBackground(MainCanvas canvas) {
        return canvas.menuBackground;
    }

    public static Image getInfoScreen(MainCanvas canvas) {
        return canvas.infoScreen;
    }

    public static boolean isKeyHeld(MainCanvas canvas) {
        return canvas.keyHeld;
    }

    public static boolean isInputLocked(MainCanvas canvas) {
        return canvas.inputLocked;
    }

    public static int getFrameCounter(MainCanvas canvas) {
        return canvas.frameCounter;
    }

    public static int getFrameDelay(MainCanvas canvas) {
        return canvas.frameDelay;
    }

    /**
     * Adds a long and keeps the int result.
     */
    public static int addFrameCounter(MainCanvas canvas, long amount) {
        canvas.frameCounter = (int) (canvas.frameCounter + amount);
        return canvas.frameCounter;
    }

    /**
     * Returns the tick count before incrementing it.
     */
    public static long nextFrameTicks(MainCanvas canvas) {
        return canvas.frameTicks++;
    }

    public static int setFrameCounter(MainCanvas canvas, int value) {
        canvas.frameCounter = value;
        return value;
    }

    public static int getLastKey(MainCanvas canvas) {
        return canvas.lastKey;
    }

    public static int subCursorY(MainCanvas canvas, int amount) {
        canvas.cursorY -= amount;
        return canvas.cursorY;
    }

    public static int subCursorX(MainCanvas canvas, int amount) {
        canvas.cursorX -= amount;
        return canvas.cursorX;
    }

    public static int getCursorX(MainCanvas canvas) {
        return canvas.cursorX;
    }

    public static int setCursorX(MainCanvas canvas, int value) {
        canvas.cursorX = value;
        return value;
    }

    public static Image getCursorHover(MainCanvas canvas) {
        return canvas.cursorHover;
    }

    /**
     * Lets other classes run the inclusive box test on the cursor.
     */
    public static boolean checkCursorInside(MainCanvas canvas, int x, int y, int width, int height) {
        return canvas.isCursorInside(x, y, width, height);
    }

    public static long getMenuTimeout(MainCanvas canvas) {
        return canvas.menuTimeout;
    }

    public static int getCursorY(MainCanvas canvas) {
        return canvas.cursorY;
    }

    public static int addAnimFrame(MainCanvas canvas, int amount) {
        canvas.animFrame += amount;
        return canvas.animFrame;
    }

    /**
     * Returns the counter before incrementing it.
     */
    public static int nextAnimCounter(MainCanvas canvas) {
        return canvas.animCounter++;
    }

    /**
     * Returns the frame before the change; postDecAnimFrame below does the same when stepping
     * back.
     */
    public static int postIncAnimFrame(MainCanvas canvas) {
        return canvas.animFrame++;
    }

    public static int postDecAnimFrame(MainCanvas canvas) {
        return canvas.animFrame--;
    }

    public static int setCursorY(MainCanvas canvas, int value) {
        canvas.cursorY = value;
        return value;
    }

    public static int addCursorX(MainCanvas canvas, int amount) {
        canvas.cursorX += amount;
        return canvas.cursorX;
    }

    public static int subAnimFrame(MainCanvas canvas, int amount) {
        canvas.animFrame -= amount;
        return canvas.animFrame;
    }

    public static Image getCursorImage(MainCanvas canvas) {
        return canvas.cursorImage;
    }

    public static int addCursorY(MainCanvas canvas, int amount) {
        canvas.cursorY += amount;
        return canvas.cursorY;
    }

    /**
     * Lets other classes test the 20-pixel radius around (140, 174).
     */
    public static boolean isCursorNearCenterOf(MainCanvas canvas) {
        return canvas.isCursorNearCenter();
    }

    /**
     * drawCursorScreen draws this image every paint, so it must be set before state 11 is shown.
     */
    public static Image setMenuBuffer(MainCanvas canvas, Image value) {
        canvas.menuBuffer = value;
        return value;
    }

    public static Image setInfoScreen(MainCanvas canvas, Image value) {
        canvas.infoScreen = value;
        return value;
    }

    public static Image setIconsImage(MainCanvas canvas, Image value) {
        canvas.iconsImage = value;
        return value;
    }

    public static AnimationFrame setTextResource(MainCanvas canvas, AnimationFrame value) {
        canvas.textResource = value;
        return value;
    }

    public static Image setCurrentImage(MainCanvas canvas, Image value) {
        canvas.currentImage = value;
        return value;
    }

    public static int setAnimFrame(MainCanvas canvas, int value) {
        canvas.animFrame = value;
        return value;
    }

    public static Image setMenuBackground(MainCanvas canvas, Image value) {
        canvas.menuBackground = value;
        return value;
    }

    public static Image setCursorHover(MainCanvas canvas, Image value) {
        canvas.cursorHover = value;
        return value;
    }

    public static Image[] getMenuFrames(MainCanvas canvas) {
        return canvas.menuFrames;
    }

    public static int setAnimCounter(MainCanvas canvas, int value) {
        canvas.animCounter = value;
        return value;
    }

    public static int setLastKey(MainCanvas canvas, int value) {
        canvas.lastKey = value;
        return value;
    }

    /**
     * Lets other classes test the bottom-left back box.
     */
    public static boolean isCursorOnBackOf(MainCanvas canvas) {
        return canvas.isCursorOnBack();
    }

    public static Image getIconsImage(MainCanvas canvas) {
        return canvas.iconsImage;
    }

    /**
     * Lets other classes open the pause menu, saving the current state for Continue.
     */
    public static void openPauseMenu(MainCanvas canvas, boolean resetFocus) {
        canvas.enterPauseMenu(resetFocus);
    }

    public static int getAnimCounter(MainCanvas canvas) {
        return canvas.animCounter;
    }

    public static int[][] setInfoLines(MainCanvas canvas, int[][] value) {
        canvas.infoLines = value;
        return value;
    }

    /**
     * Encoded FINISH_TEXT lines in index order, shared by all canvases.
     */
    public static int[][] getFinishLines() {
        return finishLines;
    }

    public static int getLogoTextWidth(MainCanvas canvas) {
        return canvas.logoTextWidth;
    }

    public static Image getTextBox(MainCanvas canvas) {
        return canvas.textBox;
    }

    public static int getAnimOpeningSpeed() {
        return animOpeningSpeed;
    }

    public static int getAnimOpeningMinSpeed() {
        return animOpeningMinSpeed;
    }

    /**
     * Changes the band's half-height; 1 counts as closed in drawBackground.
     */
    public static int addSlideOffset(MainCanvas canvas, int amount) {
        canvas.slideOffset += amount;
        return canvas.slideOffset;
    }

    public static int setSlideOffset(MainCanvas canvas, int value) {
        canvas.slideOffset = value;
        return value;
    }

    public static int getAnimClosingSpeed() {
        return animClosingSpeed;
    }

    /**
     * Returns the band half-height after subtracting.
     */
    public static int subSlideOffset(MainCanvas canvas, int amount) {
        canvas.slideOffset -= amount;
        return canvas.slideOffset;
    }
}
