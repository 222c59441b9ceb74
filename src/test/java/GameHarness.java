import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator's headless host, in this JVM, and drives it through
 * the canvas's own key handling.
 */
public class GameHarness {
    public static GameMIDlet midlet;

    public interface Condition {
        boolean holds();
    }

    public static void start() throws Exception {
        // The system class loader makes the game's classes, and so GameScreen's statics, the same
        // ones the tests read. The properties come from the built manifest.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
            "target/classes/META-INF/MANIFEST.MF", "GameMIDlet"});
        // The MIDlet counts as started only once its gameScreen exists.
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m instanceof GameMIDlet && ((GameMIDlet) m).gameScreen != null;
            }
        });
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    public static void waitFor(String what, Condition c) throws Exception {
        // Every wait fails after 60 s, naming the state reached.
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.screenState + ")");
            }
            Thread.sleep(1);
        }
    }

    public static void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameScreen.screenState == state;
            }
        });
    }

    /** Presses a key; on a menu page, once its transition has ended, as the menus only take keys then. */
    public static void press(int keyCode) throws Exception {
        waitFor("the transition", new Condition() {
            public boolean holds() {
                // States 4..18 are menu pages, which take keys only after their transition passes
                // frame 2; other states take them at once.
                return GameScreen.transitionFrame > 2 || GameScreen.screenState < 4 || GameScreen.screenState > 18;
            }
        });
        // Press and release at once make a single tap.
        midlet.gameScreen.keyPressed(keyCode);
        midlet.gameScreen.keyReleased(keyCode);
    }

    /** On a menu page: selects an entry, presses select and waits for the page it leads to. */
    public static void choose(int entry, int page) throws Exception {
        // The entry is set directly, not reached by moving the selection.
        GameScreen.selection = entry;
        press(-5);
        waitForState(page);
    }

    /** Starts the game and goes through logo, sound question, loading, intro and title. */
    public static void toMainMenu() throws Exception {
        start();
        waitForState(-97);
        press(-6);
        waitForState(3);
        press(-5);
        waitForState(4);
    }

    /** From the main menu: Play, level select, the level's entry, up to its cut-scene's intro page. */
    public static void openCutScene(int level) throws Exception {
        choose(0, 5);
        choose(1, 11);
        // Level entries are numbered from 0.
        choose(level - 1, 50);
        waitFor("the dialogue", new Condition() {
            public boolean holds() {
                return GameScreen.gameTimer >= 10;
            }
        });
    }

    /** From the main menu: opens the level's cut-scene, then skips it. */
    public static void playLevel(int level) throws Exception {
        openCutScene(level);
        press(-7);
        waitForState(0);
    }

    /** Holds a key down for a while during play, then lets it go. */
    public static void hold(int keyCode, long millis) throws Exception {
        // The key stays down between the two calls, so the game sees it held.
        midlet.gameScreen.keyPressed(keyCode);
        Thread.sleep(millis);
        midlet.gameScreen.keyReleased(keyCode);
    }

    /** Puts the hero's anchor at map position (x, y), standing, facing 0 (right) or 4 (left). */
    public static void place(int x, int y, int facing) throws Exception {
        GameScreen.health = 80;
        GameScreen.facing = (byte) facing;
        GameScreen.playerX = x - GameScreen.heroOffsetX;
        GameScreen.playerY = y - GameScreen.heroOffsetY;
        GameScreen.action = 0;
        // A short wait lets the game loop take up the new place.
        Thread.sleep(20);
    }

    /** Leaves play through the pause menu's quit entry, back to the main menu. */
    public static void quitToMenu() throws Exception {
        press(-7);
        waitForState(12);
        choose(2, 16);
        press(-5);
        waitForState(4);
    }
}
