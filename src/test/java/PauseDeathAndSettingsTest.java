/*
 * Drives the running game through its options, pause, death, high-score and continue screens, and
 * checks the fields each step leaves behind. Every key goes through GameHarness, and every screen
 * change is awaited by its screenState number. The tests share one game and run in name order, so
 * each starts where the last one ended. Test b writes the save point that d continues from, c
 * leaves the game running for d, and f reads back a's volume of 4, e's score of 19800 and b's
 * continue flag.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6, 7, 9, 10, 11 and 12: pause, death and continue, high scores, options, the save point. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseDeathAndSettingsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.toMainMenu();
    }

    @Test
    public void a_optionsSwitchSoundSetVolumeAndResetScores() throws Exception {
        // Options is menu entry 4, on page 8, and its entry 0 switches the sound off.
        GameHarness.choose(4, 8);
        GameHarness.choose(0, 8);
        assertEquals(0, GameScreen.soundOn);
        GameHarness.choose(2, 18);
        // On the volume page key -1 raises the level from 5 to 6; the right soft key -7 then
        // leaves without keeping it.
        GameHarness.press(-1);
        assertEquals(6, GameScreen.volumeLevel);
        GameHarness.press(-7);
        GameHarness.waitForState(8);
        assertEquals("cancel restores the volume", 5, GameScreen.volumeLevel);
        GameHarness.choose(2, 18);
        // This time key -3 lowers the level to 4 and -5 keeps it, so 4 is the stored value.
        GameHarness.press(-3);
        GameHarness.press(-5);
        GameHarness.waitForState(8);
        assertEquals(4, GameScreen.volumeLevel);
        // A score of 99 is written first, so the check proves that resetting (entry 1, page 15,
        // confirmed with -5) brings back a first line of 10000 by Paula and then shows the table
        // at state 7.
        GameScreen.highScores[0] = 99;
        GameHarness.choose(1, 15);
        GameHarness.press(-5);
        GameHarness.waitForState(7);
        assertEquals(10000, GameScreen.highScores[0]);
        assertEquals("Paula", GameScreen.highScoreNames[0]);
        GameHarness.press(-7);
        GameHarness.waitForState(4);
    }

    @Test
    public void b_aLevelWritesTheSavePointAndContinueIsOffered() throws Exception {
        GameHarness.playLevel(1);
        // Finishing level 1 sets canContinue, and loadSavePoint then replaces the written level
        // and x with the saved 1 and -64.
        assertEquals(1, GameScreen.canContinue);
        GameScreen.level = 5;
        GameScreen.playerX = 1;
        GameScreen.loadSavePoint();
        assertEquals(1, GameScreen.level);
        assertEquals(-64, GameScreen.playerX);
        // the next start (RMS lives only as long as this JVM): the loader, the intro, Play, Continue
        GameHarness.quitToMenu();
        GameHarness.midlet.gameScreen.loadGameData();
        // Zeroing animTick and setting screenState -124 starts the game again from its loader, so
        // the run must pass state 3 before the menu.
        GameScreen.animTick = 0;
        GameScreen.screenState = -124;
        GameHarness.waitForState(3);
        GameHarness.press(-5);
        GameHarness.waitForState(4);
        GameHarness.choose(0, 5);
        GameHarness.choose(0, 0);
        int x = GameScreen.playerX;
        // Holding key 54 (Canvas.KEY_NUM6) for 600 ms must move the hero right, which shows that
        // play has resumed.
        GameHarness.hold(54, 600);
        assertTrue("walks right", GameScreen.playerX > x);
    }

    @Test
    public void c_pauseResumesSwitchesSoundAndQuits() throws Exception {
        // The right soft key pauses play (state 12), and pause entry 0 resumes it.
        GameHarness.press(-7);
        GameHarness.waitForState(12);
        GameHarness.choose(0, 0);
        GameHarness.press(-7);
        GameHarness.waitForState(12);
        // Pause entry 1 switches the sound back on after test a switched it off, and the pause
        // page stays up.
        GameHarness.choose(1, 12);
        assertEquals(1, GameScreen.soundOn);
        // Entry 2 asks about quitting on page 16; -7 declines, and the last resume leaves the game
        // running for test d.
        GameHarness.choose(2, 16);
        GameHarness.press(-7);
        GameHarness.waitForState(12);
        GameHarness.choose(0, 0);
    }

    @Test
    public void d_deathOffersContinueFromTheSavePoint() throws Exception {
        // Moving the hero 40 px first means the x of -64 after continuing can only come from the
        // save point.
        GameScreen.playerX += 40;
        GameScreen.health = 0;
        GameHarness.waitForState(111);
        assertEquals(1, GameScreen.deaths);
        GameHarness.press(-5);
        GameHarness.waitForState(0);
        assertEquals(80, GameScreen.health);
        assertEquals(-64, GameScreen.playerX);
    }

    @Test
    public void e_givingUpWithAHighScoreAsksForTheName() throws Exception {
        // A level score of 20000 beats the 10000 at the top of the table, so giving up with -7 on
        // the death screen (111) leads to name entry at state 21.
        GameScreen.levelScore = 20000;
        GameScreen.health = 0;
        GameHarness.waitForState(111);
        GameHarness.press(-7);
        GameHarness.waitForState(21);
        assertEquals(19800, GameScreen.totalScore);
        // Key 50 twice and then 51 once spell BD; the wait lets the first letter be taken before
        // the next key, and the left soft key -6 ends the entry.
        GameHarness.press(50);
        GameHarness.press(50);
        GameHarness.waitFor("the letter to be taken", new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.midlet.gameScreen.enteredName.length() == 1;
            }
        });
        GameHarness.press(51);
        GameHarness.press(-6);
        GameHarness.waitForState(7);
        assertEquals("BD", GameScreen.highScoreNames[0]);
        assertEquals(19800, GameScreen.highScores[0]);
        // The new score takes the first line and Paula's moves down one place.
        assertEquals("Paula", GameScreen.highScoreNames[1]);
    }

    @Test
    public void f_settingsAreReadBackOnTheNextStart() throws Exception {
        // Each field is overwritten first, so each assert proves that loadGameData read back the
        // stored value.
        GameScreen.volumeLevel = 9;
        GameScreen.highScores[0] = 1;
        GameScreen.canContinue = 0;
        GameHarness.midlet.gameScreen.loadGameData();
        assertEquals(4, GameScreen.volumeLevel);
        assertEquals(19800, GameScreen.highScores[0]);
        assertEquals(1, GameScreen.canContinue);
    }
}
