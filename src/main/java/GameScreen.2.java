import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int currentKey = 0;
    public static byte screenState = 0;
    public static byte previousState = 0;
    public static byte subMenu = 0;
    public static int menuIndex;
    public static byte levelFlag = 0;
    public static short messageIndex;
    public static short maxMessageTime = 50;
    public static short messageTime = 50;
    public String errorMessage;
    public static boolean freshStart;
    public static byte volumeStep = 5;
    public static byte menuMode = 6;
    public static byte loadStep;
    public static int loadCounter = 0;
    public static Image[] images;
    public static String[] languages = {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    public static int languageIndex;
    public static String[] aboutTexts;
    public static String[] menuTexts;
    public static String[] labelTexts;
    public static String[][] menuTables;
    public static String[][] helpTexts;
    public static String[][] infoTexts;
    public static String[] messages;
    public static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    public static String playerName = "";
    public char currentChar = ' ';
    public long lastTime;
    public boolean cursorVisible;
    public static String titleText;
    public static int messageTimer;
    public static int animFrame;
    public static byte animStep;
    public static int actionTimer;
    public static byte[][] animData;
    public static byte[][] frameData;
    public static byte[][] collisionData;
    public static int halfWidth;
    public static int halfHeight;
    public static int storedBonusItem;
    public static int storedBonusValue;
    public static int storedBonusSlot;
    public static int bonusItem;
    public static int bonusValue = 0;
    public static int bonusSlot = -1;
    public static byte direction;
    public static int auxX;
    public static int auxY;
    public static byte activeDialog = -1;
    public static byte keysCollected;
    public static byte mapWidthShift;
    public GameWorld world;
    public static int lastKey;
    public static int targetIndex;
    public static Image backImage;
    public static Image frontImage;
    public static boolean redrawAll;
    public static int startX;
    public static int startY;
    public static int levelNumber = 7;
    public static int playerAction;
    public static byte initialState;
    public static byte moveState;
    public static byte hurtState;
    public static int objectCount;
    public static int enemyCount;
    public static int itemCount;
    public static int switchCount;
    public static int extraCount;
    public static boolean loading = false;
    public String[][] textGrid = null;
    public int pageCount;
    public static byte vibrationOn = 0;
    public static byte soundOn = 1;
    public static int savedX;
    public static int savedY;
    public static int tickCount;
    public static Image titleImage;
    public static byte[][] frameSpecs;
    public static short[] tileMap;
    public int mapWidth;
    public int mapHeight;
    public int mapPixelWidth;
    public int mapPixelHeight;
    public static int levelScore;
    public static int totalScore;
    public static int enemiesKilled;
    public static int itemsCollected;
    public static int secretsFound;
    public static int bestTime;
    public static boolean bossActive;
    public static int deaths;
    public int keyDown = 0;

    /**
     * The FullCanvas soft-key codes are used directly: -6 is left, -7 right and -5 select. Digits
     * arrive as their character codes, so '4' is 52.
     */
    public void keyPressed(int keyCode) {
        switch (screenState) {
            case -99:
                // language selection
                if (keyCode == getKeyCode(1)) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        // Wraps to the last of the five languages; keep this equal to
                        // languages.length - 1.
                        menuIndex = 4;
                    }
                } else if (keyCode == getKeyCode(6)) {
                    if (menuIndex < languages.length - 1) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                } else if (keyCode == -5) {
                    loadCounter = -6;
                    screenState = 1;
                    // Strings are reloaded only when the language actually changes.
                    if (menuIndex != languageIndex) {
                        languageIndex = menuIndex;
                        reloadLanguage();
                    }
                }
                return;
            case -97:
                if (keyCode != -5 && keyCode != -6) {
                    if (keyCode == -7) {
                        animFrame = 0;
                        soundOn = 0;
                        loadCounter = -6;
                        screenState = 1;
                        languageIndex = 0;
                    }
                } else {
                    animFrame = 0;
                    soundOn = 1;
                    loadCounter = -6;
                    screenState = 1;
                    languageIndex = 0;
                }
                return;
            case -2:
            case 2:
            case 20:
            case 100:
                currentKey = 0;
                return;
            case 0:
                if (keyCode == -6) {
                    currentKey = 0;
                    return;
                }
                // After opening the pause menu, the code drops through to the key handling below,
                // so the right soft key is still recorded in currentKey.
                if (keyCode == -7) {
                    GameWorld.onPause();
                    menuMode = 6;
                    previousState = screenState;
                    screenState = 12;
                    menuIndex = 0;
                    subMenu = 1;
                } else if (activeDialog >= 0 || playerAction == 4 && animFrame < 13) {
                    currentKey = 0;
                    return;
                }
                // Only the first press counts until keyReleased clears keyDown. A second key
                // pressed while one is held reaches processKey after the switch.
                if (keyDown == 0) {
                    keyDown = 1;
                    switch (playerAction) {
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
                            // In these actions only '5' or FIRE (game action 8) is passed on;
                            // other keys are dropped.
                            if (keyCode != 53 && getGameAction(keyCode) != 8) {
                                currentKey = 0;
                                return;
                            }
                            // fall through
                        case 0:
                        case 1:
                        case 2:
                            if (keyCode == 52 || keyCode == 54 || keyCode == -3 || keyCode == -4) {
                                moveState = 0;
                                playerAction = 1;
                                animFrame = 0;
                                animStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Digits, '*', '#' and the soft keys keep their raw codes, and other keys
                    // become game actions. Game action values run from 1 to 12, so they cannot
                    // collide with those codes.
                    switch (keyCode) {
                        case -7:
                        case -6:
                        case 35:
                        case 42:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            currentKey = keyCode;
                            lastKey = currentKey;
                            return;
                        default:
                            currentKey = getGameAction(keyCode);
                            lastKey = currentKey;
                            return;
                    }
                }
                break;
            case 3:
                // soundOn is 0 or 1 and indexes the label pair directly.
                menuTables[3][1] = menuTables[4][soundOn];
                prepareMenu();
                selectMenu(1);
                menuMode = 0;
                loadStep = 3;
                screenState = 4;
                currentKey = 0;
                return;
            case 21:
                break;
            case 50:
            case 51:
                handleSettingsKey(keyCode);
                return;
            case 111:
                subMenu = 0;
                animFrame = 0;
                menuIndex = 0;
                if (keyCode != -6 && keyCode != -5) {
                    if (keyCode == -7) {
                        // Each death costs 100 points, so 3 deaths take 300 off the level score
                        // before it is added to the total.
                        levelScore -= deaths * 100;
                        totalScore += levelScore;
                        if (isHighScore()) {
                            playerName = "";
                            currentChar = ' ';
                            screenState = 21;
                            currentKey = 0;
                        } else {
                            screenState = 11;
                        }
                    }
                } else {
                    // continue from the last saved position
                    activeDialog = -1;
                    targetIndex = -1;
                    messageIndex = -1;
                    hurtState = 0;
                    // startLevel treats a non-zero saved position as a resumed level rather than a
                    // fresh one.
                    savedY = 1;
                    savedX = 1;
                    loadMap();
                    resetObjects();
                    // Set again after the object reset so the pair is 1,1 when play resumes.
                    savedY = 1;
                    savedX = 1;
                    restoreObjectTiles();
                    placePlayer(startX, startY);
                    screenState = 0;
                    updateCamera();
                    messageTimer = 80;
                    redrawAll = true;
                    GameWorld.needsRedraw = true;
                }
                return;
            default:
                if (screenState >= 1 && screenState <= 20) {
                    handleMenuKey(keyCode);
                }
                return;
        }
        processKey(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // The range includes 21 to 25, which keyPressed does not pass to handleMenuKey.
        if (screenState >= 1 && screenState <= 25) {
            handleMenuKey(keyCode);
            return;
        }
    }

    public void keyReleased(int keyCode) {
        if (keyDown == 1) {
            keyDown = 0;
            // Actions 0 to 2 drop back to 0 on release; other actions play on.
            if (playerAction >= 0 && playerAction < 3) {
                playerAction = 0;
                animFrame = 0;
                animStep = 0;
            }
            moveState = 0;
            currentKey = 0;
            lastKey = 0;
        }
    }

    public void startLevel() {
        loadMap();
        messageIndex = -1;
        targetIndex = -1;
        GameWorld.selectedObject = -1;
        bossActive = false;
        redrawAll = true;
        GameWorld.needsRedraw = true;
        messageTimer = 80;
        animFrame = 0;
        animStep = 0;
        actionTimer = 0;
        playerAction = 0;
        activeDialog = -1;
        freshStart = true;
        GameWorld.stateCounter = 0;
        // A zero saved position starts the level fresh, loading objects and resetting counters.
        // Any other value resumes from the saved position and restores the objects instead.
        if (savedX == 0 && savedY == 0) {
            loadLevelObjects();
            levelScore = 0;
            enemiesKilled = 0;
            itemsCollected = 0;
            secretsFound = 0;
            bestTime = -1;
            deaths = 0;
            keysCollected = 0;
            bonusItem = 0;
            bonusSlot = -1;
            bonusValue = 0;
            GameWorld.levelCounters[0] = 0;
            GameWorld.levelCounters[1] = 0;
            // start position of each level
            if (levelNumber == 1) {
                startX = -64;
                startY = 115;
            } else if (levelNumber == 2) {
                startX = 0;
                startY = 283;
            } else if (levelNumber == 3) {
                startX = 120;
                startY = 108;
            } else if (levelNumber == 4) {
                startX = -66;
                startY = 120;
            } else if (levelNumber == 5) {
                startX = 300;
                startY = 250;
            } else if (levelNumber == 6) {
                startX = 198;
                startY = 80;
                initialState = 4;
            } else if (levelNumber == 7) {
                startX = 0;
                startY = -100;
            }
            levelFlag = 1;
            savedX = startX;
            savedY = startY;
            // The carried-over bonus is applied once, then cleared so the next level starts
            // without it.
            bonusItem = storedBonusItem;
            bonusValue = storedBonusValue;
            bonusSlot = storedBonusSlot;
            storedBonusItem = 0;
            storedBonusValue = 0;
            storedBonusSlot = -1;
            if (bonusItem > 0) {
                if (levelNumber < 6) {
                    // On levels 1 to 5 the slot is offset by 9, so item 2 goes to slot 11. On
                    // level 7 the carried slot is kept.
                    bonusSlot = 9 + bonusItem;
                } else if (levelNumber == 6) {
                    bonusSlot = bonusItem;
                }
            }
        } else {
            resetObjects();
            restoreObjectTiles();
            startX = savedX;
            startY = savedY;
        }
        if (levelNumber == 6) {
            GameWorld.rangeMin = 30;
            GameWorld.rangeMax = 30;
            GameWorld.levelMode = 1;
            GameWorld.levelColor = 26367;
        } else {
            GameWorld.rangeMin = 10;
            GameWorld.rangeMax = 20;
            GameWorld.levelMode = 0;
            GameWorld.levelColor = 16711680;
        }
        placePlayer(startX, startY);
        levelFlag = 1;
        if (levelNumber != 7) {
            playMusic(-1);
        }
        initLevel();
        // Each repaint with serviceRepaints shows loading progress between the steps.
        loadCounter += 20;
        repaint();
        serviceRepaints();
        initPlayer();
        initEnemies();
        initHud();
        updateCamera();
        // Progress is reset before the first play frame, and screenState switches to play only
        // after initialisation.
        loadCounter = 0;
        repaint();
        serviceRepaints();
        screenState = 0;
        loading = false;
    }

    public void loadResources() {
        try {
            halfWidth = screenWidth >> 1;
            halfHeight = screenHeight >> 1;
            // At this point menuIndex holds the chosen language; it is reset to 0 at the end.
            loadStrings(menuIndex);
            loadImages();
            selectMenu(0);
            loadSounds();
            loadSprites();
            loadObjectData();
            world = new GameWorld(this);
            // Settings are loaded before the sound label is chosen, so the label shows the stored
            // setting.
            loadSettings();
            if (soundOn == 1) {
                menuTables[3][1] = menuTables[4][1];
            } else {
                menuTables[3][1] = menuTables[4][0];
            }
            setVolume(volumeStep);
            menuIndex = 0;
        } catch (Exception e) {
            System.out.println("Exception while loading onetimedate " + e + " load counter = " + loadCounter);
        }
    }

    public void loadObjectData() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ossb"));
            // skip the per-level offset table
            stream.skipBytes(28);
            // Java evaluates the two reads left to right, so each pair gives rows, then columns.
            // read() returns -1 at end of stream, which makes a negative size and ends in the
            // error state below.
            GameWorld.enemyTable = new short[stream.read()][stream.read()];
            GameWorld.switchTable = new short[stream.read()][stream.read()];
            GameWorld.objectTable = new short[stream.read()][stream.read()];
            GameWorld.itemTable = new short[stream.read()][stream.read()];
            GameWorld.extraTable = new short[stream.read()][stream.read()];
            animData = new byte[stream.read()][];
            for (int index = 0; index < animData.length; index++) {
                animData[index] = new byte[stream.read()];
                stream.readFully(animData[index]);
            }
            frameData = new byte[stream.read()][];
            for (int index = 0; index < frameData.length; index++) {
                frameData[index] = new byte[stream.read()];
                stream.readFully(frameData[index]);
            }
            GameWorld.sequenceData = new byte[stream.read()][];
            for (int index = 0; index < GameWorld.sequenceData.length; index++) {
                GameWorld.sequenceData[index] = new byte[stream.read()];
                stream.readFully(GameWorld.sequenceData[index]);
            }
            collisionData = new byte[stream.read()][];
            for (int index = 0; index < collisionData.length; index++) {
                collisionData[index] = new byte[stream.read()];
                stream.readFully(collisionData[index]);
            }
            stream.close();
        } catch (Exception e) {
            errorMessage = "" + e;
            screenState = -101;
            System.out.println("Error loading bruceLee data " + e);
        }
    }

    public void loadStrings(int language) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/st"));
            stream.readUTF();
            // jump to the block of the chosen language
            int offset = language << 1;
            stream.skipBytes(offset);
            // Each language has a 2-byte offset counted from the end of the header string. Having
            // read its entry, the stream is offset + 2 past that point, hence the subtraction. For
            // language 2: skip 4, read the short, then skip value - 6.
            stream.skipBytes(stream.readShort() - (offset + 2));
            stream.readUTF();
            // Counts are signed bytes, so each list holds at most 127 strings.
            messages = new String[stream.readByte()];
            for (int index = 0; index < messages.length; index++) {
                messages[index] = stream.readUTF();
            }
            aboutTexts = new String[stream.readByte()];
            for (int index = 0; index < aboutTexts.length; index++) {
                if (index == 1) {
                    // The second about line gets the MIDlet-Version property from the application
                    // descriptor appended.
                    aboutTexts[index] = stream.readUTF() + midlet.getAppProperty("MIDlet-Version");
                } else {
                    aboutTexts[index] = stream.readUTF();
                }
            }
            menuTexts = new String[stream.readByte()];
            for (int index = 0; index < menuTexts.length; index++) {
                menuTexts[index] = stream.readUTF();
            }
            labelTexts = new String[stream.readByte()];
            for (int index = 0; index < labelTexts.length; index++) {
                labelTexts[index] = stream.readUTF();
            }
            menuTables = new String[stream.readByte()][];
            for (int index = 0; index < menuTables.length; index++) {
                menuTables[index] = new String[stream.readByte()];
                for (int line = 0; line < menuTables[index].length; line++) {
                    menuTables[index][line] = stream.readUTF();
                }
            }
            helpTexts = new String[stream.readByte()][];
            for (int index = 0; index < helpTexts.length; index++) {
                helpTexts[index] = new String[stream.readByte()];
                for (int line = 0; line < helpTexts[index].length; line++) {
                    helpTexts[index][line] = stream.readUTF();
                }
            }
            infoTexts = new String[stream.readByte()][];
            for (int index = 0; index < infoTexts.length; index++) {
                infoTexts[index] = new String[stream.readByte()];
                for (int line = 0; line < infoTexts[index].length; line++) {
                    infoTexts[index][line] = stream.readUTF();
                }
            }
            stream.readUTF();
            titleText = stream.readUTF();
            textGrid = new String[8][16];
            stream.close();
        } catch (Exception e) {
            // On failure, arrays already read stay in place and later ones keep their old values.
            System.out.println("string exception " + e);
        }
    }

    public void loadImages() {
        try {
            backImage = Image.createImage("/b");
            frontImage = Image.createImage("/a");
            images = new Image[14];
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/i"));
            stream.readUTF();
            // the first packed image is the title, the rest fill the image table
            for (int index = 0; index < images.length + 1; index++) {
                byte[] bytes = new byte[stream.readShort()];
                stream.readFully(bytes);
                if (index == 0) {
                    titleImage = Image.createImage(bytes, 0, bytes.length);
                } else {
                    images[index - 1] = Image.createImage(bytes, 0, bytes.length);
                }
            }
            stream.close();
        } catch (Exception e) {}
    }

    public void loadMap() {
        try {
            DataInputStream stream;
            // State 20 always loads map 7, whatever levelNumber holds.
            if (screenState == 20) {
                stream = new DataInputStream(getClass().getResourceAsStream("/7"));
            } else {
                stream = new DataInputStream(getClass().getResourceAsStream("/" + levelNumber));
            }
            loadCounter += 20;
            // serviceRepaints blocks until the paint is done, so the progress bar is drawn before
            // the long read starts.
            repaint();
            serviceRepaints();
            // map dimensions are stored as powers of two
            mapWidthShift = (byte) stream.readUnsignedByte();
            // Exponent bytes of 7 and 6 give 128 by 64 tiles, which is 1024 by 512 pixels.
            mapWidth = (short) (1 << mapWidthShift);
            mapHeight = (short) (1 << stream.readUnsignedByte());
            mapPixelWidth = mapWidth << 3;
            mapPixelHeight = mapHeight << 3;
            if (tileMap == null) {
                // The map is allocated once at the largest size and reused, so mapWidth *
                // mapHeight must not exceed 32768 shorts.
                tileMap = new short[32768];
            }
            int tileCount = mapWidth * mapHeight;
            for (int index = 0; index < tileCount; index++) {
                tileMap[index] = stream.readShort();
                // Bumps progress at index 0 and at a quarter, half and three quarters, adding 40
                // in all. A map of fewer than 4 tiles makes the divisor zero, and the exception
                // ends the load.
                if (index % (tileCount >> 2) == 0) {
                    loadCounter += 10;
                    repaint();
                    serviceRepaints();
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("Map exception " + e);
        }
    }

    public void loadLevelObjects() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ossb"));
            // read this level's offset from the table and jump to its data
            int offset = levelNumber - 1 << 2;
            stream.skipBytes(offset);
            // The table holds one 4-byte offset per level, counted from the end of the 28-byte
            // table. After the readInt the stream sits at offset + 4, so skipping value - offset +
            // 24 lands at value + 28. For level 3: offset 8, stream at 12, skip value + 16.
            stream.skipBytes(stream.readInt() - offset + 24);
            // Records fill the tables sized by loadObjectData. A count or length beyond those
            // sizes throws and stops loading the rest.
            enemyCount = stream.readByte();
            for (int index = 0; index < enemyCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    GameWorld.enemyTable[index][field] = stream.readShort();
                }
            }
            switchCount = stream.readByte();
            for (int index = 0; index < switchCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    GameWorld.switchTable[index][field] = stream.readShort();
                }
            }
            objectCount = stream.readByte();
            for (int index = 0; index < objectCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    GameWorld.objectTable[index][field] = stream.readShort();
                }
            }
            itemCount = stream.readByte();
            for (int index = 0; index < itemCount; index++) {
                byte length = stream.readByte();
                for (int field = 0; field < length; field++) {
                    GameWorld.itemTable[index][field] = stream.readShort();
                }
            }
            // Only level 2 carries the extra table.
            if (levelNumber == 2) {
                extraCount = stream.readByte();
                for (int index = 0; index < extraCount; index++) {
                    byte length = stream.readByte();
                    for (int field = 0; field < length; field++) {
                        GameWorld.extraTable[index][field] = stream.readShort();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Error loading arrays " + e);
        }
    }

    /**
     * Writes tiles for objects, and for switches whose x is encoded negative, into the map. It
     * must run after loadMap, which overwrites tileMap.
     */
    public void restoreObjectTiles() {
        int count = objectCount;
        try {
            for (int index = 0; index < count; index++) {
                short[] obj = GameWorld.objectTable[index];
                if (obj[0] == 10) {
                    if (obj[3] == 2) {
                        // A map cell is (y / 8) * mapWidth + x / 8, because tiles are 8 pixels and
                        // the width is a power of two. With mapWidthShift 7, y 40 and x 100 give 5
                        // * 128 + 12 = 652. The shifts bind looser than +, so the pixel offsets
                        // are added before dividing.
                        tileMap[(obj[2] >> 3 << mapWidthShift) + (obj[1] - 8 + obj[4] >> 3)] = 384;
                        tileMap[(obj[2] >> 3 << mapWidthShift) + (obj[1] + obj[4] >> 3)] = 385;
                        tileMap[(obj[2] >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] = 16576;
                        // The compound shift narrows back to short, so 16576 is stored as 33152
                        // wrapped to -32384. The right column gets doubled values like this here
                        // and below.
                        tileMap[(obj[2] >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        for (int row = 1; row <= 3; row++) {
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] - 8 + obj[4] >> 3)] = (short) (row == 2
                                    && obj[4] < 0 ? 362 : 386);
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + obj[4] >> 3)] = 387;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] = (short) (row == 2
                                    && obj[4] > 0 ? 16565 : 16577);
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        }
                        tileMap[(obj[2] + 32 >> 3 << mapWidthShift) + (obj[1] - 8 + obj[4] >> 3)] = 388;
                        tileMap[(obj[2] + 32 >> 3 << mapWidthShift) + (obj[1] + obj[4] >> 3)] = 389;
                        tileMap[(obj[2] + 32 >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] = 16578;
                        tileMap[(obj[2] + 32 >> 3 << mapWidthShift) + (obj[1] + 8 + obj[4] >> 3)] <<= 1;
                        // Five rows of three tiles were written, so the marked region is 24 by 40
                        // pixels.
                        markRegion(obj[1] - 8 + obj[4], obj[2], 24, 40);
                    }
                } else if (obj[0] == 13) {
                    if (obj[3] == 6) {
                        for (int row = -2; row < 3; row++) {
                            // This writes five tiles in one column, from two rows above obj[2] to
                            // two rows below.
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] >> 3)] = 154;
                        }
                    }
                } else if (obj[0] == 3 && obj[6] == 3) {
                    // Rows run from 0 to obj[3] / 4 inclusive, so obj[3] of 8 gives three rows.
                    // The first row uses its own top tiles.
                    for (byte row = 0; row <= obj[3] >> 2; row++) {
                        if (row == 0) {
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] - 8 >> 3)] = 474;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] >> 3)] = 475;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 >> 3)] = 16621;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 >> 3)] <<= 1;
                        } else {
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] - 8 >> 3)] = 414;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] >> 3)] = 415;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 >> 3)] = 16591;
                            tileMap[(obj[2] + row * 8 >> 3 << mapWidthShift) + (obj[1] + 8 >> 3)] <<= 1;
                        }
                    }
                    // The height comes from obj[4], not from the row count written above.
                    markRegion(obj[1] - 16, obj[2] - 8, 24, obj[4] * 8);
                }
            }
            // a negative x marks an entry whose tiles have to be written back into the map
            for (int index = 0; index < switchCount; index++) {
                if (GameWorld.switchTable[index][1] < 0) {
                    // Decodes x as -stored - 1000, so a stored -1120 gives 120. The row position
                    // comes from field 15, while the marked region below uses field 2.
                    GameWorld.switchTable[index][1] = (short) (-GameWorld.switchTable[index][1] - 1000);
                    tileMap[(GameWorld.switchTable[index][15] >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] - 8 >> 3)] = GameWorld.switchTable[index][7];
                    tileMap[(GameWorld.switchTable[index][15] >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] >> 3)] = GameWorld.switchTable[index][8];
                    tileMap[(GameWorld.switchTable[index][15] >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] + 8 >> 3)] = GameWorld.switchTable[index][9];
                    // The middle row writes only the outer columns; field 12 is not used here.
                    tileMap[(GameWorld.switchTable[index][15] + 8 >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] - 8 >> 3)] = GameWorld.switchTable[index][10];
                    tileMap[(GameWorld.switchTable[index][15] + 8 >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] + 8 >> 3)] = GameWorld.switchTable[index][11];
                    tileMap[(GameWorld.switchTable[index][15] + 16 >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] - 8 >> 3)] = GameWorld.switchTable[index][13];
                    tileMap[(GameWorld.switchTable[index][15] + 16 >> 3 << mapWidthShift) + (GameWorld.switchTable[index][1] + 8 >> 3)] = GameWorld.switchTable[index][14];
                    markRegion(GameWorld.switchTable[index][1] - frameSpecs[94][2], GameWorld.switchTable[index][2] - frameSpecs[94][3], frameSpecs[94][0], 24);
                    // Re-encodes x, which restores the stored value. The entry stays marked, so a
                    // later call writes the same tiles again.
                    GameWorld.switchTable[index][1] = (short) (-1000 - GameWorld.switchTable[index][1]);
                }
            }
        } catch (Exception e) {
            // One out-of-range index ends the whole pass, and the remaining objects and switches
            // are left unwritten.
            System.out.println("Exception " + e.toString());
        }
    }
}
