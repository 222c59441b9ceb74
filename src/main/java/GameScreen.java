/*
 * Runs a side-scrolling platform game on one full-screen canvas. A thread started in the
 * constructor loops in run, updating the world for the current screenState and forcing repaints,
 * while paint draws that state and the key callbacks switch states or set the player's action.
 * Most game state lives in static fields that both this class and EnemyManager read and write, so
 * the order of updates and drawing within a frame matters. Resources are read once from packed
 * streams in a fixed order (strings, images, music, sounds, sprites, object tables), and each
 * level's tile map and object rows are loaded on entry or restored from a RecordStore save point.
 * The world is drawn into a wrapping tile buffer that scrollTo patches a seam at a time and
 * fillBuffer pastes into viewImage, which paint then copies to the screen.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;


/**
 * FullCanvas gives paint the whole display and delivers the softkeys to keyPressed as KEY_SOFTKEY1
 * and KEY_SOFTKEY2, which every handler below relies on. The Runnable side is the game loop,
 * started once by the constructor.
 */
public class GameScreen extends FullCanvas implements Runnable {
    /**
     * Used for the loader thread that loadGameData work runs on, for exitApp from the quit screen,
     * and for the version property appended to the about text.
     */
    public GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The key acting on the player this frame. Softkeys, '#', '*' and digits are stored as raw key
     * codes, and anything else as its game action from getGameAction. 0 means no key, and many
     * branches clear it to make a press act only once.
     */
    public static int currentKey = 0;
    public DirectGraphics directGraphics;
    /**
     * Selects what run updates and paint draws. Negative values are startup screens (logo -98,
     * sound prompt -97, language -99, intro -124, loading fill -123, error -101) and the
     * level-exit sequence -2. 0 is play, 1 and 2 are loading and help, 3 to 21 are title and
     * menus, 20 and 100 load a cutscene or level, 50 is a cutscene or tutorial, 51 the level
     * summary and 111 the continue prompt.
     */
    public static byte screenState = 0;
    /**
     * The state the pause menu (state 12) returns to when its first entry is chosen. Set by both
     * the softkey in play and hideNotify.
     */
    public static byte pausedState = 0;
    /**
     * Set to 1 when the game pauses and back to 0 when it resumes from the continue prompt or
     * quits to the main menu.
     */
    public static byte paused = 0;
    /**
     * Shared cursor. It is the highlighted row in list menus, the first visible line in scroll
     * pages and tutorial text, and the chosen language during startup. While a type-2 ledge hang
     * has settled, run also uses it as a frame counter.
     */
    public static int selection;
    /**
     * Nonzero when a save point exists. drawMenu and handleMenuKey then let the play menu start on
     * its Continue entry. It is stored with the settings record.
     */
    public static byte canContinue = 0;
    /**
     * Index into EnemyManager.elements of the element whose message text fills the bottom panel,
     * or -1 for none. paint resets it to -1 if drawing that message throws.
     */
    public static short messageElement;
    public static short cutsceneX;
    /**
     * Frames between one-line steps when a message is longer than visibleLines. scrollCountdown is
     * reloaded from it after each step.
     */
    public static short scrollDelay = 50;
    public static short scrollCountdown = 50;
    /**
     * First message line shown in the bottom panel. initHud resets it, and paint wraps it back to
     * 0 once the last page is visible.
     */
    public static byte textScrollPos = 0;
    /**
     * Rows of message text the bottom panel can show at once, 9 pixels apart.
     */
    public static byte visibleLines = 3;
    /**
     * Holds the exception text when loading fails (state -101). During play it holds the MM:SS
     * clock text that updateClock writes and that paint and the level summary draw.
     */
    public String errorMessage;
    /**
     * Set once startLevel or the continue path has run. It gates ground-tile effects in updateHero
     * and lets the loading screens leave for the title.
     */
    public static boolean loadingDone;
    public Thread gameThread;
    /**
     * Volume step from 1 to 10. setVolume turns it into sound gain and player level, and
     * saveSettings stores it.
     */
    public static byte volumeLevel = 5;
    /**
     * Copy of volumeLevel taken when the volume page opens, so the back softkey can restore it.
     */
    public static byte savedVolume;
    /**
     * Extra pixels between the selection arrows and the highlighted menu text in drawMenu.
     */
    public static byte cursorGap;
    /**
     * Menu transition counter. Values of 2 or less make paintMenu draw a transition frame and make
     * handleMenuKey ignore keys; 6 means no transition.
     */
    public static byte transitionFrame = 6;
    /**
     * 3 makes drawTransition draw the full title artwork behind the arrows. It is cleared after
     * the third transition frame.
     */
    public static byte transitionMode;
	public static boolean finished2;
    /**
     * Multi-purpose counter: loading-bar width in state 1, fill progress for the overlays in
     * states -123, 20 and 100, and a step counter for help-screen seconds and enemy-destroy
     * shaking.
     */
    public static int timer = 0;
    /**
     * The 14 images unpacked by loadImages after the tile sheet. Code refers to them only by
     * index, for example 6, 7 and 9 as drawText font sheets, 7 and 8 for drawFontString, 10 for
     * arrows, 11 for the page header and 12 for the HUD panel.
     */
    public static Image[] images;
    /**
     * Shown only by the language screen. It is set to null when the loading bar starts, so that
     * screen cannot be drawn again afterwards.
     */
    public static String[] languageNames = {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    /**
     * Chosen language, stored on its own by saveLanguage. It picks both the block read from "/st"
     * and the "/cs" script file.
     */
    public static int languageIndex;
    public static String[] aboutLines;
    public static String[] listPageLines;
    public static String[] helpLabels;
    /**
     * Localised string groups indexed by fixed numbers, for example [0] main-menu labels, [3]
     * pause menu, [4] option labels whose first two entries are the two sound states, [5] and [6]
     * footer and prompt labels, [7] summary labels.
     */
    public static String[][] menuItems;
    public static String[][] messages;
    /**
     * One array of text lines per tutorial page, selected by tutorialPage - 1.
     */
    public static String[][] tutorialTexts;
    public static String[] helpLines;
    /**
     * Five table names kept in step with highScores, highest first. resetHighScores writes the
     * same defaults back, and saveSettings stores both arrays.
     */
    public static String[] highScoreNames = {"Paula", "Bryan", "Tanya", "Aaron", "Kevin"};
    /**
     * Scores in descending order. insertNewScore shifts entries down to open a slot and
     * setHighScoreName fills it.
     */
    public static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    /**
     * Name typed on the high-score entry screen, at most five characters.
     */
    public static String enteredName = "";
    /**
     * Character being cycled by repeated keypad taps but not yet added to enteredName. A space
     * means none.
     */
    public char inputChar = ' ';
    /**
     * Time of the last keypad tap. drawNameEntry commits inputChar when the whole-second values
     * differ by exactly 2.
     */
    public long lastTapTime;
    /**
     * 999 is the marker for no previous key in the multi-tap logic of handleNameEntryKey.
     */
    public int lastTapKey = 999;
    public int tapCount = 0;
    public boolean cursorVisible;
    public boolean nameComplete;
    /**
     * Letters for multi-tap entry in keypad order, read from the strings file. handleNameEntryKey
     * indexes it from 0 to 25.
     */
    public static String keypadLetters;
    /**
     * Player health from 0 to 80. The HUD bar blacks out 80 - health pixels, and the summary
     * scores health * 10.
     */
    public static int health;
    /**
     * Frame counter of the current action, also used by intro, logo, language and summary screens
     * as their own tick.
     */
    public static int animTick;
    /**
     * Next entry of animSequences[action] that advanceAnimation will show.
     */
    public static byte sequenceIndex;
    /**
     * Sprite frame drawn for the player. 174 is frame 46 plus 128 and marks a type-2 ledge hang
     * for updateLedgeHang and run.
     */
    public static int heroFrame;
    /**
     * One row per non-negative action. Each row lists frame numbers and ends with the tick count
     * each frame is held.
     */
    public static byte[][] animSequences;
    /**
     * Line segments, four bytes each (x1, y1, x2, y2 with x relative to 24), drawn over the player
     * for weaponType 1.
     */
    public static byte[][] weaponLines;
    /**
     * Multi-segment figures drawn over the player for weaponType 2. Rows are 16, 24 or 32 bytes
     * long.
     */
    public static byte[][] figureLines;
    /**
     * Screen offset of the player sprite. playerX + heroOffsetX is the world x used by getTile and
     * drawSprite. Moves shift these offsets against playerX and playerY to keep the world point
     * fixed. The intro reuses them as x positions.
     */
    public static int heroOffsetX;
    public static int heroOffsetY;
    /**
     * Weapon, charge and element carried into the next fresh level. startLevel moves them into
     * weaponType and friends and then clears them.
     */
    public static int carriedWeapon;
    public static int carriedCharge;
    public static int carriedElement;
    /**
     * 0 for no held item, 1 for the line item and 2 for the figure item. It picks the attack
     * actions in updateHero and what drawPlayer adds over the sprite.
     */
    public static int weaponType;
    /**
     * Width in pixels of the red charge bar in the HUD. It is written into the element's field 4
     * when the item is dropped.
     */
    public static int weaponCharge = 0;
    /**
     * Index into EnemyManager.elements of the held item, or -1. The NUM0 key writes the player's
     * position into that row to drop it.
     */
    public static int weaponElement = -1;
    /**
     * Effect number 1 to 7 for drawPendingEffect to draw next frame. It is reset after drawing, so
     * each value shows once.
     */
    public static byte pendingEffect = 0;
    /**
     * Attack counter with several meanings. 20 to 22 show the mid-air kick in updateJump, 8 swaps
     * in frame 172 while rising, and action 29 borrows it as a 0/1 flag.
     */
    public static byte attackTicks;
    public static byte difficulty3;
    /**
     * Horizontal shift applied when paint copies viewImage. Toggling with ^= 3 makes it alternate
     * between 0 and 3.
     */
    public static int shakeOffset;
    /**
     * Previous hero frame, drawn again under the current one during actions 26 and 27 as an
     * after-image. 0 means none.
     */
    public static int trailFrame;
    /**
     * Values of 0 or more make keyPressed ignore play keys. startLevel and the continue path set
     * it back to -1.
     */
    public static byte inputLock = -1;
    /**
     * Charges for the NUM1 special move. Each use spends one, and the HUD shows the count when it
     * is above 0.
     */
    public static byte chargeCount;
    /**
     * Read by the action 17 and 18 handling in updateHero. A value of 1 ends that action at
     * animTick 21.
     */
    public static int enemyCount;
    /**
     * Log2 of mapColumns as read from the map file. Shifting a tile row left by it gives the row
     * start in tileMap.
     */
    public static byte tileShift;
    /**
     * Facing from the previous horizontal key press. A crouch turns into a roll only when the key
     * matches it.
     */
    public byte lastFacing;
    /**
     * Pixels still to slide sideways while climbing onto a ladder top. updateLadderTop reduces it
     * to 0.
     */
    public int alignOffset;
    /**
     * Owns enemy, element and moving-object logic and drawing. It is created in loadGameData once
     * the object tables exist.
     */
    public EnemyManager gameData;
    /**
     * Last key code or game action pressed in play. Cutscenes reuse it as the frameImages[1] index
     * of the speaker portrait.
     */
    public static int portraitIndex;
    /**
     * Index in EnemyManager.movingObjects of the platform under the player, or -1. checkGround and
     * probeDistance then treat it as ground.
     */
    public static int platformIndex;
    public static byte eventType = 0;
    /**
     * Number of 8-degree steps filled on the timer circle; -1 before the first step. Reaching 45
     * ends the timer.
     */
    public static byte timerFill = -1;
    /**
     * Phase counter for drawTimerCircle: 0 to 19 slide in, 20 to 7999 fill, 8000 and above slide
     * out, and negative means no timer. updateGame only draws the timer while it is 0 or more.
     */
    public static int timerStep = -1;
    /**
     * timerFill steps once every this many timerStep frames.
     */
    public static int timerFillPeriod = 15;
    /**
     * Intro artwork slid in by drawIntro. Both are set to null when the help screen leaves for the
     * title.
     */
    public static Image bannerImage;
    public static Image badgeImage;
    /**
     * Tells paint to redraw the bottom panel (message or HUD). Code sets it whenever health,
     * weapon, keys or the message change.
     */
    public static boolean panelDirty;
    /**
     * World position of the player minus the hero offsets. The intro reuses playerX as its step
     * counter and playerY as a banner x.
     */
    public static int playerX;
    public static int playerY;
    /**
     * Current level from 1 to 7. It names the map file "/level" and picks per-level rules, start
     * points and cutscenes.
     */
    public static int level = 7;
    /**
     * Current player action. Non-negative values index animSequences; negative values are scripted
     * states handled without animation rows, for example -2 falling, -1 jumping, -6 weapon
     * pick-up, -7 healing, -8 sliding, -9 ledge jump, -11 knocked down, -12 enemy destroyed.
     */
    public static int action;
    /**
     * 0 or 4. 1 - (facing >> 1) turns it into +1 or -1 for offsets, and it is passed straight to
     * drawSprite, where 4 means a horizontal flip.
     */
    public static byte facing;
    /**
     * Frames a move key has been held. At 18 a walk becomes a run, and at 6 a crouch-roll start
     * becomes a roll.
     */
    public static byte holdTicks;
    public static byte animSpeed = 1;
    /**
     * Horizontal camera lead in pixels, usually eased toward ±32 by the facing. Its sign follows
     * the facing sign.
     */
    public static byte cameraLeadX;
    /**
     * Vertical camera offset; holding down while crouched raises it to 50. Cutscenes reuse it as a
     * flag that the current row has been shown.
     */
    public static byte cameraLeadY;
    /**
     * Frames spent falling. Reaching 12 in a plain fall or 18 in a jump-fall costs that much
     * health on landing.
     */
    public static byte fallCounter;
    /**
     * Highest level index that can be picked in the level menu, counting from 0. It is saved in
     * the settings.
     */
    public static int unlockedLevelIndex;
    /**
     * Sleep after each play frame in milliseconds. The down key on the quit-confirm screen lowers
     * it to a minimum of 1.
     */
    public static byte frameDelayMs = 50;
    /**
     * Row counts of the loaded object tables. They limit every loop over EnemyManager.elements,
     * enemies, movingObjects, breakables and the level-2 extra table.
     */
    public static int elementTotal;
    public static int actorCount;
    public static int movingObjectCount;
    public static int blockCount;
    public static int ventCount;
    /**
     * Selects between two cutscene scripts for levels 1 and 5: 1 before the level, 2 after it.
     */
    public static int variant;
    /**
     * Cutscene row currently driving the dialog box. It also serves as a one-shot flag so the
     * summary adds its score once.
     */
    public static int sceneRow;
    /**
     * Walk frame from 53 to 55 for the level 5 cutscene.
     */
    public int walkFrame;
    /**
     * Cutscene and level-exit clock. 10 is a cutscene's intro page and higher values count frames.
     * In the exit sequence -1 waits, 0 walks, 1 to 15 fade. Tutorial pages use 40 while the demo
     * plays.
     */
    public static int gameTimer;
    /**
     * True while state 50 shows the tutorial instead of a cutscene. It also makes isBlockedByEnemy
     * always return false and changes action 29.
     */
    public static boolean tutorialMode = false;
    /**
     * True once the cutscene dialog box holds six lines, so it scrolls instead of growing.
     */
    public static boolean dialogFull = false;
        public static int currentLevel2;
    /**
     * Line index in the dialog boxes of paintCutscene and the -2 end scene.
     */
    public static int dialogIndex;
    /**
     * Tutorial page from 1 to 6, with 0 meaning the first frame still has to set the demo up.
     */
    public static byte tutorialPage = 1;
    /**
     * Cutscene rows loaded by loadText. Each row is speaker code, start tick, end tick, then
     * dialog lines.
     */
    public String[][] sceneScript = null;
    public int sceneRowCount;
    /**
     * Entry count of each sceneScript row.
     */
    public int[] sceneRowLengths = new int[16];
    /**
     * In cutscenes, the sceneScript column of the line being typed, starting at 3. In the -2 end
     * scene, how many characters of the current line are shown.
     */
    public static byte charIndex = 0;
    /**
     * Characters of the current cutscene line shown so far.
     */
    public static byte typedChars = 0;
    public static byte typingRow = 0;
    /**
     * Corners of a 176 by 208 quad used to darken or tint the whole view with
     * DirectGraphics.fillPolygon.
     */
    public static int[] polyX = {0, 176, 176, 0};
    public static int[] polyY = {0, 0, 208, 208};
    /**
     * 1 when music and sounds are on. It also selects which menuItems[4] label is copied into the
     * pause menu.
     */
    public static byte soundOn = 1;
    /**
     * MIDI player created by loadMusic; loading new music replaces it.
     */
    public static Player midiPlayer;
    private static VolumeControl volumeControl;
    /**
     * Save-point position. Both being 0 makes startLevel start the level fresh; any other value
     * makes it load the save point.
     */
    public static int savedX;
    public static int savedY;
    /**
     * Off-screen tile buffer, two tiles larger than the view each way. It wraps in both directions
     * as the view scrolls.
     */
    private Image bufferImage;
    private Graphics bufferImageGraphics;
    /**
     * What paint shows during play: fillBuffer pastes the wrapped tile buffer here and sprites are
     * drawn over it.
     */
    private Image viewImage;
    public Graphics viewGraphics;
    private DirectGraphics viewDirectGraphics;
    /**
     * Buffer size in tiles and pixels, set by initBuffers.
     */
    private int bufferColumns;
    private int bufferRows;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Map position of the buffer's top-left, 8 pixels behind scrollX when not clamped. Its value
     * modulo the buffer size says where the wrap seam lies.
     */
    private int bufferScrollX;
    private int bufferScrollY;
    /**
     * Map position of the view's top-left. drawSprite and the line drawing subtract it to convert
     * map to view coordinates.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Tiles stacked vertically, 8 pixels each, so tile n starts at y = n * 8.
     */
    public static Image tileSheet;
    /**
     * Per-frame sprite records. Before trimming they hold width, height, two anchor bytes and PNG
     * data; after trimSpriteData only those first four bytes remain for drawSprite.
     */
    public static byte[][] spriteData;
    /**
     * Three palette blocks used only while images are built. trimSpriteData sets it to null.
     */
    public byte[][] palettes;
    /**
     * Current map, one short per 8-pixel tile. The low 15 bits are the tile number (416 and up are
     * solid) and 0x8000 selects the mirrored tile sheet.
     */
    public static short[] tileMap;
    /**
     * Map width in tiles, always a power of two (1 << tileShift), and the map size in pixels.
     */
    public int mapColumns;
    public int mapRows;
    public int mapWidth;
    public int mapHeight;
    /**
     * Horizontally mirrored copy of tileSheet, used for tiles whose 0x8000 bit is set.
     */
    private Image flippedTileSheet;
    /**
     * Built sprite images by [palette][frame]. Frames 51 to 68 also exist in palette 2, and
     * palette 1 holds frames 51 to 167.
     */
    public Image[][] frameImages;
    public Image logoImage;
    // PNG file signature, transparency chunk and end chunk
    private static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] pngTransparencyChunk = {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    private static final byte[] pngEnd = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Points gained in the current level. The summary adds health, death and time terms and folds
     * it into totalScore.
     */
    public static int levelScore;
    /**
     * Score across levels, compared with the table by insertNewScore.
     */
    public static int totalScore;
    /**
     * Score already shown by the floating popup. After insertNewScore it is reused as the
     * high-score slot that setHighScoreName fills.
     */
    public static int shownScore;
    /**
     * Play clock kept by updateClock. The minutes also pick the summary time bonus.
     */
    public static int clockSeconds;
    public static int clockMinutes;
    /**
     * Time of the last counted second, shared by the loading bar, help screen and play clock.
     */
    public static long lastSecondMillis;
    /**
     * Frame counter of the score popup: 0 to 9 while numbers float, -1 idle, and up to 18 while
     * blinking.
     */
    public static int popupTimer;
    /**
     * Best count kept across save points. loadSavePoint raises it from the saved value but never
     * lowers it.
     */
    public static int coinsCollected;
    public static boolean popupBlinking;
    /**
     * True when the bottom panel shows the HUD rather than a message, so the clock is drawn over
     * it.
     */
    public static boolean hudVisible;
    /**
     * Deaths this level. Each costs 100 points in the summary and when giving up.
     */
    public static int deaths;
    /**
     * 1 between a counted key press in play and its release, so held keys don't restart the walk
     * each repeat.
     */
    public int keyDown = 0;

    /**
     * Loads the logo, language and screen size and then starts the loop thread in the logo state.
     * Heavy loading waits until the loading bar starts the loader thread.
     */
    public GameScreen(GameMIDlet gameMIDlet) {
        midlet = gameMIDlet;
        try {
            // If "/il" fails to load, logoImage stays null and the logo and loading screens draw
            // nothing for it.
            logoImage = Image.createImage("/il");
        } catch (Exception e) {}
        screenWidth = getWidth();
        screenHeight = getHeight();
        loadLanguage();
        animTick = 0;
        // The language cursor starts on the saved language, which loadLanguage has just read.
        selection = languageIndex;
        screenState = -98;
        loadingDone = false;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Never returns. Each pass dispatches on screenState: play (0) and level exit (-2) sleep
     * frameDelayMs, loading states repaint back to back without sleeping, and the default case
     * polls every 15 ms so paint-driven screens advance on their own.
     */
    public void run() {
        int tick = 0;
        while (true) {
            switch (screenState) {
                // Loading screens keep repainting so their progress animation runs while the
                // loader thread works.
                case -123:
                case 1:
                case 2:
                    // Collects garbage on every pass while loadingDone is set, during the loading
                    // screens.
                    if (loadingDone) {
                        System.gc();
                    }
                    // serviceRepaints blocks until paint has run, so each pass of this thread
                    // matches exactly one painted frame.
                    repaint();
                    serviceRepaints();
                    continue;
                case -122:
                    // Paints twice, 15 ms apart, then sets timer to -6 before entering state 1,
                    // whose -6 and -4 steps draw the bar's frame and start the loader.
                    for (int i = 0; i < 2; i++) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(15L);
                        } catch (Exception e) {}
                    }
                    timer = -6;
                    screenState = 1;
                    continue;
                case -2:
                    // While gameTimer is below 1, the camera leads the player by up to 32 pixels,
                    // in 4-pixel steps. The side depends on whether facing is 0 or 4. Once the
                    // timer runs, the offset steps back toward 0. From 0, reaching 32 takes 8
                    // frames.
                    if (gameTimer < 1) {
                        if (facing == 0) {
                            if (cameraLeadX < 32) {
                                cameraLeadX += 4;
                            }
                        } else if (facing == 4 && cameraLeadX > -32) {
                            cameraLeadX -= 4;
                        }
                    } else if (facing == 0) {
                        if (cameraLeadX > 0) {
                            cameraLeadX -= 4;
                        }
                    } else if (facing == 4 && cameraLeadX < 0) {
                        cameraLeadX += 4;
                    }
                    // The camera target is cameraLeadX ahead of the player and 20 pixels above,
                    // adjusted by cameraLeadY.
                    scrollTo(playerX + cameraLeadX, playerY - 20 + cameraLeadY);
                    // updateLevelExit moves the player and sets gameTimer; paint state -2 reads
                    // that value to draw the fade and the closing scene.
                    updateLevelExit();
                    drawPlayer();
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(frameDelayMs);
                    } catch (Exception e) {}
                    continue;
                // An exception in any update below is caught here and also skips the frame's
                // sleep, so the next frame follows at once.
                case 0:
                    try {
                        // tick only ever holds 0 or 1 when this test runs, and bit 1 of both is
                        // clear, so the visible lists are rebuilt on every frame.
                        if ((tick & 2) == 0) {
                            buildVisibleLists();
                            tick = 0;
                        }
                        tick++;
                        // Negative actions are scripted moments that skip updateHero. Action 4
                        // (hanging) and every other value run the full hero update, score popup
                        // and clock.
                        switch (action) {
                            case -12:
                                // shake the background while the focused enemy is destroyed
                                shakeOffset ^= 3;
                                renderScene();
                                // Counting starts only once the focused enemy's field 1 reads
                                // -1000. Twenty frames later the shake stops, action takes the
                                // value held in gameTimer and the world animation resumes.
                                if (EnemyManager.enemies[EnemyManager.focusEnemy][1] == -1000) {
                                    timer++;
                                    if (timer >= 20) {
                                        shakeOffset = 0;
                                        action = gameTimer;
                                        EnemyManager.advanceFrame = true;
                                    }
                                }
                                break;
                            case -7:
                                // The heal animation is drawn over the world. The held item is
                                // drawn here because drawPlayer is not called in this action.
                                updateGame();
                                animateHeal();
                                if (weaponType == 1) {
                                    drawWeaponLine(viewGraphics);
                                    break;
                                }
                                if (weaponType == 2) {
                                    drawFigure(viewGraphics);
                                }
                                break;
                            case -6:
                                // Weapon pick-up: updateGame draws the world and
                                // animateWeaponPickUp draws the player with the item, so
                                // updateHero is skipped.
                                updateGame();
                                animateWeaponPickUp();
                                break;
                            case -4:
                                updateGame();
                                break;
                            case -3:
                                // Centers on the player without lead and lets EnemyManager run its
                                // own update, animation, collision and shot steps.
                                scrollTo(playerX, playerY);
                                gameData.update();
                                gameData.animate();
                                gameData.checkCollisions();
                                gameData.updateShots();
                                break;
                            case 4:
                                updateGame();
                                updateHero();
                                drawPlayer();
                                updateScorePopup();
                                updateClock();
                                // In a type-2 ledge hang (heroFrame 174) that has settled,
                                // selection is borrowed as a 15-step counter. On steps 12 to 14
                                // sprite 176 is drawn one pixel against the facing.
                                if (animTick >= 13 && heroFrame == 174) {
                                    selection++;
                                    if (selection >= 12 && selection < 15) {
                                        drawSprite(playerX + heroOffsetX - (1 - (facing >> 1)), playerY + heroOffsetY, 176, 0, facing);
                                        break;
                                    }
                                    if (selection >= 15) {
                                        selection = 0;
                                    }
                                }
                                break;
                            default:
                                updateGame();
                                updateHero();
                                drawPlayer();
                                updateScorePopup();
                                updateClock();
                                break;
                        }
                        // Level 2 gets one extra EnemyManager update per frame after the action
                        // handling.
                        if (level == 2) {
                            gameData.updateSpecial();
                        }
                        repaint();
                        serviceRepaints();
                        Thread.sleep(frameDelayMs);
                    } catch (Exception e) {}
                    continue;
                case 20:
                    loadMap();
                    initScene();
                    continue;
                case 100:
                    startLevel();
                    continue;
                default:
                    repaint();
                    try {
                        Thread.sleep(15L);
                    } catch (Exception e) {}
                    continue;
            }
        }
    }

    /**
     * Draws the screen for screenState. Several branches also advance counters and change
     * screenState, so painting drives the intro, logo, loading and cutscene timing. Any exception
     * is logged with the state and that frame is dropped.
     */
    public void paint(Graphics g) {
        try {
            // The DirectGraphics is taken from the first Graphics passed in and reused by later
            // paints.
            if (directGraphics == null) {
                directGraphics = DirectUtils.getDirectGraphics(g);
            }
            switch (screenState) {
                // The intro advances one step per paint; drawIntro switches to state 2 when it
                // finishes.
                case -124:
                    drawIntro(g);
                    return;
                case -123:
                    {
                        // The dark overlay's bottom edge is 163 - timer, so at 120 it meets the
                        // top edge at 43 and the loading image is fully revealed.
                        int fillLimit = 120;
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        int[] xs = {23, 151, 151, 23};
                        int[] ys = {43, 43, 163 - timer, 163 - timer};
                        directGraphics.fillPolygon(xs, 0, ys, 0, 4, -2013265920);
                        animTick++;
                        // True on 2 frames in every 8, when animTick mod 8 is 0 or 1. Reaching
                        // fillLimit 120 therefore takes about 480 frames.
                        if ((animTick & 6) == 0) {
                            timer++;
                        }
                        // The loading caption blinks, shown on even ticks only.
                        if ((animTick & 1) == 0) {
                            g.setColor(16711680);
                            g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        // Leaves only when loading has finished and the fill is complete. The game
                        // thread takes top priority (10) from here on, and midlet.loaderThread is
                        // dropped.
                        if (loadingDone && timer >= fillLimit) {
                            screenState = 3;
                            resumeMusic();
                            midlet.loaderThread = null;
                            gameThread.setPriority(Thread.MAX_PRIORITY);
                        }
                        return;
                    }
                // Error state: nothing is drawn, so the screen keeps whatever was there when
                // loading failed.
                case -101:
                    return;
                case -99:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    // The five names sit 20 pixels apart around the screen's middle, with i
                    // running -2 to 2; the selected one is drawn again in the highlight colour.
                    for (int i = -2; i < languageNames.length - 2; i++) {
                        g.drawString(languageNames[i + 2], screenWidth >> 1, (screenHeight >> 1) + i * 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setColor(16711680);
                    g.drawString(languageNames[selection], screenWidth >> 1, (screenHeight >> 1) + (selection - 2) * 20, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(152, 0, 0);
                    g.drawRect(4, 30, 168, 158);
                    g.drawRect(6, 32, 164, 154);
                    g.setColor(65280);
                    // The down arrow bobs 0 to 5 pixels as animTick wraps after 5.
                    g.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animTick, (screenWidth >> 1) + 5, screenHeight - 18 + animTick);
                    g.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animTick, screenWidth >> 1, screenHeight - 8 + animTick);
                    g.drawLine((screenWidth >> 1) + 5, screenHeight - 18 + animTick, screenWidth >> 1, screenHeight - 8 + animTick);
                    animTick++;
                    if (animTick > 5) {
                        animTick = 0;
                    }
                    return;
                case -98:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    // The logo shows for 36 paints, then the sound prompt opens.
                    animTick++;
                    if (animTick > 35) {
                        animTick = 0;
                        screenState = -97;
                    }
                    return;
                case -97:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(152, 0, 0);
                    g.drawRect(4, 30, 168, 158);
                    g.drawRect(6, 32, 164, 154);
                    g.setColor(16711680);
                    g.drawString("Do you want to", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("enable sounds?", screenWidth >> 1, (screenHeight >> 1) + 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Yes", 10, 195, Graphics.TOP | Graphics.LEFT);
                    // "No" is placed as if each character were 7 pixels wide, so its right edge
                    // sits 10 pixels from the screen edge.
                    g.drawString("No", screenWidth - 10 - 7 * "No".length(), 195, Graphics.TOP | Graphics.LEFT);
                    return;
                case -2:
                    // viewImage still holds the last world frame that run drew for the exit
                    // sequence.
                    g.drawImage(viewImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (gameTimer >= 1 && gameTimer < 15) {
                        int[] xs = {0, screenWidth, screenWidth, 0};
                        int[] ys = {screenHeight - 40, screenHeight - 40, screenHeight, screenHeight};
                        // the bottom band darkens as the timer runs
                        int shade = 0;
                        if (gameTimer < 3) {
                            shade = 570425344;
                        } else if (gameTimer < 6) {
                            shade = 1073741824;
                        } else if (gameTimer < 9) {
                            shade = -2013265920;
                        } else if (gameTimer < 12) {
                            shade = -1157627904;
                        } else if (gameTimer < 16) {
                            shade = -16777216;
                        }
                        directGraphics.fillPolygon(xs, 0, ys, 0, 4, shade);
                        // Keeps animTick at 0 while the band darkens, so the closing scene starts
                        // its slide from 0.
                        animTick = 0;
                        g.setColor(0);
                        // A 4-pixel black strip closes the gap at the very bottom of the band.
                        g.fillRect(0, screenHeight - 2, screenWidth, 4);
                        return;
                    }
                    // animTick rises in steps of 4 from 0 (it is reset in the band branch
                    // above), so it lands exactly on 40. At 40 the text typing below runs, and
                    // animTick stays there until every line is typed.
                    if (gameTimer >= 15 && animTick < 1000) {
                        // The banner at images[13] slides down with animTick, drawn at animTick -
                        // 40, so it reaches y 0 at 40.
                        g.drawImage(images[13], screenWidth >> 1, animTick - 40, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(8650752);
                        if (animTick < 40) {
                            // Until 40 the two bars grow from the top and bottom edges; after that
                            // only the top bar is kept.
                            g.fillRect(0, 0, screenWidth, animTick);
                            g.fillRect(0, screenHeight - animTick, screenWidth, animTick);
                        } else {
                            g.fillRect(0, 0, screenWidth, 40);
                        }
                        if (animTick == 40) {
                            g.setColor(8650752);
                            g.fillRect(0, screenHeight - 35, screenWidth, 40);
                            // Portrait frame 138 from palette 1 sits left of the closing dialog.
                            g.drawImage(frameImages[1][138], 2, 175, Graphics.TOP | Graphics.LEFT);
                            try {
                                int lineIndex = 0;
                                // At most two earlier lines are shown above the line being typed.
                                // With dialogIndex 4, lines 2 and 3 are drawn whole and line 4 is
                                // typed on the third row. typingRow is used here as the row
                                // counter.
                                if (dialogIndex > 2) {
                                    lineIndex = dialogIndex - 2;
                                }
                                typingRow = 0;
                                while (typingRow < dialogIndex && typingRow < 2) {
                                    drawFontString(g, messages[14][lineIndex], 22, 175 + 9 * typingRow, 2);
                                    lineIndex++;
                                    typingRow++;
                                }
                                // charIndex characters of the current line are typed; it rises by
                                // one per paint, with a 100 ms sleep slowing the typing.
                                drawFontString(g, messages[14][dialogIndex].substring(0, charIndex), 22, 175 + 9 * typingRow, 2);
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                System.out.println("Exception in last cutScene:" + e.toString());
                            }
                            charIndex++;
                            // A line counts as done once charIndex passes its length. After the
                            // last line, everything resets and animTick moves past 40, so the
                            // text is not typed again.
                            if (charIndex > messages[14][dialogIndex].length()) {
                                if (dialogIndex < messages[14].length - 1) {
                                    charIndex = 0;
                                    dialogIndex++;
                                    typingRow++;
                                    return;
                                }
                                dialogIndex = 0;
                                typingRow = 0;
                                charIndex = 0;
                                animTick += 4;
                            }
                            return;
                        }
                        // After the text, animTick climbs from 44 to 120 in steps of 4 while the
                        // banner keeps sliding, then jumps to 1000.
                        if (animTick < 120) {
                            animTick += 4;
                            return;
                        }
                        animTick = 1000;
                        return;
                    }
                    // The final frame is held for 50 paints before the level summary (state 51)
                    // opens. sceneRow is set there so the summary adds its score.
                    if (animTick >= 1000) {
                        g.drawImage(images[13], screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(8650752);
                        g.fillRect(0, 0, screenWidth, 40);
                        g.fillRect(0, screenHeight - 40, screenWidth, 40);
                        if (animTick < 1050) {
                            animTick++;
                            return;
                        }
                        screenState = 51;
                        animTick = 0;
                        selection = 0;
                        sceneRow = 1;
                    }
                    return;
                case 0:
                    // Drawn with the shake offset so destroying an enemy visibly jolts the view.
                    g.drawImage(viewImage, 0 - shakeOffset, 0, Graphics.LEFT | Graphics.TOP);
                    try {
                        // The bottom panel is redrawn only when panelDirty is set; otherwise the
                        // earlier drawing is left as it is.
                        if (panelDirty) {
                            // Distance of the first text row above the bottom edge: 38 for three
                            // lines, 30 for two and 25 for one, which keeps short messages centred
                            // in the 40-pixel panel.
                            int textTop = 38;
                            // An element whose [0] is 16 and [5] is 1 shows, as a message, the
                            // messages entry indexed by its [4].
                            if (messageElement >= 0 && EnemyManager.elements[messageElement][0] == 16 && EnemyManager.elements[messageElement][5] == 1) {
                                byte line = 0;
                                g.setColor(0);
                                g.fillRect(0, screenHeight - 40, screenWidth, 40);
                                g.setColor(210, 123, 78);
                                g.drawRect(1, screenHeight - 40, screenWidth - 3, 38);
                                if (messages[EnemyManager.elements[messageElement][4]].length <= 2) {
                                    textTop = messages[EnemyManager.elements[messageElement][4]].length == 1 ? 25 : 30;
                                }
                                int lineIndex = textScrollPos;
                                // At most visibleLines lines are shown, starting from textScrollPos.
                                while (lineIndex < messages[EnemyManager.elements[messageElement][4]].length && lineIndex < textScrollPos + visibleLines) {
                                    // Lines are drawn 9 pixels apart with text style 3.
                                    drawText(g, messages[EnemyManager.elements[messageElement][4]][lineIndex], screenWidth >> 1, screenHeight - textTop + line * 9, Graphics.TOP | Graphics.HCENTER, 3);
                                    lineIndex++;
                                    line++;
                                }
                                // Marks the panel as showing a message, so the clock is not drawn
                                // over it below.
                                hudVisible = false;
                            } else if (screenWidth > 128) {
                                drawHud(g);
                                hudVisible = true;
                            }
                            panelDirty = false;
                        }
                        // scroll long messages a line at a time
                        if (messageElement >= 0 && EnemyManager.elements[messageElement][0] == 16 && EnemyManager.elements[messageElement][5] == 1 && messages[EnemyManager.elements[messageElement][4]].length > visibleLines) {
                            // scrollCountdown counts frames before the next line step and is reloaded
                            // from scrollDelay. With 5 lines and visibleLines 3, textScrollPos goes
                            // 0, 1, 2, then back to 0.
                            if (scrollCountdown > 0) {
                                scrollCountdown--;
                            } else {
                                textScrollPos++;
                                if (textScrollPos + visibleLines > messages[EnemyManager.elements[messageElement][4]].length) {
                                    textScrollPos = 0;
                                }
                                // Each scroll step forces the panel redraw above on the next
                                // paint.
                                panelDirty = true;
                                scrollCountdown = scrollDelay;
                            }
                        }
                        // The clock (errorMessage holds its MM:SS text) is repainted every frame
                        // on a black patch, but only under an hour.
                        if (hudVisible && clockMinutes < 60) {
                            g.setColor(0);
                            g.fillRect(5, screenHeight - 8, 40, 8);
                            drawText(g, errorMessage, 5, screenHeight - 8, 20, 1);
                        }
                        return;
                    } catch (Exception e) {
                        // Any failure here, such as a messageElement out of range, clears the
                        // selection, so the message panel stops being drawn.
                        messageElement = -1;
                        return;
                    }
                // Loading bar. Its length is timer pixels, out of barWidth.
                case 1:
                    {
                        int barWidth = 80;
                        int barX = (screenWidth >> 1) - (barWidth >> 1);
                        // timer -6 draws the logo and empty bar frame once; -4 on the next paint
                        // starts the loader.
                        if (timer == -6) {
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(logoImage, screenWidth >> 1, (screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.VCENTER);
                            g.setColor(16776960);
                            g.drawRect(barX - 1, 160, barWidth + 2, 5);
                            timer = -4;
                        } else if (timer == -4) {
                            languageNames = null;
                            // The loader gets top priority and this thread the lowest while
                            // resources load; the -123 and 2 paths later swap them back.
                            midlet.loaderThread.setPriority(Thread.MAX_PRIORITY);
                            gameThread.setPriority(Thread.MIN_PRIORITY);
                            midlet.loaderThread.start();
                            timer = 0;
                        }
                        // Here timer grows only when a whole second has passed, 4 per second, so
                        // from 0 the 80-pixel bar fills in about 20 seconds.
                        if ((System.currentTimeMillis() - lastSecondMillis) / 1000L >= 1L) {
                            lastSecondMillis = System.currentTimeMillis();
                            if (timer >= 0) {
                                timer += 4;
                            }
                        }
                        animTick++;
                        if ((animTick & 1) == 0) {
                            g.setColor(16711680);
                            if (menuItems[6][14] != null) {
                                g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                        // A full bar starts the intro. The pause menu's sound entry is copied from
                        // the option labels to match soundOn.
                        if (timer >= barWidth) {
                            screenState = -124;
                            animTick = 0;
                            timer = barWidth;
                            // soundOn decides which menuItems[4] entry is copied into
                            // menuItems[3][1].
                            if (soundOn == 1) {
                                menuItems[3][1] = menuItems[4][1];
                            } else {
                                menuItems[3][1] = menuItems[4][0];
                            }
                        }
                        g.setColor(16711680);
                        g.fillRect(screenWidth / 2 - (barWidth >> 1), 161, timer, 4);
                        g.setColor(0);
                        // 26 black lines, 4 pixels apart, split the bar into segments.
                        for (int k = 0; k <= 25; k++) {
                            g.drawLine(barX + (k << 2), 161, barX + (k << 2), 164);
                        }
                        return;
                    }
                // Help screen shown after the intro, counted in whole seconds.
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    for (int i = 0; i < helpLines.length; i++) {
                        g.drawString(helpLines[i], screenWidth >> 1, 50 + i * 15, Graphics.TOP | Graphics.HCENTER);
                    }
                    // timer arrives at 80 from the loading bar. Any value of 30 or more resets it
                    // so the eight-second count starts from 0.
                    if (timer >= 30) {
                        timer = 0;
                    }
                    if ((System.currentTimeMillis() - lastSecondMillis) / 1000L >= 1L) {
                        lastSecondMillis = System.currentTimeMillis();
                        timer++;
                    }
                    // After eight seconds it goes straight to the title if loading is done,
                    // otherwise to the fill screen -123, which waits for loadingDone.
                    if (timer >= 8) {
                        if (loadingDone) {
                            bannerImage = null;
                            badgeImage = null;
                            screenState = 3;
                            resumeMusic();
                            midlet.loaderThread = null;
                            gameThread.setPriority(Thread.MAX_PRIORITY);
                            return;
                        }
                        timer = 10;
                        animTick = 0;
                        screenState = -123;
                    }
                    return;
                // Overlay shown while startLevel or a cutscene loads. loadMap, startLevel and
                // initScene raise timer in steps, which shrinks the dark area.
                case 20:
                case 100:
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        int[] xs = {23, 151, 151, 23};
                        int[] ys = {43, 43, 163 - timer, 163 - timer};
                        DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, -2013265920);
                        animTick++;
                        if ((animTick & 1) == 0) {
                            g.setColor(16711680);
                            g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (animTick > 100) {
                            animTick = 0;
                        }
                        return;
                    }
                case 50:
                    // State 50 serves both the tutorial and story cutscenes; tutorialMode picks
                    // which.
                    if (tutorialMode) {
                        paintTutorial(g);
                        return;
                    }
                    paintCutscene(g);
                    return;
                case 51:
                    // The summary is drawn only while animTick is 1 or less. Setting it to 2
                    // below leaves later paints untouched.
                    if (animTick <= 1) {
                        int defeated = 0;
                        // Counts enemies whose field 1 is -1000 among the actorCount loaded for
                        // the level.
                        for (int i = 0; i < actorCount; i++) {
                            if (EnemyManager.enemies[i][1] == -1000) {
                                defeated++;
                            }
                        }
                        drawBackground(g);
                        drawText(g, menuItems[7][0], screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER, 3);
                        drawText(g, menuItems[7][1] + errorMessage, screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER, 1);
                        drawText(g, menuItems[7][2] + Integer.toString(defeated), screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER, 1);
                        drawText(g, menuItems[7][3] + Integer.toString(EnemyManager.collectedCount), screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER, 1);
                        // The health line shows the same health * 10 that is added to levelScore
                        // below.
                        drawText(g, menuItems[7][4] + Integer.toString(health * 10), screenWidth / 2, 105, Graphics.TOP | Graphics.HCENTER, 1);
                        drawText(g, menuItems[7][5] + Integer.toString(deaths), screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER, 1);
                        int timeBonus = 0;
                        // Time bonus by clockMinutes: 0 or 1 gives 500, 2 gives 400, 3 gives 200, 4
                        // gives 100, and 5 or more gives 0.
                        if (clockMinutes < 6) {
                            if (clockMinutes < 2) {
                                timeBonus = 500;
                            } else if (clockMinutes < 3) {
                                timeBonus = 400;
                            } else if (clockMinutes < 4) {
                                timeBonus = 200;
                            } else if (clockMinutes < 5) {
                                timeBonus = 100;
                            }
                        }
                        drawText(g, menuItems[7][6] + Integer.toString(timeBonus), screenWidth / 2, 135, Graphics.TOP | Graphics.HCENTER, 1);
                        // sceneRow makes sure the score is applied once per summary. With
                        // health 30, 2 deaths and clockMinutes 1, levelScore gains 300 - 200 + 500 =
                        // 600, and then all of levelScore is added to totalScore.
                        if (sceneRow > 0) {
                            levelScore += health * 10;
                            levelScore -= deaths * 100;
                            levelScore += timeBonus;
                            totalScore += levelScore;
                            sceneRow = 0;
                        }
                        drawText(g, menuItems[7][7] + Integer.toString(totalScore), screenWidth / 2, 150, Graphics.TOP | Graphics.HCENTER, 1);
                        drawText(g, menuItems[7][8], 5, screenHeight - 10, 20, 1);
                        animTick = 2;
                    }
                    return;
                // Continue prompt after a death: messages[32] lines, then the continue question
                // and the two softkey labels.
                case 111:
                    {
                        clearScreen(g);
                        drawBackground(g);
                        int lineIndex;
                        for (lineIndex = 0; lineIndex < messages[32].length; lineIndex++) {
                            drawText(g, messages[32][lineIndex], screenWidth / 2, screenHeight / 2 - 20 + lineIndex * 20, Graphics.TOP | Graphics.HCENTER, 1);
                        }
                        // After the loop lineIndex equals the number of lines, so the question
                        // lands one row below the last line.
                        drawText(g, menuItems[3][0] + " ?", screenWidth / 2, screenHeight / 2 - 20 + lineIndex * 20, Graphics.TOP | Graphics.HCENTER, 1);
                        drawFooterLabels(g, menuItems[6][7], menuItems[6][8]);
                        return;
                    }
                default:
                    paintMenu(g);
                    return;
            }
        } catch (Exception e) {
            System.out.println("paint Exception " + screenState);
        }
    }

    public void clearScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }


    /**
     * Routes each press by screenState. Startup prompts and the continue screen act directly, play
     * sets currentKey and sometimes starts walking, menus go to handleMenuKey, and cutscenes and
     * the summary go to handleSceneKey. Play keys that arrive while another is held, and presses
     * in state 21, fall through to handleNameEntryKey at the end.
     */
    public void keyPressed(int keyCode) {
        switch (screenState) {
            case -99:
                // language selection
                if (keyCode == getKeyCode(UP)) {
                    if (selection > 0) {
                        selection--;
                    } else {
                        // Wraps from the first language to the last of the five.
                        selection = 4;
                    }
                } else if (keyCode == getKeyCode(DOWN)) {
                    if (selection < languageNames.length - 1) {
                        selection++;
                    } else {
                        selection = 0;
                    }
                } else if (keyCode == -5) {
                    timer = -6;
                    screenState = 1;
                    if (selection != languageIndex) {
                        languageIndex = selection;
                        saveLanguage();
                    }
                }
                return;
            case -97:
                // The left softkey or -5 answers yes and the right softkey no. Either starts
                // loading with the first language, whatever was saved before.
                if (keyCode != -5 && keyCode != KEY_SOFTKEY1) {
                    if (keyCode == KEY_SOFTKEY2) {
                        animTick = 0;
                        soundOn = 0;
                        timer = -6;
                        screenState = 1;
                        languageIndex = 0;
                    }
                } else {
                    animTick = 0;
                    soundOn = 1;
                    timer = -6;
                    screenState = 1;
                    languageIndex = 0;
                }
                return;
            case -2:
            case 2:
            case 20:
            case 100:
                // Loading and scripted screens ignore keys, and any pending key is dropped.
                currentKey = 0;
                return;
            case 0:
                if (keyCode == KEY_SOFTKEY1) {
                    currentKey = 0;
                    return;
                }
                // The right softkey in play pauses: music stops and the pause menu (12) opens with
                // this state saved for return.
                if (keyCode == KEY_SOFTKEY2) {
                    EnemyManager.stopMusic();
                    transitionFrame = 6;
                    pausedState = screenState;
                    screenState = 12;
                    selection = 0;
                    paused = 1;
                } else if (inputLock >= 0 || action == 4 && animTick < 13) {
                    currentKey = 0;
                    return;
                }
                // Only the first press counts until keyReleased clears keyDown. A second key
                // pressed while one is held reaches handleNameEntryKey after the switch.
                if (keyDown == 0) {
                    keyDown = 1;
                    // Actions listed first are scripted or uninterruptible, so their key is
                    // dropped.
                    switch (action) {
                        case -9:
                        case -8:
                        case -7:
                        case -6:
                        case -4:
                        case -3:
                        case -2:
                        case 9:
                        case 13:
                        case 14:
                        case 21:
                        case 23:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                            currentKey = 0;
                            return;
                        case -1:
                        case 24:
                            // While jumping (-1) or sliding (24), only fire passes; it then falls
                            // into the walk check below.
                            if (keyCode != KEY_NUM5 && getGameAction(keyCode) != FIRE) {
                                currentKey = 0;
                                return;
                            }
                            // fall through
                        case 0:
                        case 1:
                        case 2:
                            // Key codes -3 and -4 are the same codes handleMenuKey treats as left
                            // and right. Any of these from standing or walking restarts the walk
                            // (action 1) with holdTicks cleared.
                            if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == -3 || keyCode == -4) {
                                holdTicks = 0;
                                action = 1;
                                animTick = 0;
                                sequenceIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Digits, softkeys, '#' and '*' are kept as raw codes; anything else becomes a
                    // game action such as UP or FIRE, which updateHero tests.
                    switch (keyCode) {
                        case KEY_SOFTKEY2:
                        case KEY_SOFTKEY1:
                        case KEY_POUND:
                        case KEY_STAR:
                        case KEY_NUM0:
                        case KEY_NUM1:
                        case KEY_NUM2:
                        case KEY_NUM3:
                        case KEY_NUM4:
                        case KEY_NUM5:
                        case KEY_NUM6:
                        case KEY_NUM7:
                        case KEY_NUM8:
                        case KEY_NUM9:
                            currentKey = keyCode;
                            portraitIndex = currentKey;
                            return;
                        default:
                            currentKey = getGameAction(keyCode);
                            portraitIndex = currentKey;
                            return;
                    }
                }
                break;
            case 3:
                // Any key on the title goes to the main menu, first syncing the sound label and
                // switching to music 1.
                menuItems[3][1] = menuItems[4][soundOn];
                stopMidi();
                loadMusic(1);
                transitionFrame = 0;
                transitionMode = 3;
                screenState = 4;
                currentKey = 0;
                return;
            case 21:
                break;
            case 50:
            case 51:
                handleSceneKey(keyCode);
                return;
            // Continue prompt: confirm restarts from the save point, the right softkey ends the
            // run.
            case 111:
                paused = 0;
                animTick = 0;
                selection = 0;
                if (keyCode != KEY_SOFTKEY1 && keyCode != -5) {
                    if (keyCode == KEY_SOFTKEY2) {
                        // Giving up charges 100 per death, banks the level score, and asks for a
                        // name only if the total reaches the table.
                        levelScore -= deaths * 100;
                        totalScore += levelScore;
                        if (insertNewScore()) {
                            enteredName = "";
                            inputChar = ' ';
                            screenState = 21;
                            currentKey = 0;
                        } else {
                            screenState = 11;
                        }
                    }
                } else {
                    // continue from the last saved position
                    inputLock = -1;
                    platformIndex = -1;
                    messageElement = -1;
                    fallCounter = 0;
                    // savedX and savedY are nonzero before and after loading the save point, so
                    // later level starts treat this as a continued game.
                    savedY = 1;
                    savedX = 1;
                    loadMap();
                    loadSavePoint();
                    savedY = 1;
                    savedX = 1;
                    // Objects saved in a changed state need their tiles written back into the
                    // freshly loaded map.
                    restoreObjectTiles();
                    centerOn(playerX, playerY);
                    screenState = 0;
                    updateCamera();
                    // A continued life starts at full health with both panel and world marked for
                    // redraw.
                    health = 80;
                    panelDirty = true;
                    EnemyManager.needsRedraw = true;
                }
                return;
            default:
                // Only menu states 1 to 20 are handed to the menu handler; other states ignore the
                // key.
                if (screenState >= 1 && screenState <= 20) {
                    handleMenuKey(keyCode);
                }
                return;
        }
        handleNameEntryKey(keyCode);
    }

    /**
     * Held keys repeat menu navigation, including scroll pages, the volume page and name entry (up
     * to state 25).
     */
    public void keyRepeated(int keyCode) {
        if (screenState >= 1 && screenState <= 25) {
            handleMenuKey(keyCode);
            return;
        }
    }

    /**
     * Only a release that ends a counted press acts. Standing, walking and running drop to
     * standing, and the key and portrait index are cleared.
     */
    public void keyReleased(int keyCode) {
        if (keyDown == 1) {
            keyDown = 0;
            if (action >= 0 && action < 3) {
                action = 0;
                animTick = 0;
                sequenceIndex = 0;
            }
            holdTicks = 0;
            currentKey = 0;
            portraitIndex = 0;
        }
    }

    /**
     * Loads the map and either starts the level fresh (savedX and savedY both 0) or resumes its
     * save point. It then sets level constants, saves a save point and resets player, lists, HUD
     * and camera before switching to play.
     */
    public void startLevel() {
        loadMap();
        messageElement = -1;
        platformIndex = -1;
        EnemyManager.focusEnemy = -1;
        popupBlinking = false;
        panelDirty = true;
        EnemyManager.needsRedraw = true;
        health = 80;
        animTick = 0;
        sequenceIndex = 0;
        heroFrame = 0;
        action = 0;
        inputLock = -1;
        loadingDone = true;
        EnemyManager.stateCounter = 0;
        // A fresh start reads the level's object tables and clears score, clock, charges, keys and
        // any held item.
        if (savedX == 0 && savedY == 0) {
            loadLevelObjects();
            levelScore = 0;
            shownScore = 0;
            clockSeconds = 0;
            clockMinutes = 0;
            popupTimer = -1;
            deaths = 0;
            chargeCount = 0;
            weaponType = 0;
            weaponElement = -1;
            weaponCharge = 0;
            EnemyManager.collectedKeys[0] = 0;
            EnemyManager.collectedKeys[1] = 0;
            // start position of each level
            if (level == 1) {
                playerX = -64;
                playerY = 115;
            } else if (level == 2) {
                playerX = 0;
                playerY = 283;
            } else if (level == 3) {
                playerX = 120;
                playerY = 108;
            } else if (level == 4) {
                playerX = -66;
                playerY = 120;
            } else if (level == 5) {
                playerX = 300;
                playerY = 250;
            } else if (level == 6) {
                playerX = 198;
                playerY = 80;
                facing = 4;
            } else if (level == 7) {
                playerX = 0;
                playerY = -100;
            }
            // Setting the save point to the start position makes later restarts of this level
            // resume from here.
            canContinue = 1;
            savedX = playerX;
            savedY = playerY;
            // The item carried from the previous level becomes the held item.
            weaponType = carriedWeapon;
            weaponCharge = carriedCharge;
            weaponElement = carriedElement;
            carriedWeapon = 0;
            carriedCharge = 0;
            carriedElement = -1;
            // A carried item needs an element row to drop into: 9 + weaponType below level 6 and
            // weaponType itself on level 6. On level 7 weaponElement stays as carried.
            if (weaponType > 0) {
                if (level < 6) {
                    weaponElement = 9 + weaponType;
                } else if (level == 6) {
                    weaponElement = weaponType;
                }
            }
        } else {
            // Resuming restores saved rows and positions, then rewrites tiles for objects whose
            // saved state changed the map.
            loadSavePoint();
            restoreObjectTiles();
            playerX = savedX;
            playerY = savedY;
        }
        // Level 6 uses different EnemyManager range, mode and colour constants from every other
        // level.
        if (level == 6) {
            EnemyManager.rangeMin = 30;
            EnemyManager.rangeMax = 30;
            EnemyManager.levelMode = 1;
            EnemyManager.levelColor = 26367;
        } else {
            EnemyManager.rangeMin = 10;
            EnemyManager.rangeMax = 20;
            EnemyManager.levelMode = 0;
            EnemyManager.levelColor = 16711680;
        }
        centerOn(playerX, playerY);
        canContinue = 1;
        if (level != 7) {
            // Every level except 7 saves a save point at its start, so a death can continue from
            // here.
            saveSavePoint(-1);
        }
        initLevel();
        // Each timer step here advances the loading overlay that paint shows for state 100 between
        // the stages below.
        timer += 20;
        repaint();
        serviceRepaints();
        initPlayer();
        initEnemies();
        initHud();
        updateCamera();
        timer = 0;
        repaint();
        serviceRepaints();
        screenState = 0;
        tutorialMode = false;
    }

    public void initLevel() {
        // The background shake and the world's animation gate start afresh on every level.
        shakeOffset = 0;
        EnemyManager.advanceFrame = true;
    }

    /**
     * Resets the per-life player counters, including the camera lead that updateCamera sets again
     * afterwards.
     */
    public void initPlayer() {
        holdTicks = 0;
        fallCounter = 0;
        pendingEffect = 0;
        attackTicks = 0;
        cameraLeadY = 0;
        cameraLeadX = 0;
    }

    /**
     * Builds the visible-entity lists once so EnemyManager has them before the first play frame.
     */
    public void initEnemies() {
        buildVisibleLists();
    }

    /**
     * Clears the timer circle, message scroll and HUD state. Resetting lastSecondMillis keeps the
     * clock from counting the loading time.
     */
    public void initHud() {
        timerFill = -1;
        timerStep = -1;
        timerFillPeriod = 15;
        textScrollPos = 0;
        hudVisible = true;
        lastSecondMillis = System.currentTimeMillis();
    }

    public void updateCamera() {
        // The same view that updateGame eases toward: the lead ahead of the facing direction.
        cameraLeadX = (byte) (facing == 0 ? 32 : -32);
        cameraLeadY = 0;
        centerOn(playerX + cameraLeadX, playerY - 20 + cameraLeadY);
    }

    /**
     * Runs on the loader thread. The order is fixed: loadSprites needs the tile sheet from
     * loadImages, EnemyManager needs the object tables, and setVolume needs the loaded sounds.
     */
    public void loadGameData() {
        try {
            heroOffsetX = screenWidth >> 1;
            heroOffsetY = screenHeight >> 1;
            // At this point selection holds the chosen language; it is reset to 0 at the end.
            loadStrings(selection);
            loadImages();
            loadMusic(0);
            loadSounds();
            loadSprites();
            loadObjectData();
            gameData = new EnemyManager(this);
            loadSettings();
            if (soundOn == 1) {
                menuItems[3][1] = menuItems[4][1];
            } else {
                menuItems[3][1] = menuItems[4][0];
            }
            setVolume(volumeLevel);
            selection = 0;
        } catch (Exception e) {
            System.out.println("Exception while loading onetimedate " + e + " load counter = " + timer);
        }
    }

    /**
     * Reads "/ossb" once to allocate every object table. The file starts with a 28-byte table of
     * per-level offsets that loadLevelObjects uses later.
     */
    public void loadObjectData() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ossb"));
            // skip the per-level offset table
            stream.skipBytes(28);
            // Each pair of read() calls gives rows then columns, because Java evaluates the array
            // dimensions left to right.
            EnemyManager.enemies = new short[stream.read()][stream.read()];
            EnemyManager.breakables = new short[stream.read()][stream.read()];
            EnemyManager.elements = new short[stream.read()][stream.read()];
            EnemyManager.movingObjects = new short[stream.read()][stream.read()];
            EnemyManager.extraTable = new short[stream.read()][stream.read()];
            // Byte tables follow, each as a row count and then rows of one length byte plus that
            // many bytes.
            animSequences = new byte[stream.read()][];
            for (int index = 0; index < animSequences.length; index++) {
                animSequences[index] = new byte[stream.read()];
                stream.readFully(animSequences[index]);
            }
            weaponLines = new byte[stream.read()][];
            for (int index = 0; index < weaponLines.length; index++) {
                weaponLines[index] = new byte[stream.read()];
                stream.readFully(weaponLines[index]);
            }
            EnemyManager.sequenceData = new byte[stream.read()][];
            for (int index = 0; index < EnemyManager.sequenceData.length; index++) {
                EnemyManager.sequenceData[index] = new byte[stream.read()];
                stream.readFully(EnemyManager.sequenceData[index]);
            }
            figureLines = new byte[stream.read()][];
            for (int index = 0; index < figureLines.length; index++) {
                figureLines[index] = new byte[stream.read()];
                stream.readFully(figureLines[index]);
            }
            stream.close();
        } catch (Exception e) {
            // A failure stops startup in the blank error state -101 with the exception text kept.
            errorMessage = "" + e;
            screenState = -101;
            System.out.println("Error loading bruceLee data " + e);
        }
    }

    /**
     * Reads the chosen language's strings from "/st". After a header string comes a table of
     * 2-byte offsets, one per language, each counted from the end of the header.
     */
    public void loadStrings(int language) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/st"));
            stream.readUTF();
            // jump to the block of the chosen language
            int offset = language << 1;
            stream.skipBytes(offset);
            // After skipping offset bytes and reading 2, the stream is offset + 2 past the header.
            // With language 2, offset is 4; if the stored value is 100, 94 more bytes are skipped.
            stream.skipBytes(stream.readShort() - (offset + 2));
            stream.readUTF();
            helpLines = new String[stream.readByte()];
            for (int index = 0; index < helpLines.length; index++) {
                helpLines[index] = stream.readUTF();
            }
            aboutLines = new String[stream.readByte()];
            for (int index = 0; index < aboutLines.length; index++) {
                if (index == 1) {
                    // The second about line gets the MIDlet-Version property appended.
                    aboutLines[index] = stream.readUTF() + midlet.getAppProperty("MIDlet-Version");
                } else {
                    aboutLines[index] = stream.readUTF();
                }
            }
            listPageLines = new String[stream.readByte()];
            for (int index = 0; index < listPageLines.length; index++) {
                listPageLines[index] = stream.readUTF();
            }
            helpLabels = new String[stream.readByte()];
            for (int index = 0; index < helpLabels.length; index++) {
                helpLabels[index] = stream.readUTF();
            }
            menuItems = new String[stream.readByte()][];
            for (int index = 0; index < menuItems.length; index++) {
                menuItems[index] = new String[stream.readByte()];
                for (int line = 0; line < menuItems[index].length; line++) {
                    menuItems[index][line] = stream.readUTF();
                }
            }
            messages = new String[stream.readByte()][];
            for (int index = 0; index < messages.length; index++) {
                messages[index] = new String[stream.readByte()];
                for (int line = 0; line < messages[index].length; line++) {
                    messages[index][line] = stream.readUTF();
                }
            }
            tutorialTexts = new String[stream.readByte()][];
            for (int index = 0; index < tutorialTexts.length; index++) {
                tutorialTexts[index] = new String[stream.readByte()];
                for (int line = 0; line < tutorialTexts[index].length; line++) {
                    tutorialTexts[index][line] = stream.readUTF();
                }
            }
            stream.readUTF();
            // The keypad letters follow one skipped string at the end of the block.
            keypadLetters = stream.readUTF();
            // The cutscene table is allocated here with 8 rows of 16, which loadText fills later.
            sceneScript = new String[8][16];
            stream.close();
        } catch (Exception e) {
            System.out.println("string exception " + e);
        }
    }

    /**
     * Loads the two intro images and then "/i": a header string and 15 length-prefixed PNGs. A
     * failure leaves later images unloaded with no message.
     */
    public void loadImages() {
        try {
            bannerImage = Image.createImage("/b");
            badgeImage = Image.createImage("/a");
            images = new Image[14];
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/i"));
            stream.readUTF();
            // the first packed image is the tile sheet, the rest fill the image table
            for (int index = 0; index < images.length + 1; index++) {
                byte[] bytes = new byte[stream.readShort()];
                stream.readFully(bytes);
                if (index == 0) {
                    tileSheet = Image.createImage(bytes, 0, bytes.length);
                } else {
                    images[index - 1] = Image.createImage(bytes, 0, bytes.length);
                }
            }
            stream.close();
        } catch (Exception e) {}
    }

    /**
     * Loads the tile map for level from a file named by its number. The file holds two size
     * exponents and then one short per tile, row by row.
     */
    public void loadMap() {
        try {
            DataInputStream stream;
            // State 20 always loads map 7, whatever level holds.
            if (screenState == 20) {
                stream = new DataInputStream(getClass().getResourceAsStream("/7"));
            } else {
                stream = new DataInputStream(getClass().getResourceAsStream("/" + level));
            }
            // Each progress step moves the loading overlay by raising timer and repainting at
            // once.
            timer += 20;
            repaint();
            serviceRepaints();
            // map dimensions are stored as powers of two
            tileShift = (byte) stream.readUnsignedByte();
            mapColumns = (short) (1 << tileShift);
            mapRows = (short) (1 << stream.readUnsignedByte());
            mapWidth = mapColumns << 3;
            mapHeight = mapRows << 3;
            if (tileMap == null) {
                // The map is allocated once at the largest size and reused, so mapColumns *
                // mapRows must not exceed 32768 shorts.
                tileMap = new short[32768];
            }
            // With tileShift 7 and a row exponent of 5, tileCount is 128 * 32 = 4096, and progress
            // steps come every 1024 tiles.
            int tileCount = mapColumns * mapRows;
            for (int index = 0; index < tileCount; index++) {
                tileMap[index] = stream.readShort();
                if (index % (tileCount >> 2) == 0) {
                    timer += 10;
                    repaint();
                    serviceRepaints();
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("Map exception " + e);
        }
    }

    /**
     * Reads the current level's object rows from "/ossb" into the tables allocated by
     * loadObjectData, setting each table's row count.
     */
    public void loadLevelObjects() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ossb"));
            // read this level's offset from the table and jump to its data
            int offset = level - 1 << 2;
            stream.skipBytes(offset);
            // The stored int counts from the end of the 28-byte table: after skipping offset,
            // reading 4 and skipping value - offset + 24, the stream sits at 28 + value.
            stream.skipBytes(stream.readInt() - offset + 24);
            // Each row is a field-count byte and then that many shorts. Counts are signed bytes
            // and must fit the sizes that loadObjectData allocated.
            actorCount = stream.readByte();
            for (int index = 0; index < actorCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    EnemyManager.enemies[index][field] = stream.readShort();
                }
            }
            blockCount = stream.readByte();
            for (int index = 0; index < blockCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    EnemyManager.breakables[index][field] = stream.readShort();
                }
            }
            elementTotal = stream.readByte();
            for (int index = 0; index < elementTotal; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    EnemyManager.elements[index][field] = stream.readShort();
                }
            }
            movingObjectCount = stream.readByte();
            for (int index = 0; index < movingObjectCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    EnemyManager.movingObjects[index][field] = stream.readShort();
                }
            }
            // Only level 2's data has the extra table.
            if (level == 2) {
                ventCount = stream.readByte();
                for (int index = 0; index < ventCount; index++) {
                    byte length = stream.readByte();
                    for (int field = 0; field < length; field++) {
                        EnemyManager.extraTable[index][field] = stream.readShort();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Error loading arrays " + e);
        }
    }

    /**
     * Writes tiles back into a freshly loaded map for objects whose saved state differs from the
     * map file, then redraws each touched area of the buffer. It depends on elements and
     * breakables already holding saved values.
     */
    public void restoreObjectTiles() {
        int count = elementTotal;
        try {
            for (int index = 0; index < count; index++) {
                short[] obj = EnemyManager.elements[index];
                // Element type 10 in state 2 becomes a block three tiles wide and five tall,
                // shifted sideways by field 4.
                if (obj[0] == 10) {
                    if (obj[3] == 2) {
                        // A map cell is (y / 8) * mapColumns + x / 8, because tiles are 8 pixels and
                        // the width is a power of two. With tileShift 7, y 40 and x 100 give 5
                        // * 128 + 12 = 652. The shifts bind looser than +, so the pixel offsets
                        // are added before dividing.
                        tileMap[(obj[2] >> 3 << tileShift) + (obj[1] - 8 + obj[4] >> 3)] = 384;
                        tileMap[(obj[2] >> 3 << tileShift) + (obj[1] + obj[4] >> 3)] = 385;
                        tileMap[(obj[2] >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] = 16576;
                        // 16576 doubled is 0x8180 in a short: tile 384 with the 0x8000 flag, so
                        // drawTileRows takes it from flippedTileSheet and the right column mirrors
                        // the left. The same trick gives the other right-hand tiles in this
                        // method.
                        tileMap[(obj[2] >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        for (int row = 1; row <= 3; row++) {
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] - 8 + obj[4] >> 3)] = (short) (row == 2
                                    && obj[4] < 0 ? 362 : 386);
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + obj[4] >> 3)] = 387;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] = (short) (row == 2
                                    && obj[4] > 0 ? 16565 : 16577);
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        }
                        tileMap[(obj[2] + 32 >> 3 << tileShift) + (obj[1] - 8 + obj[4] >> 3)] = 388;
                        tileMap[(obj[2] + 32 >> 3 << tileShift) + (obj[1] + obj[4] >> 3)] = 389;
                        tileMap[(obj[2] + 32 >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] = 16578;
                        tileMap[(obj[2] + 32 >> 3 << tileShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        // The buffer already holds the old tiles, so this region is redrawn.
                        drawClipped(obj[1] - 8 + obj[4], obj[2], 24, 40);
                    }
                } else if (obj[0] == 13) {
                    // Element type 13 in state 6 writes tile 154 into five rows of one column,
                    // from two rows above field 2 to two below.
                    if (obj[3] == 6) {
                        for (int row = -2; row < 3; row++) {
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] >> 3)] = 154;
                        }
                    }
                } else if (obj[0] == 3 && obj[6] == 3) {
                    for (byte row = 0; row <= obj[3] >> 2; row++) {
                        if (row == 0) {
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] - 8 >> 3)] = 474;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] >> 3)] = 475;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 >> 3)] = 16621;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 >> 3)] <<= 1;
                        } else {
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] - 8 >> 3)] = 414;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] >> 3)] = 415;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 >> 3)] = 16591;
                            tileMap[(obj[2] + row * 8 >> 3 << tileShift) + (obj[1] + 8 >> 3)] <<= 1;
                        }
                    }
                    drawClipped(obj[1] - 16, obj[2] - 8, 24, obj[4] * 8);
                }
            }
            // a negative x marks an entry whose tiles have to be written back into the map
            for (int index = 0; index < blockCount; index++) {
                if (EnemyManager.breakables[index][1] < 0) {
                    // x is decoded from its stored form -(x + 1000). For example -1100 gives 100,
                    // and x is re-encoded after the tiles are written so the entry keeps its mark.
                    EnemyManager.breakables[index][1] = (short) (-EnemyManager.breakables[index][1] - 1000);
                    // Fields 7 to 11, 13 and 14 give the tiles of a three-by-three block around x
                    // and the y in field 15, leaving the middle of the lower two rows untouched.
                    tileMap[(EnemyManager.breakables[index][15] >> 3 << tileShift) + (EnemyManager.breakables[index][1] - 8 >> 3)] = EnemyManager.breakables[index][7];
                    tileMap[(EnemyManager.breakables[index][15] >> 3 << tileShift) + (EnemyManager.breakables[index][1] >> 3)] = EnemyManager.breakables[index][8];
                    tileMap[(EnemyManager.breakables[index][15] >> 3 << tileShift) + (EnemyManager.breakables[index][1] + 8 >> 3)] = EnemyManager.breakables[index][9];
                    tileMap[(EnemyManager.breakables[index][15] + 8 >> 3 << tileShift) + (EnemyManager.breakables[index][1] - 8 >> 3)] = EnemyManager.breakables[index][10];
                    tileMap[(EnemyManager.breakables[index][15] + 8 >> 3 << tileShift) + (EnemyManager.breakables[index][1] + 8 >> 3)] = EnemyManager.breakables[index][11];
                    tileMap[(EnemyManager.breakables[index][15] + 16 >> 3 << tileShift) + (EnemyManager.breakables[index][1] - 8 >> 3)] = EnemyManager.breakables[index][13];
                    tileMap[(EnemyManager.breakables[index][15] + 16 >> 3 << tileShift) + (EnemyManager.breakables[index][1] + 8 >> 3)] = EnemyManager.breakables[index][14];
                    drawClipped(EnemyManager.breakables[index][1] - spriteData[94][2], EnemyManager.breakables[index][2] - spriteData[94][3], spriteData[94][0], 24);
                    EnemyManager.breakables[index][1] = (short) (-1000 - EnemyManager.breakables[index][1]);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
        }
    }

    /**
     * Loads every sprite frame, the palettes and the tile buffers once, while spriteData is still
     * null. Frames 0 to 50 and 168 to 176 come from "/spr", 51 to 167 from "/enemy".
     */
    public void loadSprites() {
        try {
            DataInputStream in = null;
            // load sprite data
            if (spriteData == null) {
                in = new DataInputStream(getClass().getResourceAsStream("/spr"));
                spriteData = new byte[177][];
                for (int i = 0; i < 51; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    // Each record is width and height bytes followed by (width + 1) * height + 50
                    // bytes, stored after the two size bytes. For width 15 and height 20 that is
                    // 370 bytes, in an array of 372.
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    // save size in first 2 data entries
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                for (int i = 168; i < 177; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                in.close();
                in = new DataInputStream(getClass().getResourceAsStream("/enemy"));
                for (int i = 51; i < 168; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                in.close();
                in = new DataInputStream(getClass().getResourceAsStream("/p"));
                in.readUTF();
                // Three palette blocks of equal length follow a header string and a count.
                palettes = new byte[in.readByte()][in.readShort()];
                in.readFully(palettes[0]);
                in.readFully(palettes[1]);
                in.readFully(palettes[2]);
                in.close();
                // The buffer is 16 by 16 tiles on 128-pixel screens and 22 by 21 otherwise.
                // initBuffers needs the tile sheet and the palettes just read.
                initBuffers(screenWidth == 128 ? 16 : 22, screenWidth == 128 ? 16 : 21);
                for (int i = 0; i < 177; i++)
                    // enemy sprites use their own mode
                    if (i < 51 || i >= 168)
                        buildSpriteImage(i, 0);
                    else
                        buildSpriteImage(i, 1);
                // Frames 51 to 68 get a third image in palette 2, drawn by the code that passes
                // palette 2.
                for (int i = 51; i <= 68; i++)
                    buildSpriteImage(i, 2);
                // Trimming must come after every image is built, because it drops the PNG bytes
                // and the palettes.
                for (int i = 0; i < spriteData.length; i++) trimSpriteData(i);
                System.gc();
            }
        } catch (Exception e) {
            System.out.println("Error in loading engine data " + e);
            // The message reports timer, not the exception.
            errorMessage = "Error in loading engine data " + timer;
            screenState = -101;
        }
    }

    /**
     * Applies currentKey to the player's action, then handles falling and ground effects, then
     * runs the per-action step. An array index error, such as walking off the map edge, is treated
     * as falling 8 pixels, and falling past the bottom opens the continue prompt.
     */
    public void updateHero() {
        try {
            if (currentKey != 0) switch (currentKey) {
                // up
                case UP:
                case KEY_NUM2:
                    if (action != 3 && action != 5 && action != 33) {
                        // dirSign is +1 facing 0 and -1 facing 4.
                        int dirSign = 1 - (facing >> 1);
                        int onLadder = 0;
                        // look for a climbable tile in front of the player
                        for (int offset = 6; offset >= 0; offset -= 2) {
                            short tileId = getTile(dirSign * offset, -6);
                            if (tileId == 411 || tileId == 413 || tileId == 415 || tileId == 405 || tileId == 409
                                    || tileId == 408 || tileId == 407)
                                onLadder = 1;
                            // Snapping turns the world position into a tile index, then takes it
                            // modulo mapColumns to get the column of an 8-pixel tile and its centre
                            // in screen space. Example: heroOffsetX 100 and world x 133 give column
                            // 16, so playerX = 128 - 100 + 4 = 32.
                            if (onLadder != 0) {
                                // snap to the tile column
                                playerX = ((heroOffsetY + playerY) / 8 * mapColumns + (heroOffsetX + playerX + dirSign * offset) / 8)
                                        % mapColumns * 8 - heroOffsetX + 4;
                                break;
                            }
                        }
                        // On a ladder, the first press enters climbing (15) and later presses
                        // climb 6 pixels each.
                        if (onLadder != 0) {
                            if (action == 15) {
                                playerY -= 6;
                                break;
                            }
                            if (action != 15) {
                                action = 15;
                                animTick = 0;
                                sequenceIndex = 0;
                            }
                            break;
                        }
                        // Standing, walking, running, crouching, hanging and climbing can turn an
                        // up press into a jump.
                        if (action >= 0 && action <= 4 || action == 15) {
                            int landed = 0;
                            // From a settled hang on a type-1 ledge (frame 46), the player jumps
                            // forward if something solid lies within reach and otherwise pulls up
                            // (21). A type-2 hang does the ledge jump -9.
                            if (action == 4 && animTick >= 13) {
                                if (heroFrame == 46) {
                                    for (int i = 0; i <= 6; i++) {
                                        // The shift binds after the multiply, so this probes 0 to
                                        // 48 pixels ahead in 8-pixel steps. With heroFrame 46,
                                        // heroFrame >> 7 is 0, so the height is -15.
                                        if (getTile(dirSign * i << 3, -(15 + (heroFrame >> 7) * 15)) >= 416
                                                || checkCeiling() == 1) {
                                            landed = 1;
                                            action = -1;
                                            animTick = 6;
                                            break;
                                        }
                                    }
                                    if (landed == 0) action = 21;
                                } else
                                    action = -9;
                                if (landed == 0) {
                                    animTick = 0;
                                    sequenceIndex = 0;
                                    currentKey = 0;
                                }
                                break;
                            }
                            // Otherwise a jump (-1) starts at animTick 6, skipping the wind-up
                            // frames, or restarts from 0 if already jumping. A ceiling overhead
                            // blocks it.
                            if (action != 21 && action != -9) {
                                animTick = action == -1 ? 0 : 6;
                                if (checkCeiling() == 0) action = -1;
                            }
                        }
                        break;
                    }
                    // Up from a crouch (3) stands the player up, and up during a roll (5) ends the
                    // roll in a crouch, both only with headroom.
                    if (checkCeiling() == 0) {
                        if (action == 3) {
                            action = 0;
                            heroFrame = 9;
                            animTick = 0;
                            currentKey = 0;
                            break;
                        }
                        if (action == 5) {
                            action = 3;
                            currentKey = 0;
                        }
                    }
                    break;
                // walk left
                case LEFT:
                case KEY_NUM4:
                    // Hanging, sliding, the ledge jump and action 29 ignore sideways keys.
                    if (action != 4 && action != -5 && action != -8 && action != 29) {
                        facing = 4;
                        // Movement needs a clear tile 6 pixels past the 8-pixel reach and no
                        // blocking enemy.
                        if (checkWallAhead(6) == 0 && !isBlockedByEnemy()) {
                            // A walk moves 2 pixels per frame once past its first two ticks, and a
                            // run 6.
                            if (action == 1) {
                                if (animTick >= 2) playerX -= 2;
                            } else if (action == 2)
                                playerX -= 6;
                            else if (action == 3) {
                                if (lastFacing == 4) {
                                    animTick = 0;
                                    sequenceIndex = 0;
                                    action = 33;
                                } else
                                    currentKey = 0;
                            } else if (action == 15) {
                                action = -2;
                                animTick = 0;
                            }
                            // Holding builds holdTicks: 18 frames turn a walk into a run, and 6
                            // turn a roll start into a roll (5).
                            if (holdTicks >= (action == 33 ? 6 : 18)) {
                                if (action == 33) {
                                    action = 5;
                                    animTick = 0;
                                    sequenceIndex = 0;
                                } else if (action == 1) {
                                    action = 2;
                                    animTick = 0;
                                    sequenceIndex = 0;
                                }
                            } else if (action == 1 || action == 33) holdTicks++;
                        } else if (action != -1 && action != 4 && action != 3 && action != 33 && action != 5
                                && action != 15 && checkWallAhead(0) == 0) {
                            action = 0;
                            animTick = 0;
                            sequenceIndex = 0;
                            holdTicks = 0;
                            currentKey = 0;
                        }
                        lastFacing = facing;
                        break;
                    }
                    // Excluded actions drop the key, except a jump, which keeps it so steering
                    // continues in the air.
                    if (action != -1) currentKey = 0;
                    break;
                // walk right
                case RIGHT:
                case KEY_NUM6:
                    if (action != 4 && action != -5 && action != -8 && action != 29) {
                        facing = 0;
                        if (checkWallAhead(6) == 0 && !isBlockedByEnemy()) {
                            if (action == 1) {
                                if (animTick >= 2)
                                    playerX += 2;
                                else if (findWallBehind() < 0) {
                                    int padding = -findWallBehind();
                                    playerX += (1 - (facing >> 1)) * (18 - padding);
                                }
                            } else if (action == 2)
                                playerX += 6;
                            else if (action == 3) {
                                if (lastFacing == 0) {
                                    animTick = 0;
                                    sequenceIndex = 0;
                                    action = 33;
                                } else
                                    currentKey = 0;
                            } else if (action == 15) {
                                action = 0;
                                animTick = 0;
                            }
                            if (holdTicks >= (action == 33 ? 6 : 18)) {
                                if (action == 33) {
                                    action = 5;
                                    animTick = 0;
                                    sequenceIndex = 0;
                                } else if (action == 1) {
                                    action = 2;
                                    animTick = 0;
                                    sequenceIndex = 0;
                                }
                            } else if (action == 1 || action == 33) holdTicks++;
                        } else if (action != -1 && action != 4 && action != 3 && action != 33 && action != 5
                                && action != 15 && checkWallAhead(0) == 0) {
                            action = 0;
                            animTick = 0;
                            sequenceIndex = 0;
                            holdTicks = 0;
                            currentKey = 0;
                        }
                        lastFacing = facing;
                        break;
                    }
                    if (action != -1) currentKey = 0;
                    break;
                // down
                case DOWN:
                case KEY_NUM8: {
                    // Down outside standing and crouching: from a settled hang it drops, on a
                    // ladder it climbs down, and in the air it catches a ladder.
                    if (action != 0 && action != 3) {
                        if (action == 4 && animTick >= 13) {
                            playerX += (1 - (facing >> 1)) * -4;
                            action = -2;
                            animTick = 0;
                            sequenceIndex = 0;
                            break;
                        }
                        if (action == 15) {
                            if (checkGround() == 1) {
                                action = 0;
                                animTick = 0;
                                sequenceIndex = 0;
                                break;
                            }
                            // Ladder tiles are 405 to 415. Below that range the player climbs down
                            // 8 pixels; otherwise they fall off (-2).
                            short tile = getTile(0, 28);
                            // climb down
                            if (tile >= 405 && tile < 416) {
                                heroFrame = 9;
                                playerY += 8;
                                break;
                            }
                            action = -2;
                            animTick = 0;
                            break;
                        }
                        if (action != 3 && action != 5 && action != -2 && action != 19 && action != 20 && action != 22) {
                            short tile = getTile(0, 20);
                            if (checkGround() == 1) {
                                action = 0;
                                animTick = 0;
                                sequenceIndex = 0;
                                break;
                            }
                            if (tile >= 405 && tile < 416)
                                action = 15;
                        }
                        break;
                    }
                    // From standing or crouching, tiles 475 or 477 up to 6 pixels ahead below the
                    // feet start the ladder-top move (14). alignOffset records how far to slide to
                    // centre on that column.
                    short tileId = 0;
                    int dirSign = 1 - (facing >> 1);
                    for (int offset = 6; offset >= 0; offset -= 2) {
                        tileId = getTile(dirSign * offset, 24);
                        if (tileId == 475 || tileId == 477) {
                            alignOffset = ((heroOffsetY + playerY) / 8 * mapColumns + (heroOffsetX + playerX + dirSign * offset) / 8)
                                    % mapColumns * 8 - heroOffsetX + (5 - (facing >> 2)) - playerX;
                            currentKey = 0;
                            break;
                        }
                    }
                    // Otherwise down crouches (3). Holding it while crouched pans the camera down
                    // 4 pixels per frame, up to 50.
                    if (tileId != 475 && tileId != 477) {
                        if (action == 3) {
                            if (cameraLeadY < 50) cameraLeadY += 4;
                            break;
                        }
                        action = 3;
                        break;
                    }
                    if (action != 14) {
                        animTick = 0;
                        sequenceIndex = 0;
                        action = 14;
                        currentKey = 0;
                    }
                    break;
                }
                // fire
                case FIRE:
                case KEY_NUM5:
                    // Fire is ignored during -4, rolls and roll starts; otherwise the current
                    // action picks the attack.
                    if (action != -4 && action != 5 && action != 33) {
                        switch (action) {
                            case -8:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                            case 12:
                            case 18:
                            case 19:
                            case 20:
                            case 32:
                            case 33:
                                break;
                            case -1:
                                // In mid-air a fire press starts the kick counter that updateJump
                                // plays, but only if no kick has run this jump.
                                if (attackTicks == 0) attackTicks = 20;
                                break;
                            case 3:
                                // A crouch attack is 19 when armed and 19 or 20 at random when
                                // not.
                                action = 19 + (weaponType > 0 ? 0 : EnemyManager.random.nextInt() & 0xff & 1);
                                break;
                            case 6:
                            case 30:
                                // Pressing fire during an armed attack chains it: 6 or 30 go to 17
                                // or 31, then 17 or 31 go to 18 or 32.
                                if (weaponType > 0)
                                    action = weaponType == 1 ? 17 : 31;
                                break;
                            case 17:
                            case 31:
                                if (weaponType > 0)
                                    action = weaponType == 1 ? 18 : 32;
                                break;
                            // On slide tiles 486 to 493, fire starts the slide (-8).
                            case 24: {
                                short tile = getTile(0, 26);
                                if (tile >= 486 && tile <= 493) {
                                    action = -8;
                                    animTick = 0;
                                }
                                break;
                            }
                            default:
                                // A standing attack needs a clear tile 4 pixels past reach. Item 1
                                // starts 17 midway (animTick 9, sequenceIndex 3) and item 2 starts
                                // 30.
                                if (checkWallAhead(4) == 0) {
                                    if (weaponType == 1) {
                                        action = 17;
                                        animTick = 9;
                                        sequenceIndex = 3;
                                        break;
                                    }
                                    if (weaponType == 2) {
                                        action = 30;
                                        animTick = 0;
                                        sequenceIndex = 0;
                                        break;
                                    }
                                    // random attack
                                    int attack = EnemyManager.random.nextInt() & 0xff;
                                    // Gives 6, 7 or 8 for even attack values and 10, 11 or 12 for
                                    // odd ones. For attack 5, 5 % 3 + 6 + 4 is 12.
                                    action = attack % 3 + 6 + (attack & 1) * 4;
                                    animTick = 0;
                                    sequenceIndex = 0;
                                }
                                break;
                        }
                        currentKey = 0;
                    }
                    break;
                case KEY_NUM0:
                    // Dropping the held item places its element at the player's world position
                    // with state 1, the current charge and facing, and clears the held item.
                    if (action >= 0 && action <= 2 && weaponElement >= 0 && weaponType != 0) {
                        EnemyManager.elements[weaponElement][1] = (short) (playerX + heroOffsetX);
                        EnemyManager.elements[weaponElement][2] = (short) (playerY + heroOffsetY);
                        EnemyManager.elements[weaponElement][3] = 1;
                        EnemyManager.elements[weaponElement][4] = (short) weaponCharge;
                        EnemyManager.elements[weaponElement][5] = 0;
                        EnemyManager.elements[weaponElement][6] = facing;
                        weaponType = 0;
                        weaponElement = -1;
                        currentKey = 0;
                        panelDirty = true;
                    }
                    break;
                case KEY_NUM1:
                    if (action >= 0 && action <= 2) {
                        // With no charges left the key gives action -1 with attackTicks 8
                        // instead of action 28.
                        if (chargeCount == 0) {
                            action = -1;
                            attackTicks = 8;
                        } else if (action < 26 || action > 28)
                            action = 28;
                        animTick = 0;
                        sequenceIndex = 0;
                        currentKey = 0;
                    }
                    break;
                case KEY_NUM3:
                    // NUM3 from standing, walking or running starts action 29 if 10 pixels past
                    // reach are clear; the key is dropped either way.
                    if (action >= 0 && action <= 2 && checkWallAhead(10) == 0) {
                        action = 29;
                        animTick = 0;
                        sequenceIndex = 0;
                    }
                    currentKey = 0;
                    break;
                default:
                    break;
            }
            // Zero health forces the dying action once.
            if (health <= 0 && action != 9) {
                action = 9;
                animTick = 0;
                sequenceIndex = 0;
            }
            // Climbing, pulling up, the special moves, the ledge jump, knock-down and action 29
            // manage their own height. Everything else falls when nothing is underfoot.
            if (action != 15 && action != 21 && action != 26 && action != -9 && action != -11 && action != 29) {
                if (checkGround() == 0) {
                    int onPlatform = 0;
                    if (platformIndex >= 0)
                        onPlatform = EnemyManager.movingObjects[platformIndex][6] == 1 ? 1 : 0;
                    // fall down
                    if (onPlatform == 0 && action != -1 && action != 4 && action != 14 && action != 16 && action != -2) {
                        action = -2;
                        animTick = 0;
                        sequenceIndex = 0;
                    }
                } else if (loadingDone) applyGroundTiles();
            }
            switch (action) {
                // Knock-down: falls 6 pixels per frame, then takes 5 damage on landing and joins
                // the dying action part way through.
                case -11:
                    if (checkGround() == 0) {
                        heroFrame = 39;
                        playerY += 6;
                        return;
                    }
                    health -= 5;
                    panelDirty = true;
                    action = 9;
                    animTick = 6;
                    sequenceIndex = 2;
                    return;
                case -9:
                    // Ledge jump: frame 28 for three ticks, then frame 46. On tick 3 the view
                    // offsets shift forward and 12 pixels up.
                    if (animTick < 3) {
                        heroFrame = 28;
                    } else if (animTick < 6) {
                        if (animTick == 3) {
                            int speedFactor = 1 - (facing >> 1);
                            heroOffsetX -= speedFactor * (12 - (facing >> 1));
                            heroOffsetX += speedFactor << 2;
                            heroOffsetY -= 12;
                        }
                        heroFrame = 46;
                    } else if (animTick >= 6) {
                        // From tick 6 the player probes up to 48 pixels ahead at head height for
                        // something solid to catch; finding it resumes as a jump, otherwise it
                        // becomes a pull-up.
                        int speedFactor = 1 - (facing >> 1);
                        int isOnGround = 0;
                        for (int i = 0; i <= 6; i++) {
                            if (getTile(speedFactor * i << 3, -(15 + (heroFrame >> 7) * 15)) >= 416) {
                                isOnGround = 1;
                                break;
                            }
                        }
                        if (isOnGround != 0) {
                            action = -1;
                            // Set one below the target because animTick++ below runs on every
                            // path: 5 becomes 6 here, and -1 becomes 0 for action 21.
                            animTick = 5;
                        } else {
                            action = 21;
                            animTick = -1;
                            sequenceIndex = 0;
                        }
                    }
                    animTick++;
                    return;
                case -8:
                    // Slide: two ticks of frame 15, then frame 27 while on slide tiles, then
                    // frames 12 and 4 for two ticks each before standing.
                    if (animTick < 2) {
                        heroFrame = 15;
                        animTick++;
                        return;
                    }
                    if (animTick < 6) {
                        short tile = getTile(0, 26);
                        if (tile >= 486 && tile <= 493) {
                            heroFrame = 27;
                            playerX += (1 - (facing >> 1)) * 8;
                            // While on slide tiles 486 to 493 the player moves 8 pixels per tick.
                            // animTick alternates between 3 and 4, with pendingEffect set to 7 on
                            // every second tick.
                            if (animTick == 3) {
                                animTick = 4;
                                pendingEffect = 7;
                                return;
                            }
                            animTick = 3;
                            pendingEffect = 0;
                            return;
                        }
                        // Leaving the slide tiles jumps to the recovery frames at tick 6.
                        animTick = 6;
                        return;
                    }
                    if (animTick < 8) {
                        heroFrame = 12;
                        animTick++;
                        return;
                    }
                    if (animTick < 10) {
                        heroFrame = 4;
                        animTick++;
                        return;
                    }
                    if (animTick >= 10) {
                        animTick = 0;
                        sequenceIndex = 0;
                        heroFrame = 0;
                        action = 0;
                    }
                    return;
                case -7:
                case -6:
                    return;
                case -4:
                case -3:
                    return;
                case -2:
                    // Falling, jumping, hanging and rolling each have their own step method.
                    updateFall();
                    return;
                case -1:
                    updateJump();
                    return;
                case 4:
                    updateLedgeHang();
                    return;
                case 5:
                    updateRoll();
                    return;
                // dying
                case 9:
                    // Tick 6 plays the death sound when health is gone and another sound
                    // otherwise.
                    if (animTick == 6) {
                        if (health <= 0)
                            EnemyManager.playSound(9);
                        else
                            EnemyManager.playSound(1);
                    } else if (animTick == 20 && health <= 0) {
                        // At tick 20 with no health, the death is counted and levels below 7 open
                        // the continue prompt; health refills to 80 either way.
                        deaths++;
                        if (level < 7)
                            screenState = 111;
                        health = 80;
                        animTick = 0;
                        heroFrame = 0;
                    }
                    if (loadingDone) applyGroundTiles();
                    advanceAnimation();
                    return;
                case 12: {
                    // Attack 12 lunges 4 pixels forward on ticks 9 and 12 when the way is clear;
                    // the animation then advances at the end of the method.
                    if (animTick != 9 && animTick != 12 || checkWallAhead(4) != 0) {
                        break;
                    }
                    int speedFactor = 1 - (facing >> 1);
                    playerX += speedFactor << 2;
                    break;
                }
                case 14:
                case 16:
                    updateLadderTop();
                    return;
                case 15:
                    // On a ladder the animation only moves while up is held, so the player pauses
                    // when the key is released.
                    if (currentKey != UP && currentKey != KEY_NUM2) return;
                    advanceAnimation();
                    return;
                case 17:
                case 18:
                    // Armed attacks 17 and 18 end early at tick 21 when enemyCount is 1, which is
                    // then cleared.
                    if (enemyCount == 1 && animTick == 21) {
                        action = 0;
                        animTick = 0;
                        sequenceIndex = 0;
                        enemyCount = 0;
                    }
                    advanceAnimation();
                    return;
                case 21:
                    updatePullUp();
                    return;
                case 25:
                    // Deadly ground tiles: at tick 30 the death sound plays and the continue
                    // prompt opens.
                    if (animTick == 30) {
                        screenState = 111;
                        EnemyManager.playSound(9);
                    }
                    advanceAnimation();
                    return;
                case 26:
                    // During frame 34 the view offset bobs up 10, 2 more, then back down 12 over
                    // ticks 16 to 18.
                    if (heroFrame == 34) {
                        if (animTick == 16) heroOffsetY -= 10;
                        else if (animTick == 17) heroOffsetY -= 2;
                        else if (animTick == 18) heroOffsetY += 12;
                    }
                    // At tick 36 (56 for action 27) the focused enemy's field 11 is reset to
                    // EnemyManager.maxHealth, its last field is cleared and the focus is dropped.
                    if (EnemyManager.focusEnemy >= 0 && animTick == 36) {
                        EnemyManager.enemies[EnemyManager.focusEnemy][11] = EnemyManager.maxHealth;
                        EnemyManager.enemies[EnemyManager.focusEnemy][EnemyManager.enemies[EnemyManager.focusEnemy].length - 1] = 0;
                        timer = 0;
                        EnemyManager.focusEnemy = -1;
                        trailFrame = 0;
                    }
                    if (trailFrame != 0)
                        drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, trailFrame, 0, facing);
                    trailFrame = heroFrame;
                    advanceAnimation();
                    return;
                case 27:
                    if (EnemyManager.focusEnemy >= 0 && animTick == 56) {
                        EnemyManager.enemies[EnemyManager.focusEnemy][11] = EnemyManager.maxHealth;
                        EnemyManager.enemies[EnemyManager.focusEnemy][EnemyManager.enemies[EnemyManager.focusEnemy].length - 1] = 0;
                        timer = 0;
                        EnemyManager.focusEnemy = -1;
                        trailFrame = 0;
                    }
                    if (trailFrame != 0)
                        drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, trailFrame, 0, facing);
                    trailFrame = heroFrame;
                    advanceAnimation();
                    return;
                case 28:
                    // Special move wind-up: frame 0 is drawn under the animation until tick 9
                    // picks 26 or 27.
                    drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, 0, 0, facing);
                    if (animTick == 9 && action != 26 && action != 27) {
                        // Picks 26 or 27 at random. Each use spends one chargeCount charge,
                        // which never goes below 0.
                        action = (EnemyManager.random.nextInt() & 1) + 26;
                        animTick = 0;
                        sequenceIndex = 0;
                        currentKey = 0;
                        if (chargeCount > 0) chargeCount--;
                        panelDirty = true;
                    }
                    advanceAnimation();
                    return;
                case 29:
                    if (weaponType == 1 && animTick == 0) {
                        attackTicks = 0;
                        for (int i = 1; i < 7; i++) {
                            // The shift applies to the facing sign, so this probes 2, 4, ... 64
                            // pixels ahead (negative when facing left). attackTicks is reused here
                            // as a flag: it is 1 if any of those tiles is below 416.
                            if (getTile(1 - (facing >> 1) << i, 26) < 416) {
                                attackTicks = 1;
                                break;
                            }
                        }
                    }
                    // probeDistance with a negative argument skips its loop and returns the
                    // argument, so ticks 4 to 7 raise playerY by 6 each with no check. Ticks 8 to
                    // 13 come down by up to 8 until ground is hit.
                    if (animTick > 3 && animTick < 6) {
                        playerY += probeDistance(-6);
                    } else if (animTick >= 6 && animTick < 8) {
                        playerY += probeDistance(-6);
                    } else if (animTick >= 8 && animTick <= 13 && checkGround() == 0) {
                        playerY += probeDistance(8);
                    }
                    // During ticks 3 to 11 the player moves 8 pixels per frame forward while the
                    // way is clear.
                    if (checkWallAhead(8) == 0 && !isBlockedByEnemy() && animTick >= 3 && animTick < 12)
                        playerX += 1 - (facing >> 1) << 3;
                    // Outside the tutorial, ticks 6 to 9 hold frame 27 and tick 9 turns into a
                    // fall, unless item 1 is held and every probed tile ahead was solid; then the
                    // animation simply continues.
                    if (animTick >= 6 && animTick <= 9 && !tutorialMode) {
                        if (weaponType == 1 && attackTicks == 0) {
                            advanceAnimation();
                            return;
                        }
                        heroFrame = 27;
                        if (animTick == 9) {
                            action = -2;
                            animTick = 0;
                            sequenceIndex = 0;
                            attackTicks = 0;
                            return;
                        }
                        animTick++;
                        return;
                    }
                    advanceAnimation();
                    // Clears the flag borrowed from attackTicks so it does not leak into the next
                    // attack.
                    if (animTick == 12) attackTicks = 0;
                    return;
                case 33: {
                    // Roll start moves 4 pixels forward on its first three ticks when clear.
                    int speedFactor = 1 - (facing >> 1);
                    advanceAnimation();
                    if (animTick < 3 && checkWallAhead(4) == 0) playerX += speedFactor << 2;
                    return;
                }
                default:
                    break;
            }
            // Actions that broke out of the switch, and any unlisted non-negative action, advance
            // their animation row.
            if (action >= 0) advanceAnimation();
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Array Exception in update " + e);
            playerY += 8;
            if (playerY + heroOffsetY - 48 >= mapHeight) {
                EnemyManager.playSound(9);
                screenState = 111;
            }
        } catch (Exception e) {
            System.out.println("Exception in update " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns how many pixels, up to perPixel, the player can move down before the foot probe (22
     * + i below the hero point) meets a solid tile or a platform top. With a solid tile at offset
     * 25 it returns 3. A perPixel of 0 or less is returned unchanged.
     */
    public int probeDistance(int perPixel) {
        short[] record = null;
        // if standing on a moving object check against it too
        if (platformIndex >= 0)
            record = EnemyManager.movingObjects[platformIndex];
        for (int i = 1; i <= perPixel; i++) {
            // stop at the first solid tile
            if (getTile(0, 22 + i) >= 416) return (i);
            if (record != null && (record[6] == 2 || record[6] == 1)) {
                int top = playerY + heroOffsetY + i;
                // A platform's top is its y plus |field 5| minus 4. The foot counts as landed when
                // it is between 1 and 9 pixels below that.
                int bottom = record[2] + Math.abs(record[5]) - 4;
                if (top > bottom && top < bottom + 10) return (i);
            }
        }
        return (perPixel);
    }

    /**
     * Scans the visible-enemy list that buildVisibleLists ends with -1.
     */
    public boolean isBlockedByEnemy()
    {
        if (tutorialMode)
        {
            return false;
        }
        int i = 0;
        while (EnemyManager.enemyOrder[i] != -1)
        {
            byte b = EnemyManager.enemyOrder[i++];
            // Field 13 equal to 1 on any visible enemy counts as reaching the goal, and
            // currentKey restarts.
            if (EnemyManager.enemies[b][13] == 1)
            {
                currentKey = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies effects of the tile just under the feet: tiles 478 and 479 start the deadly action
     * 25 with health 1, tiles 486 to 493 start or keep a slide, and leaving those tiles in action
     * 24 drops into the dying animation.
     */
    public void applyGroundTiles()
    {
        
        short s = getTile(0, 26);
        if (s == 478 || s == 479)
        {
            if (action != 25)
            {
                health = 1;
                panelDirty = true;
                action = 25;
                animTick = 0;
                sequenceIndex = 0;
                currentKey = 0;
            }
        }
        else if (s >= 486 && s <= 493)
        {
            // An active slide (-8) continues, the enemy-destroy state (-12) becomes a slide, and
            // anything else starts the slide-tile action 24.
            if (action == -8)
            {
                
            }
            else if (action == -12)
            {
                action = -8;
            }
            else if (action != 24)
            {
                action = 24;
                animTick = 0;
                sequenceIndex = 0;
            }
            if (action == 24)
            {
                // Action 24 drifts 2 pixels per frame in the facing direction, and keys are
                // dropped while on these tiles.
                playerX += (1 - (facing >> 1)) << 1;
            }
                currentKey = 0;
        }
        else if (action == 24)
        {
            // Leaving the tiles while in action 24 switches to action 9 partway through, at frame
            // 6 and sequenceIndex 2.
            action = 9;
            animTick = 6;
            sequenceIndex = 2;
            currentKey = 0;
        }
    }
    /**
     * Eases the camera lead, scrolls the buffer, then draws the world through EnemyManager in this
     * order: elements, moving objects, enemies, breakables, each over the previous. Levels 1 to 5
     * then draw the timer circle and tie its message element to it. A failure is drawn as text in
     * the view.
     */
    public void updateGame() 
    {
        try
        {
            if (facing == 0)
            {
                if (action == 4)
                {
                    // cameraLeadX moves the camera ahead of the player. It eases toward +32 facing
                    // 0 and -32 facing 4, 4 px per frame going out and 1 px per frame coming back.
                    // While action is 4 it creeps 1 px per frame to ±40. From 0 it reaches 32 in 8
                    // frames.
                    if (cameraLeadX < 40)
                    {
                        cameraLeadX++;
                    }
                }
                else if (cameraLeadX < 32)
                {
                    cameraLeadX += 4;
                }
                else if (cameraLeadX > 32)
                {
                    cameraLeadX--;
                }
            }
            else if (facing == 4)
            {
                if (action == 4)
                {
                    if (cameraLeadX > -40)
                    {
                        cameraLeadX--;
                    }
                }
                else if (cameraLeadX > -32)
                {
                    cameraLeadX -= 4;
                }
                else if (cameraLeadX < -32)
                {
                    cameraLeadX++;
                }
            }
            
            // cameraLeadY decays by 4 per frame, except on currentKey 6 and 56. A value that
            // isn't a multiple of 4 can go negative for one frame before being set to 0.
            if (currentKey != KEY_NUM8 && currentKey != DOWN)
            {
                if (cameraLeadY > 0)
                {
                    cameraLeadY -= 4;
                }
                else
                {
                    cameraLeadY = 0;
                }
            }
            // The camera target sits cameraLeadX ahead of and 20 px above the player.
            scrollTo(playerX + cameraLeadX, playerY - 20 + cameraLeadY);
            // These draw into viewImage after scrollTo has pasted the tile buffer, so the world
            // layers sit on top of the tiles.
            gameData.drawElements();
            gameData.drawMovingObjects();
            gameData.drawEnemies();
            gameData.drawBreakableBoxes();
            // Levels 6 and 7 have no timer circle and never touch element elementTotal - 2.
            if (level < 6)
            {
                if (timerStep >= 0)
                {
                    drawTimerCircle();
                    // Element elementTotal - 2 follows the timer. Its field 5 is raised while the
                    // timer runs, and its field 8 counts down once per frame. When the countdown
                    // hits 0, or the timer stops, field 5 is cleared and the overlay is marked
                    // dirty.
                    if (EnemyManager.elements[elementTotal - 2][5] == 0)
                    {
                        messageElement = (short) (elementTotal - 2);
                        EnemyManager.elements[(elementTotal - 2)][5] = 1;
                        panelDirty = true;
                    }
                    if (EnemyManager.elements[elementTotal - 2][8] > 0)
                    {
                        EnemyManager.elements[elementTotal - 2][8] -= 1;
                    }
                    else
                    {
                        EnemyManager.elements[elementTotal - 2][5] = 0;
                        panelDirty = true;
                    }
                }
                else if (EnemyManager.elements[elementTotal - 2][5] == 1)
                {
                    EnemyManager.elements[elementTotal - 2][5] = 0;
                    panelDirty = true;
                }
            }
        }
        catch (Exception ex)
        {
            viewGraphics.drawString("playgame" + ex, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            System.out.println(errorMessage);
        }
    }
    
    /**
     * Frame used while an enemy is being destroyed: the world is drawn with the dead enemies and
     * the player on top. It skips updateGame's enemy drawing and cameraLeadY decay.
     */
    public void renderScene()
    {
        if (facing == 0)
        {
            if (action == 4)
            {
                if (cameraLeadX < 40)
                {
                    cameraLeadX++;
                }
            }
            else if (cameraLeadX < 32)
            {
                cameraLeadX += 4;
            }
            else if (cameraLeadX > 32)
            {
                cameraLeadX--;
            }
        }
        else if (facing == 4)
        {
            if (action == 4)
            {
                if (cameraLeadX > -40)
                {
                    cameraLeadX--;
                }
            }
            else if (cameraLeadX > -32)
            {
                cameraLeadX -= 4;
            }
            else if (cameraLeadX < -32)
            {
                cameraLeadX++;
            }
        }
        // Same camera easing as updateGame, but without the cameraLeadY decay.
        scrollTo(playerX + cameraLeadX, playerY - 20 + cameraLeadY);
        this.gameData.drawDeadEnemies();
        this.gameData.drawBreakableBoxes();
        // Stops EnemyManager's frame advance before the remaining layers draw. Action -12 in run
        // sets it back once the 20-frame wait ends.
        EnemyManager.advanceFrame = false;
        this.gameData.drawMovingObjects();
        this.gameData.drawElements();
        drawPlayer();
        
        
    } // renderScene

    /**
     * Draws the player sprite, the held item's lines and any pending effect.
     */
    public void drawPlayer()
    {
        drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, heroFrame, 0, facing);
        // weaponType 1 draws a single line, 2 draws the figure, and 0 draws neither.
        if (weaponType == 1)
        {
            drawWeaponLine(viewGraphics);
        }
        else if (weaponType == 2)
        {
            drawFigure(viewGraphics);
        }
        // drawPendingEffect resets pendingEffect, so each set value is drawn once.
        if (pendingEffect > 0)
        {
            drawPendingEffect();
        }
    } // drawPlayer

    /**
     * Collects the indices of entities near the camera into the draw lists.
     */
    public void buildVisibleLists()
    {
        try
        {
            short[][] enemies = EnemyManager.enemies;
            short[][] elements = EnemyManager.elements;
            short[][] movingObjects = EnemyManager.movingObjects;
            short[][] breakables = EnemyManager.breakables;
            // The window extends half a screen beyond each edge of the view. With scrollX 100 and
            // width 176 it spans x 12 to 364.
            int top = scrollY - (screenHeight >> 1);
            int bottom = scrollY + screenHeight + (screenHeight >> 1);
            int left = scrollX - (screenWidth >> 1);
            int right = scrollX + screenWidth + (screenWidth >> 1);
            // Sizes are one more than the list limits, leaving room for the -1 terminator.
            byte[] enemyHits = new byte[11];
            byte[] breakableHits = new byte[11];
            byte[] elementHits = new byte[16];
            byte[] movingHits = new byte[11];
            int enemyCount = 0;
            int breakableCount = 0;
            int movingCount = 0;
            int elementCount = 0;
            // A hit is written at index count, which never exceeds b, so each slot is set to -1
            // before it can be filled. The slot after the last hit is set to -1 after the scan and
            // ends the list for readers such as isBlockedByEnemy. Lists hold at most 10 entries (15 for
            // elements); further hits are left out.
            for (byte b = 0; b < elementTotal; b++)
            {
                if (b < 10)
                {
                    enemyHits[b] = -1;
                    breakableHits[b] = -1;
                    elementHits[b] = -1;
                    movingHits[b] = -1;
                }
                else if (b < 15)
                {
                    elementHits[b] = -1;
                }
                if (b < actorCount && enemyCount < 10)
                {
                    if (enemies[b][1] >= left && (enemies[b][1] <= right//
                    && enemies[b][2] >= top && enemies[b][2] <= bottom))
                    {
                        enemyHits[enemyCount] = b;
                        enemyCount++;
                    }
                }
                if (b < blockCount && breakableCount < 10)
                {
                    if (breakables[b][1] >= left && (breakables[b][1] <= right//
                    && (breakables[b][2] >= top && breakables[b][2] <= bottom)))
                    {
                        breakableHits[breakableCount] = b;
                        breakableCount++;
                    }
                }
                if (b < movingObjectCount && movingCount < 10)
                {
                    // Moving objects are tested on x only, so one at any height within the
                    // horizontal window is listed.
                    if (movingObjects[b][1] >= left && movingObjects[b][1] <= right)
                    {
                        movingHits[movingCount] = b;
                        movingCount++;
                    }
                }
                try
                {
                    if (elementCount < 15 && elements[b][1] >= left && (elements[b][1] <= right//
                       && elements[b][2] >= top && elements[b][2] <= bottom))
                    {
                        elementHits[elementCount] = b;
                        elementCount++;
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("error " + b + " count " + elementCount);
                }
            }
            enemyHits[enemyCount] = -1;
            breakableHits[breakableCount] = -1;
            movingHits[movingCount] = -1;
            elementHits[elementCount] = -1;
            // Fresh arrays are assigned whole, so readers never see a list half rebuilt.
            EnemyManager.enemyOrder = enemyHits;
            EnemyManager.breakableOrder = breakableHits;
            EnemyManager.movingOrder = movingHits;
            EnemyManager.elementOrder = elementHits;
        }
        catch (Exception ex)
        {
            System.out.println("prepare error " + ex);
        }
    }

    /**
     * Plays the pick-up animation over 12 ticks, drawing an item sprite behind and one in front of
     * the player with offsets mirrored by facing. On the last tick it sets weaponType from the
     * element and starts the matching armed action. Any exception skips that frame's drawing.
     */
    public void animateWeaponPickUp() {
        try
        {
            int frontSprite = 0;
            int backSprite = 0;
            int frontX = 0;
            int frontY = 0;
            int backX = 0;
            int backY = 0;
            int backTransform = facing;
            if (animTick < 3)
            {
                heroFrame = 29;
                backSprite = 133;
                frontSprite = 132;
                // Facing 0 gives -10 and facing 4 gives +10; the front offset 4 - 2 * facing
                // gives 4 or -4, mirroring the pose.
                backX = -10 + facing * 5;
                backY = 15;
                frontX = 4 + (facing << 1) * (-1);
                frontY = 15;
            }
            else if (animTick < 6)
            {
                // During ticks 3 to 5 the player straightens to frame 0 only if there is headroom.
                if (checkCeiling() == 0)
                {
                    heroFrame = 0;
                }
                backSprite = 139;
                frontSprite = 134;
                backX = 0;
                backY = 2;
                frontX = -6 + facing * 3;
                frontY = 10;
            }
            else if (animTick < 9)
            {
                backSprite = 133;
                frontSprite = 132;
                backX = -10 + facing * 5;
                backY = -10;
                frontX = 4 + (facing << 1) * (-1);
                frontY = -2;
            }
            else if (animTick < 11)
            {
                backSprite = 139;
                frontSprite = 134;
                backX = 0 + facing;
                backY = -20;
                frontX = -2 + facing;
                frontY = -16;
                // 1 + (1 << (facing >> 1)) gives 2 facing 0 and 5 facing 4.
                backTransform = (1 + (1 << (facing >> 1)));
            }
            else if (animTick >= 11)
            {
                backSprite = 139;
                frontSprite = 134;
                backX = 0 + facing;
                backY = -20;
                frontX = -2 + facing;
                frontY = -16;
                backTransform = (1 + (1 << (facing >> 1)));
                // Leaving the pick-up returns run to ordinary play on the next frame.
                screenState = 0;
                
                animTick = 0;
                sequenceIndex = 0;

                // The low bit of the element's first field picks weaponType 1 or 2. weaponElement
                // must hold an element index by this frame.
                weaponType = 1 + ( (EnemyManager.elements[weaponElement][0]) & 1); 
                if (weaponType > 2)
                {
                    weaponType = 1;
                }

                // Under a ceiling the armed pose becomes crouch attack 19.
                if (checkCeiling() == 1)
                {
                    action = 19;
                }
                else
                {
                    // With weaponType 1 this gives 17 - 0 = 17; with weaponType 2 it gives 34 - 3
                    // = 31.
                    action = weaponType * 17 - (weaponType ^ 1);
                }                
                EnemyManager.playSound(6);
                panelDirty = true;
            }
            
            animTick++;
            // Drawing order puts the back item under the player and the front item over it, with
            // palette 1 for the items.
            drawSprite(playerX + heroOffsetX + backX, playerY + heroOffsetY + backY, backSprite, 1, backTransform);
            drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, heroFrame, 0, facing);
            drawSprite(playerX + heroOffsetX + frontX, playerY + heroOffsetY + frontY, frontSprite, 1, facing);
        }
        catch (Exception ex)
        {
            
        }
        
    }
    
    /**
     * Plays a 26-tick heal animation: item sprites move around the player, and pairs of sprite 49
     * spread and close around frame 1. At the end health rises and play resumes. If drawing fails,
     * the heal is applied at once.
     */
    public void animateHeal()
    {
        try
        {
            // layers of -1 draws no pairs. 0 to 3 draw that many plus one pairs, each 2 pixels
            // further out.
            int layers = -1;
            int frontSprite = -1;
            int backSprite = -1;
            int frontX = 0;
            int frontY = 0;
            int backX = 0;
            int backY = 0;
            int itemTransform = facing;
            if (animTick < 3)
            {
                backSprite = 139;
                frontSprite = 134;
                backX = 0;
                backY = -16;
                frontX = -2;
                frontY = -16;
                // facing ^ 4 takes the opposite facing, giving 5 facing 0 and 2 facing 4.
                itemTransform = (1 + (1 << ((facing ^ 0x4) >> 1)));
            }
            else if (animTick < 6)
            {
                backSprite = 133;
                frontSprite = 132;
                backX = -10 + facing * 5;
                backY = -4;
                frontX = 4 + (facing << 1) * (-1);
                frontY = -6;
                layers = 0;
                itemTransform = (1 + (1 << ((facing ^ 0x4) >> 1)));
            }
            else if (animTick < 9)
            {
                backSprite = 139;
                frontSprite = 134;
                backX = 4 + (facing << 1) * (-1);
                backY = 2;
                frontX = -6 + facing * 3;
                frontY = 0;
                layers = 1;
                itemTransform = (1 + (1 << ((facing ^ 0x4) >> 1)));
            }
            else if (animTick < 12)
            {
                backSprite = 133;
                frontSprite = 132;
                backX = -12 + facing * 6;
                backY = 12;
                frontX = 6 + (facing*3) * (-1);
                frontY = 10;
                layers = 2;
                itemTransform = (1 + (1 << ((facing ^ 0x4) >> 1)));
            }
            else if (animTick < 18)
            {
                layers = 3;
            }
            else if (animTick < 21)
            {
                layers = 2;
            }
            else if (animTick < 24)
            {
                layers = 1;
            }
            else if (animTick < 26)
            {
                layers = 0;
            }
            else
            {
                layers = 0;
                
                screenState = 0;
                currentKey = 0;
                animTick = -1;

                // Healing adds 16 up to the 80 cap: 60 becomes 76, and 70 becomes 80.
                if (health <= 64)
                {
                    health += 16;
                }
                else
                {
                    health = 80;
                }
                
                panelDirty = true;
                action = 0;
                
            }
            
            animTick++;
            if (backSprite != -1)
            {
                drawSprite(playerX + heroOffsetX + backX, playerY + heroOffsetY + backY, backSprite, 1, itemTransform);
            }
            // Draws layers + 1 pairs of sprite 49, each pair 2 px further apart. layers -1
            // draws none; 3 spreads them up to 6 px.
            for (int b = 0; b <= layers; b++)
            {
                drawSprite(playerX + heroOffsetX - (b*2), playerY + heroOffsetY, 49, 0, facing);
                drawSprite(playerX + heroOffsetX + (b*2), playerY + heroOffsetY, 49, 0, facing);
                
            }
            drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, 1, 0, facing);
            if (frontSprite != -1)
            {
                drawSprite(playerX + heroOffsetX + frontX, playerY + heroOffsetY + frontY, frontSprite, 1, itemTransform);
            }
        }
        catch (Exception ex)
        {
            screenState = 0;
            
            currentKey = 0;
            animTick = -1;

            if (health <= 64)
            {
                health += 16;
            }
            else
            {
                health = 80;
            }

            panelDirty = true;
            action = 0;
        }
    }
    

    /**
     * Draws one effect sprite next to the player and clears pendingEffect. Effects 1 to 6 use
     * sprite 153 at fixed offsets, with 1 to 4 flipped against the facing; 7 uses sprite 166.
     */
    public void drawPendingEffect()
    {
        int dx = 0;
        int dy = 0;
        int transform = facing;
        switch(pendingEffect)
        {
            
            case 1:
                dx = 16;
                dy = -4;
                // facing ^ 4 swaps 0 and 4, drawing the effect mirrored relative to the player.
                transform = facing ^ 0x4;
                break;

            case 2:
                dx = 14;
                dy = 12;
                transform = facing ^ 0x4;
                break;

            case 3:
                dx = 16;
                dy = 2;
                transform = facing ^ 0x4;
                break;

            case 4:
                dx = 16;
                dy = 16;
                transform = facing ^ 0x4;
                break;

            case 5:
                dx = 4;
                dy = -8;
                break;

            case 6:
                dx = 0;
                dy = 16;
                break;

            case 7:
                dx = 6;
                dy = 12;
                transform += 3;
                // The x offset is mirrored by 1 or -1 for facing 0 or 4; transform is 3 or 7 here.
                drawSprite(playerX + heroOffsetX + (1 - (facing >> 1)) * dx, playerY + heroOffsetY + dy, 166, 1, transform);
                pendingEffect = 0; 
                return;
        }
        // An unlisted effect number draws sprite 153 with no offset.
        drawSprite(playerX + heroOffsetX + (1 - (facing >> 1)) * dx, playerY + heroOffsetY + dy, 153, 1, transform);
        pendingEffect = 0;
        return;
    }

    /**
     * Draws the held line item over the player. Each hero frame maps to a weaponLines row; frames
     * with no row draw nothing. The table covers rows 0 to 42.
     */
    public void drawWeaponLine(Graphics graphics)
    {
        
        graphics.setColor(0x00B08800);
        int dirSign = 1 - (facing >> 1);
        int row = 0;
        // View coordinates of the sprite's reference point, 23 pixels above the hero point.
        int x = playerX - scrollX + heroOffsetX;
        int y = playerY - scrollY + heroOffsetY - 23;
        switch (heroFrame)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            row = heroFrame;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            // Frames 5 to 8 use rows 29 to 32, frames 10 to 12 rows 26 to 28, and frames 14 to 18
            // rows 5 to 9.
            row = 24 + heroFrame;
            break;

        case 10:
        case 11:
        case 12:
            row = 16 + heroFrame;
            break;

        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
            
            row = heroFrame - 9;
            break;

        case 19:
            // Falls through: 19 keeps row 10 past the zero checks below and draws rows 10 to 13;
            // 31 draws rows 16 to 19 and 45 draws rows 22 to 25. row must still be 0 on entry at
            // 31 or 45.
            row = 10;

        case 31:
            if (row == 0) row = 16;
        case 45:
            if (row == 0) row = 22;
            // These poses are drawn with four lines instead of one
            for (int b = 0; b < 4; b++)
            {
                graphics.drawLine(
                    x + dirSign * (weaponLines[row + b][0] - 24),
                    (y + weaponLines[row + b][1]),
                    x + dirSign * (weaponLines[row + b][2] - 24),
                    (y + weaponLines[row + b][3]));
            }
            return;

        case 22:
            row = 33;
            break;

        case 24:
            row = 36;
            break;

        case 25:
            row = 37;
            break;

        case 29:
        case 30:
            row = heroFrame - 15;
            break;

        case 32:
            row = 20;
            break;

        case 33:
            row = 34;
            break;

        case 34:
            row = 35;
            break;

        case 38:
            row = 38;
            break;

        case 39:
            row = 39;
            break;
        
        case 44:
            row = 21;
            break;

        case 55:
            row = 40;
            break;

        case 56:
            row = 41;
            break;

        case 58:
            row = 42;
            break;

        default:
            return;

        }
        byte[] line = weaponLines[row];
        // Each weaponLines row is x1, y1, x2, y2, with x measured from 24. dirSign of 1 or -1
        // mirrors the line for facing.
        graphics.drawLine(
            x + dirSign * (line[0] - 24),
            y + line[1],
            x + dirSign * (line[2] - 24),
            y + line[3]);
        return;
    }

    /**
     * Draws the figure item from figureLines. Hero frames 0 to 19 (except 9 and 13) use the same
     * row number, 29 to 32 use rows 20 to 23, and 44 and 45 use rows 24 and 25. Other frames draw
     * nothing.
     */
    public void drawFigure(Graphics graphics)
    {
        
        int row = 0;
        boolean hasRow = true;
        
        int x = playerX - scrollX + heroOffsetX;
        int y = playerY - scrollY + heroOffsetY - 23;
        int dirSign = 1 - (facing >> 1);
        try
        {
            graphics.setStrokeStyle(Graphics.SOLID);
            
            if (heroFrame <= 19 && heroFrame != 13 && heroFrame != 9)
            {
                row = heroFrame;
            }
            else
            {
                switch (heroFrame)
                {
                    default:
                        hasRow = false;
                        break;
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        row = heroFrame - 9;
                        break;
                    case 44:
                    case 45:
                        row = heroFrame - 20;
                        break;
                }
            }
            // Row 0 is fetched even when no row applies; hasRow then skips the drawing.
            byte[] lines = figureLines[row];
            if (hasRow)
            {
                int b = 0;
                graphics.setColor(177, 137, 2);
                // Each segment is four bytes (x1, y1, x2, y2). Segments at bytes 0 and 12, plus
                // 20, 24 and 28 when present, take the first shade, segments at 4 and 16 the
                // second, and the segment at 8 is black.
                graphics.drawLine(x + dirSign * (lines[b + 0] - 24), y + lines[b + 1], x + dirSign * (lines[b + 2] - 24), y + lines[b + 3]);
                graphics.drawLine(x + dirSign * (lines[b + 12] - 24), y + lines[b + 13], x + dirSign * (lines[b + 14] - 24), y + lines[b + 15]);
                if (lines.length > 21)
                {
                    graphics.drawLine(x + dirSign * (lines[b + 20] - 24), y + lines[b + 21], x + dirSign * (lines[b + 22] - 24), y + lines[b + 23]);
                    graphics.drawLine(x + dirSign * (lines[b + 24] - 24), y + lines[b + 25], x + dirSign * (lines[b + 26] - 24), y + lines[b + 27]);
                    if (lines.length > 29)
                    {
                        graphics.drawLine(x + dirSign * (lines[b + 28] - 24), y + lines[b + 29], x + dirSign * (lines[b + 30] - 24), y + lines[b + 31]);
                    }
                }
                graphics.setColor(125, 97, 0);
                graphics.drawLine(x + dirSign * (lines[b + 4] - 24), y + lines[b + 5], x + dirSign * (lines[b + 6] - 24), y + lines[b + 7]);
                graphics.drawLine(x + dirSign * (lines[b + 16] - 24), y + lines[b + 17], x + dirSign * (lines[b + 18] - 24), y + lines[b + 19]);
                graphics.setColor(0x00000000);
                graphics.drawLine(x + dirSign * (lines[b + 8] - 24), y + lines[b + 9], x + dirSign * (lines[b + 10] - 24), y + lines[b + 11]);
            }
        }
        catch (Exception ex)
        {
           System.out.println("Array " + row);
        }
        
    }

    /**
     * Draws the bottom HUD: panel image, health bar, held-item charge and icon, collected keys and
     * the charge count.
     */
    public void drawHud(Graphics graphics)
    {
        graphics.drawImage(images[12], 0, screenHeight - 40, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x00000000);
        int lostHealth = 80 - health;
        // The bar is blacked out from x 124 leftward by the health lost. Health 50 gives a
        // 30-pixel black patch from x 94.
        graphics.fillRect(124-lostHealth, screenHeight-25, lostHealth, 5);
        if (weaponType != 0)
        {
            graphics.setColor(0x00CC9900);
            graphics.fillRect(screenWidth - 25, screenHeight - 17, 12, 5);
            graphics.setColor(0x00FF0000);
            // The red fill is weaponCharge pixels wide inside a 12 px frame, so weaponCharge is
            // expected to stay between 0 and 12.
            graphics.fillRect(screenWidth - 25, screenHeight - 17, weaponCharge, 5);
            graphics.setColor(0x006AF9D6);
            graphics.drawRect(screenWidth - 25, screenHeight - 17, 12, 5);
            
            // weaponType 1 or 2 selects image 90 or 91.
            int iconIndex = 89 + weaponType;
            graphics.drawImage(frameImages[1][iconIndex], 150, screenHeight - 28, Graphics.TOP | Graphics.LEFT);
            
        }
        // keys
        for (int b = 0; b < 2; b++)
        {
            // Each key slot shows icon 101 + its value, 11 pixels apart, when nonzero.
            if (EnemyManager.collectedKeys[b] > 0)
            {
                graphics.drawImage(frameImages[1][101 + EnemyManager.collectedKeys[b]], 58 + b * 11, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
            }
        }
        // draw coins
        if (chargeCount > 0)
        {
            
            graphics.setColor(0x00FFFFFF);
            graphics.drawString(Integer.toString(chargeCount), 100, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(frameImages[1][131], 80, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
        }
        
    }

    /**
     * Draws the level timer in three phases selected by timerStep: sliding in 2 pixels per step
     * for 20 steps, filling clockwise, then sliding out. timerStep rises by one per call.
     */
    public void drawTimerCircle()
    {
        if (timerStep < 20)
        {
            viewGraphics.setColor(0x00F8F800);
            // Starts 8 pixels past the right edge and moves 2 pixels per step toward x screenWidth
            // - 30.
            viewGraphics.fillArc(screenWidth + 8 - (timerStep << 1), 0x9, 23, 23, 0, 360);
            drawSprite(scrollX + screenWidth + 20 - (timerStep << 1), scrollY + 20, 161, 1, 0);
        }
        else if (timerStep < 8000)
        {
            if ((timerStep % timerFillPeriod) == 0)
            {
                timerFill++;
            }
            viewGraphics.setColor(0x00F8F800);
            viewGraphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
            viewGraphics.setColor(0x00F85040);
            // At timerFill 3 the sweep is drawn as 32 degrees rather than 24.
            if (timerFill != 3)
            {
                // Start angle 90 with a negative sweep fills clockwise from the top, 8 degrees per
                // timerFill.
                viewGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -(timerFill << 3));
            }
            else
            {
                viewGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -32);
            }
            drawSprite(scrollX + screenWidth - 20, scrollY + 20, 161, 1, 0);
            // 45 steps of 8 degrees fill the whole 360-degree circle. With timerFillPeriod 15 the
            // counter goes from -1 to 0 at timerStep 30 and reaches 45 at timerStep 705.
            if (timerFill == 45)
            {
                applyLevelRules();
                timerFill = -1;
                timerStep = 8000;
            }
        }
        else if (timerStep >= 8000)
        {
            // Slide-out: the full circle moves right 2 pixels per step, and after 20 steps the
            // timer stops.
            int slideStep = timerStep - 8000;
            viewGraphics.setColor(0x00F85040);
            viewGraphics.fillArc(screenWidth - 32 + (slideStep << 1), 9, 23, 23, 0, 360);
            drawSprite((scrollX + screenWidth) - 20 + (slideStep << 1), scrollY + 20, 161, 1, 0);
            if (slideStep >= 20)
            {
                timerFillPeriod = 15;
                // -2 plus the increment below leaves -1, so updateGame stops calling this until
                // timerStep is set to 0 or above.
                timerStep = -2;
            }
        }
        timerStep += 1;
    }

    /**
     * Applies the per-level consequences of the timer running out by resetting element and
     * moving-object fields. It is called when the circle fills, and by saveSavePoint while a timer
     * is running so the saved rows are already reset.
     */
    public static void applyLevelRules()
    {
        // Level 2: if element 0's field 3 is set, it is cleared and moving object 0's field 3
        // becomes 24.
        if (level == 2)
        {
            if (EnemyManager.elements[0][3] != 0)
            {
                EnemyManager.elements[0][3] = 0;
                if (EnemyManager.movingObjects[0][3] != 24)
                {
                    EnemyManager.movingObjects[0][3] = 24;
                }
            }
        }
        else if (level == 3)
        {
            // Level 3 treats elements 19 and 22 alike: unless field 3 is 6, field 4 is cleared
            // (when field 3 is not 4), and the linked element's field 3 is cleared, which is
            // element 0 for 19 and 21 for 22.
            int b = 19;
            for (int indx = 0; indx < 2; indx++)
            {
                if (EnemyManager.elements[b][3] != 6)
                {
                    if (EnemyManager.elements[b][3] != 4)
                    {
                        EnemyManager.elements[b][4] = 0;
                    }
                    else
                    {
                        EnemyManager.elements[b][3] = 4;
                    }
                    int linkedIndex = b == 19 ? 0 : 21;
                    if (EnemyManager.elements[linkedIndex][3] != 0)
                    {
                        EnemyManager.elements[linkedIndex][3] = 0;
                    }
                }
                b = 22;
            }
        }
        else if (level == 4)
        {
            // Level 4 clears element 0's field 3 and sets element 2's field 6 to 2.
            if (EnemyManager.elements[0][3] != 0)
            {
                EnemyManager.elements[0][3] = 0;
            }
            if (EnemyManager.elements[2][6] != 2)
            {
                EnemyManager.elements[2][6] = 2;
            }
        }
        else if (level == 5)
        {
            // Level 5: clearing element 15's field 3 also clears element 16's field 4 unless that
            // element's field 3 is 4.
            if (EnemyManager.elements[15][3] != 0)
            {
                EnemyManager.elements[15][3] = 0;
                if (EnemyManager.elements[16][3] != 4)
                {
                    EnemyManager.elements[16][4] = 0;
                }
                else
                {
                    EnemyManager.elements[16][3] = 4;
                }
            }
        }
    }

    /**
     * Adds at most one second per call, even if more time has passed, and restarts the second from
     * now. It then writes the clock as zero-padded MM:SS into errorMessage, so 3 minutes 7 seconds
     * reads "03:07".
     */
    public void updateClock()
    {
        long elapsed = System.currentTimeMillis() - lastSecondMillis;
        if ((elapsed / 1000L) >= 1)
        {
            lastSecondMillis = System.currentTimeMillis();
            clockSeconds += 1;
            if (clockSeconds % 60 == 0)
            {
                clockSeconds = 0;
                clockMinutes += 1;
            }
        }
        StringBuffer text = new StringBuffer();
        if (clockMinutes < 10)
        {
            text.append(Integer.toString(0));
        }
        text.append(Integer.toString(clockMinutes));
        text.append(":");
        if (clockSeconds < 10)
        {
            text.append(Integer.toString(0));
        }
        text.append(Integer.toString(clockSeconds));
        errorMessage = text.toString();
        return;
    }
  
  /**
   * Shows score feedback above the player. In blink mode image 89 flashes on even ticks for 18
   * frames. Otherwise any score change since the last shown value floats up as a number for 10
   * frames, 2 pixels per frame, before shownScore catches up.
   */
  public void updateScorePopup()
  {
    if (popupBlinking)
    {
      if (popupTimer >= 18)
      {
        popupBlinking = false;
        popupTimer = -2;
      }
      if ((popupTimer & 0x1) == 0) {
        viewGraphics.drawImage(frameImages[1][89], screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
      }
      popupTimer += 1;
    }
    else
    {
      if (levelScore != shownScore) {
        if (popupTimer < 0) {
          popupTimer = 0;
        }
      }
      if ((popupTimer >= 0) && (popupTimer < 10))
      {
        popupTimer += 1;
        // The gain is shown as one number: levelScore 600 with shownScore 500 shows "100", centred
        // by assuming 7 pixels per character.
        String str = Integer.toString(levelScore - shownScore);
        drawText(viewGraphics, str, 
          playerX + heroOffsetX - scrollX - (str.length() * 7 >> 1), playerY + heroOffsetY - 24 - scrollY - (popupTimer << 1), 30, 3);
      }
      else if (popupTimer >= 10)
      {
        popupTimer = -1;
        shownScore = levelScore;
      }
    }
  }
  
  // The last entry of each animation row holds its frame duration.
  public static void advanceAnimation()
  {
    // lastIndex is the last index of the row and also its frame count; loopTicks is the whole
    // loop length. For example, a row {f0, f1, f2, f3, 3} shows four frames for 3 ticks each and
    // ends after 12 ticks. Both values are cast to byte, so a row whose count times duration
    // exceeds 127 wraps.
    byte lastIndex = (byte)(animSequences[action].length - 1);byte loopTicks = (byte)(lastIndex * animSequences[action][lastIndex]);
    // A new frame is taken only on ticks that are a multiple of the row's duration, so each frame
    // holds that many ticks.
    if (sequenceIndex < lastIndex)
    {
      if (animTick % animSequences[action][lastIndex] == 0)
      {
        heroFrame = animSequences[action][sequenceIndex] & 0xFF;
        sequenceIndex = (byte)(sequenceIndex + 1);
      }
    }
    else if (animTick >= loopTicks)
    {
      // At the end of a row, standing, walking, running, crouching, hanging, climbing and action
      // 24 loop. Rolls and crouch attacks return to the crouch (3), and any other action returns
      // to standing.
      switch (action)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 15:
      case 24: 
        break;
      case 5: 
      case 19: 
      case 20: 
      case 22: 
      case 33: 
        action = 3;
        break;
      default: 
        action = 0;
      }
      sequenceIndex = 0;
      heroFrame = animSequences[action][sequenceIndex] & 0xFF;
      // -1 plus the increment below restarts the row at tick 0.
      animTick = -1;
    }
    animTick += 1;
  }
  
  /**
   * Steps a jump by animTick: ticks 0 to 5 wind up, 6 to 11 rise, 12 to 20 hang at the top, 21 to
   * 26 fall, 30 to 32 land and 33 on finish. The tick jumps between phases on a ceiling or ground
   * hit. Airborne kicks, ledge and ladder grabs and forward drift are handled after the phase
   * step.
   */
  public void updateJump()
  {
    if ((animTick >= 0) && (animTick < 3)) {
      heroFrame = 1;
      animTick += 1;
    } else if ((animTick >= 3) && (animTick < 6)) {
      heroFrame = 10;
      animTick += 1;
    } else if ((animTick >= 6) && (animTick < 9))
    {
      fallCounter = 0;
      
      heroFrame = 11;
      // On attackTicks 8 the rising frames swap to frame 172.
      if ((animTick >= 7) && (attackTicks == 8)) {
        heroFrame = 172;
      }
      // A ceiling ends the rise and jumps straight to the falling phase at 21.
      if (checkCeiling() == 1) {
        animTick = 21;
      } else {
        // probeDistance(-8) returns -8 without probing, so the first rise is 8 pixels per tick.
        playerY += probeDistance(-8);
      }
      animTick += 1;
    }
    else if ((animTick >= 9) && (animTick < 12))
    {
      fallCounter = 0;
      
      heroFrame = 11;
      if (checkCeiling() == 1) {
        animTick = 21;
      } else {
        // Rises 6, 4 and 2 pixels on ticks 9, 10 and 11: for tick 10, 10 & 3 is 2, and 10 - 6 is
        // 4.
        playerY += probeDistance(-(animTick - (animTick & 3) * 3));
      }
      heroFrame = 11;
      if ((animTick == 9) && (attackTicks == 8))
      {
        heroFrame = 172;
        animTick = 12;
      }
      animTick += 1;
    }
    else if ((animTick >= 12) && (animTick < 15))
    {
      heroFrame = 12;
      if (animTick == 12)
      {
        // At the top the height is snapped to a multiple of 8.
        playerY = playerY >> 3 << 3;
        fallCounter = 0;
      }
      if (checkCeiling() == 1) {
        animTick = 21;
      } else {
        // Adding 3 per tick keeps the top for three frames in all: 12, 15 and 18, then 21.
        animTick += 3;
      }
    }
    else if ((animTick >= 15) && (animTick < 21))
    {
      heroFrame = 12;
      animTick += 3;
    }
    else if ((animTick >= 24) && (animTick < 27))
    {
      // Ticks 24 to 26 never advance here, so a long fall stays at 24, counting fallCounter, until
      // ground turns it into a landing at 30.
      if (checkGround() == 1)
      {
        animTick = 30;
      }
      else
      {
        fallCounter = (byte)(fallCounter + 1);
        if (fallCounter >= 18) {
          heroFrame = 39;
        } else {
          heroFrame = 12;
        }
        playerY += probeDistance(6);
        // The 48-pixel offset ties this bottom check to mapHeight; the same test appears in
        // updateFall and the fall branch.
        if (playerY + heroOffsetY - 48 >= mapHeight)
        {
          EnemyManager.playSound(9);
          screenState = 111;
        }
      }
      // A solid tile just behind pushes the falling player 4 pixels forward.
      if (findWallBehind() < 0) {
        playerX += (1 - (facing >> 1)) << 2;
      }
    }
    else if (animTick >= 33) {
      // From 33 on, ground ends the jump in standing and pushes the player clear of any wall
      // behind; otherwise the fall continues.
      if (checkGround() == 1)
      {
        heroFrame = 1;
        animTick = 0;
        action = 0;
        if (findWallBehind() < 0)
        {
          int offset = -findWallBehind();
          playerX += (1 - (facing >> 1)) * (18 - offset);
        }
      }
      else
      {
        heroFrame = 12;
        playerY += probeDistance(6);
      }
    }
    if ((animTick >= 21) && (animTick < 24))
    {
      if (checkGround() == 1)
      {
        animTick = 30;
      }
      else
      {
        heroFrame = 12;
        playerY += probeDistance(6);
        if (playerY + heroOffsetY - 48 >= mapHeight)
        {
          EnemyManager.playSound(9);
          screenState = 111;
        }
      }
      animTick += 1;
    }
    if ((animTick >= 30) && (animTick < 33))
    {
      // Landing after a long fall costs health.
      if (fallCounter >= 18)
      {
        action = 9;
        animTick = 6;
        sequenceIndex = 2;
        heroFrame = animSequences[action][sequenceIndex];
        // Damage equals the frames fallen: 20 frames costs 20 health, never below 0.
        health -= fallCounter;
        if (health < 0) {
          health = 0;
        }
        panelDirty = true;
        fallCounter = 0;
        return;
      }
      heroFrame = 10;
      animTick += 1;
      fallCounter = 0;
      attackTicks = 0;
    }
    // A kick shows frame 27 while attackTicks is 20 to 22, then parks it at 19. The nonzero value
    // blocks forward drift until landing clears it.
    if (attackTicks >= 20) {
      if ((attackTicks >= 20) && (attackTicks < 23)) {
        heroFrame = 27;
      } else {
        attackTicks = 18;
      }
      attackTicks = (byte)(attackTicks + 1);
    }
    else if ((animTick >= 12) && (animTick < 30))
    {
      // From the top of the jump until landing, the player can catch a ledge unless already in the
      // long-fall frame 39.
      int ledge = checkLedge();
      if ((ledge > 0) && (heroFrame != 39))
      {
        fallCounter = 0;
        // ledge 1 gives frame 46 and ledge 2 gives 46 + 128 = 174; updateLedgeHang checks for 174 to
        // pick the larger climb offset.
        heroFrame = 46 + (ledge >> 1 << 7);
        animTick = 0;
        action = 4;
        currentKey = 0;
        attackTicks = 0;
      }
      else
      {
        int direction = 1 - (facing >> 1);
        boolean end = false;
        // Probes 6, 4, 2 and 0 pixels ahead at chest height for a climbable tile.
        for (int xDistance = 6; xDistance >= 0; xDistance -= 2)
        {
          short tile = getTile(direction * xDistance, -6);
          if ((tile == 411) || (tile == 413) || (tile == 415) || (tile == 405) || (tile == 409) || (tile == 408)) {
            end = true;
          }
          if (end)
          {
            // Snap the player onto the column of the grabbed tile.
            playerX = (((heroOffsetY + playerY) / 8 * mapColumns + (heroOffsetX + playerX + direction * xDistance) / 8) % mapColumns * 8 - heroOffsetX + (6 - (facing >> 1)));
            if (action != 15)
            {
              attackTicks = 0;
              action = 15;
              animTick = 0;
              sequenceIndex = 0;
              heroFrame = animSequences[action][sequenceIndex];
            }
            return;
          }
        }
      }
    }
    // Walking into a wall in mid-air pushes the player back 2 pixels.
    if (checkWallAhead(4) == 1) {
      playerX -= (1 - (facing >> 1)) << 1;
    }
    // Forward drift is 4 pixels per frame in the air, but only without a kick, before a long fall,
    // in the later phases, with the way clear and only while still jumping.
    if ((attackTicks == 0) && (fallCounter <= 10) && (animTick >= 12) && (animTick < 30) && (checkWallAhead(6) == 0) && (!isBlockedByEnemy()) && (action == -1)) {
      playerX += (1 - (facing >> 1)) << 2;
    }
  }
  
  /**
   * Steps the ladder-top moves. Action 14 animates, slides toward the ladder column and moves 12
   * pixels up then 48 down over ticks 7 to 12, finishing on the ladder (15). Action 16 raises the
   * player 2 and then 8 pixels over 12 ticks and ends in a fall.
   */
  public void updateLadderTop()
  {
    if (action == 14) {
      if (animTick <= 6)
      {
        advanceAnimation();
      }
      else if (animTick <= 9)
      {
        if (alignOffset != 0)
        {
          // alignOffset decays toward zero by a third plus one, with no overshoot. Starting at 10,
          // the moves are 4, 3, 2, 1 and the remainders 6, 3, 1, 0. Negative values mirror this.
          playerX += alignOffset > 0 ? alignOffset / 3 + 1 : alignOffset / 3 - 1;
          alignOffset += alignOffset > 0 ? -(alignOffset / 3 + 1) : -(alignOffset / 3 - 1);
        }
        playerY -= 4;
        heroFrame = animSequences[action][sequenceIndex];
        animTick += 1;
      }
      else if (animTick <= 12)
      {
        if (alignOffset != 0)
        {
          playerX += alignOffset > 0 ? alignOffset / 3 + 1 : alignOffset / 3 - 1;
          alignOffset += alignOffset > 0 ? -(alignOffset / 3 + 1) : -(alignOffset / 3 - 1);
        }
        sequenceIndex = 4;
        playerY += 16;
        heroFrame = animSequences[action][sequenceIndex];
        animTick += 1;
      }
      else
      {
        heroFrame = animSequences[action][sequenceIndex];
        // Ticks 13 to 15 hold the last frame, and at 15 the player is on the ladder with the tick
        // restarting at 0.
        if (animTick == 15)
        {
          action = 15;
          animTick = -1;
          sequenceIndex = 0;
        }
        animTick += 1;
      }
    } else if (action == 16)
    {
      if (animTick <= 3) {
        sequenceIndex = 0;
      } else if (animTick <= 6) {
        sequenceIndex = 1;
        playerY -= 1;
      } else if (animTick <= 9) {
        sequenceIndex = 2;
        playerY -= 1;
      } else if (animTick <= 12) {
        sequenceIndex = 3;
        playerY -= 8;
      } else if (animTick > 12) {
        animTick = 29;
        action = -2;
      }
      animTick += 1;
      heroFrame = animSequences[action][sequenceIndex];
    }
    if (action == 15) {}
  }
  
  // Tiles numbered 416 and above are solid.
  public static int checkGround()
  {
    if (getTile(0, 24) >= 416)
    {
      // Snaps the player onto the solid tile's row, 3 pixels into it. Callers see playerY changed
      // even when they only test the return value.
      playerY = (playerY >> 3 << 3) + 3;
      return 1;
    }
    // Standing on a platform returns the platform's field 6 as is, so callers testing == 1 or == 0
    // treat other values as neither.
    if (platformIndex >= 0) {
      return EnemyManager.movingObjects[platformIndex][6];
    }
    return 0;
  }
  
  public static short getTile(int x, int y)
  {
    // Positions are in pixels and tiles are 8 pixels, so >> 3 gives tile units. The row is shifted
    // by tileShift, so tileMap rows must be 1 << tileShift entries wide. With tileShift 6, a pixel
    // point (20, 17) reads entry 2 * 64 + 2 = 130. The top bit of each entry is masked off before
    // the tile number is compared.
    return (short)(tileMap[(playerY + y + heroOffsetY >> 3 << tileShift) + (heroOffsetX + playerX + x >> 3)] & 0x7FFF);
  }
  
  /**
   * Steps a fall by up to 6 pixels per frame. Landing after 12 or more frames costs that much
   * health and starts the dying animation part way; a shorter fall lands through the jump's
   * landing phase. Walls push the player sideways and a ledge can be caught.
   */
  public void updateFall()
  {
    if (checkGround() == 1)
    {
      if (fallCounter >= 12)
      {
        health -= fallCounter;
        if (health < 0) {
          health = 0;
        }
        panelDirty = true;
        action = 9;
        animTick = 6;
        sequenceIndex = 2;
      }
      else
      {
        action = -1;
        animTick = 30;
      }
      fallCounter = 0;
      return;
    }
    fallCounter = (byte)(fallCounter + 1);
    if (fallCounter >= 12) {
      heroFrame = 39;
    } else if (heroFrame != 12) {
      heroFrame = 12;
      fallCounter = 0;
    }
    playerY += probeDistance(6);
    // Falling more than 48 pixels past the bottom of the map plays the death sound and opens the
    // continue prompt.
    if (playerY + heroOffsetY - 48 >= mapHeight)
    {
      EnemyManager.playSound(9);
      screenState = 111;
    }
    if (checkWallAhead(2) == 1)
    {
      int direction = 1 - (facing >> 1);
      playerX -= direction << 1;
    }
    if (findWallBehind() < 0)
    {
      int direction = 1 - (facing >> 1);
      playerX += direction << 2;
    }
    // updateFall never advances animTick, so a fall only catches a ledge when it began with
    // animTick of 21 or more, as a fall from updateJump does.
    int ledge = checkLedge();
    if ((ledge > 0) && (animTick >= 21) && (heroFrame != 39))
    {
      fallCounter = 0;
      heroFrame = 46 + (ledge >> 1 << 7);
      animTick = 0;
      action = 4;
    }
  }
  
  /**
   * Pulls the player up onto a ledge over 16 ticks. The view offset moves forward and up in steps
   * while playerY and playerX shift against it, and the move ends standing or crouching.
   */
  public void updatePullUp()
  {
    currentKey = 0;
    if (animTick < 3)
    {
      sequenceIndex = 0;
      if (animTick == 0)
      {
        // The first tick moves the view 8 forward and 32 up; ticks 3 and 6 add 8 forward, and
        // ticks 9 to 11 one pixel each.
        heroOffsetX += (1 - (facing >> 1)) << 3;
        heroOffsetY -= 32;
      }
    }
    else if (animTick < 6)
    {
      sequenceIndex = 1;
      if (animTick == 3) {
        heroOffsetX += (1 - (facing >> 1)) << 3;
      }
    }
    else if (animTick < 9)
    {
      if (animTick == 6) {
        heroOffsetX += (1 - (facing >> 1)) << 3;
      }
      sequenceIndex = 2;
    }
    else if (animTick < 12)
    {
      sequenceIndex = 3;
      heroOffsetX += (1 - (facing >> 1));
    }
    if (animTick == 9)
    {
      // On tick 9 the player is snapped 3 pixels into the current tile row.
      playerY = (playerY >> 3 << 3) + 3;
      // Drops 4 more pixels only when checkGround returns 0.
      heroOffsetY += (checkGround() ^ 0x1) << 2;
    }
    if ((animTick >= 12) && (animTick < 16))
    {
      sequenceIndex = (byte)(4 - checkCeiling());
      // heroOffsetY and playerY move in opposite directions, so their sum, and with it every getTile
      // lookup, stays fixed while the view shifts. The same holds for the x pair below.
      heroOffsetY += 8;
      playerY -= 8;
      if (animTick > 12)
      {
        int shift = (1 - (facing >> 1)) * 9;
        playerX += shift;
        heroOffsetX -= shift;
      }
    }
    heroFrame = animSequences[action][sequenceIndex];
    if (animTick >= 16)
    {
      sequenceIndex = 4;
      animTick = 0;
      action = 3;
      // When the move ends, action goes to row 3 if something solid is near and to row 0
      // otherwise.
      if (checkCeiling() == 0) {
        action = 0;
      }
    }
    animTick += 1;
  }
  
  /**
   * Settles a ledge hang. The first tick snaps playerY to 2 pixels into the row and shifts the
   * view offsets (more for a type-2 ledge). Later ticks steer the offsets to 88 and 104 while
   * moving the player against them, and animTick reaches 13 once both arrive. Keys are dropped
   * throughout.
   */
  public void updateLedgeHang()
  {
    int targetY = 104;
    int targetX = 88;
    if (animTick == 0)
    {
      currentKey = 0;
      int direction = 1 - (facing >> 1);
      playerY = (playerY >> 3 << 3) + 2;
      if (heroFrame == 174)
      {
        // A type-2 ledge moves the view 12 forward (11 facing 4) and 12 down; a type-1 ledge only
        // 4 forward.
        heroOffsetX += (direction * (12 - (facing >> 1)));
        
        heroOffsetY += 12;
      }
      else
      {
        heroOffsetX += (direction << 2);
      }
      animTick += 1;
      // While in row 4, cameraLeadX is stepped one unit toward the facing sign times 40.
      if ((action == 4) && (cameraLeadX > direction * 40))
      {
        cameraLeadX = (byte)(cameraLeadX - direction);
      }
      advanceAnimation();
    }
    else
    {
      currentKey = 0;
      // Type-2 hangs alternate frames 174 and 28 during the first ten ticks.
      if (((heroFrame == 174) || (heroFrame == 28)) && (animTick < 12)) {
        if (animTick < 4) {
          heroFrame = 174;
        } else if (animTick < 7) {
          heroFrame = 28;
        } else if (animTick < 10) {
          heroFrame = 174;
        }
      }
      // animTick stops at 11 until the offsets finish, so 12 and then 13 mean settled.
      if (animTick <= 10) {
        animTick += 1;
      }
      // heroOffsetY is steered toward targetY and heroOffsetX toward targetX, while playerX and playerY compensate so the
      // world position holds. Steps are 2 px, so heroOffsetY settles only if its gap to 104 is even.
      if (heroOffsetY != targetY)
      {
        currentKey = 0;
        if (heroOffsetY > targetY)
        {
          heroOffsetY -= 2;
          playerY += 2;
        }
        else
        {
          heroOffsetY += 2;
          playerY -= 2;
        }
      }
      else if (animTick > 10)
      {
        animTick = 12;
      }
      if (heroOffsetX != targetX)
      {
        currentKey = 0;
        if (heroOffsetX > targetX)
        {
          heroOffsetX -= 1;
          playerX += 1;
        }
        else
        {
          heroOffsetX += 1;
          playerX -= 1;
        }
      }
      else if (animTick == 12)
      {
        animTick = 13;
      }
    }
  }
  
  /**
   * During ticks 3 to 8 of a roll the player moves 6 pixels per frame; otherwise the animation
   * simply plays.
   */
  public void updateRoll()
  {
    if ((animTick >= 3) && (animTick < 9))
    {
      // The move is blocked by a wall ahead, or by a listed tile within reach when isBlockedByEnemy is
      // also true; row 3 is used instead.
      if ((checkWallAhead(6) == 0) && ((checkHazard(6) == 0) || (!isBlockedByEnemy())))
      {
        int direction = 1 - (facing >> 1);
        playerX += direction * 6;
      }
      else
      {
        action = 3;
      }
    }
    advanceAnimation();
  }
  
  // 1 - (facing >> 1) is the facing sign: +1 or -1.
  public static int checkWallAhead(int distance)
  {
    // Standing poses probe from 16 pixels above the hero point, crouch and roll poses from the
    // hero point only, down to 20 below, every 4 pixels.
    int dy = (action != 3) && (action != 5) && (action != 33) ? -16 : 0;
    int dirSign = 1 - (facing >> 1);
    for (; dy <= 20; dy += 4) {
      if (getTile(dirSign * (8 + distance), dy) >= 416) {
        return 1;
      }
    }
    return 0;
  }
  
  /**
   * Returns 1 if tiles 156, 157, 188 or 189 lie 12 or more pixels ahead, within distance, at any
   * height from 16 above to 20 below.
   */
  public byte checkHazard(int distance)
  {
    int dirSign = 1 - (facing >> 1);
    for (byte dy = -16; dy <= 20; dy++)
    {
      for (byte i = 12; i < 12 + distance; i += 2)
      {
        short tile = getTile(dirSign * i, dy);
        if ((tile == 156) || (tile == 157) || (tile == 189) || (tile == 188)) {
          return 1;
        }
      }
    }
    return 0;
  }
  
  /**
   * Returns the first negative offset, from -2 to -16, at which a solid tile lies behind the
   * player at heights from 16 above to 18 below; 0 means none. Callers push the player forward by
   * 18 minus its magnitude.
   */
  public byte findWallBehind()
  {
    int dirSign = 1 - (facing >> 1);
    for (int dy = -16; dy <= 18; dy += 4) {
      for (int i = -2; i > -18; i -= 2) {
        if (getTile(dirSign * i, dy) >= 416) {
          return (byte)i;
        }
      }
    }
    return 0;
  }
  
  /**
   * Returns 0 for no ledge, 1 or 2 for one. A ledge needs a solid tile 12 to 14 pixels ahead at 8
   * pixels above, open space 8 ahead at that height and 16 above, and no ground underfoot. It is
   * type 1 when the tile ahead at foot level is also solid.
   */
  public int checkLedge()
  {
    int j = 8;
    for (int i = 12; i <= 14; i++)
    {
      int direction = 1 - (facing >> 1);
      if ((getTile(i * direction, -j) >= 416) && (getTile(8 * direction, -8) < 416) && (getTile(i * direction, -16) < 416) && (checkGround() == 0))
      {
        if (getTile(i * direction, 0) >= 416) {
          return 1;
        }
        return 2;
      }
    }
    return 0;
  }
  
  /**
   * Returns 1 when something solid is overhead. Crouch-like actions probe a 13-pixel-wide band
   * from 15 above up to 3 above. Standing and hanging probe straight up from 24 to 34 above. Every
   * other action checks the single tile 24 above.
   */
  public byte checkCeiling()
  {
    if ((action == 3) || (action == 5) || (action == 21) || (action == -6))
    {
      for (int y = -15; y < 0; y += 4) {
        for (int x = -6; x <= 6; x += 6) {
          if (getTile(x, y) >= 416) {
            return 1;
          }
        }
      }
      return 0;
    }
    if ((action == 0) || (action == 4))
    {
      for (int i = 0; i <= 10; i += 2) {
        if (getTile(0, -24 - i) >= 416) {
          return 1;
        }
      }
      return 0;
    }
    if (getTile(0, -24) >= 416) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Reads "/ss": a header string, a count and length-prefixed sound clips. Each becomes a Sound
   * for EnemyManager.playSound. A failure is logged and later clips stay unloaded.
   */
  public void loadSounds()
  {
    try
    {
      loadMusic(0);
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ss"));
      stream.readUTF();
      EnemyManager.sounds = new Sound[stream.readByte()];
      for (int i = 0; i < EnemyManager.sounds.length; i++)
      {
        byte[] data = new byte[stream.readShort()];
        stream.readFully(data);
        EnemyManager.sounds[i] = new Sound(data, 5);
      }
      stream.close();
    }
    catch (Exception e)
    {
      System.out.println("Execption sound:" + e.toString());
    }
  }
  
  /**
   * Replaces midiPlayer with "/<index>.mid", realized and prefetched so start is quick, set to
   * play once. Its VolumeControl is kept for setVolume.
   */
  public void loadMusic(int index)
  {
    try
    {
      midiPlayer = null;
      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + index + ".mid"), "audio/midi");
      
      midiPlayer.realize();
      midiPlayer.prefetch();
      midiPlayer.setLoopCount(1);
      
      volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl");
    }
    catch (Exception e)
    {
      System.out.println(">load midi>:" + e);
    }
  }
  
  public void stopMidi()
  {
    try
    {
      // Throws and is ignored when no player was loaded.
      midiPlayer.stop();
    }
    catch (Exception e) {}
  }
  
  public void resumeMusic()
  {
    try
    {
      // Stops EnemyManager's playback first, then starts the MIDI only if sound is on.
      EnemyManager.stopMusic();
      if (soundOn == 1) {
        midiPlayer.start();
      }
    }
    catch (Exception e)
    {
      System.out.println(">**>:" + e);
    }
  }
  
  public static void setVolume(int vol)
  {
    try
    {
      for (int i = 0; i < EnemyManager.sounds.length; i++)
      {
        // Level 1 gives gain 30 and player level 10; level 10 gives 255 and 100.
        EnemyManager.sounds[i].setGain(vol * 25 + 5);
        volumeControl.setLevel(vol * 10);
      }
    }
    catch (Exception e) {}
  }
  
  public void drawFooterLabels(Graphics graphics, String leftLabel, String rightLabel)
  {
    drawText(graphics, leftLabel, 10, 195, 30, 1);
    // The right label is right-aligned by assuming 7 pixels per character.
    drawText(graphics, rightLabel, screenWidth - 10 - 7 * rightLabel.length(), 195, 30, 1);
  }
  
  /**
   * Draws the menu screen for screenState, or a transition frame while transitionFrame is 2 or
   * less. Each page pairs content with footer labels for its softkeys. State 20 here only prepares
   * a cutscene state.
   */
  public void paintMenu(Graphics graphics)
  {
    if (transitionFrame <= 2) {
      drawTransition(graphics);
    } else if (screenState == 3) {
      drawTitle(graphics);
    } else if (screenState == 4) {
      drawMenu(graphics, 0, "", 0);
      graphics.setColor(255, 255, 255);
      drawFooterLabels(graphics, menuItems[5][3], "");
    } else if (screenState == 5) {
      drawMenu(graphics, 1, menuItems[0][0], 15);
      drawFooterLabels(graphics, menuItems[5][3], menuItems[5][0]);
    } else if (screenState == 6) {
      drawScrollPage(graphics, helpLabels);
      drawText(graphics, menuItems[0][2], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER, 3);
      drawFooterLabels(graphics, "", menuItems[5][0]);
    } else if (screenState == 7) {
      drawHighScores(graphics);
      drawFooterLabels(graphics, "", menuItems[5][0]);
    } else if (screenState == 8) {
      drawMenu(graphics, 4, menuItems[0][4], 15);
      drawFooterLabels(graphics, menuItems[5][3], menuItems[5][0]);
    } else if (screenState == 9) {
      drawScrollPage(graphics, aboutLines);
      drawText(graphics, menuItems[0][5], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER, 3);
      drawFooterLabels(graphics, "", menuItems[5][0]);
    } else if (screenState == 11) {
      drawMenu(graphics, 2, "", 0);
      drawFooterLabels(graphics, menuItems[5][3], menuItems[5][4]);
    } else if (screenState == 12) {
      drawMenu(graphics, 3, "", 15);
      drawFooterLabels(graphics, menuItems[5][3], "");
    } else if (screenState == 13) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);
      drawText(graphics, menuItems[6][5], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER, 1);
      drawFooterLabels(graphics, menuItems[6][7], menuItems[6][8]);
    } else if (screenState == 14) {
      drawScrollPage(graphics, listPageLines);
      drawText(graphics, menuItems[0][1], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER, 3);
      drawFooterLabels(graphics, "", menuItems[5][0]);
    } else if (screenState == 15) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);
      drawText(graphics, menuItems[4][2], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER, 1);
      drawText(graphics, menuItems[6][4], screenWidth / 2, 130, Graphics.TOP | Graphics.HCENTER, 1);
      drawFooterLabels(graphics, menuItems[6][7], menuItems[6][8]);
    } else if (screenState == 16) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);
      drawText(graphics, menuItems[6][5], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER, 1);
      drawText(graphics, menuItems[6][6], screenWidth / 2, 130, Graphics.TOP | Graphics.HCENTER, 1);
      drawFooterLabels(graphics, menuItems[6][7], menuItems[6][8]);
    } else if (screenState == 18) {
      drawVolumePage(graphics);
      drawFooterLabels(graphics, menuItems[5][5], menuItems[5][4]);
    } else if (screenState == 20) {
      // If state 20 reaches paint before run handles it, the cutscene fields are prepared and
      // state 50 is entered directly.
      screenState = 50;
      gameTimer = 10;
      sceneRow = 1;
      cameraLeadY = 0;
    } else if (screenState == 21) {
      drawNameEntry(graphics);
      drawFooterLabels(graphics, menuItems[5][5], menuItems[6][0]);
    }
  }
  
  // The intro animation reuses the player and camera fields as its step counter and x positions.
  public void drawIntro(Graphics graphics)
  {
    try
    {
      Thread.sleep(10L);
    }
    catch (Exception e) {}
    graphics.setColor(0);
    
    // Only the area from y 137 down is cleared, so earlier drawing above stays as it was.
    graphics.fillRect(0, 137, screenWidth, screenHeight - 137);
    // Each piece appears at a set step, and its clip rectangle moves with it so the image is
    // revealed as it slides.
    if (playerX >= 0)
    {
      graphics.setClip(playerY, 143, 55, 11);
      graphics.drawImage(bannerImage, playerY, 143, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (playerX > 3)
    {
      graphics.setClip(heroOffsetX, 157, 33, 15);
      graphics.drawImage(badgeImage, heroOffsetX, 157, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (playerX > 9)
    {
      graphics.setClip(heroOffsetY, 143, 55, 11);
      graphics.drawImage(bannerImage, heroOffsetY - 55, 143, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (playerX > 14)
    {
      graphics.setClip(levelScore, 157, 33, 15);
      graphics.drawImage(badgeImage, levelScore - 33, 157, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    // Steps 0-2 slide the first banner, 3-7 the first badge, 8-13 the second banner and 14-19 the
    // second badge. Step 20 hands over to screenState 2.
    switch (playerX)
    {
    case 0: 
      playerY = 0;
      break;
    case 1: 
      playerY = 16;
      break;
    case 2: 
      playerY = 32;
      break;
    case 3: 
      heroOffsetX = 0;
      break;
    case 4: 
      heroOffsetX = 23;
      break;
    case 5: 
      heroOffsetX = 63;
      break;
    case 6: 
      heroOffsetX = 103;
      break;
    case 7: 
      heroOffsetX = 123;
      break;
    case 8: 
      heroOffsetY = 148;
      break;
    case 9: 
      heroOffsetY = 128;
      break;
    case 10: 
      heroOffsetY = 108;
      break;
    case 11: 
      heroOffsetY = 98;
      break;
    case 12: 
      heroOffsetY = 88;
      break;
    case 13: 
      heroOffsetY = 98;
      break;
    case 14: 
      levelScore = 0;
      break;
    case 15: 
      levelScore = 19;
      break;
    case 16: 
      levelScore = 49;
      break;
    case 17: 
      levelScore = 99;
      break;
    case 18: 
      levelScore = 119;
      break;
    case 19: 
      levelScore = 122;
      break;
    case 20: 
      screenState = 2;
      levelScore = 119;
    }
    playerX += 1;
  }

	/**
	 * Fills the screen and draws a symmetric frame: the left images are drawn again mirrored at x
	 * 88, which makes a 176-pixel-wide picture.
	 */
	public static void drawBackground(Graphics g) {
		g.setColor(526344);
		g.fillRect(0, 0, screenWidth, screenHeight);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.drawImage(images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
		dg.drawImage(images[2], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

		g.drawImage(images[3], 46, 170, Graphics.TOP | Graphics.LEFT);
		dg.drawImage(images[3], 88, 170, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	/**
	 * Title screen: background, title artwork and parts of images[4] revealed through three clip
	 * windows, then the messages[33] lines below.
	 */
	public void drawTitle(Graphics g) {
		drawBackground(g);

		g.drawImage(images[0], 29, 22, Graphics.TOP | Graphics.LEFT);

		g.setClip(55, 9, 66, 15);
		g.drawImage(images[4], 53, -18, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setClip(5, 151, 168, 27);
		g.drawImage(images[4], 5, 150, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setClip(40, 178, 97, 9);
		g.drawImage(images[4], -30, 149, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

		for (int i = 0; i < messages[33].length; i++) {
			drawText(g, messages[33][i], (screenWidth) / 2, 190 + (i * 9), Graphics.TOP | Graphics.HCENTER,
					3);

		}
	}

	/**
	 * Draws menuItems[menu] as a centred list under a heading. Menus 0 to 3 show up to seven rows
	 * scrolled to keep the selection visible. Menu 4 shows the options, where row 0 shows the
	 * sound label for soundOn and row i shows entry i + 1.
	 */
	public void drawMenu(Graphics g, int menu, String heading, int listOffset) {
		int menuTextPositionX = 88;
		int menuTextPositionY = (screenHeight / 2) - 20;
		int maxRows = 7, rowY = 0;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		drawBackground(g);
		g.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		drawText(g, heading, menuTextPositionX, menuTextPositionY, Graphics.TOP | Graphics.HCENTER,
				3);

		rowY = menuTextPositionY + listOffset;

		int firstEntry = 0;

		if (menu < 4) {

			// the play menu skips its first entry, Continue, while there is no save to continue from
			if (menu == 1) {
				if (canContinue > 0) {
					firstEntry = 0;
				} else {
					firstEntry = 1;
				}
			}

			byte row = 0;
			int startEntry = -1;
			if (selection < maxRows) {
				startEntry = firstEntry;
			} else {
				// Past the seventh entry the list scrolls; selection 9 starts at entry 3, putting
				// the selection on the last row.
				startEntry = (selection - maxRows + 1);
			}
			// At most 7 rows are drawn, 15 pixels apart; past the seventh entry the last row shows the
			// selection.
			for (int i = startEntry; (i < menuItems[menu].length) && (row < maxRows); i++, row++) {

				if (i == selection) {
					// The arrows sit about half the text width, 4 per character, either side of
					// the centre. cursorGap widens the gap.
					dg.drawImage(images[10], (menuTextPositionX - ((menuItems[menu][i].length()) * 4 + 6 + cursorGap)),
							(rowY - 1), Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
					g.drawImage(images[10], (menuTextPositionX + ((menuItems[menu][i].length()) * 4 + 5
							+ cursorGap)), (rowY - 1), Graphics.TOP | Graphics.HCENTER);

					drawText(g, menuItems[menu][i], (menuTextPositionX), rowY, Graphics.TOP | Graphics.HCENTER,
							1);
				} else {
					// In menu 2, entries 0..unlockedLevelIndex use text style 3 and the rest use style 0.
					if (menu == 2 && i <= unlockedLevelIndex) {
						drawText(g, menuItems[menu][i], (menuTextPositionX), rowY, Graphics.TOP | Graphics.HCENTER,
								3);
					} else {
						drawText(g, menuItems[menu][i], (menuTextPositionX), rowY, Graphics.TOP | Graphics.HCENTER,
								0);
					}

				}
				rowY += 15;
			}

		} else if (menu <= 4) {

			// Entries 0 and 1 of menu 4 are the two sound labels, so it draws one row fewer than
			// its length.
			for (byte i = 0; i < menuItems[menu].length - 1; i++) {

				if (i == 0) {

					if (selection == 0) {
						drawText(g, menuItems[menu][soundOn], (menuTextPositionX), rowY,
								Graphics.TOP | Graphics.HCENTER, 1);

					} else {
						drawText(g, menuItems[menu][soundOn], (menuTextPositionX), rowY,
								Graphics.TOP | Graphics.HCENTER, 0);
					}
				} else {
					if (selection == i) {
						drawText(g, menuItems[menu][i + 1], (menuTextPositionX), rowY, Graphics.TOP | Graphics.HCENTER,
								1);
					} else {
						drawText(g, menuItems[menu][i + 1], (menuTextPositionX), rowY, Graphics.TOP | Graphics.HCENTER,
								0);
					}

				}
				rowY += 15;
			}

		}
	}

	/**
	 * Volume page: ten bars 10 pixels apart, bar i being 2 * i pixels tall, with the first
	 * volumeLevel filled, between two labels.
	 */
	public void drawVolumePage(Graphics g) {
		short slotLeft = 40;
		short slotTop = (short) ((screenHeight / 2) + 45);

		drawBackground(g);
		g.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(255, 0, 0);
		g.drawRect(10, slotTop - 12, screenWidth - 2 * 10, 28);
		// ten growing bars, the first volumeLevel of them filled
		for (byte i = 1; i <= 10; i++) {
			if (i <= volumeLevel) {
				g.setColor(255, 0, 0);
				g.fillRect(slotLeft, slotTop + 13 - i * 2, 5, i * 2);
			}
			g.setColor(255, 255, 255);
			g.drawRect(slotLeft, slotTop + 13 - i * 2, 5, i * 2);
			slotLeft += 10;
		}

		drawText(g, menuItems[5][1], 15, slotTop + 5, 30, 1);
		drawText(g, menuItems[5][2], 140, slotTop + 5, 30, 1);

	}

	/**
	 * Draws lines starting at selection, up to nine rows 12 pixels apart, over the page backdrop.
	 * Arrows show when there is text above or below.
	 */
	public void drawScrollPage(Graphics g, String[] lines) {
		int totalStringsPerPage = 9;
		short lineSpace = 12;
		int menuTextPositionY = 40;

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		drawPageBackdrop(g);
		try {
			for (int i = selection; i < lines.length && lineSpace < 120; i++, lineSpace += 12) {

				drawText(g, lines[i], (screenWidth / 2), menuTextPositionY + lineSpace,
						Graphics.TOP | Graphics.HCENTER, 1);
			}

			if (selection > 0) {
				dg.drawImage(images[10], screenWidth / 2, screenHeight - 47, Graphics.TOP | Graphics.HCENTER,
						DirectGraphics.ROTATE_90);
			}
			if ((selection + totalStringsPerPage) < lines.length) {
				dg.drawImage(images[10], screenWidth / 2, screenHeight - 37, Graphics.TOP | Graphics.HCENTER,
						DirectGraphics.ROTATE_270);
			}

		} catch (Exception e) {
			System.out.println("Exception " + e.toString());
		}

	}

	/**
	 * Header and then the five name and score rows, 15 pixels apart.
	 */
	public void drawHighScores(Graphics g) {
		int nameX = 20;
		short y = (short) ((screenHeight / 2) - 10);
		drawBackground(g);
		g.drawImage(images[11], screenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		drawText(g, menuItems[0][3], screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER, 3);

		for (byte i = 0; i < highScoreNames.length; i++) {
			y += 15;
			drawText(g, highScoreNames[i], (nameX), y, 30, 0);
			drawText(g, highScores[i] + "", (nameX + 100), y, 30, 0);

		}

	}

	/**
	 * Handles confirm, back and up/down keys for every menu state, moving between states with
	 * transitions. Codes -1 and -2 act as up and down next to 2 and 8, and -3 and -4 as left and
	 * right. Other keys in state 21 go to name entry.
	 */
	public void handleMenuKey(int keyCode) {

		// keys are ignored while a screen transition is still running
		if (transitionFrame <= 2 || screenState <= 2) {
			return;
		}
		if (keyCode == KEY_SOFTKEY1 || keyCode == -5) {
			if (screenState == 4) {

				if (selection == 0) {
					transitionFrame = 0;
					screenState = 5;

					// The play menu starts on Continue only when a save point exists.
					if (canContinue > 0) {
						selection = 0;
					} else {
						selection = 1;
					}
				} else if (selection == 1) {
					transitionFrame = 0;
					selection = 0;
					screenState = 14;

				} else if (selection == 2) {
					transitionFrame = 0;
					selection = 0;
					screenState = 6;
				} else if (selection == 3) {
					transitionFrame = 0;
					screenState = 7;
				} else if (selection == 4) {
					transitionFrame = 0;
					screenState = 8;
					selection = 0;
				} else if (selection == 5) {
					transitionFrame = 0;
					selection = 0;
					screenState = 9;
				} else if (selection == 6) {
					transitionFrame = 0;
					screenState = 13;
				}
			} else if (screenState == 5) {
				// Continue: the nonzero savedX makes startLevel load the save point through state
				// 100.
				if (selection == 0) {
					coinsCollected = 0;
					transitionFrame = 0;
					savedX = 1;
					savedX = 1;
					// loadSavePoint already sets level from the record, so startLevel loads the
					// saved level's map.
					loadSavePoint();
					heroOffsetX = screenWidth >> 1;
					heroOffsetY = screenHeight >> 1;
					screenState = 100;
					panelDirty = true;
					loadingDone = true;
					messageElement = -1;
				} else if (selection == 1) {
					transitionFrame = 0;
					screenState = 11;
					selection = 0;
				} else if (selection == 2) {
					transitionFrame = 0;
					selection = 0;
					// Tutorial: state 20 loads map 7 and the tutorial pages, with page 0 meaning
					// set-up.
					tutorialMode = true;
					tutorialPage = 0;
					variant = 1;
					gameTimer = 0;
					screenState = 20;
				}
			} else if (screenState == 8) {
				transitionFrame = 0;

				if (selection == 0) {
					// The sound toggle also updates the pause-menu label and saves the settings.
					soundOn ^= 1;
					if (soundOn == 1) {
						menuItems[3][1] = menuItems[4][1];
					} else {
						menuItems[3][1] = menuItems[4][0];
					}
					saveSettings();

				} else if (selection == 1) {
					screenState = 15;
				} else if (selection == 2) {
					screenState = 18;
					savedVolume = volumeLevel;
				}
			} else if (screenState == 11) {
				// Starting a level: the total is reset, savedX and savedY are cleared so
				// startLevel starts fresh, and state 20 shows the level's opening cutscene first.
				variant = 1;
				gameTimer = 10;
				tutorialMode = false;
				sceneRow = 1;
				fallCounter = 0;
				transitionFrame = 0;
				totalScore = 0;
				timer = 0;
				screenState = 20;
				// Levels are chosen from 0..unlockedLevelIndex, which drawMenu draws in the highlight
				// style for menu 2, so level runs from 1 to unlockedLevelIndex + 1.
				level = selection + 1;
				savedX = 0;
				savedY = 0;
			} else if (screenState == 12) {
				if (selection == 0) {
					transitionFrame = 6;
					// transitionFrame = 6 returns to the stored screen without a transition.
					screenState = pausedState;
					if (screenState == 51) {
						animTick = 0;
					}
					panelDirty = true;
				} else if (selection == 1) {
					transitionFrame = 0;
					soundOn ^= 1;
					if (soundOn == 1) {
						menuItems[3][1] = menuItems[4][1];
					} else {
						menuItems[3][1] = menuItems[4][0];
					}
					saveSettings();

				} else if (selection == 2) {
					transitionFrame = 0;
					screenState = 16;
				}

			} else if (screenState == 13) {
				transitionFrame = 0;
				midlet.exitApp();
			} else if (screenState == 15) {
				transitionFrame = 0;
				screenState = 7;
				// Confirming the reset restores the default table, which also saves the settings.
				resetHighScores();
			} else if (screenState == 16) {
				transitionFrame = 0;
				selection = 0;
				screenState = 4;
				paused = 0;
			} else if (screenState == 18) {
				transitionFrame = 0;
				// Confirming the volume applies and saves it; the back softkey restores
				// savedVolume instead.
				setVolume(volumeLevel);
				saveSettings();
				screenState = 8;
				selection = 2;
			}

		} else if (keyCode == KEY_SOFTKEY2) {
			if (screenState == 5) {
				transitionFrame = 0;
				selection = 0;
				screenState = 4;
			} else if (screenState == 6) {
				transitionFrame = 6;
				screenState = 4;
				selection = 2;
			} else if (screenState == 7) {
				transitionFrame = 0;
				screenState = 4;
				selection = 3;
			} else if (screenState == 8) {
				transitionFrame = 0;
				screenState = 4;
				selection = 4;
			} else if (screenState == 9) {
				transitionFrame = 6;
				selection = 5;
				screenState = 4;
			} else if (screenState == 11) {
				transitionFrame = 0;
				selection = 1;
				screenState = 5;
			} else if (screenState == 13) {
				transitionFrame = 0;
				screenState = 4;
			} else if (screenState == 14) {
				screenState = 4;
				selection = 1;
			} else if (screenState == 15) {
				transitionFrame = 0;
				screenState = 8;
				selection = 1;
			} else if (screenState == 16) {
				screenState = 12;
				transitionFrame = 0;
			} else if (screenState == 18) {
				transitionFrame = 0;
				screenState = 8;
				selection = 2;
				volumeLevel = savedVolume;
			}

		} else if (keyCode == -1 || keyCode == KEY_NUM2 || keyCode == -3) {
			if (screenState == 4) {
				selection--;
				if (selection < 0) {
					// Up wraps from the first entry to the last; scroll pages instead stop at 0.
					selection = menuItems[0].length - 1;
				}
			} else if (screenState == 5) {
				selection--;
				// The lowest selectable entry is 1 when canContinue is 0 and 0 when it is 1,
				// matching drawMenu. This assumes canContinue only holds 0 or 1.
				if (selection < (canContinue ^ 1)) {
					selection = menuItems[1].length - 1;
				}
			} else if (screenState == 6) {
				selection--;
				if (selection < 0) {
					selection = 0;
				}
			} else if (screenState == 8) {
				selection--;
				if (selection < 0) {
					selection = menuItems[4].length - 2;
				}
			} else if (screenState == 9) {
				selection--;
				if (selection < 0) {
					selection = 0;
				}
			} else if (screenState == 11) {
				selection--;
				if (selection < 0) {
					// The level list wraps within the unlocked entries.
					selection = unlockedLevelIndex;
				}
			} else if (screenState == 12) {
				selection--;
				if (selection < 0) {
					selection = menuItems[3].length - 1;
				}
			} else if (screenState == 14) {
				selection--;
				if (selection < 0) {
					selection = 0;
				}
			} else if (screenState == 18) {
				// volumeLevel is kept within 1..10. Here the left key lowers it and the up keys
				// raise it; the down-key branch mirrors this.
				if (keyCode == -3) {
					if (volumeLevel > 1) {
						volumeLevel--;
					}
				} else {
					if (volumeLevel < 10) {
						volumeLevel++;
					}
				}

			}

		} else if (keyCode == -2 || keyCode == KEY_NUM8 || keyCode == -4) {
			if (screenState == 4) {
				selection++;
				if (selection >= menuItems[0].length) {
					selection = 0;
				}
			} else if (screenState == 5) {
				selection++;
				if (selection >= menuItems[1].length) {
					if (canContinue > 0) {
						selection = 0;
					} else {
						selection = 1;
					}
				}
			} else if (screenState == 6) {
				selection++;
				// Scroll pages stop when the last nine lines are shown.
				if ((selection + 9) > helpLabels.length) {
					selection--;
				}
			} else if (screenState == 8) {
				selection++;
				if (selection >= menuItems[4].length - 1) {
					selection = 0;
				}
			} else if (screenState == 9) {
				selection++;
				if ((selection + 9) > aboutLines.length) {
					selection--;
				}
			} else if (screenState == 11) {
				selection++;
				if (selection >= unlockedLevelIndex + 1) {
					selection = 0;
				}
			} else if (screenState == 12) {
				selection++;
				if (selection >= menuItems[3].length) {
					selection = 0;
				}
			} else if (screenState == 14) {
				selection++;
				if ((selection + 9) > listPageLines.length) {
					selection--;
				}
			} else if (screenState == 16) {
				// In state 16 the down keys lower frameDelayMs by 5 per press, to a minimum of 1.
				if (frameDelayMs > 5) {
					frameDelayMs -= 5;
				} else {
					frameDelayMs = 1;
				}
			} else if (screenState == 18) {
				if (keyCode == -4) {
					if (volumeLevel < 10) {
						volumeLevel++;
					}
				} else {
					if (volumeLevel > 1) {
						volumeLevel--;
					}
				}

			}

		} else if (screenState == 21) {
			handleNameEntryKey(keyCode);
		}
	}

	/**
	 * Draws a transition frame and counts it; paintMenu calls this while transitionFrame is 2 or
	 * less, so three frames run from 0.
	 */
	public void drawTransition(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (transitionMode == 3) {
			drawBackground(g);
			g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
			dg.drawImage(images[5], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			g.drawImage(images[0], 29, 22, Graphics.TOP | Graphics.LEFT);

			g.setClip(55, 9, 66, 15);
			g.drawImage(images[4], 53, -18, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);

			g.setClip(5, 151, 168, 27);
			g.drawImage(images[4], 5, 150, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);

			g.setClip(40, 182, 97, 9);
			g.drawImage(images[4], -30, 153, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
		} else if (screenState >= 4) {
			g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
			dg.drawImage(images[5], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			g.drawImage(images[11], screenWidth / 2, -1, Graphics.HCENTER | Graphics.VCENTER);
		}
		transitionFrame++;
		// After the third frame transitionMode is cleared, so later frames skip the
		// background redraw.
		if (transitionFrame > 2) {
			transitionMode = 0;
		}
	}

	/**
	 * Draws text from a bitmap font sheet of 7 by 12 cells, 13 per row. Letters are upper-cased
	 * and accented letters are moved to the slots after 'a'. Mode 1 uses images[6], mode 3
	 * images[9] and any other mode images[7].
	 */
	public static void drawText(Graphics g, String str, int xPos, int yPos, int anchor, int mode) {
		char[] specialChars = { 'ä', 'ü', 'ö', 'ß', 'é', 'î', 'ê', 'ì', 'è', 'à', 'û', 'ù', 'ô', 'ï', 'ç', 'â', 'ò', '¿',
				'¡', 'í', 'á', 'ó' };

		int len = str.length();
		int cWidth = 7;
		int cHeight = 12;
		yPos = yPos - 2;
		if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			// A TOP | HCENTER anchor ignores xPos and centres on x 88.
			xPos = 88 - ((cWidth * len) >> 1);
		}
		char[] chars = str.toCharArray();

		for (int i = 0; i < len; i++) {
			char ch = Character.toUpperCase(chars[i]);
			// accented characters sit in the font strip right after 'a'
			if (ch >= 'z') {
				for (int j = 0; j < specialChars.length; j++) {
					if (Character.toUpperCase(specialChars[j]) == ch) {
						ch = 'a';
						ch += j;
						break;
					}
				}
			}
			chars[i] = ch;

			if (chars[i] >= ' ') {
				g.setClip(xPos + (i * cWidth), yPos, cWidth, cHeight);

				if (mode == 1) {
					// Each character is clipped to its cell and the sheet is shifted so its glyph
					// lands there: 'A' is index 33, giving column 7 and row 2, so the sheet moves
					// 49 pixels left and 24 up.
					g.drawImage(images[6], (xPos + (i * cWidth))
							- ((chars[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((chars[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				} else if (mode == 3) {
					g.drawImage(images[9], (xPos + (i * cWidth))
							- ((chars[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((chars[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(images[7], (xPos + (i * cWidth))
							- ((chars[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((chars[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				}
			}

		}
		g.setClip(0, 0, screenWidth, screenHeight);

	}

	/**
	 * Saves the high-score table, unlocked level, continue flag and volume as record 1 of
	 * "settingData".
	 */
	public void saveSettings() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// Record layout is five (UTF name, int score) pairs, then single bytes for unlockedLevelIndex,
			// canContinue and volumeLevel. loadSettings reads them back in exactly this order, so
			// both must change together.
			for (byte i = 0; i < 5; i++) {
				out.writeUTF(highScoreNames[i]);
				out.writeInt(highScores[i]);
			}
			// writeByte keeps only the low 8 bits of unlockedLevelIndex.
			out.writeByte(unlockedLevelIndex);
			out.writeByte(canContinue);
			out.writeByte(volumeLevel);
			out.flush();
			byte[] record = baos.toByteArray();
			recordStore = RecordStore.openRecordStore("settingData", true);
			// An empty store gets its first record, id 1; later saves overwrite id 1.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, record.length);
			} else {
				recordStore.setRecord(1, record, 0, record.length);
			}
			recordStore.closeRecordStore();
			out.close();
			out = null;
			baos.close();
			baos = null;
		} catch (Exception e) {
			System.out.println("Exception in save Settings in Record source: " + e.toString());
		}

	}

	/**
	 * Reads the settings record written by saveSettings. With no store records nothing changes,
	 * and a read failure is logged, leaving fields read so far updated.
	 */
	public void loadSettings() {
		DataInputStream in = null;
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		try {
			recordStore = RecordStore.openRecordStore("settingData", true);
			if (recordStore.getNumRecords() > 0) {
				byte[] settings = recordStore.getRecord(1);
				if (settings != null) {
					bais = new ByteArrayInputStream(settings);
					in = new DataInputStream(bais);
					// The store can be closed first because the record is already a byte array in
					// memory.
					recordStore.closeRecordStore();
					for (byte i = 0; i < 5; i++) {
						highScoreNames[i] = in.readUTF();
						highScores[i] = in.readInt();
					}
					unlockedLevelIndex = in.readByte();
					canContinue = in.readByte();
					volumeLevel = in.readByte();

					in.close();
					in = null;
					bais.close();
					bais = null;
				} else {
					unlockedLevelIndex = 1;
					volumeLevel = 5;

				}
			} else {
				recordStore.closeRecordStore();
			}

		} catch (Exception e) {
			System.out.println("Exception in Read Settings in Record source: " + e.toString());
		}
	}

	/**
	 * Stores languageIndex as one int in record 1 of "languageData".
	 */
	public static void saveLanguage() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			out.writeInt(languageIndex);
			out.flush();
			byte[] record = baos.toByteArray();
			recordStore = RecordStore.openRecordStore("languageData", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, record.length);
			} else {
				recordStore.setRecord(1, record, 0, record.length);
			}
			recordStore.closeRecordStore();
			out.close();
			out = null;
			baos.close();
			baos = null;
		} catch (Exception e) {
			System.out.println("Exception in save languaeg in Record source: " + e.toString());
		}

	}

	/**
	 * Reads the saved language; a failure falls back to language 0.
	 */
	public static void loadLanguage() {
		DataInputStream in = null;
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		try {
			recordStore = RecordStore.openRecordStore("languageData", true);
			if (recordStore.getNumRecords() > 0) {
				byte[] settings = recordStore.getRecord(1);
				if (settings != null) {
					bais = new ByteArrayInputStream(settings);
					in = new DataInputStream(bais);
					recordStore.closeRecordStore();
					languageIndex = in.readInt();
					in.close();
					in = null;
					bais.close();
					bais = null;
				} else {
					languageIndex = 0;

				}
			} else {
				recordStore.closeRecordStore();
			}

		} catch (Exception e) {
			languageIndex = 0;
			System.out.println("Exception in Read Settings in Record source: " + e.toString());
		}
	}


    /**
     * Reads record 1 of "SavePointSlot" in exactly the field order saveSavePoint writes it, so any
     * change to one side must be made to the other. If any read fails, the fields read so far keep
     * their new values and the rest keep their old ones.
     */
    public static void loadSavePoint() {
        DataInputStream dataIn = null;
        ByteArrayInputStream inputStream = null;

        RecordStore rs = null;
        int i = 0;
        byte rowLength;
        try {
            rs = RecordStore.openRecordStore("SavePointSlot", true);
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                if (b != null) {
                    inputStream = new ByteArrayInputStream(b);
                    dataIn = new DataInputStream(inputStream);
                    rs.closeRecordStore();

                    savedX = playerX = (short) dataIn.readInt();
                    savedY = playerY = (short) dataIn.readInt();
                    level = dataIn.readByte();
                    health = dataIn.readByte();
                    weaponType = dataIn.readByte();
                    weaponElement = dataIn.readByte();
                    weaponCharge = dataIn.readByte();
                    carriedWeapon = dataIn.readByte();
                    carriedCharge = dataIn.readByte();
                    facing = dataIn.readByte();
                    chargeCount = dataIn.readByte();
                    cameraLeadX = dataIn.readByte();
                    levelScore = dataIn.readInt();
                    totalScore = dataIn.readInt();
                    EnemyManager.collectedCount = dataIn.readInt();
                    clockSeconds = dataIn.readInt();
                    clockMinutes = dataIn.readInt();
                    // The int in this position is the coinsCollected that saveSavePoint writes, so
                    // this only raises the best total; animTick is then cleared for the new run.
                    animTick = dataIn.readInt();
                    if (animTick > coinsCollected) {
                        coinsCollected = animTick;
                    }
                    // The animation state always restarts standing, whatever was saved, and the
                    // timer circle is off.
                    action = 0;
                    animTick = 0;
                    heroFrame = 0;
                    sequenceIndex = 0;
                    timerFill = -1;
                    timerStep = -1;
                    // Table rows follow in the order saveSavePoint writes them: moving objects,
                    // elements, enemies, breakables, each as a count and then length-prefixed rows
                    // of shorts.
                    movingObjectCount = dataIn.readByte();
                    for (byte j = 0; j < movingObjectCount; j++) {
                        rowLength = dataIn.readByte();
                        for (i = 0; i < rowLength; i++) {
                            EnemyManager.movingObjects[j][i] = dataIn.readShort();
                        }
                    }

                    elementTotal = dataIn.readByte();
                    for (byte j = 0; j < elementTotal; j++) {
                        rowLength = dataIn.readByte();
                        for (i = 0; i < rowLength; i++) {
                            EnemyManager.elements[j][i] = dataIn.readShort();
                        }
                    }

                    actorCount = dataIn.readByte();
                    for (byte j = 0; j < actorCount; j++) {
                        rowLength = dataIn.readByte();
                        for (i = 0; i < rowLength; i++) {
                            EnemyManager.enemies[j][i] = dataIn.readShort();
                        }
                    }

                    blockCount = dataIn.readByte();
                    for (byte j = 0; j < blockCount; j++) {
                        rowLength = dataIn.readByte();
                        for (i = 0; i < rowLength; i++) {
                            EnemyManager.breakables[j][i] = dataIn.readShort();
                        }
                    }

                    EnemyManager.collectedKeys[0] = dataIn.readByte();
                    EnemyManager.collectedKeys[1] = dataIn.readByte();

                    dataIn.close();
                    dataIn = null;
                    inputStream.close();
                    inputStream = null;
                }
                rs = null;
            }
        } catch (Exception rse) {
            System.out.println(
                    "Exception in Read Settings in Record source: " + rse.toString());
        }
    }




    /**
     * Writes the current play state as record 1 of "SavePointSlot", in the exact order
     * loadSavePoint reads it. Any failure is logged and leaves the previous save in place.
     */
    public static void saveSavePoint(int exitGame) {
        DataOutputStream dataOut = null;
        RecordStore rs = null;
        ByteArrayOutputStream outputstream = null;

        try {
            outputstream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(outputstream);
            dataOut.writeInt(playerX);
            // store the y lowered to the first tile whose value is at least 416
            if (getTile(0, 24) < 416) {
                int groundOffset = 8;
                // The scan has no limit: it ends at the first solid tile, or when getTile throws,
                // in which case the catch below logs and nothing is written.
                for (;;) {
                    if (getTile(0, 24 + groundOffset) >= 416) {
                        break;
                    }
                    groundOffset += 4;
                }
                dataOut.writeInt(playerY + groundOffset);
            } else {
                dataOut.writeInt(playerY);
            }
            dataOut.writeByte(level);
            dataOut.writeByte(health);
            dataOut.writeByte(weaponType);
            dataOut.writeByte(weaponElement);
            dataOut.writeByte(weaponCharge);
            dataOut.writeByte(carriedWeapon);
            dataOut.writeByte(carriedCharge);
            dataOut.writeByte(facing);
            dataOut.writeByte(chargeCount);
            dataOut.writeByte(cameraLeadX);
            dataOut.writeInt(levelScore);
            dataOut.writeInt(totalScore);
            dataOut.writeInt(EnemyManager.collectedCount);
            dataOut.writeInt(clockSeconds);
            dataOut.writeInt(clockMinutes);
            // The loader reads this value back into animTick.
            dataOut.writeInt(coinsCollected);
            if (timerFill >= 0) {
                applyLevelRules();
            }
            dataOut.writeByte(movingObjectCount);

            for (byte i = 0; i < movingObjectCount; i++) {
                dataOut.writeByte(EnemyManager.movingObjects[i].length);
                for (byte j = 0; j < EnemyManager.movingObjects[i].length; j++) {
                    dataOut.writeShort(EnemyManager.movingObjects[i][j]);
                }
            }

            dataOut.writeByte(elementTotal);
            for (byte i = 0; i < elementTotal; i++) {
                dataOut.writeByte(EnemyManager.elements[i].length);
                for (byte j = 0; j < EnemyManager.elements[i].length; j++) {
                    dataOut.writeShort(EnemyManager.elements[i][j]);
                }
            }
            dataOut.writeByte(actorCount);
            for (byte i = 0; i < actorCount; i++) {
                dataOut.writeByte(EnemyManager.enemies[i].length);
                for (byte j = 0; j < EnemyManager.enemies[i].length; j++) {
                    dataOut.writeShort(EnemyManager.enemies[i][j]);
                }
            }
            dataOut.writeByte(blockCount);
            for (byte i = 0; i < blockCount; i++) {
                dataOut.writeByte(EnemyManager.breakables[i].length);
                for (byte j = 0; j < EnemyManager.breakables[i].length; j++) {
                    dataOut.writeShort(EnemyManager.breakables[i][j]);
                }
            }

            dataOut.writeByte(EnemyManager.collectedKeys[0]);
            dataOut.writeByte(EnemyManager.collectedKeys[1]);

            dataOut.flush();
            byte[] b = outputstream.toByteArray();
            rs = RecordStore.openRecordStore("SavePointSlot", true);
            if (rs.getNumRecords() == 0) {
                // On an empty store the first record added gets id 1, which is the id that
                // setRecord here and getRecord in loadSavePoint rely on.
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            dataOut = null;
            outputstream.close();
            outputstream = null;
            rs = null;
        } catch (Exception e) {
            System.out.println(
                    "Exception in save Settings in Record source: " + e.toString());
        }

    }
/**
 * Restores the default table and saves it with the other settings.
 */
public void resetHighScores() {
        highScoreNames[0] = "Paula";
        highScoreNames[1] = "Bryan";
        highScoreNames[2] = "Tanya";
        highScoreNames[3] = "Aaron";
        highScoreNames[4] = "Kevin";

        highScores[0] = 10000;
        highScores[1] = 7500;
        highScores[2] = 5000;
        highScores[3] = 2500;
        highScores[4] = 1000;
        saveSettings();
    }

    /**
     * Finds the first table entry below totalScore, shifts the lower entries down a place, and
     * remembers the slot in shownScore for setHighScoreName. With the default scores and a total
     * of 6000, slot 2 opens and entries 2 and 3 move to 3 and 4. A total of 0 never enters.
     */
    public boolean insertNewScore() {
        for (byte i = 0; i < 5; i++) {
            if (highScores[i] < totalScore
                    && totalScore != 0) {
                for (byte j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }
                shownScore = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the slot that insertNewScore opened; it must be called after a true result from it.
     */
    public void setHighScoreName(String name) {
        highScoreNames[shownScore] = name;
        highScores[shownScore] = totalScore;
    }

    /**
     * Background darkened by the full-screen quad, with the header image and a double red frame.
     */
    public void drawPageBackdrop(Graphics graphics) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        drawBackground(graphics);
        dg.fillPolygon(polyX, 0, polyY, 0, 4, 0xCC000000);
        graphics.setColor(0);
        graphics.drawImage(images[11], screenWidth / 2, -1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(152, 0, 0);
        graphics.drawRect(4, 30, 168, 158);
        graphics.drawRect(6, 32, 164, 154);
    }

    /**
     * Called to draw the text entry screen.
     */
    public void drawNameEntry(Graphics graphics) {
        int nameX = 64;
        int lineY = 120;
        int charWidth = 8;
        int charSpace = 8;
        drawPageBackdrop(graphics);
        drawText(graphics, menuItems[6][9], screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP, 1);
        drawText(graphics, menuItems[6][10], screenWidth / 2, screenHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP, 1);
        drawText(graphics, menuItems[6][11], screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP, 1);
        // The cursor bar blinks by toggling on every paint.
        cursorVisible = !cursorVisible;
        if (enteredName.length() < 5) {
            drawText(graphics, enteredName + inputChar, nameX, lineY - charSpace, 30, 1);
        } else {
            drawText(graphics, enteredName, nameX, lineY - charSpace, 30, 1);
        }

        // The cursor sits 7 pixels per typed character from the start of the name.
        int cursorOffset = enteredName.length() * charWidth - enteredName.length();
        if (enteredName.length() == 0 && cursorVisible) {
            graphics.fillRect(nameX, lineY, charWidth, 2);
        } else if (enteredName.length() < 5 && cursorVisible) {
            graphics.fillRect(nameX + cursorOffset, lineY, charWidth, 2);
        }
        graphics.setColor(0x32, 0x48, 0xb8);
        graphics.drawRect(nameX - 10, lineY - 15, 60, 20);

        // A pending character is committed when the whole-second values of now and the last tap
        // differ by exactly 2.
        if ((System.currentTimeMillis() / 1000L - lastTapTime / 1000L) == 2L && inputChar != ' ' && enteredName.length() < 5) {
            nameComplete = true;
            enteredName += inputChar;
            lastTapKey = 999;
            inputChar = ' ';
            lastTapTime = System.currentTimeMillis();
            tapCount = 0;
        } else
        if (enteredName.length() >= 5) {
            nameComplete = true;
            } else if (inputChar != ' ') {
            nameComplete = false;
        }
    }

    /**
     * Handles keys when in the High Score Name Entry screen. OK stores the
     * entered name as a high score, Cancel removes the last character.
     * Otherwise allows the user to build a string using a method similar to
     * that used by mobile phones.
     * @param keyCode the key code
     */
    public void handleNameEntryKey(final int keyCode) 
    {
        if (keyCode == KEY_SOFTKEY1) 
        {
            // OK pressed, save the new high score.
            if (inputChar != ' ' && enteredName.length() < 5) 
            {
                enteredName += inputChar;
            }
            setHighScoreName(enteredName);
            saveSettings();
                 screenState=7;
        

            enteredName = "";
            inputChar = ' ';
        } else if (keyCode == KEY_SOFTKEY2) {
            // Cancel pressed, remove the last character.
            if (enteredName.length() > 0) {
                if (enteredName.length() <= 5) {
                    enteredName = new String(enteredName.substring(0, enteredName.length() - 1));
                }
                tapCount = 0;
            } else {
                enteredName = "";
                inputChar = ' ';
            }
        } else if ((keyCode >= KEY_NUM2) && (keyCode <= KEY_NUM9)) {
            // Entering something on the keypad.
            if (enteredName.length() < 5) {
                // Keys 2 to 6 and 8 cycle three letters and keys 7 and 9 four. Indices are (key -
                // 2) * 3 + tapCount, plus 1 for keys 8 and 9, so key 7 covers 15 to 18, key 8 19
                // to 21 and key 9 22 to 25.
                if (!(keyCode == KEY_NUM7 || keyCode == KEY_NUM9)) {
                    if (tapCount > 2) {
                        tapCount = 0;
                    }
                    if (keyCode == KEY_NUM8) {
                        inputChar = keypadLetters.charAt(((keyCode - KEY_NUM2) * 3) + tapCount + 1);
                    } else {
                        inputChar = keypadLetters.charAt(((keyCode - KEY_NUM2) * 3) + tapCount);
                    }
                }

                if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
                    if (tapCount > 3) {
                        tapCount = 0;
                    }
                    if (keyCode == KEY_NUM9) {
                        inputChar = keypadLetters.charAt(((keyCode - KEY_NUM2) * 3) + tapCount + 1);
                    } else {
                        inputChar = keypadLetters.charAt(((keyCode - KEY_NUM2) * 3) + tapCount);
                    }
                }

                // If it's a new keypress
                if (lastTapKey != keyCode && lastTapKey != 999) {

                    lastTapKey = keyCode;

                    lastTapTime = System.currentTimeMillis();
                    tapCount = 0;
                        // If pressing the key again, cycle through the possible characters.
                } else 
                {
                    tapCount++;

                    lastTapTime = System.currentTimeMillis();
                }
            }
        }}

    /**
     * Loads the current cutscene script from "/cs<language>": a header string, a table of 2-byte
     * offsets (one per script) and then each script's rows.
     */
    public void loadText() 
    {
        try {
            // Scripts 0 to 5 are levels 1 to 6 before play; 6 and 7 are the after-level scripts
            // for levels 1 and 5.
            int scriptIndex = level - 1;
            if (level == 1 && variant == 2) {
                scriptIndex = 6;
            } else if (level == 5 && variant == 2) {
                scriptIndex = 7;
            }
            int offset = (scriptIndex) << 1;
            DataInputStream dataIn = new DataInputStream(getClass().getResourceAsStream("/cs" + languageIndex));
            dataIn.readUTF();
            dataIn.skipBytes(offset);
            // The short read at offset holds an offset counted from just after the header string,
            // and offset + 2 bytes are already consumed. For example, with scriptIndex = 3, offset = 6;
            // if the short there holds 40, 32 more bytes are skipped.
            dataIn.skipBytes((dataIn.readShort() - (offset + 2)));
            sceneRowCount = dataIn.readByte();

            // sceneRowLengths holds 16 counts, so a script may have at most 16 lines. sceneScript and
            // its rows must be allocated before this runs, or the first store throws and is only
            // logged.
            for (byte i = 0; i < sceneRowCount; i++) {
                sceneRowLengths[i] = dataIn.readByte();
                for (byte j = 0; j < sceneRowLengths[i]; j++) {
                    sceneScript[i][j] = dataIn.readUTF();
                }
            }

        } catch (Exception e) {
            System.out.println(" exception xxxxxxxxxxx e " + e);
        }
    }
               
    /**
     * Draws one cutscene frame and advances gameTimer by one per call until the last script row
     * ends. Each sceneScript row holds [0] a speaker code, [1] a start tick, [2] an end tick and
     * [3..] dialog lines. sceneRowLengths[row] is that row's entry count. Row 0 is the intro page. Any
     * exception, such as a non-numeric tick, is drawn as a message on viewGraphics.
     */
    public void paintCutscene(Graphics g)
	{        
            try
            {
                    // At gameTimer 10 the intro page of row 0 waits for a key, except for the two
                    // scripts that start playing straight away.
                    if (gameTimer == 10)
                    {
                        drawPageBackdrop(g);
                       
                        if((level==1 && variant==2)||(level==5 && variant==1))
                        {
                        gameTimer=11;    
                        charIndex=3;
                        typedChars=0;
                        sceneRow=1;
                        }
                        else
                        {
                           byte index=0; 
                           // sceneRowLengths[0] lines are drawn, each 10 px below the previous one.
                           while(index<sceneRowLengths[0])
                           {    
                            drawText(g, ""+sceneScript[0][index],13,40+(10*index),30,1);  
                            index++;
                            } 
                            drawFooterLabels(g, menuItems[7][8],menuItems[7][9]);
                        }    
                    }
                    else if (gameTimer > 10)
                    {
                        // The world view is drawn at a vertical offset that depends on the scene,
                        // leaving the lower part for the dialog box.
                        if(level==5 && variant==2)
                        {
                            g.setColor(0x0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            drawBuffer(   g, 0, 50);
                        }
                        else if(level==5 && variant ==1  || level==3)
                            drawBuffer(   g, 0, -30);
                        else if(level!=4)
                            drawBuffer(   g, 0, -20);
                        else if(level==4)
                            drawBuffer(   g, 0, 0);
                        // The camera uses playerY-20, the same offset initScene passes to
                        // centerOn.
                        scrollTo(playerX,playerY-20);
                        if((level==1 && variant ==1)||(level==5))
                        {    
                            advanceAnimation();
                             drawSprite(  playerX+heroOffsetX, playerY+heroOffsetY, heroFrame, 0, 0);
                        }    
                        // The dialog box covers the screen from y 135 down, with a red frame.
                        g.setColor(0);
                        g.fillRect(0, 135, screenWidth, screenHeight);
                     g.setColor(255,0,0);
                        g.drawRect(1, 135, screenWidth - 2, screenHeight- 136);
                        g.setColor(0xfffff);
                        // Level 1's opening scene is timed against the start and end ticks of rows
                        // 1 and 2, parsed from the script each frame.
                        if(level==1 && variant ==1)
                        {
                            g.setColor(210,123,78);
                                if(gameTimer<21)
                                        g.fillRect(65, 80, 2, 45);
                                else if(gameTimer>20 && gameTimer <  Integer.parseInt(sceneScript[2][0+1]))
                                {
                                    g.setColor(210,123,78);
                                    if(gameTimer<38)
                                    {
                                        action=6;
                                    }
                                    else if(gameTimer>46 && gameTimer<50)
                                    {
                                         action=7;     
                                         drawSprite(  playerX+heroOffsetX, playerY+heroOffsetY,16, 0, 0); 
                                    }
                                    else if(gameTimer>=54)    
                                    {
                                        action=0;
                                    }
                                    if(gameTimer<28)
                                        g.fillRect(65, 80, 2, 45);
                                    else if(gameTimer<31)
                                    {
                                        g.drawLine(67, 80, 66, 125);
                                    g.drawLine(66, 80, 65, 125);
                                    }   
                                    else if(gameTimer<51)
                                        g.fillRect(65, 80, 2, 45);
                                    else if(gameTimer<53)
                                    {
                                        g.drawLine(72, 80, 65, 125);
                                    g.drawLine(73, 80, 66, 125);
                                    }   
                                    else if(gameTimer<60)
                                    {
                                        g.drawLine(63, 80, 65, 125);
                                    g.drawLine(62, 80, 64, 125);
                                    }   
                                    else if(gameTimer<67)
                                    {
                                        g.drawLine(70, 80, 65, 125);
                                    g.drawLine(71, 80, 66, 125);
                                    }   
                                    else if(gameTimer<74)
                                    {
                                        g.drawLine(63, 80, 65, 125);
                                    g.drawLine(62, 80, 64, 125);
                                    }   
                                    else if(gameTimer<81)
                                    {
                                        g.drawLine(69, 80, 65, 125);
                                    g.drawLine(68, 80, 66, 125);
                                    }    
                                    else if(gameTimer<88)
                                    {
                                        g.drawLine(67, 80, 65, 125);
                                    g.drawLine(66, 80, 66, 125);
                                    }   
                                    else      
                                        g.fillRect(65, 80, 2, 45);

                                    if(gameTimer< Integer.parseInt(sceneScript[2][0+1]))
                                    {
                                        if(gameTimer> Integer.parseInt(sceneScript[1][1]) && gameTimer < 74)
                                            drawSprite(  174, 211, 142, 1, 0);
                                        else if(gameTimer>= 74 && gameTimer < 214)
                                            drawSprite(  160, 211, 142, 1, 0);
                                        else if(gameTimer>= 214 && gameTimer < Integer.parseInt(sceneScript[1][2]))
                                            drawSprite(  160, 211, 143, 1, 0);
                                        else if(gameTimer>=Integer.parseInt(sceneScript[1][2]))
                                        {    
                                            drawSprite(  160, 211, 144, 1, 0);
                                            // Reaching row 1's end tick jumps the clock to row 2's
                                            // start tick.
                                            gameTimer= Integer.parseInt(sceneScript[2][0+1]);
                                        }
                                    }   
                                }
                                else if(gameTimer>=Integer.parseInt(sceneScript[2][0+1]))
                                {
                                    g.setColor(210,123,78);
                                    g.fillRect(65, 80, 2, 45);
                                    drawSprite(  playerX+heroOffsetX, playerY+heroOffsetY, heroFrame, 0, 0);
                                    drawSprite(  160, 211, 144, 1, 0);
                                    // For 50 ticks after row 2's start, the sprite walks right:
                                    // heroOffsetX gains 4 on even ticks, 2 px per tick, 100 px in
                                    // all. It then stands until 50 ticks before row 2's end and
                                    // walks again.
                                    if(gameTimer>=Integer.parseInt(sceneScript[2][0+1]) && gameTimer < Integer.parseInt(sceneScript[2][0+1])+50)
                                    {
                                        action=2;
                                        if((gameTimer&1)==0)
                                             heroOffsetX+=4;
                                    }
                                    else if(gameTimer>=Integer.parseInt(sceneScript[2][0+1])+50)
                                    {
                                        if(gameTimer>=Integer.parseInt(sceneScript[2][0+1])+50 && gameTimer < Integer.parseInt(sceneScript[2][1+1])-50)
                                        {
                                            action=0;
                                            heroFrame=0;
                                        }
                                        else
                                        {
                                            action=2;
                                            if((gameTimer&1)==0)
                                                  heroOffsetX+=4;
                                        }
                                    }    
                                }    
                        }
                        else if(level==1 && variant == 2)
                        {    
                            drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, 29, 0, 0);
                             drawSprite(playerX + heroOffsetX + 5, playerY + heroOffsetY + 4,135, 1, 0);
                        }
                        else if(level==2)
                        {    
                            // animTick cycles 0..11, switching between the two frames every 6
                            // ticks.
                            if(animTick<6)
                            {    
                                drawSprite(540,211,51, 1, 4);
                                drawSprite(440,208,73, 1, 0);
                            }    
                            else
                            {   
                                drawSprite(540,211,52, 1, 4);
                                drawSprite(440,208,74, 1, 0);
                            }     
                            animTick++;
                            if(animTick>=12)
                               animTick=0;
                            // Two sprites scroll left one pixel per frame as gameTimer rises.
                            drawSprite(620-gameTimer,128,92, 1, 0);
                            drawSprite(740-gameTimer,128,92, 1, 0);
                        }
                        else if(level==3)
                        {    
                          drawSprite(725,136,146, 1, 0);
                          try
                          {    
                            if(gameTimer<Integer.parseInt(sceneScript[5][1]))
                            {    
                                if(animTick<6)
                                {    
                                   drawSprite(770,146,51, 1, 4);
                                  drawSprite(670,146,73, 1, 0);
                                }    
                                else
                                {   
                                  drawSprite(770,146,52, 1, 4);
                                  drawSprite(670,146,74, 1, 0);
                                }     
                                animTick++;
                                if(animTick>=12)
                                   animTick=0;
                                  // Past row 4's end tick, gameTimer takes an extra step. The
                                  // walk-off state is re-primed every frame until row 5's start:
                                  // frames 53..55, with x positions 770 in heroOffsetX and 670 in
                                  // heroOffsetY.
                                  if(gameTimer>Integer.parseInt(sceneScript[4][2]))
                                {    
                                    gameTimer++;
                                    animTick=53;
                                    heroOffsetX=770;
                                    heroOffsetY=670;
                                }
                            }    
                            else
                            {
                                // Every third tick the two sprites move 3 px apart, heroOffsetY
                                // leftward and heroOffsetX rightward, while the frame cycles 53..55.
                                // The second sprite uses frame+17.
                                if((gameTimer%3)==0)
                                {    
                                heroOffsetY-=3;
                                heroOffsetX+=3;
                                if(animTick<55)
                                     animTick++;
                                else
                                    animTick=53;
                                }     
                               drawSprite(heroOffsetY,146,animTick+17, 1, 4);
                                drawSprite(heroOffsetX,146,animTick, 1, 0);
                            }    
                          }
                          catch(Exception e1)
                                  {System.out.println("Exception e");}  
                        }
                        else if(level==4)                           
                        {    
                            drawSprite(880,168,15, 0, 0);
                            drawSprite(875,168,136, 1, 0);
                        }
                        else if(level ==5 && variant == 1)
                        {
                            try
                            {    
                                // Level 5's opening scene: until tick 130 two figures stand; then
                                // they walk off 6 pixels every fourth tick, and from 194 the hero
                                // walks, pauses and walks again.
                                drawSprite(798,148,100, 1, 0);
                            if(gameTimer< 150)
                            {    
                                
                                drawSprite(750,148,51, 2, 0);
                                drawSprite(790,148,73, 1, 4);
                                if(gameTimer>130)
                                {
                                    gameTimer=150;
                                    walkFrame=53;
                                    cutsceneX=750;
                                }   
                            }   
                            else if(gameTimer< 194)
                            {   
                                if((gameTimer%4)==0)
                                {   
                                    cutsceneX+=6;
                                    if(walkFrame<55)
                                        walkFrame++;
                                    else
                                        walkFrame=53;
                                }  
                                drawSprite(cutsceneX+40,146,walkFrame+17, 1, 0);
                                drawSprite(cutsceneX,146,walkFrame, 2, 0);
                            }    
                            else if(gameTimer< 264)
                            {    
                                heroOffsetY=115;
                                 action=2;
                                if((gameTimer&1)==0)
                                    heroOffsetX+=4;
                            }    
                            else if(gameTimer< 344)
                            {    
                                action=0;
                            }  
                            else
                            {
                                drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, heroFrame, 0, 0);
                                 action=2;   
                                if((gameTimer&1)==0)
                                    heroOffsetX+=4;
                            }    
                            }
                            catch(Exception e2)
                               {System.out.println("Exception " + e2.toString() + "counter " + gameTimer );}
                        }    
                        else if(level ==5 && variant == 2)
                        {    
                            // Level 5's closing scene animates tile blocks in 10-tick stages
                            // before the hero walks off from tick 60.
                            if(gameTimer<20)
                            {    
                                drawTileBlock(920, 50, 129);
                            }    
                            else if(gameTimer<30)
                            {    
                                drawTileBlock(920, 30, 129);
                                drawTileBlock(920, 34, 129);
                            }    
                            else if(gameTimer<40)
                            {    
                                drawTileBlock(920, 30, 130);
                                drawTileBlock(920, 34, 130);
                                 drawTileBlock(870, 50, 129);
                            }    
                            else if(gameTimer<50)
                            {    
                                 drawTileBlock(870, 30, 129);
                                drawTileBlock(870, 34, 129);
                            }    
                            else if(gameTimer<60)
                            {    
                                drawTileBlock(870, 30, 130);
                                drawTileBlock(870, 34, 130);
                            }    
                            else if(gameTimer<124)
                            {     
                                action=2;   
                                if((gameTimer&1)==0)
                                    heroOffsetX+=4;
                            }    
                            else if(gameTimer<144)
                            {  
                                if(gameTimer==124)
                                    heroFrame=0;
                                action=0;
                            }    
                            else
                            {
                                drawSprite(playerX + heroOffsetX, playerY + heroOffsetY, heroFrame, 0, 0);
                                 action=2;   
                                if((gameTimer&1)==0)
                                    heroOffsetX+=4;
                            }    
                        }    
                        else if(level ==6)
                        {   
                            // Level 6: sprite 145 beside the hero until tick 52, then frame 0,
                            // while frame 66, 68, 65, 52 and 51 sprites move along a fixed path
                            // from tick 41.
                            if(gameTimer <52)
                            {    
                                drawSprite(playerX + heroOffsetX + 10, playerY + heroOffsetY,145, 1, 0);
                            }    
                            else
                            {    
                                drawSprite(playerX + heroOffsetX + 10, playerY + heroOffsetY, 
                                        0, 0, 4);
                            }    
                           if(gameTimer>40)
                           {     
                               if(gameTimer<43)
                                  drawSprite(210,playerY + 56,66, 2, 0);
                               else if(gameTimer<45)
                                  drawSprite(215,playerY + 54, 66,2,0);
                               else if(gameTimer<48)
                                  drawSprite(220,playerY + 52,66, 2, 0);
                                else if(gameTimer<52)
                                  drawSprite(230,playerY + 54,66, 2, 0);  
                               else if(gameTimer<56)
                                  drawSprite(240,playerY + 60,68, 2, 0);
                               else if(gameTimer<60)
                                  drawSprite(245,playerY + 66,68, 2, 0);  
                               else if(gameTimer<64)
                                  drawSprite(255,playerY + 80,68, 2, 0);
                               else if(gameTimer<68)
                                  drawSprite(260,playerY + 86,65, 2, 0);  
                               else if(gameTimer<72)
                                  drawSprite(265,playerY + 94, 65,2,0);
                                else if(gameTimer<76)
                                  drawSprite(270,playerY + 96,52, 2, 0);  
                                else
                                  drawSprite(270,playerY + 96,51, 2, 0);  
                           }
                        }    
                        // Row sceneRow drives the dialog box. Its text shows only strictly
                        // between its start and end ticks.
                        if(sceneScript[sceneRow][0] !=null)
                        {     
			if(gameTimer>Integer.parseInt(sceneScript[sceneRow][0+1]) && gameTimer< Integer.parseInt(sceneScript[sceneRow][1+1]))
			{
                             cameraLeadY=1;
                             // The speaker code picks the portrait in frameImages[1]. An unlisted
                             // code keeps the previous portraitIndex.
                             if(sceneScript[sceneRow][0].equals("B"))
                                   portraitIndex = 137;
                             else if(sceneScript[sceneRow][0].equals("S"))
                                   portraitIndex = 141;
			else if(sceneScript[sceneRow][0].equals("M"))
                                   portraitIndex = 138;
			else if(sceneScript[sceneRow][0].equals("F"))
                                   portraitIndex = 140;
			else if(sceneScript[sceneRow][0].equals("G"))
                                   portraitIndex = 141;
			g.drawImage(frameImages[1][portraitIndex],  5, 138, Graphics.TOP | Graphics.LEFT);
			// Here dialogFull marks the box as full. Finished lines 3..8 are drawn in place. When
			// the loop reaches dialogIndex 9, the box switches to scrolling.
			if(!dialogFull)
			{
                                dialogIndex=3;
				// Before the box fills, the finished lines from column 3 up to charIndex are drawn
				// in place, 9 pixels apart from y 138.
				while(dialogIndex < charIndex)
				{
				    drawFontString(g,""+sceneScript[sceneRow][dialogIndex],25,(9*(dialogIndex-3)+138),25);
				    dialogIndex++;
				}
				 if(dialogIndex==9)
				    dialogFull=true;
			}
			else if(dialogFull)
			{
                            // once the box is full, only the last lines are shown
                            byte count=0;
                            // Once full, the five lines before the one being typed are drawn from
                            // the top of the box.
                            byte index=(byte) (dialogIndex-5);
				while(index<charIndex)
				{
                                    
                                    drawFontString(g,""+sceneScript[sceneRow][index],25,(9*count+138),25);
				   
				    index++;
                                    count++;
				}
			}
			// Typewriter effect: only typedChars characters of the current line are drawn. Once the
			// box is full, the line sits on the bottom row at y 182. The 50 ms sleep per frame
			// slows the typing and blocks this paint call.
			if(sceneScript[sceneRow][charIndex] !=null)
			{
			if(dialogFull)
			  drawFontString(g,""+sceneScript[sceneRow][charIndex].substring(0, typedChars)
                                  ,25, 182, 25);
			else
			  drawFontString(g,""+sceneScript[sceneRow][charIndex].substring(0, typedChars),
                                  25, 9*(charIndex-3) + 138, 25);
                            try {
                                     Thread.sleep(50);
                                                       
                            } catch (Exception ex) 
                            {  }
			}
               
			if(sceneScript[sceneRow][charIndex] !=null && typedChars< sceneScript[sceneRow][charIndex].length())
			   typedChars++;
			else
			{
                            // charIndex never passes sceneRowLengths[sceneRow]-1, so the last line
                            // of a row stays on screen.
                            if (charIndex<  sceneRowLengths[sceneRow]    - 1)
			    {
				charIndex++;
				typedChars=0;
                                if(dialogFull)
                                    dialogIndex++;
			    }
			}
                        // A row's last frame pauses 2 seconds so its text can be read.
                        if(gameTimer>=Integer.parseInt(sceneScript[sceneRow][1+1])- 1)
                        {
                             try 
                             {
                                 Thread.sleep(2000);
                        } catch (Exception ex) 
                            {  }
                        }
                        }
			
			else
			{
			   // cameraLeadY marks that the current row was shown. On its first frame outside the
			   // window the box state resets and the next row is chosen, never beyond
			   // sceneRowCount-1.
			   if( cameraLeadY==1)
			   {
			      cameraLeadY=0;
                              if(sceneRow <sceneRowCount -1 )
                                  sceneRow++;
			      charIndex=3;
                              typedChars=0;
			      dialogIndex=0;
                              dialogFull=false; 
			   }
			}
                }
                else
                {
                     viewGraphics.setColor(255,255,255);
                     viewGraphics.drawString("" + "Nothing : "+sceneRow, 10, 10, Graphics.TOP | Graphics.LEFT);
                }
                // After the last row's end tick, the after-level scripts for levels 1 and 5 go to
                // the summary and all others start the level.
                if(gameTimer>=Integer.parseInt(sceneScript[sceneRow][1+1])- 1 &&
                        sceneRow>=(sceneRowCount)-1)
                {    
                    if((level==1 || level==5)&& variant==2 )
                        screenState=51;
                    else
                        screenState=100;
                    heroOffsetX = screenWidth >> 1;
                    heroOffsetY = screenHeight >> 1;
                    animTick=0;
                    timer = 0;
                }
                else
                    gameTimer++;    
               
                // The right softkey label skips the scene.
                drawFooterLabels(g, "",menuItems[7][9]);
                    }

        }
		

      catch(Exception ew1)
       {   
           viewGraphics.setColor(255, 255, 255);
           viewGraphics.drawString("" + "Exception : " + ew1.toString(), 10, 10, Graphics.TOP | Graphics.LEFT);
           System.out.println("Execption in cutScene " +  ew1.toString());
       }
   }

      	/**
      	 * Drives the level-exit sequence from state -2. Outside x 108 to 234 the player jumps back
      	 * toward that range. Inside, the player walks, then jumps (action 29) and sets gameTimer
      	 * to 1, after which each call darkens viewImage one more step.
      	 */
      	public void updateLevelExit() {
                        if (playerX < 108 || playerX > 234 ) 
		        {
		            if (playerX < 108) 
		            {
		                this.facing = 0;
		            } 
		            else 
		            {
		                this.facing = 4;
		            }
		
		            if (this.action != -1) 
		            {
		                this.action = -1;
		                this.animTick = 0;
		            }
		            
		            this.updateJump();
		            this.fallCounter = 0;
		        } 
		        else
		        {
		        // Inside the range, gameTimer -1 waits until checkGround() leaves 0. The next
		        // call resets it to 0 and clears dialogIndex and typingRow.
		        if (this.action == -1 && checkGround() == 0) 
		        {
                            this.gameTimer = -1;
		            this.updateJump();
		            this.fallCounter = 0;
		        } 
		        else if (gameTimer == -1) 
		        {
		            gameTimer = 0;
                            dialogIndex=0;
                            typingRow=0;
		        }
		        if (gameTimer == 0) 
		        {
		            // The walk (action 2) starts from frame 0. At animTick 6 it turns into the
		            // jump, action 29.
		            if (this.action != 2 && this.action != 29) 
		            {
		                this.action = 2;
		                this.animTick = 0;
		                this.sequenceIndex = 0;
		            }
		        
		            if (this.action == 2) 
		            {
		                // facing is 0 on the left and 4 on the right. (1-0)<<2 = +4 and
		                // (1-2)<<2 = -4, so x steps 4 px toward the range.
		                playerX += (1 - (this.facing >> 1)) << 2;
		            	
		                if (this.animTick == 6) 
		                {
                                    if ( this.action != 29)
		                    {
		                    	this.action = 29;
		                        this.animTick = 0;
		                        this.sequenceIndex = 0;
		                    }
		                }
		            } 
		        
		            advanceAnimation();
                            
                        if (this.action == 29) 
			{
			    // During the jump the player rises 10 px per call while animTick is 4..7. Once
			    // it reaches 6, heroFrame becomes 27 and gameTimer 1 sends later calls to the fade
			    // branch.
			    if (this.animTick > 3 && this.animTick < 8) 
			    {
			        playerY -= 10;
			    }
			    
			    if (this.animTick >= 6) 
			    {
			    	heroFrame = 27;
			        gameTimer = 1;
			    }
			}
		        } 
		    else if (gameTimer >= 1) 
		    {
		    	// darken the screen step by step
		    	DirectGraphics dg = DirectUtils.getDirectGraphics(viewGraphics);
			// Each step tints the whole view with a darker translucent black, reaching opaque by
			// gameTimer 12.
			int blend = 0xFF000000;
			if (gameTimer < 3)
			{
				blend = 0x22000000;
			} 
			else if (gameTimer < 6) 
			{
				blend = 0x40000000;
			}
			else if (gameTimer < 9) 
			{
				blend = 0x88000000;
			}
			else if (gameTimer < 12) 
			{
				blend = 0xBB000000;
            } 
			else if (gameTimer < 16) 
			{
				blend = 0xFF000000;
			}

			// gameTimer stops at 15; paint's state -2 then shows the closing scene.
			if (gameTimer < 15)
			{
			   gameTimer++;
			}	
			dg.fillPolygon (polyX, 0,  polyY, 0, 4, blend);
		}
		        }
	}
    /**
     * Loads the script, resets dialog and player state, and places the player and view for the
     * scene chosen by level and variant. It then enters state 50 at gameTimer 10. Each progress
     * step repaints the loading overlay.
     */
    public void initScene() {
        		loadText();
        
                             timer += 20;
		            repaint();
                            serviceRepaints();
		            
                            sceneRow=1;
		            cameraLeadY = 0;
                            heroFrame = 0;
                            facing = 0;
		            action = 0;
		            
                            // currentLevel2 is set to -1 here for every scene.
                            currentLevel2 = -1;
                            animTick = 0;
		            charIndex = 0;
                            typedChars = 0;
                            if(level==1 && variant ==1)
                            {
		            	playerX = -64;
                                playerY = 115;
                                heroOffsetY = 94;
                                heroOffsetX = 108;
                            }
                            else if((level==1 && variant==2)||level==6)
		            {
		            	playerX = 210;
		                playerY =115;
                                heroOffsetX=92;
                                heroOffsetY=94;
		            }
		            else if(level==2)
		            {
		            	playerX = 420;
		                playerY =115;
                                heroOffsetY=94;
                                heroOffsetX=-15;
		            }
		            else if(level==3)
		            {
		            	playerX = 619;
		                playerY = 30;
		            }
		            else if(level==4)
		            {
		            	playerX = 820;
		                playerY =115;
                                heroOffsetY=56;
                                heroOffsetX=92;
                            }
		            else if(level==5 && variant==1)
		            {
		            	playerX =629;
		                playerY =30;
                                heroOffsetY=115;
                                heroOffsetX=-15;
                            }
                            else if(level==5 && variant==2)
                            {
		            	playerX = 840;
		                playerY =-100;
                                heroOffsetY=147;
                                heroOffsetX=-15;
                            }
                            else if(level==7)
		            {
		            	playerX = -64;
		                playerY =115;
                                heroOffsetY=94;
                                heroOffsetX=138;
                            }
		            timer += 20;
		            repaint();
                            serviceRepaints();
		            // This is the same -20 offset paintCutscene passes to scrollTo.
		            centerOn(playerX, (playerY - 20));
		            timer += 20;
		            repaint();
                            serviceRepaints();
		            GameScreen.screenState = 50;
		            gameTimer = 10;
		            timer = 0;
                            repaint();
                            serviceRepaints();
	}
  // Draws text with the bitmap font; style 99 selects the alternate font sheet.
  public static void drawFontString(Graphics g,String sData,
			 int nX, int nY, int nAnchor)
	{  
		char asCustom[] = { 'ä','ü','ö','ß','é','î','ê','ì','è','à','û','ù','ô','ï','ç','â','ò','¿','¡','í','á','ó','ú'};
		int nRealLength = sData.length();
		char asData[] = sData.toCharArray() ;
		char sDummy ;
		int ih=11;
		nY -= 2;
		// Each character takes a 7-pixel cell and the glyph sheet has 13 columns of 11-pixel rows.
		// '&' is clipped 7 pixels wide and other characters 6.
		for(int a=0; a < nRealLength; a++)
		{
			
			sDummy = Character.toUpperCase(asData[a]);
			
			if(sDummy>='z')
			{
				// accented characters map to the glyphs after 'a' in the font sheet
				for(int j=0; j< asCustom.length; j++)
				{
					if(Character.toUpperCase(asCustom[j]) == sDummy)
					{
						sDummy = (char )('a' + j);
						break;
					}
				}
			}
			if(sDummy>=' ')
			{
                            if(sDummy=='&')
                                g.setClip(nX+a*7, nY, 7, ih);
                            else
			    g.setClip(nX+a*7, nY, 6, ih);
                            // Style 99 draws from images[7] one pixel higher; any other style uses
                            // images[8].
                            if(nAnchor == 99)    
			    g.drawImage(images[7],nX + a*7-((sDummy-32)%13)*7, nY-(((sDummy-32)/13)*ih+1), Graphics.TOP | Graphics.LEFT); 
                            else
			    g.drawImage(images[8],nX + a*7-((sDummy-32)%13)*7, nY-(((sDummy-32)/13)*ih), Graphics.TOP | Graphics.LEFT); 
                    	}
               		 
				
		}
		g.setClip(0 , 0, screenWidth, screenHeight  );
      
	}
	
	/**
	 * Plays the tutorial in state 50. Page 0 sets up the demo, and each page after that shows
	 * tutorialTexts[page - 1] under the view while the player repeats one demonstration: attacks,
	 * weapon attacks, action 29, a jump kick, a slide and a jump with frame 172. gameTimer 40
	 * means the demo is running and 41 to 58 a pause.
	 */
	public void paintTutorial(Graphics graphics)
	{  
		
		try {
			if (   tutorialPage     ==0) {
				tutorialPage++;
				  weaponType  =0;  
					facing=0;
							  playerX = -64;
						  playerY = 115;heroOffsetY = 94;
						  heroOffsetX = 138;
						   animTick  = 0;
						sequenceIndex    = 0;
				   action    = 6;
				centerOn(playerX, playerY);
					}
			
				else {
		drawBuffer(graphics, 0, 0);
					scrollTo(-64, 95);
     graphics.setColor(0, 0, 0);
		 graphics.fillRect(0, 155, screenWidth, screenHeight);
	     graphics.setColor(255, 0, 0);
				 graphics.drawRect(1, 155, screenWidth-2, screenHeight-156);
    drawFooterLabels(graphics, menuItems[5][6], menuItems[5][0]);
    // tutorialPage is the page, 1 to 6, and tutorialTexts[tutorialPage - 1] its text. gameTimer 40 means
    // the demo is playing; 41 to 58 is a pause counted per frame, and 59 restarts at 40.
    if (tutorialPage < 3) {
       // On pages 1 and 2 the next attack starts when the current row reaches its last entry: page
       // 1 cycles 6, 7, 8, 10, 11, 12, and page 2 alternates 19 and 20.
       if (   action >=0&& sequenceIndex==animSequences[action].length-1&& gameTimer==40){if (tutorialPage==1) {
					if (action==7) action=8;else if (action==8) action=10;else if (action==10) action=11;
					else if (action==11) action=12;else if (action==12) action=6;else action=7;
					} else if (tutorialPage==2) {
					   if (action==19) action=20;else action=19;
					}
								animTick    = 0;
							 sequenceIndex    = 0;
					}
		drawTextPage(graphics, tutorialTexts[tutorialPage-1]);
	       advanceAnimation();
	} else if (tutorialPage == 3) {
	    drawTextPage(graphics, tutorialTexts[2]);
	   if (gameTimer==40) {
		       health    = 80;
			platformIndex=-1;
				 // action is reset to 29 before every updateHero call, so the move restarts from
				 // its current animTick until tick 12 ends it.
				 action  = 29;
		updateHero();
	   if (animTick    >= 12) { gameTimer=41;action   = 0;sequenceIndex   = 0;
						heroFrame = 0;animTick   = 0;
	                     }                                         
	   } else {
		  gameTimer++;
		   action   = 0;
		   
			advanceAnimation();
	          if (gameTimer==59) {
				  gameTimer=40; playerX = -64;playerY = 115;heroOffsetY = 94;
						  heroOffsetX = 138;
						  animTick = 0;sequenceIndex   =0;
		    }
	  }
	} else if (tutorialPage== 4) {
		platformIndex=-1;
		
		drawTextPage(graphics, tutorialTexts[3]);
	   if (gameTimer==40) {
		     action   = -1;

		updateJump();
		 // Ticks 15 to 19 of the jump set the kick counter, so updateJump shows the mid-air kick.
		 if (animTick >= 15 && animTick < 20) {
 attackTicks = 20;                }
		 if (   animTick == 33) {
	       gameTimer=41; 
		 animTick = 0;sequenceIndex   = 0;    }                                 
	   } else {
		gameTimer++;
		action = 0;
		advanceAnimation();
	     if (gameTimer==59) {
	     gameTimer=40;
	   animTick = 0;sequenceIndex   = 0;
		    playerX = -64;
		    playerY = 115;
	  }
	}
	} else if (tutorialPage == 5) {
		platformIndex=-1;
		int j   ;
		
         if (tutorialPage == 5) {
			  drawTextPage(graphics, tutorialTexts[4]);
        	 // With mapColumns 128, cell 3722 is row 29, column 10, which is pixel (80, 232); the
        	 // eight cells become slide tiles and drawClipped redraws that 64-by-8 area.
        	 for ( j = 3722;
        	 j <= 3729;
        	 j++ )
           tileMap[j]  = 486;
         	
        	 drawClipped(80, 232, 64, 8);
       
         }
        // Until gameTimer 55 the hero runs, moving 6 pixels on even ticks, and then the slide (-8)
        // starts.
        try {if (gameTimer<  55) {action = 2;
          if (gameTimer%2==0&&heroFrame>1) heroOffsetX+=6     ;
		  advanceAnimation();
            gameTimer++;
       if (gameTimer==55) { 
       	animTick      = 0;
      sequenceIndex      = 0;
      action      = -8;
        }
       } else {
    	  // During the slide updateHero runs with no key, so ground tiles and the slide logic act
    	  // alone.
    	  currentKey=0;
			updateHero();
	        if (gameTimer<60)
	           gameTimer++;
        if (action==0&&animTick>15){ variant=0; gameTimer=40;sequenceIndex=0;
		          playerX = -64;
            	   playerY = 115;heroOffsetX = 105;heroOffsetY = 94;
				   animTick      = 17;heroFrame = 1;action=0;}
       }
      } catch (Exception ex) {
    	  System.out.println(" exp i jump");
      }
      } else  if  (tutorialPage == 6) {
    	  drawTextPage(graphics, tutorialTexts[5]);
    	 int i;
    	 // Page 6 writes tile 448 over the same eight cells as page 5.
    	 for ( i = 3722;
    	 i <= 3729;
    	 i++ )
       tileMap[i]   = 448;
    	drawClipped(80, 232, 64, 8);
     if ( gameTimer == 40 ) {   
    	  action  = -1;
     updateJump();
     if (animTick >= 6 && animTick < 9) { 
       attackTicks = 8;
                        }
    	 if (   animTick == 33) {gameTimer = 41; 
       animTick  = 0;   sequenceIndex  = 0;
                    }
          } else {
            gameTimer++;
          action  = 0;
         advanceAnimation();
         if (gameTimer == 59) {
           gameTimer = 40;
          animTick      = 0;
         sequenceIndex      = 0;
              }
           }
      }
      
      // Below 40 gameTimer counts up each frame before the demo starts.
      if (gameTimer<40) gameTimer++;
          drawPlayer();
       }
		} catch (Exception ex ) {
			System.out.println("Exception e"+ex.toString());
			
		} 
	}
	
	/**
	 * Keys in state 50 and the summary. In the tutorial, confirm goes to the next page (page 6
	 * wraps to 1), back returns to the main menu and up/down scroll the text. In a cutscene,
	 * confirm on the intro page starts the scene and back skips it. On the summary, confirm goes
	 * to the next level's cutscene or, after level 6, to the high-score check.
	 */
	public void handleSceneKey(int keyCode)
	{
		if (screenState == 50) { 
			  if (tutorialMode) {
			if (keyCode == KEY_SOFTKEY1||keyCode == -5) {
			 			 // Every page change resets the demo position and timing so the new page
			 			 // starts cleanly.
			 			 weaponType = 0; variant =0;gameTimer =40;
			              playerX = -64;
			              playerY = 115;heroOffsetY = 94;
			              heroOffsetX = 138;
			               if (tutorialPage<6)  tutorialPage++;else {tutorialPage=1;action=6;}
			               
			               sequenceIndex    = 0;
			               animTick = 0;
			               gameTimer =40;
			             sequenceIndex    = 0;
			             if (tutorialPage==5||tutorialPage==11||tutorialPage==9) {
			        		   heroOffsetX     = 105;
									animTick      = 17;heroFrame = 1;
									action=29;}
			             if (tutorialPage==9) {
									weaponType =1;
			             }
			             selection=0;
				} else  if (keyCode == KEY_SOFTKEY2) { 
		 			 transitionFrame = 6;
					screenState = 4;
				} else if (keyCode == -1||keyCode == KEY_NUM2) { 
				selection--;
				 if (selection < 0)
					 selection = 0;
				} else if (keyCode == -2||keyCode == KEY_NUM8) {	 
				 selection++;
			     if (selection + 3 > tutorialTexts[tutorialPage-1] .length)
					 selection--;
			}
		} else {
			 if ((keyCode == KEY_SOFTKEY1||keyCode == -5 )&& gameTimer == 10) { 
				  charIndex = 3;
							 typedChars= 0;gameTimer = 11;
				} else if (keyCode == KEY_SOFTKEY2 &&  gameTimer == 10) {
					 
                        // Skipping the after-level scripts of levels 1 and 5 goes to the summary;
                        // any other skip starts the level.
                        if (level == 1||level == 5)  
                                if (  variant==2)
                                      screenState=51;
                       	else        
                        
                				 screenState = 100;
                		else        
                		      		 screenState = 100;
			                         heroOffsetX = ( screenWidth >> 1 );
			                         heroOffsetY = ( screenHeight >> 1 );
                	                	timer = 0;
                	                	animTick      = 0;
				} else if (keyCode == KEY_SOFTKEY2 &&  gameTimer > 10) {
      
                        if (level == 1||level == 5)  
                                if ((  variant == 2))
                                      screenState=51;
                       	else        
                       		 screenState = 100;
                		else        
                			 screenState = 100;
                              heroOffsetX = ( screenWidth >> 1 );
                			 heroOffsetY = ( screenHeight >> 1 );
                	                	timer = 0;
                	                	animTick      = 0;
				}
		}	    
		} else  if (   screenState == 51) {
			if (   keyCode == KEY_SOFTKEY1||keyCode == -5)   {
				// Below level 6 the next level begins with its opening cutscene from a fresh
				// start.
				if (   level<6) {
					level++;variant=1;
					savedX = 0;savedY = 0;
					// Finishing a level unlocks the next one in the level select.
					if (unlockedLevelIndex < level - 1) { unlockedLevelIndex = level - 1; saveSettings(); }
					screenState = 20;
					selection = 0;       
                	gameTimer = 10;
                 sceneRow=1;  }
				else { 
					transitionFrame = 6;
					// After level 6, a total that makes the table opens name entry; otherwise the
					// main menu returns.
					if (insertNewScore()) {
						enteredName = "";inputChar = ' ';
					screenState=21;currentKey=0;
					}
					else screenState =4;
				}
				
			}	
		}	
		}
	
	public void drawTextPage(Graphics graphics, String[] lines)
	{
		 // k steps 12, 24 and 36, so at most three lines fit below startY.
		 short k = 12,
		startY = ( short )( screenHeight - 60 );
		  DirectGraphics dg= DirectUtils.getDirectGraphics( graphics );
		  try {
		// at most three lines are shown, starting at the current scroll position
		for (int i = selection; i < lines.length && k < 48; i++, k += 12) {
			drawFontString(graphics, lines[i], 5, startY + k, 25);
		}
		    graphics.setClip(0,0,screenWidth,screenHeight);
		     if (selection > 0)
          dg.drawImage(images[10], screenWidth / 2  - 7, 192, Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_90);
         if (selection + 3 < lines.length)
              dg.drawImage(images[10], screenWidth / 2  + 7, 192,Graphics.LEFT | Graphics.TOP, DirectGraphics.ROTATE_270);	
		  } catch (Exception ex) {
			  System.out.println("Exception "+ex.toString());
		  }

	}

	public void drawTileBlock( int dstX, int dstY, int id ) {
		// One 24 by 16 block from four 12 by 8 copies of the same sprite, drawn top left, top
		// right, bottom right and bottom left with transforms 0, 4, 2 and 5.
		drawSprite( dstX, dstY, id, 1, 0);
		drawSprite( dstX + 12, dstY, id, 1, 4 );
			drawSprite( dstX + 12, dstY + 8, id, 1, 2 );
		drawSprite( dstX, dstY + 8, id, 1, 5 );		
	}

	/**
	 * Creates the wrapping tile buffer, the smaller view image and its graphics, the mirrored tile
	 * sheet and the frameImages table. It needs tileSheet, palettes and spriteData.
	 */
	public void initBuffers( int columns, int rows )
	{
		bufferColumns  = columns + 2 ;
		bufferRows  = rows + 2 ;

		// Sizes are in tiles plus two, times 8 pixels: columns = 20 gives 22 columns and a
		// 176-pixel buffer. The visible viewImage is 16 pixels smaller each way.
		bufferWidth  = ( columns + 2 ) << 3 ;
		bufferHeight = ( rows + 2 ) << 3 ;
	
	
		bufferImage = Image.createImage( bufferWidth, bufferHeight );
		bufferImageGraphics  = bufferImage.getGraphics(); 
		viewImage  = Image.createImage( bufferWidth-16, bufferHeight - 16);
		viewGraphics  = viewImage.getGraphics(); 
		viewDirectGraphics = DirectUtils.getDirectGraphics( viewGraphics );
		// mirrored copy of the tile sheet for tiles flagged with 0x8000
		Image tmpImg = Image.createImage( 8, tileSheet.getHeight() );
		DirectUtils.getDirectGraphics( tmpImg.getGraphics() ).drawImage( tileSheet, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
		// createImage(Image) takes an immutable copy of the flipped column.
		flippedTileSheet  = Image.createImage( tmpImg );				
		// palettes and spriteData must be loaded before this call.
		frameImages = new Image[palettes.length][spriteData.length];		
	}

	// Redraws a region of the wrapping tile buffer, skipping tiles equal to the one at offset skipOffset
	private void drawTileRows( int x, int y, int w, int h, int skipOffset )
	{
		// The buffer column and row that hold the left and top edges of the bufferScroll position
		// are where the buffer wraps.
		int tileStartX  = ( bufferScrollX >> 3 ) % bufferColumns;
		int tileStartY  = ( bufferScrollY >> 3 ) % bufferRows;
		// The seam column is refreshed a slice at a time as scrolling passes each pixel of a tile:
		// with bufferRows = 22 and bufferScrollX & 7 = 4, colMask is 11, so buffer rows 0 to 10 of
		// the seam column already hold the next wrap's tiles. rowMask does the same for the seam
		// row.
		int colMask = ( ( bufferScrollX & 0x07 ) * bufferRows ) >> 3;
		int rowMask = ( ( bufferScrollY & 0x07 ) * bufferColumns ) >> 3;
		// idx0 and rowStart are the map column and row shown at buffer column and row 0 on the
		// current pass.
		int idx0 = ( bufferScrollX >> 3 ) - tileStartX;
		int rowStart = ( bufferScrollY >> 3 ) - tileStartY;
		int dy = y;
		int stripeHeight = 8;
		
		while ( h > 0 )
		{
			stripeHeight = 8 - ( dy & 0x07 );
			if ( stripeHeight > h ) stripeHeight = h;
			bufferImageGraphics.setClip( 0, dy, bufferWidth, stripeHeight );
			
			int dx = x;
			int stripeWidth = 8;
			int remaining = w;
			
			while ( remaining > 0 )
			{
				stripeWidth = 8 - ( dx & 0x07 );
				
				if ( stripeWidth > remaining ) stripeWidth = remaining;
				
				int tileIdx = ( idx0 ) + ( dx >> 3 );
				int tileRowIdx = rowStart + ( dy >> 3 );
				
				// Cells left of the wrap column, and the slice of the wrap column that has already
				// moved on, show the next span of map columns. The same applies to rows below.
				if ( ( dx >> 3 ) < tileStartX || ( ( ( dx >> 3 ) == tileStartX ) && ( dy >> 3 ) < colMask ) )
				{
					tileIdx += bufferColumns;
				}
				if ( ( dy >> 3 ) < tileStartY || ( ( ( dy >> 3 ) == tileStartY ) && ( dx >> 3 ) < rowMask ) ) 
				{ 
					tileRowIdx += bufferRows; 
				}				
				int cell = tileRowIdx * mapColumns + tileIdx;
				short tile1 = tileMap[ cell ];
				// With skipOffset set, a cell is skipped when the tile skipOffset cells away equals it, since the
				// pixels already in the buffer are then right. mapColumns is the row stride of
				// tileMap.
				if ( skipOffset == 0 || tile1 != tileMap[	cell + skipOffset ]) 
				bufferImageGraphics.drawImage( ( ( tile1 & 0x8000 ) != 0 ) ? flippedTileSheet : tileSheet ,   dx & 0xFFFFFFF8, ( dy & 0xFFFFFFF8 ) - ( ( tile1 << 3 ) & 0x3FFF8 ) , Graphics.LEFT | Graphics.TOP );
				dx += stripeWidth;
				// The column wraps past the buffer's right edge back to 0, and rows wrap the same
				// way below.
				if ( dx >= bufferWidth ) dx -= bufferWidth;
				remaining -= stripeWidth;
			}
			dy += stripeHeight;
			if ( dy >= bufferHeight ) dy -= bufferHeight;

			h -= stripeHeight;
		}
	}

	/**
	 * Clips a map-pixel rectangle to the area the buffer covers (16 pixels before the view to the
	 * buffer's far edge), then redraws it in buffer coordinates. Nothing is drawn when nothing is
	 * left.
	 */
	public void drawClipped( int x, int y, int w, int h )
	{
		if ( x < ( scrollX - 16 ) ) { w -= ( scrollX - 16 - x ); x = scrollX - 16; }
		if ( ( x + w ) > ( scrollX + bufferWidth ) ) w = scrollX + bufferWidth - x;
		if ( w <= 0 ) return;
		if ( y < ( scrollY - 16  ) )   { h -= ( scrollY - 16 - y ); y = scrollY - 16; }
		if ( ( y + h ) > ( scrollY + bufferHeight ) ) h = scrollY + bufferHeight - y;
		if ( h <= 0 ) return;

		drawTileRows( x % bufferWidth, y % bufferHeight, w, h, 0 );
	}

	/**
	 * Clamps v to the range l to u; if u is below l, v is set to l when below l, otherwise u.
	 */
	private int clampValue( int v, int l, int u ) { 
		if ( v < l) return l; 
		if ( v > u) return u; 
		return v; 
	}
	private void fillBuffer() {
		 // Java's % keeps the sign, so the start is 0 or negative and the wrapping buffer is
		 // pasted up to twice per axis: scrollY = 100 and bufferHeight = 176 give copies at y =
		 // -100 and 76.
		 int y1 =   - scrollY % bufferHeight;
		 while ( y1 < bufferHeight-16 )
	          {
	               int x1 =   -scrollX % bufferWidth;
	               while ( x1 < bufferWidth-16 )
	              {
	                  viewGraphics.drawImage( bufferImage, x1, y1,  Graphics.LEFT | Graphics.TOP );
	                   x1 += bufferWidth;
	               }
	               y1 += bufferHeight;
	          }
	}

	/**
	 * Jumps the view to a map position with no scrolling: both scroll positions are clamped, the
	 * whole buffer is redrawn and pasted. Used on level start, continue and scene set-up.
	 */
	public void centerOn(int x, int y) {
		// The short casts wrap positions above 32767. The view may go 16 pixels past mapWidth -
		// bufferWidth because viewImage is 16 pixels smaller than the buffer.
		scrollX  =(short)  clampValue( x, 0, mapWidth - bufferWidth + 16 );
		scrollY  = (short) clampValue( y, 0, mapHeight - bufferHeight + 16 );
		bufferScrollX   = (short)clampValue( x - 8, 0,mapWidth - bufferWidth );
		bufferScrollY  =  (short)clampValue( y - 8, 0,mapHeight - bufferHeight );
		drawTileRows( 0, 0, bufferWidth, bufferHeight, 0 );
		fillBuffer();
	}

	/**
	 * Moves the view toward a map position one tile column or row at a time, redrawing only the
	 * buffer seam each step so most tiles stay as they are. The buffer is then pasted into
	 * viewImage.
	 */
	public void scrollTo(int x, int y) {
		int newX = clampValue( x, 0, mapWidth - bufferWidth + 16 );
		while ( scrollX > newX )
		{
			// Steps stop at every multiple of 8, so each step updates a slice of one seam column
			// only. From scrollX 21 toward 3 the steps are 5, 8 and 5, giving 16, 8 and 3.
			int step = scrollX - ( ( scrollX - 1 ) & 0xFFFFFFF8 );
			if ( step > ( scrollX - newX ) ) step = scrollX - newX;
			scrollX -= step;
			// Redraws only while bufferScrollX can still move, which keeps bufferScrollX equal to
			// scrollX - 8 clamped to 0..mapWidth - bufferWidth, as centerOn sets it.
			if ( scrollX >= 8 && scrollX < mapWidth - bufferWidth + 8 )
			{
				bufferScrollX -= step;
				// Only the part of the seam column matching this step's pixel range is redrawn.
				// With bufferRows 22, moving from offset 4 to 8 refreshes rows 11 to 21.
				int yPos1 = ( bufferScrollX & 0x07 ) * bufferRows & 0xFFFFFFF8;
				int yPos2 = ( ( bufferScrollX & 0x07) + step ) * bufferRows & 0xFFFFFFF8;				
				// skipOffset bufferColumns compares each cell with the one a buffer width away,
				// skipping cells whose tile is unchanged.
				drawTileRows( ( bufferScrollX & 0xFFFFFFF8 ) % bufferWidth, yPos1, 8, yPos2 - yPos1,  bufferColumns );
			}				
		}
		while ( scrollX < newX )
		{
			int step = ( scrollX + 8 & 0xFFFFFFF8 ) - scrollX;
			if ( step > newX-scrollX ) step =newX-scrollX;
			scrollX += step;
			if ( scrollX > 8 && scrollX <= mapWidth - bufferWidth + 8 )
			{
				int yPos1 = ( bufferScrollX & 0x07 ) * bufferRows & 0xFFFFFFF8;
				int yPos2 = ( ( bufferScrollX & 0x07 ) + step ) * bufferRows & 0xFFFFFFF8;
				int oldScrollX = bufferScrollX;
				bufferScrollX += step;
				// Scrolling right redraws the seam with the previous bufferScrollX, comparing with
				// the cell a buffer width behind.
				drawTileRows( ( oldScrollX & 0xFFFFFFF8 ) % bufferWidth, yPos1, 8, yPos2 - yPos1, -bufferColumns );
			}				
		}
		int newY = clampValue( y, 0, mapHeight - bufferHeight + 16 );		
		while ( scrollY > newY )
		{
			int step = scrollY - ( ( scrollY - 1 ) & 0xFFFFFFF8 );
			if ( step > ( scrollY - newY ) ) step = scrollY - newY;
			scrollY -= step;
			if ( scrollY >= 8 && scrollY < mapHeight - bufferHeight + 8 )
			{
				bufferScrollY -= step;
				int xPos1 = ( bufferScrollY & 0x07 ) * bufferColumns & 0xFFFFFFF8;;
				int xPos2 = ( ( bufferScrollY & 0x07) + step )* bufferColumns & 0xFFFFFFF8;;
				// Vertical steps redraw a slice of the seam row, comparing with the cell a buffer
				// height away.
				drawTileRows( xPos1, (bufferScrollY & 0xFFFFFFF8) % bufferHeight, xPos2 - xPos1, 8, mapColumns * bufferRows );
			}				
		}
		while ( scrollY < newY )
		{
			int step = ( scrollY + 8 & 0xFFFFFFF8 ) - scrollY;
			if ( step > newY-scrollY) step = newY-scrollY;
			scrollY += step;
			if ( scrollY > 8 && scrollY <= mapHeight - bufferHeight + 8 )
			{
				int xPos1 = ( bufferScrollY & 0x07 ) * bufferColumns & 0xFFFFFFF8;
				int xPos2 = ( ( bufferScrollY & 0x07 ) + step ) * bufferColumns & 0xFFFFFFF8;
				int oldScrollY = bufferScrollY;
				bufferScrollY += step;
				drawTileRows( xPos1, ( oldScrollY & 0xFFFFFFF8 ) % bufferHeight, xPos2 - xPos1, 8, -mapColumns * bufferRows );
			}				
		}
		fillBuffer();

	}

	// Assembles a PNG from the stored header, a palette block and the stored image data
	public void buildSpriteImage(int frameIndex, int palette) {
		   byte[] sprite = spriteData[frameIndex];
		   byte[] paletteData = palettes[palette];
		   // Both counts come from signed bytes, so stored values above 127 give negative lengths.
		   // sprite must hold at least 29 + idatLen bytes and paletteData at least 780.
		   int rowLength =  sprite[0]+1;
		   int rows = sprite[1];
		   int idatLen = rowLength * rows + 23;
		   // Fixed parts sum to 838 bytes: 8 signature, 25 header, 780 palette, 13 transparency
		   // and 12 end, plus the frame's own data.
		   byte[] imgData = new byte[ 838 + idatLen ];
		   
		   for ( int n = 0; n < 8; n++ ) imgData[ n ] = pngSignature[ n ];
		   for ( int n = 0; n < 25; n++ ) imgData[ n + 8 ]  = sprite[ n + 4 ];
		   for ( int n = 0; n < 780; n++ ) imgData[ n + 33 ] = paletteData[ n ];
		   for ( int n = 0; n < 13; n++ ) imgData[ n + 813 ] = pngTransparencyChunk[ n ];
		   for ( int n = 0; n < idatLen; n++ ) imgData[ n + 826 ] = sprite[ n + 29 ];
		   for ( int n = 0; n < 12; n++ ) imgData[ n + 826 + idatLen ] = pngEnd[ n ];
		   
		   // Needs palettes, so every image has to be built before trimSpriteData clears it.
		   // createImage throws IllegalArgumentException if the assembled bytes do not decode.
		   frameImages[palette][frameIndex ]= Image.createImage(imgData, 0, imgData.length );
		}
	/**
	 * Cuts a frame's record down to its first four bytes (width, height and two anchor offsets)
	 * once its images are built, and drops the palettes.
	 */
	public void trimSpriteData(int spriteIndex)
	{	    
	    byte[] sprite = new byte[4];
	    for ( int n = 0; n < sprite.length; n++ ) sprite[n] = spriteData[spriteIndex][n];
	    spriteData[spriteIndex] = sprite;
	    palettes = null;
	     
	    System.gc();
	}

	/**
	 * Draws a built frame at a map position with one of eight transforms. The anchor bytes [2] and
	 * [3] in the record place the frame's reference point, and each transform picks anchors so
	 * that point stays put.
	 */
	public void drawSprite(int x, int y, int frameIndex, int palette, int transform) {		 
	   byte[] sprite = spriteData[frameIndex];
	    // Positions are map coordinates; subtracting scrollX and scrollY moves them into the
	    // view. Transforms 1 to 7 go through DirectGraphics, and any other nonzero value draws
	    // untransformed with no offset.
	    if ( transform == 0 )
				 viewGraphics.drawImage( frameImages[ palette ][ frameIndex ], x - scrollX - sprite[2], y - scrollY - sprite[3], Graphics.TOP | Graphics.LEFT );
	    
		else
	    {
            int anchorX = 0, anchorY = 0, newTransform = 0;
	    switch ( transform )
	       {
	       case 1: 
	            anchorX = sprite[1] - sprite[3];
	            anchorY = sprite[2];
	            newTransform = DirectGraphics.ROTATE_270;
	            break;
	       case 2:
	            anchorX = sprite[0] - sprite[2];
	            anchorY = sprite[1] - sprite[3];
	            newTransform = DirectGraphics.ROTATE_180;
	            break;
	       case 3:
	            anchorX = sprite[3];
	            anchorY = sprite[0] - sprite[2];
	            newTransform = DirectGraphics.ROTATE_90;
	            break;
	       case 4:
	            // For a horizontal flip the x anchor becomes width minus [2]: a 20-wide frame with
	            // anchor 5 is drawn 15 pixels left of the point.
	            anchorX = sprite[0] - sprite[2];
	            anchorY = sprite[3];
	            newTransform = DirectGraphics.FLIP_HORIZONTAL;
	            break;
	       case 5:
	            anchorX = sprite[2];
	            anchorY = sprite[1] - sprite[3];
	            newTransform = DirectGraphics.FLIP_VERTICAL;
	            break;
	       case 6:
	            anchorX = sprite[3];
	            anchorY = sprite[2];
	            newTransform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
	            break;
	       case 7:
	            anchorX = sprite[1] - sprite[3];
	            anchorY = sprite[0] - sprite[2];
	            newTransform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
	            break;
	       }	   
			viewDirectGraphics.drawImage( frameImages[ palette ][ frameIndex ], x - scrollX - anchorX, y - scrollY - anchorY, Graphics.TOP | Graphics.LEFT, newTransform );	   
	}
	}
	
	/**
	   * Draws the game buffer to the screen at position x, y.
	   */
	public void drawBuffer( Graphics g, int x, int y )
	{	    
	     // Copies the current world view to g with its top-left at (x, y).
	     g.drawImage( viewImage, x, y,  Graphics.LEFT | Graphics.TOP );			
	}

	
	/**
	 * Called when the canvas is hidden. Music always stops, and play, cutscene, summary and exit
	 * screens go to the pause menu so they don't run unseen.
	 */
	public void hideNotify() {
		EnemyManager.stopMusic();
		// Only these states pause: the state is kept in pausedState and the screen moves to 12.
		if (screenState == 0 || screenState == 50 || screenState == 51||screenState == -2) {
			transitionFrame = 6;  
			pausedState = screenState;
			GameScreen.screenState = 12;
			selection = 0;                                            
			paused = 1;
		}
	}
}
