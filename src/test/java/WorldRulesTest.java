/*
 * Plays level 1 and checks the world's rules one at a time: enemy blows, the hero's blows,
 * pick-ups, a key and its door, the lift, a box, the boss and the exit. Each test writes the
 * hero's position, lets the game's thread run its frames, and polls shared static fields with
 * waitFor until the expected change appears. The tests share one level and run in name order, so
 * later tests rely on earlier results. For example, h expects the nunchaku that c picks up to be
 * carried.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world's rules on level 1 (EnemyManager): the tests put the hero somewhere by writing his
 * position, then the game's own frames do the rest. Level 1's records are those
 * tools/make_resources.py writes: enemy 0 a fighter on the start floor, enemy 2 the boss, element
 * 3 the key, 4 health, 6 the door, 11 the nunchaku and the last element the exit; one lift, one box.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldRulesTest {
    @BeforeClass
    public static void startLevel1() throws Exception {
        GameHarness.toMainMenu();
        GameHarness.playLevel(1);
        // the fighter on the lower floor keeps out of the way
        EnemyManager.enemies[1][1] = -1000;
    }

    private static void place(int x, int y, int facing) throws Exception {
        GameHarness.place(x, y, facing);
    }

    /** Presses fire once the hero is free to act. */
    private static void fire() throws Exception {
        GameHarness.waitFor("the hero to stand", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action == 0;
            }
        });
        GameHarness.midlet.gameScreen.keyPressed(53);
        // The key stays down for 120 ms so that the game's frames see it before the release.
        Thread.sleep(120);
        GameHarness.midlet.gameScreen.keyReleased(53);
    }

    /**
     * NAME_ASCENDING runs this test after a_anEnemyAtTheEnd..., because 'A' sorts before 's'.
     */
    @Test
    public void a_anEnemysBlowCostsHealth() throws Exception {
        final short[] fighter = EnemyManager.enemies[0];
        place(fighter[1] - 20, fighter[2], 0);
        GameHarness.waitFor("the fighter's blow", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.health < 80;
            }
        });
        int health = GameScreen.health;
        // Health goes back to 80 for the later tests; the amount lost must be whole blows of
        // fighter[9], for example 20 lost with fighter[9] at 10 is two blows.
        GameScreen.health = 80;
        assertEquals(0, (80 - health) % fighter[9]);
        assertEquals(1, fighter[13]);
    }

    @Test
    public void a_anEnemyAtTheEndOfItsRangeStrikesTheHeroWhoWalksUp() throws Exception {
        final short[] fighter = EnemyManager.enemies[0];
        // its range starts 20 px later, so the hero walks up from clear of the nunchaku
        fighter[1] = fighter[7] = (short) (fighter[7] + 20);
        place(fighter[1] - 40, fighter[2], 0);
        GameHarness.midlet.gameScreen.keyPressed(54);
        GameHarness.waitFor("the fighter's blow", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.health < 80;
            }
        });
        GameHarness.midlet.gameScreen.keyReleased(54);
        // The fighter must have struck from where he stood, without leaving the start of his
        // range.
        assertEquals(fighter[7], fighter[1]);
    }

    @Test
    public void b_theHerosBlowsKillAnEnemy() throws Exception {
        final short[] fighter = EnemyManager.enemies[0];
        final int score = GameScreen.levelScore;
        // With field 11 at 1, a single press of fire is expected to kill the fighter, whose x
        // becomes -1000 while his field 12 is added to the level score.
        fighter[11] = 1;
        place(fighter[1] - 20, fighter[2], 0);
        fire();
        // the game's thread marks the fighter dead before it adds his score
        GameHarness.waitFor("the fighter to die and score", new GameHarness.Condition() {
            public boolean holds() {
                return fighter[1] == -1000 && GameScreen.levelScore == score + fighter[12];
            }
        });
    }

    @Test
    public void c_pickUpsStartTheirActions() throws Exception {
        final short[] health = EnemyManager.elements[4];
        place(health[1], health[2], 0);
        // Health is lowered to 50 so that the pick-up shows as 66, which is 16 more, and the taken
        // element's x becomes -1000.
        GameScreen.health = 50;
        GameHarness.waitFor("the heal (action -7)", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.health == 66;
            }
        });
        assertEquals(-1000, health[1]);
        short[] nunchaku = EnemyManager.elements[11];
        place(nunchaku[1], nunchaku[2], 0);
        GameHarness.waitFor("the weapon (action -6)", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.weaponType == 2;
            }
        });
        // The nunchaku gives weapon type 2 and records its element index 11 and a charge of 12.
        assertEquals(11, GameScreen.weaponElement);
        assertEquals(12, GameScreen.weaponCharge);
    }

    @Test
    public void d_aKeyOpensItsDoor() throws Exception {
        short[] key = EnemyManager.elements[3];
        place(key[1], key[2], 0);
        GameHarness.waitFor("the key", new GameHarness.Condition() {
            public boolean holds() {
                return EnemyManager.collectedKeys[0] == 1;
            }
        });
        final short[] door = EnemyManager.elements[6];
        // Index of the wall tile beside the door: tiles are 8 px, each row is tileShift bits wide,
        // and + binds before >>. For example, door y 64, x 100, field 4 of 8 and tileShift 7 give
        // (8 << 7) + (108 >> 3) = 1037.
        final int wall = (door[2] >> 3 << GameScreen.tileShift) + (door[1] + door[4] >> 3);
        // Tile numbers of 416 and up mark the closed wall here; opening the door turns this tile
        // into 385 and sets door[3] to 2.
        assertTrue(GameScreen.tileMap[wall] >= 416);
        place(door[1] + 8, door[2] + 19, 4);
        GameHarness.waitFor("the door to open and its tiles", new GameHarness.Condition() {
            public boolean holds() {
                return door[3] == 2 && GameScreen.tileMap[wall] == 385;
            }
        });
        // Opening the door uses up the key.
        assertEquals(0, EnemyManager.collectedKeys[0]);
    }

    @Test
    public void e_theLiftCarriesTheHero() throws Exception {
        final short[] lift = EnemyManager.movingObjects[0];
        // The start is lift[2] plus |lift[5]| less 1, for example 120 + 4 - 1 = 123; the wait
        // needs the hero on platform 0 and his y, playerY plus heroOffsetY, more than 16 px from
        // there.
        final int start = lift[2] + Math.abs(lift[5]) - 1;
        place(lift[1], start, 0);
        GameHarness.waitFor("a ride of 16 px", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.platformIndex == 0 && Math.abs(GameScreen.playerY + GameScreen.heroOffsetY - start) > 16;
            }
        });
        assertTrue(GameScreen.action != -2);
    }

    @Test
    public void f_theHerosBlowsBreakABox() throws Exception {
        final short[] box = EnemyManager.breakables[0];
        final int x = box[1];
        // The hero stands 24 px left of the box and 3 px lower, then fires three times.
        place(x - 24, box[2] + 3, 0);
        for (int i = 0; i < 3; i++) {
            fire();
        }
        // the game's thread marks the box before it clears its tiles
        GameHarness.waitFor("the box to break out of the map", new GameHarness.Condition() {
            public boolean holds() {
                // A broken box's x becomes -1000 - x, so 200 gives -1200, and the tile in row
                // box[15] >> 3, column (x - 8) >> 3 is cleared to 0.
                return box[1] == -1000 - x && GameScreen.tileMap[(box[15] >> 3 << GameScreen.tileShift) + (x - 8 >> 3)] == 0;
            }
        });
    }

    @Test
    public void g_theBossGoesOutWithTheShake() throws Exception {
        final short[] boss = EnemyManager.enemies[2];
        int score = GameScreen.levelScore;
        // The boss gets field 11 of 1, like the fighter, and the hero stands 20 px to his right
        // facing 4.
        boss[11] = 1;
        place(boss[1] + 20, boss[2], 4);
        fire();
        GameHarness.waitFor("the shake (action -12)", new GameHarness.Condition() {
            public boolean holds() {
                // Accepting a dead boss as well keeps the wait from hanging on a shake that began
                // and ended between two polls.
                return GameScreen.action == -12 || boss[1] == -1000;
            }
        });
        // focusEnemy holds the boss's index, 2; after the shake he is gone and his field 12 has
        // been added to the score.
        assertEquals(2, EnemyManager.focusEnemy);
        GameHarness.waitFor("the shake to end", new GameHarness.Condition() {
            public boolean holds() {
                return GameScreen.action != -12;
            }
        });
        assertEquals(-1000, boss[1]);
        assertEquals(score + boss[12], GameScreen.levelScore);
    }

    @Test
    public void h_theExitEndsTheLevelWithItsClosingScene() throws Exception {
        short[] exit = EnemyManager.elements[GameScreen.elementTotal - 1];
        // The exit is the last element, at index elementTotal - 1; reaching it opens the closing
        // scene at state 50 with variant 2 and weapon 2 carried, and -7 moves on to state 51.
        place(exit[1], exit[2], 4);
        GameHarness.waitForState(50);
        assertEquals(2, GameScreen.variant);
        assertEquals(2, GameScreen.carriedWeapon);
        GameHarness.press(-7);
        GameHarness.waitForState(51);
    }
}
