import com.nokia.mid.sound.Sound;
import java.util.Random;

/**
 * The world of a level: enemies, elements (signs, pick-ups, keys, doors, switches, the exit),
 * moving platforms, breakable boxes and the sound effects. GameScreen loads the tables and the
 * visible-order lists; this class moves, hits and draws what they hold.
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
    public static short maxHealth = 40;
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

    public EnemyManager(GameScreen screen) {
        this.screen = screen;
    }

    public static void playSound(int id) {
    }

    public static void stopMusic() {
    }

    public void update() {
    }

    public void animate() {
    }

    public void checkCollisions() {
    }

    public void updateShots() {
    }

    public void updateSpecial() {
    }

    public void drawElements() {
    }

    public void drawMovingObjects() {
    }

    public void drawEnemies() {
    }

    public void drawBreakableBoxes() {
    }

    public void drawDeadEnemies() {
    }
}
