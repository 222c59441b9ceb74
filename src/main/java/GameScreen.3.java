import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

// renders the game and runs the player update
public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    // pressed key code or game action
    public static int frame = 0;
    public static byte gameState = 0;
    public static short textOffset;
    public static short textSpeed = 50;
    // lives
    public static byte lifeCount = 3;
    public String errorMessage;
    public static boolean keyPressed;
    public static byte languageIndex;
    public static int animInfo = 0;
    // sprite images
    public static Image[] images;
    // language names
    public static String[] welcomeText = {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    public static String[] helpText;
    public static String[][] helpText2;
    public static String[][] textTable;
    public static String username = "";
    public long fp;
    public boolean needsRedraw;
    public static int playerHealth;
    public static int animFrame;
    public static byte animTimer;
    public static int spriteFrame;
    public static byte[][] levelData;
    // game camera
    public static int cameraX;
    public static int cameraY;
    public static int bonusLevel;
    public static int bonusCount = 0;
    // bonus enemy slot
    public static int enemySlot = -1;
    public static byte effectTimer = 0;
    public static byte attackDelay;
    public static int animInfo2;
    public static byte playerMoveDir;
    public static int attackFlag;
    public byte lastDirection;
    public int alignOffset;
    // index of the moving object the player stands on
    public static int currentLevel;
    public static byte menuState = 0;
    public static boolean statusChanged;
    // player position
    public static int playerX;
    public static int playerY;
    public static int level = 7;
    public static int action;
    public static byte direction;
    public static byte climbTimer;
    public static byte currentAnimFrame;
    public static byte animDelay = 1;
    public static boolean needsRedraw3 = false;
    // sprite data
    public static byte[][] spriteData;
    // level map
    public byte[][] mapData;
    // map width in tiles
    public int mapWidth;
    public int mapHeight;
    public static int deaths;

    public void loadResources() {
        try {
            DataInputStream in = null;
            // load sprite data
            if (spriteData == null) {
                in = new DataInputStream(getClass().getResourceAsStream("/spr"));
                // 177 sprite records. Indices 0 to 50 and 168 to 176 come from /spr in that order,
                // and 51 to 167 come from /enemy. Reading order must match the file layout.
                spriteData = new byte[177][];
                for (int i = 0; i < 51; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    // Record layout: width, height, then (width + 1) * height + 50 data bytes.
                    // Example: width 7, height 4 gives 32 + 52 = 84 bytes, with 82 read after the
                    // header.
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    // save size in first 2 data entries
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                for (int i = 168; i < 177; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                in.close();
                in = new DataInputStream(getClass().getResourceAsStream("/enemy"));
                for (int i = 51; i < 168; i++) {
                    int width = in.readUnsignedByte(), height = in.readUnsignedByte();
                    spriteData[i] = new byte[(width + 1) * height + 52];
                    spriteData[i][0] = (byte) width;
                    spriteData[i][1] = (byte) height;
                    in.readFully(spriteData[i], 2, (width + 1) * height + 50);
                }
                in.close();
                in = new DataInputStream(getClass().getResourceAsStream("/p"));
                in.readUTF();
                // The header gives the row and column counts, but exactly three rows are read.
                // Fewer than three rows throws and ends in the error state.
                mapData = new byte[in.readByte()][in.readShort()];
                in.readFully(mapData[0]);
                in.readFully(mapData[1]);
                in.readFully(mapData[2]);
                in.close();
                // 128-pixel-wide screens get 16 by 16; all others get 22 by 21.
                initBuffers(screenWidth == 128 ? 16 : 22, screenWidth == 128 ? 16 : 21);
                for (int i = 0; i < 177; i++)
                    // enemy sprites use their own mode
                    if (i < 51 || i >= 168)
                        buildSpriteImage(i, 0);
                    else
                        buildSpriteImage(i, 1);
                // Sprites 51 to 68 are built a second time in mode 2, after their mode 1 build.
                for (int i = 51; i <= 68; i++)
                    buildSpriteImage(i, 2);
                // Runs only after every build call has finished.
                for (int i = 0; i < spriteData.length; i++) trimSpriteData(i);
                System.gc();
            }
        } catch (Exception e) {
            System.out.println("Error in loading engine data " + e);
            // The message reports animInfo, not the exception.
            errorMessage = "Error in loading engine data " + animInfo;
            gameState = -101;
        }
    }

    public void update() {
        try {
            // Each pair is a MIDP game action with its number-key code: 1/50 is UP/2, 2/52 is
            // LEFT/4, 5/54 is RIGHT/6, 6/56 is DOWN/8, 8/53 is FIRE/5. Keys 0, 1 and 3 are 48, 49
            // and 51.
            if (frame != 0) switch (frame) {
                // up
                case 1:
                case 50:
                    if (action != 3 && action != 5 && action != 33) {
                        // Facing sign: direction 0 gives 1 and direction 4 gives 1 - 2 = -1. The
                        // same pattern is used throughout.
                        int dirSign = 1 - (direction >> 1);
                        int onLadder = 0;
                        // look for a climbable tile in front of the player
                        for (int offset = 6; offset >= 0; offset -= 2) {
                            short tileId = getTile(dirSign * offset, -6);
                            if (tileId == 411 || tileId == 413 || tileId == 415 || tileId == 405 || tileId == 409
                                    || tileId == 408 || tileId == 407)
                                onLadder = 1;
                            // Snapping turns the world position into a tile index, then takes it
                            // modulo mapWidth to get the column of an 8-pixel tile and its centre
                            // in screen space. Example: cameraX 100 and world x 133 give column
                            // 16, so playerX = 128 - 100 + 4 = 32.
                            if (onLadder != 0) {
                                // snap to the tile column
                                playerX = ((cameraY + playerY) / 8 * mapWidth + (cameraX + playerX + dirSign * offset) / 8)
                                        % mapWidth * 8 - cameraX + 4;
                                break;
                            }
                        }
                        if (onLadder != 0) {
                            if (action == 15) {
                                playerY -= 6;
                                break;
                            }
                            if (action != 15) {
                                action = 15;
                                animFrame = 0;
                                animTimer = 0;
                            }
                            break;
                        }
                        if (action >= 0 && action <= 4 || action == 15) {
                            int landed = 0;
                            if (action == 4 && animFrame >= 13) {
                                if (spriteFrame == 46) {
                                    for (int i = 0; i <= 6; i++) {
                                        // The shift binds after the multiply, so this probes 0 to
                                        // 48 pixels ahead in 8-pixel steps. With spriteFrame 46,
                                        // spriteFrame >> 7 is 0, so the height is -15.
                                        if (getTile(dirSign * i << 3, -(15 + (spriteFrame >> 7) * 15)) >= 416
                                                || checkGroundNear() == 1) {
                                            landed = 1;
                                            action = -1;
                                            animFrame = 6;
                                            break;
                                        }
                                    }
                                    if (landed == 0) action = 21;
                                } else
                                    action = -9;
                                if (landed == 0) {
                                    animFrame = 0;
                                    animTimer = 0;
                                    frame = 0;
                                }
                                break;
                            }
                            if (action != 21 && action != -9) {
                                animFrame = (byte) (action == -1 ? 0 : 6);
                                if (checkGroundNear() == 0) action = -1;
                            }
                        }
                        break;
                    }
                    if (checkGroundNear() == 0) {
                        if (action == 3) {
                            action = 0;
                            spriteFrame = 9;
                            animFrame = 0;
                            frame = 0;
                            break;
                        }
                        if (action == 5) {
                            action = 3;
                            frame = 0;
                        }
                    }
                    break;
                // walk left
                case 2:
                case 52:
                    if (action != 4 && action != -5 && action != -8 && action != 29) {
                        direction = 4;
                        if (checkHit(6) == 0 && !checkGoal()) {
                            if (action == 1) {
                                if (animFrame >= 2) playerX -= 2;
                            } else if (action == 2)
                                playerX -= 6;
                            else if (action == 3) {
                                if (lastDirection == 4) {
                                    animFrame = 0;
                                    animTimer = 0;
                                    action = 33;
                                } else
                                    frame = 0;
                            } else if (action == 15) {
                                action = -2;
                                animFrame = 0;
                            }
                            // Holding the key for 18 ticks turns action 1 into 2; action 33 needs
                            // only 6 ticks to become 5.
                            if (climbTimer >= (action == 33 ? 6 : 18)) {
                                if (action == 33) {
                                    action = 5;
                                    animFrame = 0;
                                    animTimer = 0;
                                } else if (action == 1) {
                                    action = 2;
                                    animFrame = 0;
                                    animTimer = 0;
                                }
                            } else if (action == 1 || action == 33) climbTimer++;
                        } else if (action != -1 && action != 4 && action != 3 && action != 33 && action != 5
                                && action != 15 && checkHit(0) == 0) {
                            action = 0;
                            animFrame = 0;
                            animTimer = 0;
                            climbTimer = 0;
                            frame = 0;
                        }
                        lastDirection = direction;
                        break;
                    }
                    // The key stays latched only during action -1; otherwise it is consumed.
                    if (action != -1) frame = 0;
                    break;
                // walk right
                case 5:
                case 54:
                    if (action != 4 && action != -5 && action != -8 && action != 29) {
                        direction = 0;
                        if (checkHit(6) == 0 && !checkGoal()) {
                            if (action == 1) {
                                if (animFrame >= 2)
                                    playerX += 2;
                                else if (findCeilingOffset() < 0) {
                                    // Facing right, this pushes the player forward by 18 minus the
                                    // overhang. Example: an offset of -5 moves 13 pixels.
                                    int padding = -findCeilingOffset();
                                    playerX += (1 - (direction >> 1)) * (18 - padding);
                                }
                            } else if (action == 2)
                                playerX += 6;
                            else if (action == 3) {
                                if (lastDirection == 0) {
                                    animFrame = 0;
                                    animTimer = 0;
                                    action = 33;
                                } else
                                    frame = 0;
                            } else if (action == 15) {
                                action = 0;
                                animFrame = 0;
                            }
                            if (climbTimer >= (action == 33 ? 6 : 18)) {
                                if (action == 33) {
                                    action = 5;
                                    animFrame = 0;
                                    animTimer = 0;
                                } else if (action == 1) {
                                    action = 2;
                                    animFrame = 0;
                                    animTimer = 0;
                                }
                            } else if (action == 1 || action == 33) climbTimer++;
                        } else if (action != -1 && action != 4 && action != 3 && action != 33 && action != 5
                                && action != 15 && checkHit(0) == 0) {
                            action = 0;
                            animFrame = 0;
                            animTimer = 0;
                            climbTimer = 0;
                            frame = 0;
                        }
                        lastDirection = direction;
                        break;
                    }
                    if (action != -1) frame = 0;
                    break;
                // down
                case 6:
                case 56: {
                    if (action != 0 && action != 3) {
                        // A long jump cancelled late drops the player 4 pixels back against the
                        // facing direction.
                        if (action == 4 && animFrame >= 13) {
                            playerX += (1 - (direction >> 1)) * -4;
                            action = -2;
                            animFrame = 0;
                            animTimer = 0;
                            break;
                        }
                        if (action == 15) {
                            if (checkWallAhead() == 1) {
                                action = 0;
                                animFrame = 0;
                                animTimer = 0;
                                break;
                            }
                            short tile = getTile(0, 28);
                            // climb down
                            if (tile >= 405 && tile < 416) {
                                spriteFrame = 9;
                                playerY += 8;
                                break;
                            }
                            action = -2;
                            animFrame = 0;
                            break;
                        }
                        if (action != 3 && action != 5 && action != -2 && action != 19 && action != 20 && action != 22) {
                            short tile3 = getTile(0, 20);
                            if (checkWallAhead() == 1) {
                                action = 0;
                                animFrame = 0;
                                animTimer = 0;
                                break;
                            }
                            if (tile3 >= 405 && tile3 < 416)
                                action = 15;
                        }
                        break;
                    }
                    short tileId = 0;
                    int dirSign = 1 - (direction >> 1);
                    for (int offset = 6; offset >= 0; offset -= 2) {
                        tileId = getTile(dirSign * offset, 24);
                        if (tileId == 475 || tileId == 477) {
                            // Same column arithmetic as the ladder snap, stored as an offset from
                            // playerX. The extra term is +5 facing right and +4 facing left
                            // (direction >> 2 is 0 or 1).
                            alignOffset = ((cameraY + playerY) / 8 * mapWidth + (cameraX + playerX + dirSign * offset) / 8)
                                    % mapWidth * 8 - cameraX + (5 - (direction >> 2)) - playerX;
                            frame = 0;
                            break;
                        }
                    }
                    if (tileId != 475 && tileId != 477) {
                        if (action == 3) {
                            // Grows in steps of 4 while down is held, topping out at 52 (48 + 4).
                            if (currentAnimFrame < 50) currentAnimFrame += 4;
                            break;
                        }
                        action = 3;
                        break;
                    }
                    if (action != 14) {
                        animFrame = 0;
                        animTimer = 0;
                        action = 14;
                        frame = 0;
                    }
                    break;
                }
                // fire
                case 8:
                case 53:
                    if (action != -4 && action != 5 && action != 33) {
                        switch (action) {
                            case -8:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                            case 12:
                            case 18:
                            case 19:
                            case 20:
                            case 32:
                            case 33:
                                break;
                            case -1:
                                if (attackDelay == 0) attackDelay = 20;
                                break;
                            case 3:
                                // Without a bonus this picks 19 or 20 at random; with a bonus it
                                // is always 19.
                                action = 19 + (bonusLevel > 0 ? 0 : World.random.nextInt() & 0xff & 1);
                                break;
                            case 6:
                            case 30:
                                if (bonusLevel > 0)
                                    action = bonusLevel == 1 ? 17 : 31;
                                break;
                            case 17:
                            case 31:
                                if (bonusLevel > 0)
                                    action = bonusLevel == 1 ? 18 : 32;
                                break;
                            case 24: {
                                short tile = getTile(0, 26);
                                if (tile >= 486 && tile <= 493) {
                                    action = -8;
                                    animFrame = 0;
                                }
                                break;
                            }
                            default:
                                if (checkHit(4) == 0) {
                                    if (bonusLevel == 1) {
                                        action = 17;
                                        animFrame = 9;
                                        animTimer = 3;
                                        break;
                                    }
                                    if (bonusLevel == 2) {
                                        action = 30;
                                        animFrame = 0;
                                        animTimer = 0;
                                        break;
                                    }
                                    // random attack
                                    int attack = World.random.nextInt() & 0xff;
                                    // attack is 0..255, giving 6, 7 or 8, plus 4 when odd.
                                    // Example: attack 7 gives 7 % 3 + 6 + 4 = 11. Possible actions
                                    // are 6, 7, 8, 10, 11 and 12.
                                    action = attack % 3 + 6 + (attack & 1) * 4;
                                    animFrame = 0;
                                    animTimer = 0;
                                }
                                break;
                        }
                        frame = 0;
                    }
                    break;
                case 48:
                    if (action >= 0 && action <= 2 && enemySlot >= 0 && bonusLevel != 0) {
                        // Coordinates are stored as shorts, so world positions must stay within
                        // the short range.
                        World.elements[enemySlot][1] = (short) (playerX + cameraX);
                        World.elements[enemySlot][2] = (short) (playerY + cameraY);
                        World.elements[enemySlot][3] = 1;
                        World.elements[enemySlot][4] = (short) bonusCount;
                        World.elements[enemySlot][5] = 0;
                        World.elements[enemySlot][6] = (short) direction;
                        bonusLevel = 0;
                        enemySlot = -1;
                        frame = 0;
                        statusChanged = true;
                    }
                    break;
                case 49:
                    if (action >= 0 && action <= 2) {
                        // With no charges left the key gives action -1 with an 8-tick attackDelay
                        // instead of action 28.
                        if (playerMoveDir == 0) {
                            action = -1;
                            attackDelay = 8;
                        } else if (action < 26 || action > 28)
                            action = 28;
                        animFrame = 0;
                        animTimer = 0;
                        frame = 0;
                    }
                    break;
                case 51:
                    if (action >= 0 && action <= 2 && checkHit(10) == 0) {
                        action = 29;
                        animFrame = 0;
                        animTimer = 0;
                    }
                    // Key 3 is consumed even when the move is refused.
                    frame = 0;
                    break;
                default:
                    break;
            }
            // Entered once; while already in action 9 the animation is not restarted.
            if (playerHealth <= 0 && action != 9) {
                action = 9;
                animFrame = 0;
                animTimer = 0;
            }
            // These actions control their own vertical movement and skip the fall check. Input is
            // only handled while this check reports support.
            if (action != 15 && action != 21 && action != 26 && action != -9 && action != -11 && action != 29) {
                if (checkWallAhead() == 0) {
                    int onPlatform = 0;
                    // Only a moving object of type 1 holds the player up.
                    if (currentLevel >= 0)
                        onPlatform = World.movingObjects[currentLevel][6] == 1 ? 1 : 0;
                    // fall down
                    if (onPlatform == 0 && action != -1 && action != 4 && action != 14 && action != 16 && action != -2) {
                        action = -2;
                        animFrame = 0;
                        animTimer = 0;
                    }
                } else if (keyPressed) handleInput();
            }
            switch (action) {
                case -11:
                    if (checkWallAhead() == 0) {
                        spriteFrame = 39;
                        playerY += 6;
                        return;
                    }
                    // Landing costs 5 health and enters action 9 at frame 6, the frame where case
                    // 9 plays its sound.
                    playerHealth -= 5;
                    statusChanged = true;
                    action = 9;
                    animFrame = 6;
                    animTimer = 2;
                    return;
                case -9:
                    if (animFrame < 3) {
                        spriteFrame = 28;
                    } else if (animFrame < 6) {
                        if (animFrame == 3) {
                            int speedFactor = 1 - (direction >> 1);
                            // Net horizontal camera shift at frame 3: facing right (speedFactor 1)
                            // gives -12 + 4 = -8; facing left (speedFactor -1) gives +10 - 4 = +6.
                            // The camera moves instead of the player.
                            cameraX -= speedFactor * (12 - (direction >> 1));
                            cameraX += speedFactor << 2;
                            cameraY -= 12;
                        }
                        spriteFrame = 46;
                    } else if (animFrame >= 6) {
                        int speedFactor = 1 - (direction >> 1);
                        int isOnGround = 0;
                        for (int i = 0; i <= 6; i++) {
                            if (getTile(speedFactor * i << 3, -(15 + (spriteFrame >> 7) * 15)) >= 416) {
                                isOnGround = 1;
                                break;
                            }
                        }
                        if (isOnGround != 0) {
                            action = -1;
                            // Set one below the target because animFrame++ below runs on every
                            // path: 5 becomes 6 here, and -1 becomes 0 for action 21.
                            animFrame = 5;
                        } else {
                            action = 21;
                            animFrame = -1;
                            animTimer = 0;
                        }
                    }
                    animFrame++;
                    return;
                case -8:
                    if (animFrame < 2) {
                        spriteFrame = 15;
                        animFrame++;
                        return;
                    }
                    if (animFrame < 6) {
                        short tile = getTile(0, 26);
                        if (tile >= 486 && tile <= 493) {
                            spriteFrame = 27;
                            playerX += (1 - (direction >> 1)) * 8;
                            // While on slide tiles 486 to 493 the player moves 8 pixels per tick.
                            // animFrame alternates between 3 and 4, with effectTimer set to 7 on
                            // every second tick.
                            if (animFrame == 3) {
                                animFrame = 4;
                                effectTimer = 7;
                                return;
                            }
                            animFrame = 3;
                            effectTimer = 0;
                            return;
                        }
                        // Leaving the slide tiles jumps to the recovery frames: 6 and 7, then 8
                        // and 9, then the reset at 10.
                        animFrame = 6;
                        return;
                    }
                    if (animFrame < 8) {
                        spriteFrame = 12;
                        animFrame++;
                        return;
                    }
                    if (animFrame < 10) {
                        spriteFrame = 4;
                        animFrame++;
                        return;
                    }
                    if (animFrame >= 10) {
                        animFrame = 0;
                        animTimer = 0;
                        spriteFrame = 0;
                        action = 0;
                    }
                    return;
                case -7:
                case -6:
                    return;
                case -4:
                case -3:
                    return;
                case -2:
                    updateAttack();
                    return;
                case -1:
                    updateFall();
                    return;
                case 4:
                    updateLongJump();
                    return;
                case 5:
                    updateSlash();
                    return;
                // dying
                case 9:
                    if (animFrame == 6) {
                        if (playerHealth <= 0)
                            World.playSound(9);
                        else
                            World.playSound(1);
                    } else if (animFrame == 20 && playerHealth <= 0) {
                        deaths++;
                        // Also refills health to 80, so the check above cannot fire again.
                        if (level < 7)
                            gameState = 111;
                        playerHealth = 80;
                        animFrame = 0;
                        spriteFrame = 0;
                    }
                    if (keyPressed) handleInput();
                    advanceAnimation();
                    return;
                case 12: {
                    // Uses break so advanceAnimation at the end of the switch still runs.
                    if (animFrame != 9 && animFrame != 12 || checkHit(4) != 0) {
                        break;
                    }
                    int speedFactor = 1 - (direction >> 1);
                    playerX += speedFactor << 2;
                    break;
                }
                case 14:
                case 16:
                    updateEntry();
                    return;
                case 15:
                    // The ladder animation only advances while up is held.
                    if (frame != 1 && frame != 50) return;
                    advanceAnimation();
                    return;
                case 17:
                case 18:
                    if (attackFlag == 1 && animFrame == 21) {
                        action = 0;
                        animFrame = 0;
                        animTimer = 0;
                        attackFlag = 0;
                    }
                    advanceAnimation();
                    return;
                case 21:
                    updateJump();
                    return;
                case 25:
                    if (animFrame == 30) {
                        gameState = 111;
                        World.playSound(9);
                    }
                    advanceAnimation();
                    return;
                case 26:
                    if (spriteFrame == 34) {
                        // Camera bounce over frames 16 to 18: -10, -2, then +12, which nets to 0.
                        if (animFrame == 16) cameraY -= 10;
                        else if (animFrame == 17) cameraY -= 2;
                        else if (animFrame == 18) cameraY += 12;
                    }
                    if (World.focusEnemy >= 0 && animFrame == 36) {
                        World.enemies[World.focusEnemy][11] = World.maxHealth;
                        World.enemies[World.focusEnemy][World.enemies[World.focusEnemy].length - 1] = 0;
                        animInfo = 0;
                        World.focusEnemy = -1;
                        animInfo2 = 0;
                    }
                    if (animInfo2 != 0)
                        drawSprite(playerX + cameraX, playerY + cameraY, animInfo2, 0, direction);
                    // The sprite from the previous tick is drawn first, so this overlay trails by
                    // one tick; 0 means nothing to draw.
                    animInfo2 = spriteFrame;
                    advanceAnimation();
                    return;
                case 27:
                    if (World.focusEnemy >= 0 && animFrame == 56) {
                        World.enemies[World.focusEnemy][11] = World.maxHealth;
                        World.enemies[World.focusEnemy][World.enemies[World.focusEnemy].length - 1] = 0;
                        animInfo = 0;
                        World.focusEnemy = -1;
                        animInfo2 = 0;
                    }
                    if (animInfo2 != 0)
                        drawSprite(playerX + cameraX, playerY + cameraY, animInfo2, 0, direction);
                    animInfo2 = spriteFrame;
                    advanceAnimation();
                    return;
                case 28:
                    drawSprite(playerX + cameraX, playerY + cameraY, 0, 0, direction);
                    if (animFrame == 9 && action != 26 && action != 27) {
                        // Picks 26 or 27 at random. Each use spends one playerMoveDir charge,
                        // which never goes below 0.
                        action = (World.random.nextInt() & 1) + 26;
                        animFrame = 0;
                        animTimer = 0;
                        frame = 0;
                        if (playerMoveDir > 0) playerMoveDir--;
                        statusChanged = true;
                    }
                    advanceAnimation();
                    return;
                case 29:
                    if (bonusLevel == 1 && animFrame == 0) {
                        attackDelay = 0;
                        for (int i = 1; i < 7; i++) {
                            // The shift applies to the facing sign, so this probes 2, 4, ... 64
                            // pixels ahead (negative when facing left). attackDelay is reused here
                            // as a flag: it is 1 if any of those tiles is below 416.
                            if (getTile(1 - (direction >> 1) << i, 26) < 416) {
                                attackDelay = 1;
                                break;
                            }
                        }
                    }
                    if (animFrame > 3 && animFrame < 6) {
                        // The loop in probeDistance never runs for a negative argument, so this
                        // always lifts the player by exactly 6 pixels with no collision check.
                        playerY += probeDistance(-6);
                    } else if (animFrame >= 6 && animFrame < 8) {
                        playerY += probeDistance(-6);
                    } else if (animFrame >= 8 && animFrame <= 13 && checkWallAhead() == 0) {
                        playerY += probeDistance(8);
                    }
                    if (checkHit(8) == 0 && !checkGoal() && animFrame >= 3 && animFrame < 12)
                        playerX += 1 - (direction >> 1) << 3;
                    // Frames 6 to 9 step manually with sprite 27 and end in a fall at frame 9. The
                    // exception is bonus level 1 with every probed tile solid, which uses the
                    // normal animation.
                    if (animFrame >= 6 && animFrame <= 9 && !needsRedraw3) {
                        if (bonusLevel == 1 && attackDelay == 0) {
                            advanceAnimation();
                            return;
                        }
                        spriteFrame = 27;
                        if (animFrame == 9) {
                            action = -2;
                            animFrame = 0;
                            animTimer = 0;
                            attackDelay = 0;
                            return;
                        }
                        animFrame++;
                        return;
                    }
                    advanceAnimation();
                    // Clears the flag borrowed from attackDelay so it does not leak into the next
                    // attack.
                    if (animFrame == 12) attackDelay = 0;
                    return;
                case 33: {
                    int speedFactor = 1 - (direction >> 1);
                    advanceAnimation();
                    // Moves 4 pixels forward on the first three frames unless blocked.
                    if (animFrame < 3 && checkHit(4) == 0) playerX += speedFactor << 2;
                    return;
                }
                default:
                    break;
            }
            if (action >= 0) advanceAnimation();
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Array Exception in update " + e);
            // An out-of-range map lookup is treated as falling out of the map. The player sinks 8
            // pixels per tick until 48 below mapHeight, then the game ends.
            playerY += 8;
            if (playerY + cameraY - 48 >= mapHeight) {
                World.playSound(9);
                gameState = 111;
            }
        } catch (Exception e) {
            System.out.println("Exception in update " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns how many pixels, from 1 up to perPixel, the player can move down before touching a
     * tile of 416 or above at y offset 22 + i, or the top band of the moving object they stand on.
     * If nothing is hit it returns perPixel. For perPixel 0 or below the loop never runs, so the
     * argument comes back unchanged. Example: perPixel 8 with a solid tile at offset 25 returns 3.
     */
    public int probeDistance(int perPixel) {
        short[] record = null;
        // if standing on a moving object check against it too
        if (currentLevel >= 0)
            record = World.movingObjects[currentLevel];
        for (int i = 1; i <= perPixel; i++) {
            // stop at the first solid tile
            if (getTile(0, 22 + i) >= 416) return (i);
            if (record != null && (record[6] == 2 || record[6] == 1)) {
                int top = playerY + cameraY + i;
                // Only object types 1 and 2 are tested. A step counts as a hit when the feet fall
                // within the 9 pixels just below record[2] + |record[5]| - 4.
                int bottom = record[2] + Math.abs(record[5]) - 4;
                if (top > bottom && top < bottom + 10) return (i);
            }
        }
        return (perPixel);
    }

}
