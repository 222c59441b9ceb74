/*
 * Starts the MIDlet to its main menu, then opens and closes every menu page and checks the About
 * text, a pause and resume, and Exit. The tests run in name order on one game. Of the two c tests,
 * the About check sorts first. Test d must run last because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 1 and 2: the start reaches the main menu, whose pages open and close; a pause keeps the game;
 * Exit ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.toMainMenu();
    }

    /**
     * Opens a menu entry and waits for its page number, then goes back with the right soft key and
     * waits for the menu at state 4.
     */
    private static void openAndBack(int entry, int page) throws Exception {
        GameHarness.choose(entry, page);
        GameHarness.press(-7);
        GameHarness.waitForState(4);
    }

    @Test
    public void a_startReachedTheMenuWithSoundOnAndEverythingLoaded() {
        assertEquals(1, GameScreen.soundOn);
        assertTrue(GameScreen.loadingDone);
        assertNotNull(GameScreen.images);
        assertNotNull(EnemyManager.sounds);
    }

    @Test
    public void b_menuPagesOpenAndTheRightSoftKeyReturns() throws Exception {
        openAndBack(0, 5);
        openAndBack(1, 14);
        openAndBack(2, 6);
        openAndBack(3, 7);
        openAndBack(4, 8);
        openAndBack(5, 9);
    }

    @Test
    public void c_aboutShowsTheMidletVersion() {
        // The version line itself is the failure message, so a failure shows what was found.
        assertTrue(GameScreen.aboutLines[1], GameScreen.aboutLines[1].endsWith("1.0.0"));
    }

    @Test
    public void c_theMidletResumesFromAPauseWhereItWas() throws Exception {
        GameScreen screen = GameHarness.midlet.gameScreen;
        GameHarness.choose(3, 7);
        // the platform calls startApp again when it resumes a paused MIDlet
        GameHarness.midlet.pauseApp();
        GameHarness.midlet.startApp();
        // After the resume the same GameScreen must be in place, still showing page 7.
        assertSame(screen, GameHarness.midlet.gameScreen);
        assertEquals(7, GameScreen.screenState);
        GameHarness.press(-7);
        GameHarness.waitForState(4);
    }

    @Test
    public void d_exitAsksThenEndsTheMidlet() throws Exception {
        // Exit is entry 6, with its question on page 13; -5 answers yes, and the wait ends once
        // MIDletBridge no longer reports this MIDlet as current.
        GameHarness.choose(6, 13);
        GameHarness.press(-5);
        GameHarness.waitFor("the MIDlet to end", new GameHarness.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != GameHarness.midlet;
            }
        });
    }
}
