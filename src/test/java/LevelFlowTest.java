import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 4, 5 and 8: the play menu, a level's cut-scene and load, play, and the level's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFlowTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.toMainMenu();
    }

    @Test
    public void a_tutorialShowsSixPagesAndTheRightSoftKeyLeaves() throws Exception {
        GameHarness.choose(0, 5);
        GameHarness.choose(2, 50);
        assertTrue(GameScreen.busy);
        GameHarness.waitFor("the first page", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.cursorSpeed == 1;
            }
        });
        for (int page = 2; page <= 6; page++) {
            GameHarness.press(-5);
            assertEquals(page, GameScreen.cursorSpeed);
            Thread.sleep(300);
        }
        assertEquals(50, GameScreen.screenState);
        GameHarness.press(-7);
        GameHarness.waitForState(4);
    }

    @Test
    public void b_levelSelectPlaysTheCutSceneThenTheLevel() throws Exception {
        GameHarness.playLevel(1);
        assertEquals(1, GameScreen.level);
        assertEquals(80, GameScreen.health);
    }

    @Test
    public void c_theHeroWalksJumpsCrouchesAndAttacks() throws Exception {
        Thread.sleep(500);
        int x = GameScreen.playerX;
        GameHarness.hold(54, 600);
        assertTrue("walks right", GameScreen.playerX > x);
        GameHarness.midlet.gameScreen.keyPressed(50);
        GameHarness.waitFor("the jump", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action == -1;
            }
        });
        GameHarness.midlet.gameScreen.keyReleased(50);
        GameHarness.waitFor("the landing", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action == 0;
            }
        });
        GameHarness.midlet.gameScreen.keyPressed(56);
        GameHarness.waitFor("the crouch", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action == 3;
            }
        });
        GameHarness.midlet.gameScreen.keyReleased(56);
        GameHarness.midlet.gameScreen.keyPressed(53);
        GameHarness.waitFor("an attack", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action >= 6 && GameScreen.action <= 12 || GameScreen.action == 19 || GameScreen.action == 20;
            }
        });
        GameHarness.midlet.gameScreen.keyReleased(53);
    }

    private static void reachTheExit() throws Exception {
        short[] exit = EnemyManager.elements[GameScreen.cameraTarget - 1];
        GameHarness.place(exit[1], exit[2], 4);
        GameHarness.waitForState(-2);
        GameHarness.waitForState(51);
        GameHarness.waitFor("the summary", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.levelLoaded == 0;
            }
        });
    }

    @Test
    public void d_theExitSequenceAndSummaryLeadToTheNextLevel() throws Exception {
        GameHarness.quitToMenu();
        GameScreen.ballCount = 1;
        GameHarness.playLevel(2);
        reachTheExit();
        assertTrue("the summary adds the level score", GameScreen.comboCount2 > 0);
        GameHarness.press(-5);
        GameHarness.waitForState(50);
        assertEquals(3, GameScreen.level);
        assertEquals("level 3 is unlocked", 2, GameScreen.ballCount);
        GameHarness.press(-7);
        GameHarness.waitForState(0);
        assertEquals(3, GameScreen.level);
        assertEquals("level 3's start", 120, GameScreen.playerX);
    }

    @Test
    public void e_afterLevelSixAHighScoreAsksForTheName() throws Exception {
        GameHarness.quitToMenu();
        GameScreen.ballCount = 5;
        GameHarness.playLevel(6);
        reachTheExit();
        GameHarness.press(-5);
        GameHarness.waitForState(21);
    }
}
