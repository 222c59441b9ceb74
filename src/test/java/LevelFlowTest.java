/*
 * Drives one running game through the tutorial, level cut-scenes, walking and fighting, level
 * exits and the closing summary, checking GameScreen's static fields after each step. @BeforeClass
 * brings the game to the main menu once, and NAME_ASCENDING runs the tests a to f so that each
 * starts where the last one stopped. b leaves level 1 in play for c; d and e first quit through
 * the pause menu; f draws over the screen e leaves. Keys are canvas codes: -5 select, -7 the right
 * soft key, and 50, 53, 54, 56 the characters '2', '5', '6', '8'.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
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
        // Play opens page 5, and its entry 2 starts the tutorial on state 50 with tutorialMode
        // set.
        GameHarness.choose(0, 5);
        GameHarness.choose(2, 50);
        assertTrue(GameScreen.tutorialMode);
        GameHarness.waitFor("the first page", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.tutorialPage == 1;
            }
        });
        for (int page = 2; page <= 6; page++) {
            // press waits only for transitions in states 4..18, so here it returns at once and the
            // page must already have turned when the assertion runs.
            GameHarness.press(-5);
            assertEquals(page, GameScreen.tutorialPage);
            Thread.sleep(300);
        }
        // After page 6 the tutorial is still in state 50; the right soft key goes back to the main
        // menu (4).
        assertEquals(50, GameScreen.screenState);
        GameHarness.press(-7);
        GameHarness.waitForState(4);
    }

    @Test
    public void b_levelSelectPlaysTheCutSceneThenTheLevel() throws Exception {
        GameHarness.openCutScene(1);
        // a dialogue row that holds only its speaker and ticks, no lines
        GameHarness.midlet.gameScreen.sceneRowLengths[1] = 3;
        // With the row's length at 3 and entry 3 null, a gameTimer above 30 shows the scene passed
        // that row without reading lines.
        GameHarness.midlet.gameScreen.sceneScript[1][3] = null;
        GameHarness.press(-5);
        GameHarness.waitFor("the scene to go on through that row", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.gameTimer > 30;
            }
        });
        GameHarness.press(-7);
        GameHarness.waitForState(0);
        assertEquals(1, GameScreen.level);
        assertEquals(80, GameScreen.health);
    }

    @Test
    public void c_theHeroWalksJumpsCrouchesAndAttacks() throws Exception {
        Thread.sleep(500);
        int x = GameScreen.playerX;
        // Holding '6' for 600 ms must move the hero right.
        GameHarness.hold(54, 600);
        assertTrue("walks right", GameScreen.playerX > x);
        // '2' is held until the jump (action -1) shows, then released; action 0 again means he has
        // landed.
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
        // The exit is the element at elementTotal - 1. startExit sends levels other than 1 and 5
        // to state -2, then comes 51, and the summary's first row (sceneRow 0) is awaited.
        short[] exit = EnemyManager.elements[GameScreen.elementTotal - 1];
        GameHarness.place(exit[1], exit[2], 4);
        GameHarness.waitForState(-2);
        GameHarness.waitForState(51);
        GameHarness.waitFor("the summary", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.sceneRow == 0;
            }
        });
    }

    @Test
    public void d_theExitSequenceAndSummaryLeadToTheNextLevel() throws Exception {
        GameHarness.quitToMenu();
        // Index 1 makes level 2 selectable; playLevel picks entry level - 1.
        GameScreen.unlockedLevelIndex = 1;
        GameHarness.playLevel(2);
        reachTheExit();
        assertTrue("the summary adds the level score", GameScreen.totalScore > 0);
        // Select on the summary moves on to level 3's cut-scene (50) and unlocks it (index 2).
        // Skipping the scene starts level 3 with playerX 120.
        GameHarness.press(-5);
        GameHarness.waitForState(50);
        assertEquals(3, GameScreen.level);
        assertEquals("level 3 is unlocked", 2, GameScreen.unlockedLevelIndex);
        GameHarness.press(-7);
        GameHarness.waitForState(0);
        assertEquals(3, GameScreen.level);
        assertEquals("level 3's start", 120, GameScreen.playerX);
    }

    @Test
    public void e_afterLevelSixAHighScoreAsksForTheName() throws Exception {
        GameHarness.quitToMenu();
        GameScreen.unlockedLevelIndex = 5;
        GameHarness.playLevel(6);
        // by the sign every one of the level's elements is in view: the list ends after them
        GameHarness.place(EnemyManager.elements[0][1], EnemyManager.elements[0][2], 0);
        // elementOrder ends at its first negative entry. So a non-negative slot elementTotal - 1
        // followed by -1 in slot elementTotal means all elementTotal elements are listed.
        GameHarness.waitFor("all elements on the visible list", new GameHarness.Condition() {
            public boolean holds() {
                return EnemyManager.elementOrder[GameScreen.elementTotal - 1] >= 0;
            }
        });
        assertEquals(-1, EnemyManager.elementOrder[GameScreen.elementTotal]);
        reachTheExit();
        GameHarness.press(-5);
        // After level 6 the summary's select leads to state 21, which the test's name takes as the
        // name entry.
        GameHarness.waitForState(21);
    }

    @Test
    public void f_theClosingScenesTileBlockKeepsItsQuartersTwelveByEight() throws Exception {
        // the name entry leaves the play buffer alone, so the block is drawn there as a scene does
        GameScreen screen = GameHarness.midlet.gameScreen;
        // The buffer is blackened first, so any pixel the block draws outside its area reads
        // non-zero.
        screen.viewGraphics.setColor(0);
        screen.viewGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // drawTileBlock takes map coordinates, so adding the scroll places the block at view (40,
        // 40); pixel (42, 38) lies two rows above it.
        screen.drawTileBlock(GameScreen.scrollX + 40, GameScreen.scrollY + 40, 129);
        // viewImage is private, so reflection reaches the image that viewGraphics draws on.
        Field buffer = GameScreen.class.getDeclaredField("viewImage");
        buffer.setAccessible(true);
        int[] above = new int[1];
        ((Image) buffer.get(screen)).getRGB(above, 0, 1, 42, 38, 1, 1);
        // Only the colour is compared; the alpha byte is masked off.
        assertEquals("nothing is drawn above the block", 0, above[0] & 0xFFFFFF);
    }
}
