import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen canvas driven by one thread it starts itself. run() does the per-state work and
 * paint() draws per state, and both branch on screenState. Many paint branches also change
 * screenState, so a state's exit can sit in either method.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int frameCounter = 0;
    public DirectGraphics directGraphics;
    public static byte screenState = 0;
    public static byte level2 = 0;
    public static byte menuFlag = 0;
    public static int selection;
    public static byte loadStage = 0;
    public static short selectedIndex;
    public static short bonusTimer;
    public static short defaultSpeed = 50;
    public static short defaultLimit = 50;
    public static byte textScrollPos = 0;
    public static byte lifeCount = 3;
    public String errorMessage;
    public static boolean finished;
    public Thread gameThread;
    public static byte difficulty2 = 5;
    public static byte menuIndex;
    public static byte cursorIndex;
    public static byte endFrame = 6;
    public static byte direction;
    public static int timer = 0;
    public static Image[] images;
    public static String[] languageNames = {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    public static int languageIndex;
    public static String[] hintTexts;
    public static String[] labels2;
    public static String[] helpLabels;
    public static String[][] menuItems;
    public static String[][] creditLine;
    public static String[][] labels;
    public static String[] helpLines;
    public static String[] highScoreNames = {"Nova", "Rex", "Luma", "Orin", "Vex"};
    public static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    public static String enteredName = "";
    public char inputChar = ' ';
    public long elapsedTime;
    public int lastKey2 = 999;
    public int inputValue = 0;
    public boolean needsRedraw;
    public boolean nameComplete;
    public static String bannerText;
    public static int health;
    public static int animFrame2;
    public static byte bossPhase;
    public static int heroFrame;
    public static byte[][] animSequences;
    public static byte[][] bonusFlags;
    public static byte[][] animData;
    public static int offsetX2;
    public static int offsetY;
    public static int pendingLevel;
    public static int pendingBonus;
    public static int pendingTimer;
    public static int bonusLevel;
    public static int bonusCount = 0;
    public static int selectedSlot = -1;
    public static byte fallTicks = 0;
    public static byte attackTicks;
    public static byte difficulty3;
    public static int offsetX;
    public static int frameTick;
    public static byte nextState = -1;
    public static byte previousState;
    public static int enemyCount;
    public static byte tileShift;
    public byte facing;
    public int scrollOffset;
    public EnemyManager gameData;
    public static int tileCount;
    public static int currentLevel;
    public static byte eventType = 0;
    public static byte pendingAction = -1;
    public static int lastSelection = -1;
    public static int itemSpacing = 15;
    public static Image background;
    public static Image backgroundImage;
    public static boolean healthDirty;
    public static int playerX;
    public static int playerY;
    public static int level = 7;
    public static int action;
    public static byte difficulty;
    public static byte climbing;
    public static byte animSpeed = 1;
    public static byte bodyOffset;
    public static byte attackPower;
    public static byte hitCounter;
    public static int ballCount;
    public static byte frameDelayMs = 1;
    public static int cameraTarget;
    public static int actorCount;
    public static int itemCount;
    public static int blockCount;
    public static int platformCount;
    public static int variant;
    public static int levelLoaded;
    public int keyState;
    public static int gameTimer;
    public static boolean busy = false;
    public static boolean gameOver = false;
    public static int dialogIndex;
    public static byte cursorSpeed = 1;
    public String[][] sceneScript = (String[][]) null;
    public int chunkCount;
    public int[] buttonState = new int[16];
    public static byte charIndex = 0;
    public static byte activeTab = 0;
    public static byte fadePhase = 0;
    /**
     * Corners of a 176x208 rectangle, listed clockwise, for four-point polygon fills.
     */
    public static int[] polyX = {0, 176, 176, 0};
    public static int[] polyY = {0, 0, 208, 208};
    public static byte choiceIndex = 1;
    public static Player midiPlayer;
    private static VolumeControl volumeControl;
    public static int cameraX;
    public static int bonusCounter;
    private Image bufferImage;
    private Graphics bufferGraphics2;
    private Image gameBackground;
    public Graphics bufferGraphics;
    private DirectGraphics directGfx;
    private int lastTouchX;
    private int lastTouchY;
    private int bufferWidth;
    private int bufferHeight;
    private int dragDeltaX;
    private int dragDeltaY;
    public static int coinCount;
    public static int distance;
    public static Image fontImage;
    public static byte[][] spriteData;
    public byte[][] mapData;
    public static short[] spriteFrames;
    public int goalX;
    public int goalY;
    public int hitCount;
    public int mapHeight;
    private Image flippedTileSheet;
    public Image[][] frameImages;
    public Image logoImage;
    // PNG file signature, transparency chunk and end chunk
    private static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] pngTransparencyChunk = {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    private static final byte[] pngEnd = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    public static int totalScore;
    public static int comboCount2;
    public static int highestLevel;
    public static int health2;
    public static int comboCount;
    public static long lastSecondMillis;
    public static int bonusTimer2;
    public static int coinsCollected;
    public static boolean hasSaveData;
    public static boolean textVisible;
    public static int deaths;
    public int scrollCount = 0;

    public GameScreen(GameMIDlet gameMIDlet) {
        midlet = gameMIDlet;
        try {
            // If the logo fails to load, logoImage stays null and the splash states draw with it
            // as it is.
            logoImage = Image.createImage("/il");
        } catch (Exception e) {}
        screenWidth = getWidth();
        screenHeight = getHeight();
        loadLanguage();
        animFrame2 = 0;
        selection = languageIndex;
        // The first state is the logo splash; paint moves on from there. The thread is started
        // last so that every field above is set before run() reads them.
        screenState = -98;
        finished = false;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * This loop never exits. Each state sets its own pacing: states -123, 1 and 2 do not sleep and
     * are paced only by serviceRepaints.
     */
    public void run() {
        int tick = 0;
        while (true) {
            switch (screenState) {
                case -123:
                case 1:
                case 2:
                    // Collects garbage on every pass while finished is set, during the loading
                    // screens.
                    if (finished) {
                        System.gc();
                    }
                    repaint();
                    serviceRepaints();
                    continue;
                case -122:
                    // Paints twice, 15 ms apart, then resets timer before entering state 1,
                    // because state 1's bar grows from timer.
                    for (int i = 0; i < 2; i++) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(15L);
                        } catch (Exception e) {}
                    }
                    timer = 0;
                    screenState = 1;
                    continue;
                case -2:
                    // While gameTimer is below 1, the camera leads the player by up to 32 pixels,
                    // in 4-pixel steps. The side depends on whether difficulty is 0 or 4. Once the
                    // timer runs, the offset steps back toward 0. From 0, reaching 32 takes 8
                    // frames.
                    if (gameTimer < 1) {
                        if (difficulty == 0) {
                            if (bodyOffset < 32) {
                                bodyOffset += 4;
                            }
                        } else if (difficulty == 4 && bodyOffset > -32) {
                            bodyOffset -= 4;
                        }
                    } else if (difficulty == 0) {
                        if (bodyOffset > 0) {
                            bodyOffset -= 4;
                        }
                    } else if (difficulty == 4 && bodyOffset < 0) {
                        bodyOffset += 4;
                    }
                    scrollTo(playerX + bodyOffset, playerY - 20 + attackPower);
                    updateStage();
                    renderOverlay();
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(frameDelayMs);
                    } catch (Exception e) {}
                    continue;
                case 0:
                    try {
                        if ((tick & 2) == 0) {
                            buildVisibleLists();
                            tick = 0;
                        }
                        tick++;
                        switch (action) {
                            case -12:
                                // shake the background while the focused enemy is destroyed
                                offsetX ^= 3;
                                renderScene();
                                // timer counts only while the focused enemy's slot 1 reads -1000.
                                // After 20 such frames the shake stops and action returns to
                                // gameTimer.
                                if (EnemyManager.enemies[EnemyManager.focusEnemy][1] == -1000) {
                                    timer++;
                                    if (timer >= 20) {
                                        offsetX = 0;
                                        action = gameTimer;
                                        EnemyManager.advanceFrame = true;
                                    }
                                }
                                break;
                            case -7:
                                updateGame();
                                animateAttack();
                                if (bonusLevel == 1) {
                                    drawAttackFrame(bufferGraphics);
                                    break;
                                }
                                if (bonusLevel == 2) {
                                    drawFigure(bufferGraphics);
                                }
                                break;
                            case -6:
                                updateGame();
                                animateHero();
                                break;
                            case -4:
                                updateGame();
                                break;
                            case -3:
                                scrollTo(playerX, playerY);
                                gameData.update();
                                gameData.animate();
                                gameData.checkCollisions();
                                gameData.updateShots();
                                break;
                            case 4:
                                updateGame();
                                update();
                                renderOverlay();
                                updateScorePopup();
                                updateClock();
                                // While the condition holds, selection cycles 0 to 14. The extra
                                // sprite is drawn only on counts 12 to 14, so it shows for 3
                                // frames in every 15.
                                if (animFrame2 >= 13 && heroFrame == 174) {
                                    selection++;
                                    if (selection >= 12 && selection < 15) {
                                        drawSprite(playerX + offsetX2 - (1 - (difficulty >> 1)), playerY + offsetY, 176, 0, difficulty);
                                        break;
                                    }
                                    if (selection >= 15) {
                                        selection = 0;
                                    }
                                }
                                break;
                            default:
                                updateGame();
                                update();
                                renderOverlay();
                                updateScorePopup();
                                updateClock();
                                break;
                        }
                        // Runs after whichever action case ran, but only on level 2.
                        if (level == 2) {
                            gameData.updateSpecial();
                        }
                        repaint();
                        serviceRepaints();
                        Thread.sleep(frameDelayMs);
                    } catch (Exception e) {}
                    continue;
                case 20:
                    // Called again on every pass, with no sleep, for as long as screenState stays
                    // 20.
                    loadMap();
                    loadLevelArrays();
                    continue;
                case 100:
                    restartLevel();
                    continue;
                default:
                    // Unknown states only request a repaint, about every 15 ms, without waiting
                    // for it.
                    repaint();
                    try {
                        Thread.sleep(15L);
                    } catch (Exception e) {}
                    continue;
            }
        }
    }

    public void paint(Graphics g) {
        try {
            // Taken from the first Graphics seen and reused by every later paint. Only states 20
            // and 100 fetch their own.
            if (directGraphics == null) {
                directGraphics = DirectUtils.getDirectGraphics(g);
            }
            switch (screenState) {
                case -124:
                    drawScene(g);
                    return;
                case -123:
                    {
                        int fillLimit = 120;
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, 3);
                        int[] xs = {23, 151, 151, 23};
                        // The translucent overlay spans from y 43 down to 163 - timer, so it
                        // shrinks as timer rises.
                        int[] ys = {43, 43, 163 - timer, 163 - timer};
                        directGraphics.fillPolygon(xs, 0, ys, 0, 4, -2013265920);
                        animFrame2++;
                        // True on 2 frames in every 8, when animFrame2 mod 8 is 0 or 1. Reaching
                        // fillLimit 120 therefore takes about 480 frames.
                        if ((animFrame2 & 6) == 0) {
                            timer++;
                        }
                        if ((animFrame2 & 1) == 0) {
                            g.setColor(16711680);
                            g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, 17);
                        }
                        // Leaves only when loading has finished and the fill is complete. The game
                        // thread takes top priority (10) from here on, and midlet.thread is
                        // dropped.
                        if (finished && timer >= fillLimit) {
                            screenState = 3;
                            resumeMusic();
                            midlet.thread = null;
                            gameThread.setPriority(10);
                        }
                        return;
                    }
                case -101:
                    return;
                case -99:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    // i runs from -2 to 2, so entry 2 sits at screen centre and the others are 20
                    // pixels apart. The red redraw below uses the same formula, so selection must
                    // stay within 0 to 4.
                    for (int i = -2; i < languageNames.length - 2; i++) {
                        g.drawString(languageNames[i + 2], screenWidth >> 1, (screenHeight >> 1) + i * 20, 17);
                    }
                    g.setColor(16711680);
                    g.drawString(languageNames[selection], screenWidth >> 1, (screenHeight >> 1) + (selection - 2) * 20, 17);
                    g.setColor(152, 0, 0);
                    g.drawRect(4, 30, 168, 158);
                    g.drawRect(6, 32, 164, 154);
                    g.setColor(65280);
                    // The down arrow bobs 0 to 5 pixels as animFrame2 wraps after 5.
                    g.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animFrame2, (screenWidth >> 1) + 5, screenHeight - 18 + animFrame2);
                    g.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animFrame2, screenWidth >> 1, screenHeight - 8 + animFrame2);
                    g.drawLine((screenWidth >> 1) + 5, screenHeight - 18 + animFrame2, screenWidth >> 1, screenHeight - 8 + animFrame2);
                    animFrame2++;
                    if (animFrame2 > 5) {
                        animFrame2 = 0;
                    }
                    return;
                case -98:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 1 | 2);
                    animFrame2++;
                    // The logo is held for 36 painted frames.
                    if (animFrame2 > 35) {
                        animFrame2 = 0;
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
                    g.drawString("Do you want to", screenWidth >> 1, screenHeight >> 1, 17);
                    g.drawString("enable sounds?", screenWidth >> 1, (screenHeight >> 1) + 20, 17);
                    g.drawString("Yes", 10, 195, 20);
                    // Right-aligned on the assumption of 7 pixels per character.
                    g.drawString("No", screenWidth - 10 - 7 * "No".length(), 195, 20);
                    return;
                case -2:
                    g.drawImage(gameBackground, 0, 0, 20);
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
                        animFrame2 = 0;
                        g.setColor(0);
                        g.fillRect(0, screenHeight - 2, screenWidth, 4);
                        return;
                    }
                    // animFrame2 rises in steps of 4 from 0 (it is reset in the band branch
                    // above), so it lands exactly on 40. At 40 the text typing below runs, and
                    // animFrame2 stays there until every line is typed.
                    if (gameTimer >= 15 && animFrame2 < 1000) {
                        g.drawImage(images[13], screenWidth >> 1, animFrame2 - 40, 17);
                        g.setColor(8650752);
                        if (animFrame2 < 40) {
                            g.fillRect(0, 0, screenWidth, animFrame2);
                            g.fillRect(0, screenHeight - animFrame2, screenWidth, animFrame2);
                        } else {
                            g.fillRect(0, 0, screenWidth, 40);
                        }
                        if (animFrame2 == 40) {
                            g.setColor(8650752);
                            g.fillRect(0, screenHeight - 35, screenWidth, 40);
                            g.drawImage(frameImages[1][138], 2, 175, 20);
                            try {
                                int lineIndex = 0;
                                // At most two earlier lines are shown above the line being typed.
                                // With dialogIndex 4, lines 2 and 3 are drawn whole and line 4 is
                                // typed on the third row. fadePhase is used here as the row
                                // counter.
                                if (dialogIndex > 2) {
                                    lineIndex = dialogIndex - 2;
                                }
                                fadePhase = 0;
                                while (fadePhase < dialogIndex && fadePhase < 2) {
                                    drawTextLine(g, creditLine[14][lineIndex], 22, 175 + 9 * fadePhase, 2);
                                    lineIndex++;
                                    fadePhase++;
                                }
                                // charIndex is a byte, so typed lines must stay under 128
                                // characters.
                                drawTextLine(g, creditLine[14][dialogIndex].substring(0, charIndex), 22, 175 + 9 * fadePhase, 2);
                                // Sleeping inside paint sets the typing speed at about one
                                // character per 100 ms, and it holds up painting for that time.
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                System.out.println("Exception in last cutScene:" + e.toString());
                            }
                            charIndex++;
                            // A line counts as done once charIndex passes its length. After the
                            // last line, everything resets and animFrame2 moves past 40, so the
                            // text is not typed again.
                            if (charIndex > creditLine[14][dialogIndex].length()) {
                                if (dialogIndex < creditLine[14].length - 1) {
                                    charIndex = 0;
                                    dialogIndex++;
                                    fadePhase++;
                                    return;
                                }
                                dialogIndex = 0;
                                fadePhase = 0;
                                charIndex = 0;
                                animFrame2 += 4;
                            }
                            return;
                        }
                        if (animFrame2 < 120) {
                            animFrame2 += 4;
                            return;
                        }
                        animFrame2 = 1000;
                        return;
                    }
                    // The final frame is held for 50 paints before the level summary (state 51)
                    // opens. levelLoaded is set there so the summary adds its score.
                    if (animFrame2 >= 1000) {
                        g.drawImage(images[13], screenWidth >> 1, 80, 17);
                        g.setColor(8650752);
                        g.fillRect(0, 0, screenWidth, 40);
                        g.fillRect(0, screenHeight - 40, screenWidth, 40);
                        if (animFrame2 < 1050) {
                            animFrame2++;
                            return;
                        }
                        screenState = 51;
                        animFrame2 = 0;
                        selection = 0;
                        levelLoaded = 1;
                    }
                    return;
                case 0:
                    g.drawImage(gameBackground, 0 - offsetX, 0, Graphics.LEFT | Graphics.TOP);
                    try {
                        // The bottom panel is redrawn only when healthDirty is set; otherwise the
                        // earlier drawing is left as it is.
                        if (healthDirty) {
                            int textTop = 38;
                            // An element whose [0] is 16 and [5] is 1 shows, as a message, the
                            // creditLine entry indexed by its [4].
                            if (selectedIndex >= 0 && EnemyManager.elements[selectedIndex][0] == 16 && EnemyManager.elements[selectedIndex][5] == 1) {
                                byte line = 0;
                                g.setColor(0);
                                g.fillRect(0, screenHeight - 40, screenWidth, 40);
                                g.setColor(210, 123, 78);
                                g.drawRect(1, screenHeight - 40, screenWidth - 3, 38);
                                // Short messages are moved down. One line starts 25 pixels above
                                // the bottom and two lines start 30 above, instead of 38. Lines
                                // are 9 pixels apart.
                                if (creditLine[EnemyManager.elements[selectedIndex][4]].length <= 2) {
                                    textTop = creditLine[EnemyManager.elements[selectedIndex][4]].length == 1 ? 25 : 30;
                                }
                                int lineIndex = textScrollPos;
                                // At most lifeCount lines are shown, starting from textScrollPos.
                                while (lineIndex < creditLine[EnemyManager.elements[selectedIndex][4]].length && lineIndex < textScrollPos + lifeCount) {
                                    drawText(g, creditLine[EnemyManager.elements[selectedIndex][4]][lineIndex], screenWidth >> 1, screenHeight - textTop + line * 9, 17, 3);
                                    lineIndex++;
                                    line++;
                                }
                                textVisible = false;
                            } else if (screenWidth > 128) {
                                drawHud(g);
                                textVisible = true;
                            }
                            healthDirty = false;
                        }
                        // scroll long messages a line at a time
                        if (selectedIndex >= 0 && EnemyManager.elements[selectedIndex][0] == 16 && EnemyManager.elements[selectedIndex][5] == 1 && creditLine[EnemyManager.elements[selectedIndex][4]].length > lifeCount) {
                            // defaultLimit counts frames before the next line step and is reloaded
                            // from defaultSpeed. With 5 lines and lifeCount 3, textScrollPos goes
                            // 0, 1, 2, then back to 0.
                            if (defaultLimit > 0) {
                                defaultLimit--;
                            } else {
                                textScrollPos++;
                                if (textScrollPos + lifeCount > creditLine[EnemyManager.elements[selectedIndex][4]].length) {
                                    textScrollPos = 0;
                                }
                                healthDirty = true;
                                defaultLimit = defaultSpeed;
                            }
                        }
                        if (textVisible && comboCount < 60) {
                            g.setColor(0);
                            g.fillRect(5, screenHeight - 8, 40, 8);
                            drawText(g, errorMessage, 5, screenHeight - 8, 20, 1);
                        }
                        return;
                    } catch (Exception e) {
                        // Any failure here, such as a selectedIndex out of range, clears the
                        // selection, so the message panel stops being drawn.
                        selectedIndex = -1;
                        return;
                    }
                case 1:
                    {
                        int barWidth = 80;
                        int barX = (screenWidth >> 1) - (barWidth >> 1);
                        // At -6, the static frame and the bar outline are drawn once. On the next
                        // paint (-4), the loader thread starts with top priority while this thread
                        // drops to 1. languageNames is released there, so the language screen
                        // cannot be drawn afterwards.
                        if (timer == -6) {
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(logoImage, screenWidth >> 1, (screenHeight >> 1) - 5, 3);
                            g.setColor(16776960);
                            g.drawRect(barX - 1, 160, barWidth + 2, 5);
                            timer = -4;
                        } else if (timer == -4) {
                            languageNames = null;
                            midlet.thread.setPriority(10);
                            gameThread.setPriority(1);
                            midlet.thread.start();
                            timer = 0;
                        }
                        // The bar grows 4 pixels for each second of wall time, so filling the
                        // 80-pixel bar takes 20 seconds. It does not move while timer is negative.
                        if ((System.currentTimeMillis() - lastSecondMillis) / 1000L >= 1L) {
                            lastSecondMillis = System.currentTimeMillis();
                            if (timer >= 0) {
                                timer += 4;
                            }
                        }
                        animFrame2++;
                        if ((animFrame2 & 1) == 0) {
                            g.setColor(16711680);
                            if (menuItems[6][14] != null) {
                                g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, 17);
                            }
                        }
                        if (timer >= barWidth) {
                            screenState = -124;
                            animFrame2 = 0;
                            timer = barWidth;
                            // choiceIndex decides which menuItems[4] entry is copied into
                            // menuItems[3][1].
                            if (choiceIndex == 1) {
                                menuItems[3][1] = menuItems[4][1];
                            } else {
                                menuItems[3][1] = menuItems[4][0];
                            }
                        }
                        g.setColor(16711680);
                        g.fillRect(screenWidth / 2 - (barWidth >> 1), 161, timer, 4);
                        g.setColor(0);
                        // Draws black separators every 4 pixels across the bar.
                        for (int k = 0; k <= 25; k++) {
                            g.drawLine(barX + (k << 2), 161, barX + (k << 2), 164);
                        }
                        return;
                    }
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.setFont(Font.getFont(0, 1, 8));
                    for (int i = 0; i < helpLines.length; i++) {
                        g.drawString(helpLines[i], screenWidth >> 1, 50 + i * 15, 17);
                    }
                    if (timer >= 30) {
                        timer = 0;
                    }
                    // timer counts seconds on this help screen. After 8 seconds the screen moves
                    // on to the game (state 3) if loading has finished, or else to the loading
                    // overlay.
                    if ((System.currentTimeMillis() - lastSecondMillis) / 1000L >= 1L) {
                        lastSecondMillis = System.currentTimeMillis();
                        timer++;
                    }
                    if (timer >= 8) {
                        if (finished) {
                            background = null;
                            backgroundImage = null;
                            screenState = 3;
                            resumeMusic();
                            midlet.thread = null;
                            gameThread.setPriority(10);
                            return;
                        }
                        // The overlay starts with timer at 10, so it resumes partly filled.
                        timer = 10;
                        animFrame2 = 0;
                        screenState = -123;
                    }
                    return;
                case 20:
                case 100:
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, 3);
                        int[] xs = {23, 151, 151, 23};
                        int[] ys = {43, 43, 163 - timer, 163 - timer};
                        DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, -2013265920);
                        animFrame2++;
                        if ((animFrame2 & 1) == 0) {
                            g.setColor(16711680);
                            g.drawString(menuItems[6][14], screenWidth >> 1, screenHeight - 30, 17);
                        }
                        if (animFrame2 > 100) {
                            animFrame2 = 0;
                        }
                        return;
                    }
                case 50:
                    if (busy) {
                        paintScene(g);
                        return;
                    }
                    paintCutscene(g);
                    return;
                case 51:
                    // The summary is drawn only while animFrame2 is 1 or less. Setting it to 2
                    // below leaves later paints untouched.
                    if (animFrame2 <= 1) {
                        int defeated = 0;
                        for (int i = 0; i < actorCount; i++) {
                            if (EnemyManager.enemies[i][1] == -1000) {
                                defeated++;
                            }
                        }
                        drawBackground(g);
                        drawText(g, menuItems[7][0], screenWidth / 2, 40, 17, 3);
                        drawText(g, menuItems[7][1] + errorMessage, screenWidth / 2, 60, 17, 1);
                        drawText(g, menuItems[7][2] + Integer.toString(defeated), screenWidth / 2, 75, 17, 1);
                        drawText(g, menuItems[7][3] + Integer.toString(EnemyManager.collectedCount), screenWidth / 2, 90, 17, 1);
                        drawText(g, menuItems[7][4] + Integer.toString(health * 10), screenWidth / 2, 105, 17, 1);
                        drawText(g, menuItems[7][5] + Integer.toString(deaths), screenWidth / 2, 120, 17, 1);
                        int timeBonus = 0;
                        // Time bonus by comboCount: 0 or 1 gives 500, 2 gives 400, 3 gives 200, 4
                        // gives 100, and 5 or more gives 0.
                        if (comboCount < 6) {
                            if (comboCount < 2) {
                                timeBonus = 500;
                            } else if (comboCount < 3) {
                                timeBonus = 400;
                            } else if (comboCount < 4) {
                                timeBonus = 200;
                            } else if (comboCount < 5) {
                                timeBonus = 100;
                            }
                        }
                        drawText(g, menuItems[7][6] + Integer.toString(timeBonus), screenWidth / 2, 135, 17, 1);
                        // levelLoaded makes sure the score is applied once per summary. With
                        // health 30, 2 deaths and comboCount 1, totalScore gains 300 - 200 + 500 =
                        // 600, and then all of totalScore is added to comboCount2.
                        if (levelLoaded > 0) {
                            totalScore += health * 10;
                            totalScore -= deaths * 100;
                            totalScore += timeBonus;
                            comboCount2 += totalScore;
                            levelLoaded = 0;
                        }
                        drawText(g, menuItems[7][7] + Integer.toString(comboCount2), screenWidth / 2, 150, 17, 1);
                        drawText(g, menuItems[7][8], 5, screenHeight - 10, 20, 1);
                        animFrame2 = 2;
                    }
                    return;
                case 111:
                    {
                        clearScreen(g);
                        drawBackground(g);
                        int lineIndex;
                        // lineIndex is declared outside the loop so that the question line lands
                        // on the row just below the last text line.
                        for (lineIndex = 0; lineIndex < creditLine[32].length; lineIndex++) {
                            drawText(g, creditLine[32][lineIndex], screenWidth / 2, screenHeight / 2 - 20 + lineIndex * 20, 17, 1);
                        }
                        drawText(g, menuItems[3][0] + " ?", screenWidth / 2, screenHeight / 2 - 20 + lineIndex * 20, 17, 1);
                        drawSoftKeys(g, menuItems[6][7], menuItems[6][8]);
                        return;
                    }
                default:
                    drawMenuScreen(g);
                    return;
            }
        } catch (Exception e) {
            // Every paint failure is only logged with the current state, and that frame shows
            // whatever was drawn before the failure.
            System.out.println("paint Exception " + screenState);
        }
    }
}
