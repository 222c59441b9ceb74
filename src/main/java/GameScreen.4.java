import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int frameCounter = 0;
    public static byte screenState = 0;
    public static short selectedIndex;
    public static short defaultSpeed = 50;
    // Formatted play time (mm:ss).
    public String errorMessage;
    public static byte difficulty2 = 5;
    public static byte menuIndex;
    public static int timer = 0;
    // Array of loaded images.
    public static Image[] images;
    public static String[] helpLines;
    public long elapsedTime;
    public boolean needsRedraw;
    // Player / character hit points.
    public static int health;
    public static int animFrame2;
    public static byte subState;
    public static int bossPhase;
    public static byte[][] bonusFlags;
    public static byte[][] animData;
    // Drawing offsets used by several render routines.
    public static int offsetX2;
    public static int offsetY;
    /**
     * 0 for none, 1 for the weapon line, 2 for the figure.
     */
    public static int bonusLevel;
    public static int bonusCount = 0;
    // Index of the currently interacting element.
    public static int selectedSlot = -1;
    public static byte fallTicks = 0;
    // Coin count shown in the HUD.
    public static byte coinCount2;
    public EnemyManager gameData;
    /**
     * Timer wedge count; -1 while idle.
     */
    public static byte pendingAction = -1;
    // Timer animation step.
    public static int animStep = -1;
    // Number of logic frames per timer-step.
    public static int blinkPeriod = 15;
    public static boolean overlayDirty;
    // Player X coordinate.
    public static int playerX;
    // Player Y coordinate.
    public static int playerY;
    // Current level being played.
    public static int level = 7;
    public static int action;
    // Facing direction: 0 or 4.
    public static byte difficulty;
    /**
     * Camera lead ahead of the player, kept between -40 and 40.
     */
    public static byte bodyOffset;
    /**
     * Extra camera y offset, decayed by 4 per frame in updateGame.
     */
    public static byte attackPower;
    /**
     * Element count: bounds the visibility scan, and element cameraTarget - 2 follows the timer.
     */
    public static int cameraTarget;
    // Number of enemies in the current level.
    public static int actorCount;
    // Number of moving objects in the current level.
    public static int itemCount;
    // Number of breakable blocks in the current level.
    public static int blockCount;
    public static boolean busy = false;
    public static byte choiceIndex = 1;
    public Graphics bufferGraphics;
    private int bufferHeight;
    // Camera X position in the world.
    public static int coinCount;
    // Camera Y position in the world.
    public static int distance;
    public int mapHeight;
    public Image[][] frameImages;
    // Seconds of the play clock.
    public static int health2;
    // Minutes of the play clock.
    public static int comboCount;
    // Time of the last clock tick, in milliseconds.
    public static long lastSecondMillis;

    public boolean checkGoal()
    {
        if (busy)
        {
            return false;
        }
        int i = 0;
        // Relies on a -1 entry after the last visible enemy, as buildVisibleLists writes.
        while (EnemyManager.enemyOrder[i] != -1)
        {
            byte b = EnemyManager.enemyOrder[i++];
            // Field 13 equal to 1 on any visible enemy counts as reaching the goal, and
            // frameCounter restarts.
            if (EnemyManager.enemies[b][13] == 1)
            {
                frameCounter = 0;
                return true;
            }
        }
        return false;
    }

    public void handleInput()
    {
        
        short s = getTile(0, 26);
        if (s == 478 || s == 479)
        {
            // The guard makes the change to action 25 and health 1 happen once, not on every frame
            // spent on these tiles.
            if (action != 25)
            {
                health = 1;
                overlayDirty = true;
                action = 25;
                animFrame2 = 0;
                subState = 0;
                frameCounter = 0;
            }
        }
        else if (s >= 486 && s <= 493)
        {
            // Action -8 is kept and -12 becomes -8; any other action is replaced by 24.
            if (action == -8)
            {
                
            }
            else if (action == -12)
            {
                action = -8;
            }
            else if (action != 24)
            {
                action = 24;
                animFrame2 = 0;
                subState = 0;
            }
            if (action == 24)
            {
                // Pushes the player 2 px per frame: +2 facing 0, and (1 - 2) << 1 = -2 facing 4.
                playerX += (1 - (difficulty >> 1)) << 1;
            }
                frameCounter = 0;
        }
        else if (action == 24)
        {
            // Leaving the tiles while in action 24 switches to action 9 partway through, at frame
            // 6 and subState 2.
            action = 9;
            animFrame2 = 6;
            subState = 2;
            frameCounter = 0;
        }
    }
    public void updateGame() 
    {
        try
        {
            if (difficulty == 0)
            {
                if (action == 4)
                {
                    // bodyOffset moves the camera ahead of the player. It eases toward +32 facing
                    // 0 and -32 facing 4, 4 px per frame going out and 1 px per frame coming back.
                    // While action is 4 it creeps 1 px per frame to ±40. From 0 it reaches 32 in 8
                    // frames.
                    if (bodyOffset < 40)
                    {
                        bodyOffset++;
                    }
                }
                else if (bodyOffset < 32)
                {
                    bodyOffset += 4;
                }
                else if (bodyOffset > 32)
                {
                    bodyOffset--;
                }
            }
            else if (difficulty == 4)
            {
                if (action == 4)
                {
                    if (bodyOffset > -40)
                    {
                        bodyOffset--;
                    }
                }
                else if (bodyOffset > -32)
                {
                    bodyOffset -= 4;
                }
                else if (bodyOffset < -32)
                {
                    bodyOffset++;
                }
            }
            
            // attackPower decays by 4 per frame, except on frameCounter 6 and 56. A value that
            // isn't a multiple of 4 can go negative for one frame before being set to 0.
            if (frameCounter != 56 && frameCounter != 6)
            {
                if (attackPower > 0)
                {
                    attackPower -= 4;
                }
                else
                {
                    attackPower = 0;
                }
            }
            // The camera target sits bodyOffset ahead of and 20 px above the player.
            scrollTo(playerX + bodyOffset, playerY - 20 + attackPower);
            gameData.drawElements();
            gameData.drawMovingObjects();
            gameData.drawEnemies();
            gameData.drawBreakableBoxes();
            if (level < 6)
            {
                if (animStep >= 0)
                {
                    drawTimerCircle();
                    // Element cameraTarget - 2 follows the timer. Its field 5 is raised while the
                    // timer runs, and its field 8 counts down once per frame. When the countdown
                    // hits 0, or the timer stops, field 5 is cleared and the overlay is marked
                    // dirty.
                    if (EnemyManager.elements[cameraTarget - 2][5] == 0)
                    {
                        selectedIndex = (short) (cameraTarget - 2);
                        EnemyManager.elements[(cameraTarget - 2)][5] = 1;
                        overlayDirty = true;
                    }
                    if (EnemyManager.elements[cameraTarget - 2][8] > 0)
                    {
                        EnemyManager.elements[cameraTarget - 2][8] -= 1;
                    }
                    else
                    {
                        EnemyManager.elements[cameraTarget - 2][5] = 0;
                        overlayDirty = true;
                    }
                }
                else if (EnemyManager.elements[cameraTarget - 2][5] == 1)
                {
                    EnemyManager.elements[cameraTarget - 2][5] = 0;
                    overlayDirty = true;
                }
            }
        }
        catch (Exception ex)
        {
            // Anchor 17 is HCENTER | TOP. errorMessage holds the clock text.
            bufferGraphics.drawString("playgame" + ex, screenWidth >> 1, screenHeight >> 1, 17);
            System.out.println(errorMessage);
        }
    }
    
    public void renderScene()
    {
        if (difficulty == 0)
        {
            if (action == 4)
            {
                if (bodyOffset < 40)
                {
                    bodyOffset++;
                }
            }
            else if (bodyOffset < 32)
            {
                bodyOffset += 4;
            }
            else if (bodyOffset > 32)
            {
                bodyOffset--;
            }
        }
        else if (difficulty == 4)
        {
            if (action == 4)
            {
                if (bodyOffset > -40)
                {
                    bodyOffset--;
                }
            }
            else if (bodyOffset > -32)
            {
                bodyOffset -= 4;
            }
            else if (bodyOffset < -32)
            {
                bodyOffset++;
            }
        }
        // Same camera easing as updateGame, but without the attackPower decay.
        scrollTo(playerX + bodyOffset, playerY - 20 + attackPower);
        this.gameData.drawDeadEnemies();
        this.gameData.drawBreakableBoxes();
        // Cleared after the dead enemies and boxes are drawn, so the moving objects and elements
        // drawn next see it false.
        EnemyManager.advanceFrame = false;
        this.gameData.drawMovingObjects();
        this.gameData.drawElements();
        renderOverlay();
        
        
    } // renderScene

    /**
     * Draws the player sprite, the held item's lines and any pending effect.
     */
    public void renderOverlay()
    {
        drawSprite(playerX + offsetX2, playerY + offsetY, bossPhase, 0, difficulty);
        // bonusLevel 1 draws a single line, 2 draws the figure, and 0 draws neither.
        if (bonusLevel == 1)
        {
            drawWeaponLine(bufferGraphics);
        }
        else if (bonusLevel == 2)
        {
            drawFigure(bufferGraphics);
        }
        // drawPendingEffect resets fallTicks, so each set value is drawn once.
        if (fallTicks > 0)
        {
            drawPendingEffect();
        }
    } // renderOverlay

    /**
     * Collects the indices of entities near the camera into the draw lists.
     */
    public void buildVisibleLists()
    {
        try
        {
            short[][] enemies = EnemyManager.enemies;
            short[][] elements = EnemyManager.elements;
            short[][] movingObjects = EnemyManager.movingObjects;
            short[][] breakables = EnemyManager.breakables;
            // The window reaches half a screen past every edge: with camera x 300 and width 176, x
            // runs from 212 to 564.
            int top = distance - (screenHeight >> 1);
            int bottom = distance + screenHeight + (screenHeight >> 1);
            int left = coinCount - (screenWidth >> 1);
            int right = coinCount + screenWidth + (screenWidth >> 1);
            byte[] enemyHits = new byte[10];
            byte[] breakableHits = new byte[10];
            byte[] elementHits = new byte[15];
            byte[] movingHits = new byte[10];
            int enemyCount = 0;
            int breakableCount = 0;
            int movingCount = 0;
            int elementCount = 0;
            // A hit is written at index count, which never exceeds b, so each slot is set to -1
            // before it can be filled. The first unfilled slot then reads -1 and ends the list for
            // readers such as checkGoal. Lists hold at most 10 entries (15 for elements).
            for (byte b = 0; b < cameraTarget; b++)
            {
                if (b < 10)
                {
                    enemyHits[b] = -1;
                    breakableHits[b] = -1;
                    elementHits[b] = -1;
                    movingHits[b] = -1;
                }
                else if (b < 15)
                {
                    elementHits[b] = -1;
                }
                if (b < actorCount)
                {
                    if (enemies[b][1] >= left && (enemies[b][1] <= right//
                    && enemies[b][2] >= top && enemies[b][2] <= bottom))
                    {
                        enemyHits[enemyCount] = b;
                        enemyCount++;
                    }
                }
                if (b < blockCount)
                {
                    if (breakables[b][1] >= left && (breakables[b][1] <= right//
                    && (breakables[b][2] >= top && breakables[b][2] <= bottom)))
                    {
                        breakableHits[breakableCount] = b;
                        breakableCount++;
                    }
                }
                if (b < itemCount)
                {
                    // Moving objects are tested on x only.
                    if (movingObjects[b][1] >= left && movingObjects[b][1] <= right)
                    {
                        movingHits[movingCount] = b;
                        movingCount++;
                    }
                }
                // A separate catch lets the scan log one bad element row and carry on.
                try
                {
                    if (elements[b][1] >= left && (elements[b][1] <= right//
                       && elements[b][2] >= top && elements[b][2] <= bottom))
                    {
                        elementHits[elementCount] = b;
                        elementCount++;
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("error " + b + " count " + elementCount);
                }
            }
            // The order arrays are replaced only after the whole scan, so an exception keeps the
            // previous lists.
            EnemyManager.enemyOrder = enemyHits;
            EnemyManager.breakableOrder = breakableHits;
            EnemyManager.movingOrder = movingHits;
            EnemyManager.elementOrder = elementHits;
        }
        catch (Exception ex)
        {
            System.out.println("prepare error " + ex);
        }
    }

    public void animateHero() {
        try
        {
            int var_sprite2 = 0;
            int var_sprite = 0;
            int var_param1 = 0;
            int var_param2 = 0;
            int var_param3 = 0;
            int var_param4 = 0;
            int var_effect = difficulty;
            if (animFrame2 < 3)
            {
                bossPhase = 29;
                var_sprite = 133;
                var_sprite2 = 132;
                // Facing 0 gives -10 and facing 4 gives +10; the front offset 4 - 2 * difficulty
                // gives 4 or -4, mirroring the pose.
                var_param3 = -10 + difficulty * 5;
                var_param4 = 15;
                var_param1 = 4 + (difficulty << 1) * (-1);
                var_param2 = 15;
            }
            else if (animFrame2 < 6)
            {
                if (checkGroundNear() == 0)
                {
                    bossPhase = 0;
                }
                var_sprite = 139;
                var_sprite2 = 134;
                var_param3 = 0;
                var_param4 = 2;
                var_param1 = -6 + difficulty * 3;
                var_param2 = 10;
            }
            else if (animFrame2 < 9)
            {
                var_sprite = 133;
                var_sprite2 = 132;
                var_param3 = -10 + difficulty * 5;
                var_param4 = -10;
                var_param1 = 4 + (difficulty << 1) * (-1);
                var_param2 = -2;
            }
            else if (animFrame2 < 11)
            {
                var_sprite = 139;
                var_sprite2 = 134;
                var_param3 = 0 + difficulty;
                var_param4 = -20;
                var_param1 = -2 + difficulty;
                var_param2 = -16;
                // 1 + (1 << (difficulty >> 1)) gives 2 facing 0 and 5 facing 4.
                var_effect = (1 + (1 << (difficulty >> 1)));
            }
            else if (animFrame2 >= 11)
            {
                var_sprite = 139;
                var_sprite2 = 134;
                var_param3 = 0 + difficulty;
                var_param4 = -20;
                var_param1 = -2 + difficulty;
                var_param2 = -16;
                var_effect = (1 + (1 << (difficulty >> 1)));
                screenState = 0;
                
                animFrame2 = 0;
                subState = 0;

                // The low bit of the element's first field picks bonusLevel 1 or 2. selectedSlot
                // must hold an element index by this frame.
                bonusLevel = 1 + ( (EnemyManager.elements[selectedSlot][0]) & 1); 
                if (bonusLevel > 2)
                {
                    bonusLevel = 1;
                }

                if (checkGroundNear() == 1)
                {
                    action = 19;
                }
                else
                {
                    // With bonusLevel 1 this gives 17 - 0 = 17; with bonusLevel 2 it gives 34 - 3
                    // = 31.
                    action = bonusLevel * 17 - (bonusLevel ^ 1);
                }                
                EnemyManager.playSound(6);
                overlayDirty = true;
            }
            
            animFrame2++;
            // Draw order is back item, body, then front item, so the body sits between the two.
            drawSprite(playerX + offsetX2 + var_param3, playerY + offsetY + var_param4, var_sprite, 1, var_effect);
            drawSprite(playerX + offsetX2, playerY + offsetY, bossPhase, 0, difficulty);
            drawSprite(playerX + offsetX2 + var_param1, playerY + offsetY + var_param2, var_sprite2, 1, difficulty);
        }
        catch (Exception ex)
        {
            
        }
        
    }
    
    public void animateAttack()
    {
        try
        {
            int var_layers = -1;
            int var_sprite2 = -1;
            int var_sprite = -1;
            int var_param1 = 0;
            int var_param2 = 0;
            int var_param3 = 0;
            int var_param4 = 0;
            int var_effect = difficulty;
            if (animFrame2 < 3)
            {
                var_sprite = 139;
                var_sprite2 = 134;
                var_param3 = 0;
                var_param4 = -16;
                var_param1 = -2;
                var_param2 = -16;
                // difficulty ^ 4 takes the opposite facing, giving 5 facing 0 and 2 facing 4.
                var_effect = (1 + (1 << ((difficulty ^ 0x4) >> 1)));
            }
            else if (animFrame2 < 6)
            {
                var_sprite = 133;
                var_sprite2 = 132;
                var_param3 = -10 + difficulty * 5;
                var_param4 = -4;
                var_param1 = 4 + (difficulty << 1) * (-1);
                var_param2 = -6;
                var_layers = 0;
                var_effect = (1 + (1 << ((difficulty ^ 0x4) >> 1)));
            }
            else if (animFrame2 < 9)
            {
                var_sprite = 139;
                var_sprite2 = 134;
                var_param3 = 4 + (difficulty << 1) * (-1);
                var_param4 = 2;
                var_param1 = -6 + difficulty * 3;
                var_param2 = 0;
                var_layers = 1;
                var_effect = (1 + (1 << ((difficulty ^ 0x4) >> 1)));
            }
            else if (animFrame2 < 12)
            {
                var_sprite = 133;
                var_sprite2 = 132;
                var_param3 = -12 + difficulty * 6;
                var_param4 = 12;
                var_param1 = 6 + (difficulty*3) * (-1);
                var_param2 = 10;
                var_layers = 2;
                var_effect = (1 + (1 << ((difficulty ^ 0x4) >> 1)));
            }
            else if (animFrame2 < 18)
            {
                var_layers = 3;
            }
            else if (animFrame2 < 21)
            {
                var_layers = 2;
            }
            else if (animFrame2 < 24)
            {
                var_layers = 1;
            }
            else if (animFrame2 < 26)
            {
                var_layers = 0;
            }
            else
            {
                var_layers = 0;
                
                screenState = 0;
                frameCounter = 0;
                // -1 plus the increment below restarts the count at 0.
                animFrame2 = -1;

                // Heals 16 capped at 80: 50 becomes 66, and 70 becomes 80.
                if (health <= 64)
                {
                    health += 16;
                }
                else
                {
                    health = 80;
                }
                
                overlayDirty = true;
                action = 0;
                
            }
            
            animFrame2++;
            if (var_sprite != -1)
            {
                drawSprite(playerX + offsetX2 + var_param3, playerY + offsetY + var_param4, var_sprite, 1, var_effect);
            }
            // Draws var_layers + 1 pairs of sprite 49, each pair 2 px further apart. var_layers -1
            // draws none; 3 spreads them up to 6 px.
            for (int b = 0; b <= var_layers; b++)
            {
                drawSprite(playerX + offsetX2 - (b*2), playerY + offsetY, 49, 0, difficulty);
                drawSprite(playerX + offsetX2 + (b*2), playerY + offsetY, 49, 0, difficulty);
                
            }
            drawSprite(playerX + offsetX2, playerY + offsetY, 1, 0, difficulty);
            if (var_sprite2 != -1)
            {
                drawSprite(playerX + offsetX2 + var_param1, playerY + offsetY + var_param2, var_sprite2, 1, var_effect);
            }
        }
        catch (Exception ex)
        {
            // A failure ends the attack the same way as the last frame, so health is still
            // restored and action returns to 0.
            screenState = 0;
            
            frameCounter = 0;
            animFrame2 = -1;

            if (health <= 64)
            {
                health += 16;
            }
            else
            {
                health = 80;
            }

            overlayDirty = true;
            action = 0;
        }
    }
    

    public void drawPendingEffect()
    {
        int var_x = 0;
        int var_y = 0;
        int var_param = difficulty;
        // Cases 1 to 4 draw facing the other way. A value outside 1 to 7 draws sprite 153 at the
        // player with no offset.
        switch(fallTicks)
        {
            
            case 1:
                var_x = 16;
                var_y = -4;
                var_param = difficulty ^ 0x4;
                break;

            case 2:
                var_x = 14;
                var_y = 12;
                var_param = difficulty ^ 0x4;
                break;

            case 3:
                var_x = 16;
                var_y = 2;
                var_param = difficulty ^ 0x4;
                break;

            case 4:
                var_x = 16;
                var_y = 16;
                var_param = difficulty ^ 0x4;
                break;

            case 5:
                var_x = 4;
                var_y = -8;
                break;

            case 6:
                var_x = 0;
                var_y = 16;
                break;

            case 7:
                var_x = 6;
                var_y = 12;
                var_param += 3;
                // The x offset is mirrored by 1 or -1 for facing 0 or 4; var_param is 3 or 7 here.
                drawSprite(playerX + offsetX2 + (1 - (difficulty >> 1)) * var_x, playerY + offsetY + var_y, 166, 1, var_param);
                fallTicks = 0; 
                return;
        }
        drawSprite(playerX + offsetX2 + (1 - (difficulty >> 1)) * var_x, playerY + offsetY + var_y, 153, 1, var_param);
        // Reset after drawing, so each pending effect shows for one call only.
        fallTicks = 0;
        return;
    }

    public void drawWeaponLine(Graphics painter)
    {
        
        painter.setColor(0x00B08800);
        int var_effect = 1 - (difficulty >> 1);
        int indx = 0;
        int var_sprite2 = playerX - coinCount + offsetX2;
        // Screen position of the player's anchor: world position minus the camera, 23 px up.
        int var_y = playerY - distance + offsetY - 23;
        switch (bossPhase)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            indx = bossPhase;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            indx = 24 + bossPhase;
            break;

        case 10:
        case 11:
        case 12:
            indx = 16 + bossPhase;
            break;

        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
            
            indx = bossPhase - 9;
            break;

        case 19:
            // Falls through: 19 keeps indx 10 past the zero checks below and draws rows 10 to 13;
            // 31 draws rows 16 to 19 and 45 draws rows 22 to 25. indx must still be 0 on entry at
            // 31 or 45.
            indx = 10;

        case 31:
            if (indx == 0) indx = 16;
        case 45:
            if (indx == 0) indx = 22;
            // These poses are drawn with four lines instead of one
            for (int b = 0; b < 4; b++)
            {
                painter.drawLine(
                    var_sprite2 + var_effect * (bonusFlags[indx + b][0] - 24),
                    (var_y + bonusFlags[indx + b][1]),
                    var_sprite2 + var_effect * (bonusFlags[indx + b][2] - 24),
                    (var_y + bonusFlags[indx + b][3]));
            }
            return;

        case 22:
            indx = 33;
            break;

        case 24:
            indx = 36;
            break;

        case 25:
            indx = 37;
            break;

        case 29:
        case 30:
            indx = bossPhase - 15;
            break;

        case 32:
            indx = 20;
            break;

        case 33:
            indx = 34;
            break;

        case 34:
            indx = 35;
            break;

        case 38:
            indx = 38;
            break;

        case 39:
            indx = 39;
            break;
        
        case 44:
            indx = 21;
            break;

        case 55:
            indx = 40;
            break;

        case 56:
            indx = 41;
            break;

        case 58:
            indx = 42;
            break;

        // Poses with no row draw no line.
        default:
            return;

        }
        byte[] var_graphics = bonusFlags[indx];
        // Each bonusFlags row is x1, y1, x2, y2, with x measured from 24. var_effect of 1 or -1
        // mirrors the line for facing.
        painter.drawLine(
            var_sprite2 + var_effect * (var_graphics[0] - 24),
            var_y + var_graphics[1],
            var_sprite2 + var_effect * (var_graphics[2] - 24),
            var_y + var_graphics[3]);
        return;
    }

    public void drawFigure(Graphics param1)
    {
        
        int var_set = 0;
        boolean var_flag = true;
        
        int var_x = playerX - coinCount + offsetX2;
        int var_y = playerY - distance + offsetY - 23;
        int var_effect = 1 - (difficulty >> 1);
        try
        {
            // 0 is Graphics.SOLID.
            param1.setStrokeStyle(0);
            
            // Poses up to 19, except 9 and 13, use their own row; 29 to 32 map to rows 20 to 23,
            // and 44 to 45 to rows 24 to 25.
            if (bossPhase <= 19 && bossPhase != 13 && bossPhase != 9)
            {
                var_set = bossPhase;
            }
            else
            {
                switch (bossPhase)
                {
                    default:
                        var_flag = false;
                        break;
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        var_set = bossPhase - 9;
                        break;
                    case 44:
                    case 45:
                        var_set = bossPhase - 20;
                        break;
                }
            }
            // Row 0 is still read for poses with no figure, but nothing is drawn for them.
            byte[] var_array = animData[var_set];
            if (var_flag)
            {
                int b = 0;
                // Each line takes four bytes. Light lines start at offsets 0 and 12, and longer
                // rows add 20, 24 and 28. Darker lines start at 4 and 16, and the black line at 8
                // is drawn last, over the rest.
                param1.setColor(177, 137, 2);
                param1.drawLine(var_x + var_effect * (var_array[b + 0] - 24), var_y + var_array[b + 1], var_x + var_effect * (var_array[b + 2] - 24), var_y + var_array[b + 3]);
                param1.drawLine(var_x + var_effect * (var_array[b + 12] - 24), var_y + var_array[b + 13], var_x + var_effect * (var_array[b + 14] - 24), var_y + var_array[b + 15]);
                if (var_array.length > 21)
                {
                    param1.drawLine(var_x + var_effect * (var_array[b + 20] - 24), var_y + var_array[b + 21], var_x + var_effect * (var_array[b + 22] - 24), var_y + var_array[b + 23]);
                    param1.drawLine(var_x + var_effect * (var_array[b + 24] - 24), var_y + var_array[b + 25], var_x + var_effect * (var_array[b + 26] - 24), var_y + var_array[b + 27]);
                    if (var_array.length > 29)
                    {
                        param1.drawLine(var_x + var_effect * (var_array[b + 28] - 24), var_y + var_array[b + 29], var_x + var_effect * (var_array[b + 30] - 24), var_y + var_array[b + 31]);
                    }
                }
                param1.setColor(125, 97, 0);
                param1.drawLine(var_x + var_effect * (var_array[b + 4] - 24), var_y + var_array[b + 5], var_x + var_effect * (var_array[b + 6] - 24), var_y + var_array[b + 7]);
                param1.drawLine(var_x + var_effect * (var_array[b + 16] - 24), var_y + var_array[b + 17], var_x + var_effect * (var_array[b + 18] - 24), var_y + var_array[b + 19]);
                param1.setColor(0x00000000);
                param1.drawLine(var_x + var_effect * (var_array[b + 8] - 24), var_y + var_array[b + 9], var_x + var_effect * (var_array[b + 10] - 24), var_y + var_array[b + 11]);
            }
        }
        catch (Exception ex)
        {
           System.out.println("Array " + var_set);
        }
        
    }

    public void drawHud(Graphics param1)
    {
        param1.drawImage(images[12], 0, screenHeight - 40, 0x14);
        param1.setColor(0x00000000);
        // The black rectangle covers the lost part of the bar from its right end at x 124. For
        // example, health 50 blanks 30 px from x 94.
        int var_health = 80 - health;
        param1.fillRect(124-var_health, screenHeight-25, var_health, 5);
        if (bonusLevel != 0)
        {
            param1.setColor(0x00CC9900);
            param1.fillRect(screenWidth - 25, screenHeight - 17, 12, 5);
            param1.setColor(0x00FF0000);
            // The red fill is bonusCount pixels wide inside a 12 px frame, so bonusCount is
            // expected to stay between 0 and 12.
            param1.fillRect(screenWidth - 25, screenHeight - 17, bonusCount, 5);
            param1.setColor(0x006AF9D6);
            param1.drawRect(screenWidth - 25, screenHeight - 17, 12, 5);
            
            // bonusLevel 1 or 2 selects image 90 or 91.
            int var_art = 89 + bonusLevel;
            param1.drawImage(frameImages[1][var_art], 150, screenHeight - 28, 0x14);
            
        }
        // keys
        for (int b = 0; b < 2; b++)
        {
            if (EnemyManager.collectedKeys[b] > 0)
            {
                // Two key slots 11 px apart; the stored key value is added to 101 to pick the
                // image.
                param1.drawImage(frameImages[1][101 + EnemyManager.collectedKeys[b]], 58 + b * 11, screenHeight - 12, 0x14);
            }
        }
        // draw coins
        if (coinCount2 > 0)
        {
            
            param1.setColor(0x00FFFFFF);
            param1.drawString(Integer.toString(coinCount2), 100, screenHeight - 12, 0x14);
            param1.drawImage(frameImages[1][131], 80, screenHeight - 16, 0x14);
        }
        
    }

    public void drawTimerCircle()
    {
        if (animStep < 20)
        {
            bufferGraphics.setColor(0x00F8F800);
            // Slides in 2 px per step. fillArc takes screen coordinates, while drawSprite is given
            // the camera position plus the same offset.
            bufferGraphics.fillArc(screenWidth + 8 - (animStep << 1), 0x9, 23, 23, 0, 360);
            drawSprite(coinCount + screenWidth + 20 - (animStep << 1), distance + 20, 161, 1, 0);
        }
        else if (animStep < 8000)
        {
            if ((animStep % blinkPeriod) == 0)
            {
                pendingAction++;
            }
            bufferGraphics.setColor(0x00F8F800);
            bufferGraphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
            bufferGraphics.setColor(0x00F85040);
            if (pendingAction != 3)
            {
                // Start angle 90 with a negative sweep fills clockwise from the top, 8 degrees per
                // pendingAction.
                bufferGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -(pendingAction << 3));
            }
            else
            {
                bufferGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -32);
            }
            drawSprite(coinCount + screenWidth - 20, distance + 20, 161, 1, 0);
            // 45 steps of 8 degrees fill the whole 360-degree circle. With blinkPeriod 15 the
            // counter goes from -1 to 0 at animStep 30 and reaches 45 at animStep 705.
            if (pendingAction == 45)
            {
                applyLevelRules();
                pendingAction = -1;
                animStep = 8000;
            }
        }
        else if (animStep >= 8000)
        {
            // Past 8000 the circle slides out 2 px per step; after 20 steps the timer resets.
            int var_sprite2 = animStep - 8000;
            bufferGraphics.setColor(0x00F85040);
            bufferGraphics.fillArc(screenWidth - 32 + (var_sprite2 << 1), 9, 23, 23, 0, 360);
            drawSprite((coinCount + screenWidth) - 20 + (var_sprite2 << 1), distance + 20, 161, 1, 0);
            if (var_sprite2 >= 20)
            {
                blinkPeriod = 15;
                // -2 plus the increment below leaves -1, so updateGame stops calling this until
                // animStep is set to 0 or above.
                animStep = -2;
            }
        }
        animStep += 1;
    }

    public static void applyLevelRules()
    {
        // Runs when the timer circle fills; each level rewrites fixed element and moving-object
        // fields.
        if (level == 2)
        {
            if (EnemyManager.elements[0][3] != 0)
            {
                EnemyManager.elements[0][3] = 0;
                if (EnemyManager.movingObjects[0][3] != 24)
                {
                    EnemyManager.movingObjects[0][3] = 24;
                }
            }
        }
        else if (level == 3)
        {
            int b = 19;
            for (int indx = 0; indx < 2; indx++)
            {
                if (EnemyManager.elements[b][3] != 6)
                {
                    if (EnemyManager.elements[b][3] != 4)
                    {
                        EnemyManager.elements[b][4] = 0;
                    }
                    else
                    {
                        EnemyManager.elements[b][3] = 4;
                    }
                    int var_host = b == 19 ? 0 : 21;
                    if (EnemyManager.elements[var_host][3] != 0)
                    {
                        EnemyManager.elements[var_host][3] = 0;
                    }
                }
                b = 22;
            }
        }
        else if (level == 4)
        {
            if (EnemyManager.elements[0][3] != 0)
            {
                EnemyManager.elements[0][3] = 0;
            }
            if (EnemyManager.elements[2][6] != 2)
            {
                EnemyManager.elements[2][6] = 2;
            }
        }
        else if (level == 5)
        {
            if (EnemyManager.elements[15][3] != 0)
            {
                EnemyManager.elements[15][3] = 0;
                if (EnemyManager.elements[16][3] != 4)
                {
                    EnemyManager.elements[16][4] = 0;
                }
                else
                {
                    EnemyManager.elements[16][3] = 4;
                }
            }
        }
    }

    public void updateClock()
    {
        long var_time = System.currentTimeMillis() - lastSecondMillis;
        // At most one second is added per call, and the reference restarts at now, so a 2.5 s gap
        // between calls counts as one second.
        if ((var_time / 1000L) >= 1)
        {
            lastSecondMillis = System.currentTimeMillis();
            health2 += 1;
            if (health2 % 60 == 0)
            {
                health2 = 0;
                comboCount += 1;
            }
        }
        StringBuffer var_graphics = new StringBuffer();
        // Zero-padded, so 3 minutes 7 seconds gives "03:07".
        if (comboCount < 10)
        {
            var_graphics.append(Integer.toString(0));
        }
        var_graphics.append(Integer.toString(comboCount));
        var_graphics.append(":");
        if (health2 < 10)
        {
            var_graphics.append(Integer.toString(0));
        }
        var_graphics.append(Integer.toString(health2));
        errorMessage = var_graphics.toString();
        return;
    }
}
