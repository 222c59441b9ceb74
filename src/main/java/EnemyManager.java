import com.nokia.mid.sound.Sound;
import java.util.Random;

/**
 * The world of a level: enemies, elements (signs, pick-ups, keys, doors, switches, the exit),
 * moving platforms, breakable boxes and the sound effects. GameScreen loads the tables and the
 * visible-order lists; this class moves, hits and draws what they hold. Positions are map pixels;
 * the hero stands at (playerX + heroOffsetX, playerY + heroOffsetY), his feet 24 px lower, so a thing
 * standing on a floor whose top is Y has y = Y - 21.
 *
 * enemies[i]:       [0] kind 1 fighter, 2 boss; [1] x (-1000 = dead); [2] y; [3] state = row of
 *                   sequenceData (0 guard, 1 walk, 2 attack, 3 hurt, 4 dying); [4] facing 0 right,
 *                   4 left; [5] ticks in the state; [6] frames to the next attack, or of the hurt
 *                   stun; [7]/[8] x range it keeps to; [9] damage of its blow; [10] first sprite;
 *                   [11] health (full = maxHealth); [12] score; [13] 1 = blocks the hero (last).
 * elements[i]:      [0] type; [1] x (-1000 = taken); [2] y; [3] state; [4] value; [5] message
 *                   shown; [6] mode; [8] countdown. Types: 1 key ([4] kind), 2 health, 3 ladder
 *                   that extends ([3] length counter, rows 0..[3]>>2; [4] rows; [6] 3 = tiles in
 *                   the map, 2 = retracted), 4/5 weapon 1/2 ([3] 1 = lying, [4] charge, [5] 1 =
 *                   the hero has been off it, [6] facing), 6 coin ([4] charges), 7 switch ([3] 0
 *                   off / 1 on; [4] element and [6] platform it acts on, -1 none), 8 exit, 10
 *                   door ([3] 0 closed / 2 open; [4] x offset to its 3x5 tile block; [6] key kind;
 *                   y = top of the block), 13 gate ([3] 0 closed / 4 opening / 6 open; [4]
 *                   progress; 5 tiles at x, y-16..y+16), 16 sign ([4] messages index; the
 *                   timer's message is element count-2).
 * movingObjects[i]: [1] x of the lift's centre; [2] reference y; [3] speed in 1/8 px (0 halted);
 *                   [4] travel; [5] phase -[4]..[4], the deck top is [2] + |[5]| + 20; [6] 1 =
 *                   holds the hero up.
 * breakables[i]:    [1] x of the box's centre column (-1000 - x once broken); [2] top; [3] hits
 *                   left; [7]..[14] tiles written when it breaks ([12] is not); [15] top row.
 * extraTable[i]:    level 2's steam vents: [1] x; [2] y; [3] period; [4] frames it blows;
 *                   [5] phase; [6] damage; [7] half width.
 * sequenceData[s]:  the enemy animation of state s: sprite offsets from [10], then ticks each.
 */
public class EnemyManager {
    public static short[][] enemies;
    public static short[][] elements;
    public static short[][] movingObjects;
    public static short[][] breakables;
    public static short[][] extraTable;
    public static byte[] enemyOrder;
    public static byte[] breakableOrder;
    public static byte[] movingOrder;
    public static byte[] elementOrder;
    public static byte[][] sequenceData;
    public static int focusEnemy = -1;
    public static short maxHealth = 30;
    public static Random random = new Random();
    public static Sound[] sounds;
    public static boolean advanceFrame = true;
    public static boolean needsRedraw;
    public static int stateCounter;
    public static byte[] collectedKeys = new byte[2];
    public static int collectedCount;
    public static int rangeMin;
    public static int rangeMax;
    public static int levelMode;
    public static int levelColor;

    public GameScreen screen;

    // The hero's attack being watched: its action and frame last seen, and whether it has struck.
    private int seenAction;
    private int seenFrame;
    private boolean struck;
    // This frame's blow: damage (0 = none), reach in front of the hero, and whether it landed.
    private int blow;
    private int reach;
    private boolean landed;
    // Frames left of the stun (action -3).
    private int stun;
    // Points of the circle the stars of a stunned hero turn on.
    private static final byte[] STARS = {0, -12, 8, -8, 12, 0, 8, 8, 0, 12, -8, 8, -12, 0, -8, -8};

    public EnemyManager(GameScreen screen) {
        this.screen = screen;
    }

    /** Plays sounds[id] once if the sound is on. */
    public static void playSound(int id) {
        if (GameScreen.soundOn == 1 && sounds != null && id >= 0 && id < sounds.length && sounds[id] != null) {
            sounds[id].play(1);
        }
    }

    /** Silences the sound effects and the music. */
    public static void stopMusic() {
        for (int i = 0; sounds != null && i < sounds.length; i++) {
            if (sounds[i] != null) {
                sounds[i].stop();
            }
        }
        try {
            if (GameScreen.midiPlayer != null) {
                GameScreen.midiPlayer.stop();
            }
        } catch (Exception e) {}
    }

    // ---- Action -3: the hero is stunned by the boss's heavy blow. He is frozen and the camera is
    // on him; these four calls, in this order, run the world, draw him and end the stun.

    /** The world goes on around the stunned hero (enemies may hit him, at no extra stun). */
    public void update() {
        drawElements();
        drawMovingObjects();
        drawEnemies();
        drawBreakableBoxes();
    }

    /** The stunned hero sways. */
    public void animate() {
        if (GameScreen.action != -3) {
            return;
        }
        // The sprite swaps between 24 and 25 every 4 frames of the stun.
        GameScreen.heroFrame = (stun & 4) == 0 ? 24 : 25;
        screen.drawSprite(heroX(), heroY(), GameScreen.heroFrame, 0, GameScreen.facing);
    }

    /** A stunned hero whose health ran out falls: the hit reaction (action 9) takes over. */
    public void checkCollisions() {
        if (GameScreen.action == -3 && GameScreen.health <= 0) {
            stun = 0;
            setHeroAction(9);
        }
    }

    /** Three stars circle the stunned hero's head; when the stun runs out he stands again. */
    public void updateShots() {
        if (GameScreen.action != -3) {
            return;
        }
        for (int k = 0; k < 3; k++) {
            // Three stars, three points apart on the 8-point circle, move on a point every 2
            // frames: at stun 24 they stand on points 4, 7 and 2, which are indexes 8, 14 and 4.
            int p = ((stun >> 1) + k * 3 & 7) << 1;
            // The circle's y is quartered into a flat ring over the head, so -12 becomes -3.
            screen.drawSprite(heroX() + STARS[p], heroY() - 26 + (STARS[p + 1] >> 2), 153, 1, 0);
        }
        // stun starts at 24 in hurtHero, so the hero stands again after 24 frames unless
        // checkCollisions has already ended the stun.
        if (--stun <= 0) {
            setHeroAction(0);
            GameScreen.heroFrame = 0;
        }
    }

    /** Level 2: the steam vents of extraTable blow in turn and scald the hero standing in one. */
    public void updateSpecial() {
        for (int i = 0; i < GameScreen.ventCount && GameScreen.screenState == 0; i++) {
            short[] v = extraTable[i];
            if (advanceFrame) {
                // v[5] runs 0..v[3]-1, and the vent blows while it is below v[4]; a period of 60
                // with 20 frames blowing blows a third of the time. v[3] must not be 0.
                v[5] = (short) ((v[5] + 1) % v[3]);
            }
            if (v[5] < v[4]) {
                screen.drawSprite(v[1], v[2] + 12, 153, 1, 0);
                // The puff rises by up to 3 px, and its facing flips between 0 and 4 every 2
                // frames.
                screen.drawSprite(v[1], v[2] - 2 - (v[5] & 3), 153, 1, (v[5] & 2) << 1);
                // Only a hero in an ordinary action (0 or above) is scalded; hurtHero filters
                // further.
                if (Math.abs(heroX() - v[1]) < v[7] && Math.abs(heroY() - v[2]) < 16 && GameScreen.action >= 0) {
                    hurtHero(v[6], false);
                }
            }
        }
    }

    // ---- Normal play: GameScreen.updateGame calls these four in this order every frame.

    /** Signs, pick-ups, keys, doors, switches, gates, ladders and the exit. */
    public void drawElements() {
        if (needsRedraw) {
            // The map was (re)loaded: forget this class's own per-frame state, and the weapon the
            // hero carries into the level is not also lying in it.
            needsRedraw = false;
            struck = false;
            seenAction = 0;
            stun = 0;
            focusEnemy = -1;
            if (GameScreen.weaponType > 0 && GameScreen.weaponElement >= 0 && GameScreen.weaponElement < GameScreen.elementTotal) {
                elements[GameScreen.weaponElement][3] = 0;
            }
        }
        // The blow is worked out once a frame, here, and cleared at the end of drawBreakableBoxes,
        // so the four calls must keep their order.
        blow = advanceFrame ? heroBlow() : 0;
        landed = false;
        if (advanceFrame) {
            stateCounter++;
        }
        byte[] order = elementOrder;
        int hx = heroX();
        int hy = heroY();
        int action = GameScreen.action;
        boolean idle = action >= 0 && action <= 2 && GameScreen.screenState == 0;
        // A visible-order list ends at its first negative entry or at the array's end.
        for (int k = 0; order != null && k < order.length && order[k] >= 0; k++) {
            int i = order[k];
            short[] e = elements[i];
            int x = e[1];
            int y = e[2];
            boolean touch = Math.abs(hx - x) < 12 && Math.abs(hy - y) < 16;
            switch (e[0]) {
                case 1:
                    // swapKey(0, kind) files the key in an empty slot; with both slots full, the
                    // key stays where it is and is drawn.
                    if (touch && swapKey(0, e[4])) {
                        e[1] = -1000;
                        break;
                    }
                    screen.drawSprite(x, y, 101 + e[4], 1, 0);
                    break;
                case 2:
                    // Only an idle hero below 80 health takes it, so the pick-up is not spent at
                    // full health.
                    if (touch && idle && GameScreen.health < 80) {
                        e[1] = -1000;
                        setHeroAction(-7);
                        break;
                    }
                    screen.drawSprite(x, y, 97, 1, 0);
                    break;
                case 3:
                    // the ladder grows a row every 4 frames while [6] is 3, and shrinks while 2
                    if (advanceFrame && e[6] == 3 && e[3] < e[4] - 1 << 2) {
                        if ((++e[3] & 3) == 0) {
                            ladderRow(e, e[3] >> 2, true);
                        }
                    } else if (advanceFrame && e[6] == 2 && e[3] >= 0) {
                        // Shrinking puts the map back at each counter that is a multiple of 4,
                        // down to 0, and ends at -1, the retracted state switchOn checks for.
                        if ((e[3] & 3) == 0) {
                            ladderRow(e, e[3] >> 2, false);
                        }
                        e[3]--;
                    }
                    break;
                case 4:
                case 5:
                    if (e[3] != 1) {
                        break;
                    }
                    // [5] arms it once the hero is off it: a weapon just dropped (key 0 writes
                    // [5] = 0 at his feet) is not taken again at once
                    if (!touch) {
                        e[5] = 1;
                    } else if (e[5] == 1 && idle && GameScreen.weaponType == 0) {
                        e[3] = 0;
                        GameScreen.weaponElement = i;
                        GameScreen.weaponCharge = e[4];
                        setHeroAction(-6);
                        break;
                    }
                    screen.drawSprite(x, y, 90 + (e[0] & 1), 1, e[6]);
                    break;
                case 6:
                    if (touch) {
                        e[1] = -1000;
                        GameScreen.chargeCount = (byte) Math.min(99, GameScreen.chargeCount + e[4]);
                        collectedCount++;
                        GameScreen.panelDirty = true;
                        break;
                    }
                    // The coin's facing flips between 0 and 4 every 8 frames.
                    screen.drawSprite(x, y, 131, 1, (stateCounter & 8) >> 1);
                    break;
                case 7:
                    // A switch is thrown by a blow, not by a touch.
                    if (e[3] == 0 && inReach(x, y, 4)) {
                        switchOn(e);
                    }
                    screen.drawSprite(x, y, 96, 1, e[3] == 0 ? 0 : 4);
                    break;
                case 8:
                    if (touch && GameScreen.screenState == 0 && GameScreen.health > 0) {
                        startExit();
                    }
                    screen.drawSprite(x, y, 98, 1, 0);
                    break;
                case 10:
                    if (e[3] == 0) {
                        // The door is met around its middle, 19 px below y. The key of kind e[6]
                        // is used up, which empties its slot.
                        if (Math.abs(hx - x) < 24 && Math.abs(hy - y - 19) < 16 && swapKey(e[6], 0)) {
                            // an open door is state 2, whose tiles restoreObjectTiles writes
                            e[3] = 2;
                            screen.restoreObjectTiles();
                        } else {
                            screen.drawSprite(x, y + 19, 93, 1, 0);
                        }
                    }
                    break;
                case 13:
                    // One tile every 8 frames: e[4] at 8, 16, 24, 32 and 40 writes rows y+16, y+8,
                    // y, y-8 and y-16, and at 40 the gate is open.
                    if (e[3] == 4 && advanceFrame && ++e[4] % 8 == 0) {
                        // the gate rises a tile at a time, bottom first
                        int row = y + 24 - (e[4] >> 3 << 3);
                        setTile(x, row, 154);
                        screen.drawClipped(x & ~7, row & ~7, 8, 8);
                        if (e[4] >= 40) {
                            e[3] = 6;
                        }
                    }
                    break;
                case 16:
                    boolean near = Math.abs(hx - x) < 24 && Math.abs(hy - y) < 24;
                    // The message is raised once per approach. e[5] records that the hero is near,
                    // so leaving clears it and lets it show again.
                    if (near && e[5] == 0) {
                        e[5] = 1;
                        GameScreen.messageElement = (short) i;
                        GameScreen.textScrollPos = 0;
                        GameScreen.scrollCountdown = GameScreen.scrollDelay;
                        GameScreen.panelDirty = true;
                    } else if (!near && e[5] == 1) {
                        e[5] = 0;
                        GameScreen.panelDirty = true;
                    }
                    screen.drawSprite(x, y, 95, 1, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /** Lifts: they run up and down their shaft and carry the hero standing on the deck. */
    public void drawMovingObjects() {
        byte[] order = movingOrder;
        int hx = heroX();
        int hy = heroY();
        int action = GameScreen.action;
        int frame = GameScreen.animTick;
        // The lift does not catch the hero during these frames: frames 6..11 of action -1, the
        // first 8 frames of action 29, and all of action 15.
        boolean rising = action == -1 && frame >= 6 && frame < 12 || action == 29 && frame < 8 || action == 15;
        for (int k = 0; order != null && k < order.length && order[k] >= 0; k++) {
            int i = order[k];
            short[] p = movingObjects[i];
            // the hero's anchor y when standing on the deck, before and after this frame's move
            int before = p[2] + Math.abs(p[5]) - 1;
            if (advanceFrame && p[3] > 0) {
                // The lift moves at least 1 px a frame: speed 12 moves 1 px, speed 24 moves 3.
                p[5] += Math.max(1, p[3] >> 3);
                if (p[5] > p[4]) {
                    // Past the travel the phase wraps to the negative side, so |phase| runs back
                    // down to 0 and up again. With travel 40, 41 becomes -39, and the deck goes to
                    // and fro across 40 px.
                    p[5] -= p[4] << 1;
                }
            }
            int after = p[2] + Math.abs(p[5]) - 1;
            boolean over = Math.abs(hx - p[1]) <= 14;
            if (GameScreen.platformIndex == i) {
                // A rider stays on while he is within 4 px above to 9 px below the deck's old
                // place, and moves with it; otherwise he steps off.
                if (over && hy >= before - 4 && hy <= before + 9) {
                    GameScreen.playerY += after - hy;
                } else {
                    GameScreen.platformIndex = -1;
                }
            } else if (GameScreen.platformIndex < 0 && p[6] != 0 && over && !rising && hy >= after - 9 && hy <= after + 4) {
                GameScreen.platformIndex = i;
                GameScreen.playerY += after - hy;
            }
            screen.drawSprite(p[1], after + 21, 99, 1, 0);
        }
    }

    /** Enemies walk their ground, face and fight the hero, take his blows and die. */
    public void drawEnemies() {
        byte[] order = enemyOrder;
        for (int k = 0; order != null && k < order.length && order[k] >= 0; k++) {
            int i = order[k];
            short[] e = enemies[i];
            // fight may kill the enemy (die writes -1000), so the check is made again before
            // drawing.
            if (e[1] != -1000) {
                fight(e, i);
            }
            if (e[1] != -1000) {
                drawEnemy(e);
            }
        }
    }

    /** Boxes: the hero's blows crack them and the last one breaks them out of the map. */
    public void drawBreakableBoxes() {
        byte[] order = breakableOrder;
        for (int k = 0; order != null && k < order.length && order[k] >= 0; k++) {
            short[] b = breakables[order[k]];
            int x = b[1];
            // A broken box's x is -1000 - x, which is always negative.
            if (x < 0) {
                continue;
            }
            // The box is struck at a point 4 px right of and 3 px below its top, with a half width
            // of 12.
            if (inReach(x + 4, b[2] + 3, 12)) {
                hitSpark();
                if (--b[3] <= 0) {
                    // a broken box is marked by its encoded x; restoreObjectTiles writes its tiles
                    b[1] = (short) (-1000 - x);
                    screen.restoreObjectTiles();
                    continue;
                }
            }
            screen.drawSprite(x, b[2], 94, 1, 0);
        }
        // A weapon wears by one charge for each blow that landed, and breaks when it is spent.
        if (landed && GameScreen.weaponType > 0 && (seenAction >= 17 && seenAction <= 18 || seenAction >= 30)) {
            if (--GameScreen.weaponCharge <= 0) {
                GameScreen.weaponCharge = 0;
                GameScreen.weaponType = 0;
                GameScreen.weaponElement = -1;
            }
            GameScreen.panelDirty = true;
        }
        // No blow outlasts this frame's four calls.
        blow = 0;
        landed = false;
    }

    /** The boss shake (action -12): the enemies stand still while the boss dies out. */
    public void drawDeadEnemies() {
        if (focusEnemy >= 0) {
            short[] f = enemies[focusEnemy];
            // The shake skips fight, so the boss's dying ticks are counted here; it vanishes at
            // 24, as it would in fight.
            if (f[1] != -1000 && ++f[5] >= 24) {
                die(f);
            }
        }
        byte[] order = enemyOrder;
        for (int k = 0; order != null && k < order.length && order[k] >= 0; k++) {
            short[] e = enemies[order[k]];
            if (e[1] != -1000) {
                drawEnemy(e);
            }
        }
    }

    // ---- helpers

    private static int heroX() {
        return GameScreen.playerX + GameScreen.heroOffsetX;
    }

    private static int heroY() {
        return GameScreen.playerY + GameScreen.heroOffsetY;
    }

    private static void setHeroAction(int action) {
        GameScreen.action = action;
        GameScreen.animTick = 0;
        GameScreen.sequenceIndex = 0;
        GameScreen.currentKey = 0;
    }

    private static void setTile(int x, int y, int tile) {
        // Map rows are 1 << tileShift tiles long; x and y are pixels, 8 to a tile.
        GameScreen.tileMap[(y >> 3 << GameScreen.tileShift) + (x >> 3)] = (short) tile;
    }

    /**
     * The damage of the hero's blow this frame, 0 for none. Each attack strikes once, a few frames
     * in; the special moves (26, 27) strike again every 12 frames.
     */
    private int heroBlow() {
        int action = GameScreen.action;
        int frame = GameScreen.animTick;
        // A new attack, a restarted animation, or every 12th frame of moves 26 and 27 lets the
        // blow strike again.
        if (action != seenAction || frame < seenFrame || (action == 26 || action == 27) && frame % 12 == 0) {
            struck = false;
        }
        seenAction = action;
        seenFrame = frame;
        // Nothing strikes before the attack's fourth frame, or outside play.
        if (struck || frame < 3 || GameScreen.screenState != 0) {
            return 0;
        }
        int damage;
        switch (action) {
            case 6: case 7: case 8: case 10: case 11: case 12: case 19: case 20:
                damage = 6;
                reach = 30;
                break;
            case 17: case 18: case 30: case 31: case 32:
                damage = 9;
                reach = 40;
                break;
            case 26: case 27:
                damage = 15;
                reach = 44;
                break;
            case 29:
                damage = 8;
                reach = 32;
                break;
            case -8:
                damage = 4;
                reach = 28;
                break;
            default:
                return 0;
        }
        struck = true;
        return damage;
    }

    /** True if this frame's blow reaches a thing of half width w at (x, y) in front of the hero. */
    private boolean inReach(int x, int y, int w) {
        // Facing 0 gives 1 - 0 = 1 and facing 4 gives 1 - 2 = -1, so d is the distance in front of
        // the hero: facing left, a thing 20 px to his left has d = 20.
        int d = (x - heroX()) * (1 - (GameScreen.facing >> 1));
        return blow > 0 && d >= -w && d <= reach + w && Math.abs(y - heroY()) < 28;
    }

    private void hitSpark() {
        landed = true;
        // Weapon attacks (17 and above) give effect 5; the others give 1 + (action & 3), so action
        // 6 gives 3 and action 8 gives 1.
        GameScreen.pendingEffect = (byte) (seenAction >= 17 ? 5 : 1 + (seenAction & 3));
    }

    /** One frame of an enemy: its blow on the hero, the hero's on it, then its move. */
    private void fight(short[] e, int i) {
        int dx = heroX() - e[1];
        int adx = Math.abs(dx);
        int step = dx < 0 ? -1 : 1;
        // Enemies act only on a living hero within 20 px of their height.
        boolean levelWithHero = Math.abs(heroY() - e[2]) < 20 && GameScreen.health > 0;
        e[13] = 0;
        // The tick count keeps to 14 bits, so it never turns negative in a short.
        e[5] = (short) (e[5] + 1 & 0x3fff);
        if (e[3] == 4) {
            if (e[5] >= 24) {
                die(e);
            }
            return;
        }
        // a slide or flying kick passes over an enemy already reeling
        if (inReach(e[1], e[2], 4) && !(e[3] == 3 && (seenAction == -8 || seenAction == 29))) {
            hitSpark();
            e[11] -= blow;
            if (e[11] <= 0) {
                e[11] = 0;
                state(e, 4);
                if (e[0] == 2) {
                    // the boss goes out with the shake; run() resumes the hero's action after it
                    focusEnemy = i;
                    // gameTimer keeps the hero's action for run() to resume.
                    GameScreen.gameTimer = GameScreen.action;
                    GameScreen.timer = 0;
                    GameScreen.action = -12;
                }
                return;
            }
            state(e, 3);
            e[6] = 10;
            // The hit pushes the enemy 4 px away from the hero, within its range.
            e[1] = (short) Math.max(e[7], Math.min(e[8], e[1] - (dx < 0 ? -4 : 4)));
        }
        byte[] row = sequenceData[e[3]];
        // The last byte of a row is the number of ticks each sprite shows.
        int ticks = row[row.length - 1];
        if (e[3] == 3) {
            if (--e[6] <= 0) {
                state(e, 0);
            }
        } else if (e[3] == 2) {
            // The blow lands once, at the start of the third sprite. A boss's blow is heavy one
            // time in four.
            if (e[5] == 2 * ticks && levelWithHero && adx < 32) {
                hurtHero(e[9], e[0] == 2 && (random.nextInt() & 3) == 0);
            }
            // (row.length - 1) * ticks is the whole attack: 4 sprites of 3 ticks end it at tick
            // 12.
            if (e[5] >= (row.length - 1) * ticks) {
                state(e, 0);
            }
        } else if (levelWithHero && adx < 96) {
            e[4] = (short) (dx < 0 ? 4 : 0);
            // It steps 1 px toward the hero, halting 22 px from him or at its range's edge.
            if (adx > 22 && e[1] + step >= e[7] && e[1] + step <= e[8]) {
                state(e, 1);
                e[1] += step;
            } else {
                state(e, 0);
                // the next blow waits while the hero reels from the last one
                if (adx < 26 && GameScreen.action != 9 && --e[6] <= 0) {
                    state(e, 2);
                }
            }
        } else {
            // patrol the range
            state(e, 1);
            if (e[1] >= e[8]) {
                e[4] = 4;
            } else if (e[1] <= e[7]) {
                e[4] = 0;
            }
            e[1] += e[4] == 0 ? 1 : -1;
        }
        // it blocks the hero who is close and faces it
        if (levelWithHero && adx < 26 && dx * (1 - (GameScreen.facing >> 1)) <= 0) {
            e[13] = 1;
        }
    }

    private void state(short[] e, int s) {
        if (e[3] != s) {
            e[3] = (short) s;
            e[5] = 0;
            // a pause of rangeMin..rangeMax frames before the next attack
            e[6] = (short) (rangeMin + (random.nextInt() >>> 1) % (rangeMax - rangeMin + 1));
        }
    }

    private void die(short[] e) {
        e[1] = -1000;
        e[13] = 0;
        GameScreen.levelScore += e[12];
    }

    private void drawEnemy(short[] e) {
        byte[] row = sequenceData[e[3]];
        int n = row.length - 1;
        // e[5] / ticks picks the sprite and % n loops the row: with ticks 4 and n 4, e[5] = 9
        // gives row[2].
        int frame = e[10] + row[e[5] / row[n] % n];
        // A dying enemy blinks, hidden for 2 ticks of every 4.
        if (e[3] == 4 && (e[5] & 2) != 0) {
            return;
        }
        screen.drawSprite(e[1], e[2], frame, levelMode == 1 && frame <= 68 ? 2 : 1, e[4]);
        if (e[11] < maxHealth && e[3] != 4) {
            screen.viewGraphics.setColor(levelColor);
            // The bar is 16 px wide at full health and is drawn only when the enemy is hurt: 15 of
            // 30 gives 8 px.
            screen.viewGraphics.fillRect(e[1] - GameScreen.scrollX - 8, e[2] - GameScreen.scrollY - 30, e[11] * 16 / maxHealth, 2);
        }
    }

    /** An enemy's blow or a vent: health down, then the hit reaction, or a stun for a heavy blow. */
    private void hurtHero(int damage, boolean heavy) {
        int action = GameScreen.action;
        // No damage is taken in these actions, by a dead hero, or outside play.
        if (action == 9 || action == -6 || action == -7 || action == -12 || action == 25 || action >= 26 && action <= 28
                || GameScreen.health <= 0 || GameScreen.screenState != 0) {
            return;
        }
        GameScreen.health = Math.max(0, GameScreen.health - damage);
        GameScreen.panelDirty = true;
        // A stunned hero loses health, but his stun runs on; checkCollisions ends it once health
        // reaches 0.
        if (action == -3) {
            return;
        }
        // Only a heavy blow that leaves him alive stuns, and only from actions 0..12.
        if (heavy && GameScreen.health > 0 && action >= 0 && action <= 12) {
            setHeroAction(-3);
            stun = 24;
            playSound(1);
        } else {
            setHeroAction(9);
        }
    }

    /** Puts key kind put into the slot holding kind find (0 = empty); false if there is none. */
    private static boolean swapKey(int find, int put) {
        for (int s = 0; s < 2; s++) {
            if (collectedKeys[s] == find) {
                collectedKeys[s] = (byte) put;
                GameScreen.panelDirty = true;
                return true;
            }
        }
        return false;
    }

    /** The switch turns on, acts on its gate, ladder or lift, and starts the timer circle. */
    private void switchOn(short[] e) {
        e[3] = 1;
        if (e[4] >= 0) {
            short[] t = elements[e[4]];
            if (t[0] == 13 && t[3] == 0) {
                t[3] = 4;
                t[4] = 0;
            } else if (t[0] == 3) {
                t[6] = 3;
                // A fully retracted ladder (counter -1) starts again with row 0 written at once.
                if (t[3] < 0) {
                    t[3] = 0;
                    ladderRow(t, 0, true);
                }
            }
        }
        if (e[6] >= 0) {
            movingObjects[e[6]][3] = 0;
        }
        // The timer starts once, with the first switch, below level 6, with a countdown of 100 on
        // its message element.
        if (GameScreen.level < 6 && GameScreen.timerStep < 0) {
            GameScreen.timerStep = 0;
            GameScreen.timerFill = -1;
            elements[GameScreen.elementTotal - 2][8] = 100;
        }
    }

    /** Writes a ladder row, or puts back the map beside it (two columns left of the centre). */
    private void ladderRow(short[] e, int r, boolean on) {
        int x = e[1];
        int y = e[2] + r * 8;
        for (int c = -1; c <= 1; c++) {
            // The tile two columns left of the centre, on the same row, is the fill that puts the
            // map back.
            int tile = GameScreen.tileMap[(y >> 3 << GameScreen.tileShift) + (x - 16 >> 3)];
            if (on) {
                // Row 0 uses tile 474 and the other rows 414, one more for the centre column; the
                // right column carries bit 0x8000.
                tile = (r == 0 ? 474 : 414) + (c == 0 ? 1 : 0) | (c > 0 ? 0x8000 : 0);
            }
            setTile(x + c * 8, y, tile);
        }
        // Redraws the three tile columns, starting one column left of the centre.
        screen.drawClipped((x & ~7) - 8, y & ~7, 24, 8);
    }

    /** The level's exit: the hero keeps his weapon for the next level and state -2 takes over. */
    private static void startExit() {
        // The weapon, its charge and its element go with the hero into the next level.
        GameScreen.carriedWeapon = GameScreen.weaponType;
        GameScreen.carriedCharge = GameScreen.weaponCharge;
        GameScreen.carriedElement = GameScreen.weaponElement;
        GameScreen.gameTimer = -1;
        GameScreen.dialogIndex = 0;
        GameScreen.typingRow = 0;
        GameScreen.charIndex = 0;
        setHeroAction(0);
        if (GameScreen.level == 1 || GameScreen.level == 5) {
            // these two levels close with their own cut-scene (variant 2), which leads on to the
            // summary
            GameScreen.variant = 2;
            GameScreen.timer = 0;
            GameScreen.screenState = 20;
            return;
        }
        GameScreen.screenState = -2;
    }
}
