import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameScreen
  extends FullCanvas
  implements Runnable
{
  public GameMIDlet midlet;
  public static int screenWidth;
  public static int screenHeight;
  public static int countsleep = 0;
  public static byte gameState = 0;
  public static byte subState = 0;
  public static short timer;
  public static short maxHealth = 50;
  public static byte lifeCount = 3;
  public static boolean isOver;
  public Thread updateThread;
  public static byte menuIndex;
  public static byte introStep = 6;
  public static byte selected;
  public static Image[] images;
  public static String[] langList = { "ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH" };
  public static String[] basenames;
  public static String[] helpLevelName;
  public static String[] helpName;
  public static String[][] string;
  public static String[] helpName2;
  public static int[] arScore = { 10000, 7500, 5000, 2500, 1000 };
  public boolean enabled;
  public static int health;
  public static int countFrame;
  public static byte pause;
  public static int currentFrame;
  public static byte[][] animAction;
  public static int cameraX;
  public static int cameraY;
  public static int level = 0;
  public static byte stage = 0;
  public static byte timeDelay;
  public static byte mapShift;
  public byte mode;
  public int fallCount;
  public EnemyManager eManager;
  public static int platformIndex;
  public static byte extraState = 0;
  public static Image bannerImage;
  public static Image badgeImage;
  public static boolean healthChanged;
  public static int mapPosX;
  public static int mapPosY;
  public static int countB;
  public static byte sizePlayer;
  public static byte settingFlag = 1;
  public static byte moveDirection;
  public static byte loadLevel;
  public static byte oneTime;
  public static int cNumberLevel;
  public static int eseTime;
  public static byte choiceIndex = 1;
  public static Player midiPlayer;
  private static VolumeControl volumeControl;
  public Graphics bufferGraphics;
  public static int offsetX;
  public static int offsetY;
  public static short[] tileMap;
  public int mapColumns;
  public int mapBottom;
  public Image[][] imageSets;
  public static int score;
  public static int shownScore;
  public static int popupTimer;
  public static boolean popupBlink;
  
  public void updateScorePopup()
  {
    if (popupBlink)
    {
      // When the timer reaches 18 it is set to -2, and the increment below leaves it at the idle
      // value -1. The image is drawn only on even ticks, which makes it blink.
      if (popupTimer >= 18)
      {
        popupBlink = false;
        popupTimer = -2;
      }
      if ((popupTimer & 0x1) == 0) {
        bufferGraphics.drawImage(imageSets[1][89], screenWidth >> 1, (screenHeight >> 1) - 30, 17);
      }
      popupTimer += 1;
    }
    else
    {
      // popupTimer -1 means idle. A score change restarts it at 0, the difference then rises 2 px
      // per tick for 10 ticks, and after that shownScore catches up.
      if (score != shownScore) {
        if (popupTimer < 0) {
          popupTimer = 0;
        }
      }
      if ((popupTimer >= 0) && (popupTimer < 10))
      {
        popupTimer += 1;
        String str = Integer.toString(score - shownScore);
        // Centres the text assuming 7-pixel glyphs, so "250" is shifted left by 10.
        drawText(bufferGraphics, str, 
          mapPosX + cameraX - offsetX - (str.length() * 7 >> 1), mapPosY + cameraY - 24 - offsetY - (popupTimer << 1), 30, 3);
      }
      else if (popupTimer >= 10)
      {
        popupTimer = -1;
        shownScore = score;
      }
    }
  }
  
  // The last entry of each animation row holds its frame duration.
  public static void changeState()
  {
    // imageIndex is the last index of the row and also its frame count; animSpeed is the whole
    // loop length. For example, a row {f0, f1, f2, f3, 3} shows four frames for 3 ticks each and
    // ends after 12 ticks. Both values are cast to byte, so a row whose count times duration
    // exceeds 127 wraps.
    byte imageIndex = (byte)(animAction[countB].length - 1);byte animSpeed = (byte)(imageIndex * animAction[countB][imageIndex]);
    if (pause < imageIndex)
    {
      if (countFrame % animAction[countB][imageIndex] == 0)
      {
        // Frame ids above 127 are stored as negative bytes; the mask reads them back unsigned, so
        // -82 becomes 174.
        currentFrame = animAction[countB][pause] & 0xFF;
        pause = (byte)(pause + 1);
      }
    }
    else if (countFrame >= animSpeed)
    {
      // Rows 0-4, 15 and 24 loop on themselves, rows 5, 19, 20, 22 and 33 fall back to row 3, and
      // every other row falls back to row 0.
      switch (countB)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 15:
      case 24: 
        break;
      case 5: 
      case 19: 
      case 20: 
      case 22: 
      case 33: 
        countB = 3;
        break;
      default: 
        countB = 0;
      }
      pause = 0;
      currentFrame = animAction[countB][pause] & 0xFF;
      // Set to -1 so the increment below restarts the new row at tick 0.
      countFrame = -1;
    }
    countFrame += 1;
  }
  
  public void updatePlayer()
  {
    if ((countFrame >= 0) && (countFrame < 3)) {
      currentFrame = 1;
      countFrame += 1;
    } else if ((countFrame >= 3) && (countFrame < 6)) {
      currentFrame = 10;
      countFrame += 1;
    } else if ((countFrame >= 6) && (countFrame < 9))
    {
      oneTime = 0;
      
      currentFrame = 11;
      // On timeDelay 8 the rising frames swap to frame 172.
      if ((countFrame >= 7) && (timeDelay == 8)) {
        currentFrame = 172;
      }
      if (checkGroundNear() == 1) {
        countFrame = 21;
      } else {
        mapPosY += probeDistance(-8);
      }
      countFrame += 1;
    }
    else if ((countFrame >= 9) && (countFrame < 12))
    {
      oneTime = 0;
      
      currentFrame = 11;
      if (checkGroundNear() == 1) {
        countFrame = 21;
      } else {
        // This gives upward steps that shrink each tick: 9 gives -6, 10 gives -4 and 11 gives -2.
        mapPosY += probeDistance(-(countFrame - (countFrame & 3) * 3));
      }
      currentFrame = 11;
      if ((countFrame == 9) && (timeDelay == 8))
      {
        currentFrame = 172;
        countFrame = 12;
      }
      countFrame += 1;
    }
    else if ((countFrame >= 12) && (countFrame < 15))
    {
      currentFrame = 12;
      if (countFrame == 12)
      {
        // Rounds down to the tile row, so 45 becomes 40.
        mapPosY = mapPosY >> 3 << 3;
        oneTime = 0;
      }
      if (checkGroundNear() == 1) {
        countFrame = 21;
      } else {
        countFrame += 3;
      }
    }
    else if ((countFrame >= 15) && (countFrame < 21))
    {
      currentFrame = 12;
      countFrame += 3;
    }
    else if ((countFrame >= 24) && (countFrame < 27))
    {
      if (checkWallAhead() == 1)
      {
        countFrame = 30;
      }
      else
      {
        oneTime = (byte)(oneTime + 1);
        if (oneTime >= 18) {
          currentFrame = 39;
        } else {
          currentFrame = 12;
        }
        mapPosY += probeDistance(6);
        // The 48-pixel offset ties this bottom check to mapBottom; the same test appears in
        // updateAttack and the fall branch.
        if (mapPosY + cameraY - 48 >= mapBottom)
        {
          EnemyManager.playSound(9);
          gameState = 111;
        }
      }
      if (findCeilingOffset() < 0) {
        mapPosX += (1 - (sizePlayer >> 1)) << 2;
      }
    }
    else if (countFrame >= 33) {
      if (checkWallAhead() == 1)
      {
        currentFrame = 1;
        countFrame = 0;
        countB = 0;
        if (findCeilingOffset() < 0)
        {
          // Pushes the player clear of the tile behind: an offset of -4 gives a shift of 14
          // pixels.
          int offset = -findCeilingOffset();
          mapPosX += (1 - (sizePlayer >> 1)) * (18 - offset);
        }
      }
      else
      {
        currentFrame = 12;
        mapPosY += probeDistance(6);
      }
    }
    if ((countFrame >= 21) && (countFrame < 24))
    {
      if (checkWallAhead() == 1)
      {
        countFrame = 30;
      }
      else
      {
        currentFrame = 12;
        mapPosY += probeDistance(6);
        if (mapPosY + cameraY - 48 >= mapBottom)
        {
          EnemyManager.playSound(9);
          gameState = 111;
        }
      }
      countFrame += 1;
    }
    if ((countFrame >= 30) && (countFrame < 33))
    {
      // Landing after a long fall costs health.
      if (oneTime >= 18)
      {
        countB = 9;
        countFrame = 6;
        pause = 2;
        currentFrame = animAction[countB][pause];
        // The fall counter doubles as the damage, so a hard landing always costs at least 18.
        // Health is clamped at 0 and never goes negative.
        health -= oneTime;
        if (health < 0) {
          health = 0;
        }
        healthChanged = true;
        oneTime = 0;
        return;
      }
      currentFrame = 10;
      countFrame += 1;
      oneTime = 0;
      timeDelay = 0;
    }
    // Values 20-22 show frame 27. Reaching 23 resets the counter to 18 and the increment makes it
    // 19, which leaves this branch.
    if (timeDelay >= 20) {
      if ((timeDelay >= 20) && (timeDelay < 23)) {
        currentFrame = 27;
      } else {
        timeDelay = 18;
      }
      timeDelay = (byte)(timeDelay + 1);
    }
    else if ((countFrame >= 12) && (countFrame < 30))
    {
      int ledge = checkLedge();
      if ((ledge > 0) && (currentFrame != 39))
      {
        oneTime = 0;
        // ledge 1 gives frame 46 and ledge 2 gives 46 + 128 = 174; updateEntry checks for 174 to
        // pick the larger climb offset.
        currentFrame = 46 + (ledge >> 1 << 7);
        countFrame = 0;
        countB = 4;
        countsleep = 0;
        timeDelay = 0;
      }
      else
      {
        int direction = 1 - (sizePlayer >> 1);
        boolean end = false;
        for (int xDistance = 6; xDistance >= 0; xDistance -= 2)
        {
          short tile = getTile(direction * xDistance, -6);
          if ((tile == 411) || (tile == 413) || (tile == 415) || (tile == 405) || (tile == 409) || (tile == 408)) {
            end = true;
          }
          if (end)
          {
            // Snap the player onto the column of the grabbed tile.
            mapPosX = (((cameraY + mapPosY) / 8 * mapColumns + (cameraX + mapPosX + direction * xDistance) / 8) % mapColumns * 8 - cameraX + (6 - (sizePlayer >> 1)));
            if (countB != 15)
            {
              timeDelay = 0;
              countB = 15;
              countFrame = 0;
              pause = 0;
              currentFrame = animAction[countB][pause];
            }
            return;
          }
        }
      }
    }
    if (checkHit(4) == 1) {
      mapPosX -= (1 - (sizePlayer >> 1)) << 1;
    }
    if ((timeDelay == 0) && (oneTime <= 10) && (countFrame >= 12) && (countFrame < 30) && (checkHit(6) == 0) && (!checkGoal()) && (countB == -1)) {
      mapPosX += (1 - (sizePlayer >> 1)) << 2;
    }
  }
  
  public void updateSpecialState()
  {
    if (countB == 14) {
      if (countFrame <= 6)
      {
        changeState();
      }
      else if (countFrame <= 9)
      {
        if (fallCount != 0)
        {
          // fallCount decays toward zero by a third plus one, with no overshoot. Starting at 10,
          // the moves are 4, 3, 2, 1 and the remainders 6, 3, 1, 0. Negative values mirror this.
          mapPosX += fallCount > 0 ? fallCount / 3 + 1 : fallCount / 3 - 1;
          fallCount += fallCount > 0 ? -(fallCount / 3 + 1) : -(fallCount / 3 - 1);
        }
        mapPosY -= 4;
        currentFrame = animAction[countB][pause];
        countFrame += 1;
      }
      else if (countFrame <= 12)
      {
        if (fallCount != 0)
        {
          mapPosX += fallCount > 0 ? fallCount / 3 + 1 : fallCount / 3 - 1;
          fallCount += fallCount > 0 ? -(fallCount / 3 + 1) : -(fallCount / 3 - 1);
        }
        pause = 4;
        mapPosY += 16;
        currentFrame = animAction[countB][pause];
        countFrame += 1;
      }
      else
      {
        currentFrame = animAction[countB][pause];
        if (countFrame == 15)
        {
          countB = 15;
          countFrame = -1;
          pause = 0;
        }
        countFrame += 1;
      }
    } else if (countB == 16)
    {
      if (countFrame <= 3) {
        pause = 0;
      } else if (countFrame <= 6) {
        pause = 1;
        mapPosY -= 1;
      } else if (countFrame <= 9) {
        pause = 2;
        mapPosY -= 1;
      } else if (countFrame <= 12) {
        pause = 3;
        mapPosY -= 8;
      } else if (countFrame > 12) {
        countFrame = 29;
        countB = -2;
      }
      countFrame += 1;
      currentFrame = animAction[countB][pause];
    }
    if (countB == 15) {}
  }
  
  // Tiles numbered 416 and above are solid.
  public static int checkWallAhead()
  {
    if (getTile(0, 24) >= 416)
    {
      // Snaps the player onto the solid tile's row, 3 pixels into it. Callers see mapPosY changed
      // even when they only test the return value.
      mapPosY = (mapPosY >> 3 << 3) + 3;
      return 1;
    }
    if (platformIndex >= 0) {
      return EnemyManager.movingObjects[platformIndex][6];
    }
    return 0;
  }
  
  public static short getTile(int x, int y)
  {
    // Positions are in pixels and tiles are 8 pixels, so >> 3 gives tile units. The row is shifted
    // by mapShift, so tileMap rows must be 1 << mapShift entries wide. With mapShift 6, a pixel
    // point (20, 17) reads entry 2 * 64 + 2 = 130. The top bit of each entry is masked off before
    // the tile number is compared.
    return (short)(tileMap[(mapPosY + y + cameraY >> 3 << mapShift) + (cameraX + mapPosX + x >> 3)] & 0x7FFF);
  }
  
  public void updateAttack()
  {
    if (checkWallAhead() == 1)
    {
      if (oneTime >= 12)
      {
        health -= oneTime;
        if (health < 0) {
          health = 0;
        }
        healthChanged = true;
        countB = 9;
        countFrame = 6;
        pause = 2;
      }
      else
      {
        countB = -1;
        countFrame = 30;
      }
      oneTime = 0;
      return;
    }
    oneTime = (byte)(oneTime + 1);
    if (oneTime >= 12) {
      currentFrame = 39;
    } else if (currentFrame != 12) {
      currentFrame = 12;
      oneTime = 0;
    }
    mapPosY += probeDistance(6);
    if (mapPosY + cameraY - 48 >= mapBottom)
    {
      EnemyManager.playSound(9);
      gameState = 111;
    }
    if (checkHit(2) == 1)
    {
      int direction = 1 - (sizePlayer >> 1);
      mapPosX -= direction << 1;
    }
    if (findCeilingOffset() < 0)
    {
      int direction = 1 - (sizePlayer >> 1);
      mapPosX += direction << 2;
    }
    int ledge = checkLedge();
    if ((ledge > 0) && (countFrame >= 21) && (currentFrame != 39))
    {
      oneTime = 0;
      currentFrame = 46 + (ledge >> 1 << 7);
      countFrame = 0;
      countB = 4;
    }
  }
  
  public void updateJump()
  {
    countsleep = 0;
    if (countFrame < 3)
    {
      pause = 0;
      if (countFrame == 0)
      {
        cameraX += (1 - (sizePlayer >> 1)) << 3;
        cameraY -= 32;
      }
    }
    else if (countFrame < 6)
    {
      pause = 1;
      if (countFrame == 3) {
        cameraX += (1 - (sizePlayer >> 1)) << 3;
      }
    }
    else if (countFrame < 9)
    {
      if (countFrame == 6) {
        cameraX += (1 - (sizePlayer >> 1)) << 3;
      }
      pause = 2;
    }
    else if (countFrame < 12)
    {
      pause = 3;
      cameraX += (1 - (sizePlayer >> 1));
    }
    if (countFrame == 9)
    {
      mapPosY = (mapPosY >> 3 << 3) + 3;
      // Drops 4 more pixels only when checkWallAhead returns 0.
      cameraY += (checkWallAhead() ^ 0x1) << 2;
    }
    if ((countFrame >= 12) && (countFrame < 16))
    {
      pause = (byte)(4 - checkGroundNear());
      // cameraY and mapPosY move in opposite directions, so their sum, and with it every getTile
      // lookup, stays fixed while the view shifts. The same holds for the x pair below.
      cameraY += 8;
      mapPosY -= 8;
      if (countFrame > 12)
      {
        int shift = (1 - (sizePlayer >> 1)) * 9;
        mapPosX += shift;
        cameraX -= shift;
      }
    }
    currentFrame = animAction[countB][pause];
    if (countFrame >= 16)
    {
      pause = 4;
      countFrame = 0;
      countB = 3;
      // When the move ends, countB goes to row 3 if something solid is near and to row 0
      // otherwise.
      if (checkGroundNear() == 0) {
        countB = 0;
      }
    }
    countFrame += 1;
  }
  
  public void updateEntry()
  {
    int newX = 104;
    int newY = 88;
    if (countFrame == 0)
    {
      countsleep = 0;
      int direction = 1 - (sizePlayer >> 1);
      mapPosY = (mapPosY >> 3 << 3) + 2;
      if (currentFrame == 174)
      {
        cameraX += (direction * (12 - (sizePlayer >> 1)));
        
        cameraY += 12;
      }
      else
      {
        cameraX += (direction << 2);
      }
      countFrame += 1;
      // While in row 4, moveDirection is stepped one unit toward the facing sign times 40.
      if ((countB == 4) && (moveDirection > direction * 40))
      {
        moveDirection = (byte)(moveDirection - direction);
      }
      changeState();
    }
    else
    {
      countsleep = 0;
      if (((currentFrame == 174) || (currentFrame == 28)) && (countFrame < 12)) {
        if (countFrame < 4) {
          currentFrame = 174;
        } else if (countFrame < 7) {
          currentFrame = 28;
        } else if (countFrame < 10) {
          currentFrame = 174;
        }
      }
      if (countFrame <= 10) {
        countFrame += 1;
      }
      // cameraY is steered toward newX and cameraX toward newY, while mapPos compensates so the
      // world position holds. Steps are 2 px, so cameraY settles only if its gap to 104 is even.
      if (cameraY != newX)
      {
        countsleep = 0;
        if (cameraY > newX)
        {
          cameraY -= 2;
          mapPosY += 2;
        }
        else
        {
          cameraY += 2;
          mapPosY -= 2;
        }
      }
      else if (countFrame > 10)
      {
        countFrame = 12;
      }
      if (cameraX != newY)
      {
        countsleep = 0;
        if (cameraX > newY)
        {
          cameraX -= 1;
          mapPosX += 1;
        }
        else
        {
          cameraX += 1;
          mapPosX -= 1;
        }
      }
      else if (countFrame == 12)
      {
        countFrame = 13;
      }
    }
  }
  
  public void updateWalk()
  {
    if ((countFrame >= 3) && (countFrame < 9))
    {
      // The move is blocked by a wall ahead, or by a listed tile within reach when checkGoal is
      // also true; row 3 is used instead.
      if ((checkHit(6) == 0) && ((checkHazard(6) == 0) || (!checkGoal())))
      {
        int direction = 1 - (sizePlayer >> 1);
        mapPosX += direction * 6;
      }
      else
      {
        countB = 3;
      }
    }
    changeState();
  }
  
  // 1 - (sizePlayer >> 1) is the facing sign: +1 or -1.
  public static int checkHit(int distance)
  {
    // Rows 3, 5 and 33 scan from y 0 down to 20, while other rows also scan up to -16, in 4-pixel
    // steps.
    int mapY = (countB != 3) && (countB != 5) && (countB != 33) ? -16 : 0;
    int mapX = 1 - (sizePlayer >> 1);
    for (; mapY <= 20; mapY += 4) {
      // The probe sits 8 + distance pixels ahead in the facing direction.
      if (getTile(mapX * (8 + distance), mapY) >= 416) {
        return 1;
      }
    }
    return 0;
  }
  
  public byte checkHazard(int distance)
  {
    int mapX = 1 - (sizePlayer >> 1);
    for (byte mapY = -16; mapY <= 20; mapY++)
    {
      for (byte i = 12; i < 12 + distance; i += 2)
      {
        short tile = getTile(mapX * i, mapY);
        if ((tile == 156) || (tile == 157) || (tile == 189) || (tile == 188)) {
          return 1;
        }
      }
    }
    return 0;
  }
  
  public byte findCeilingOffset()
  {
    int mapX = 1 - (sizePlayer >> 1);
    for (int mapY = -16; mapY <= 18; mapY += 4) {
      // i is negative, so this scans behind the player. It returns the first solid offset (-2 to
      // -16), or 0 when there is none.
      for (int i = -2; i > -18; i -= 2) {
        if (getTile(mapX * i, mapY) >= 416) {
          return (byte)i;
        }
      }
    }
    return 0;
  }
  
  public int checkLedge()
  {
    int j = 8;
    for (int i = 12; i <= 14; i++)
    {
      int direction = 1 - (sizePlayer >> 1);
      // j is fixed at 8. A ledge needs solid at head height ahead, open space just ahead and above
      // it, and no solid tile below the feet.
      if ((getTile(i * direction, -j) >= 416) && (getTile(8 * direction, -8) < 416) && (getTile(i * direction, -16) < 416) && (checkWallAhead() == 0))
      {
        // Returns 1 when the tile ahead is also solid at foot level, and 2 when it is open there.
        if (getTile(i * direction, 0) >= 416) {
          return 1;
        }
        return 2;
      }
    }
    return 0;
  }
  
  public byte checkGroundNear()
  {
    if ((countB == 3) || (countB == 5) || (countB == 21) || (countB == -6))
    {
      for (int y = -15; y < 0; y += 4) {
        for (int x = -6; x <= 6; x += 6) {
          if (getTile(x, y) >= 416) {
            return 1;
          }
        }
      }
      return 0;
    }
    if ((countB == 0) || (countB == 4))
    {
      for (int i = 0; i <= 10; i += 2) {
        if (getTile(0, -24 - i) >= 416) {
          return 1;
        }
      }
      return 0;
    }
    if (getTile(0, -24) >= 416) {
      return 1;
    }
    return 0;
  }
  
  public void loadSounds()
  {
    try
    {
      loadMusic(0);
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/ss"));
      stream.readUTF();
      // The resource holds a UTF header (skipped), a signed byte count, then for each sound a
      // short length followed by its bytes. A count above 127 reads as negative, and the array
      // allocation then throws into the catch.
      EnemyManager.sounds = new Sound[stream.readByte()];
      for (int i = 0; i < EnemyManager.sounds.length; i++)
      {
        byte[] data = new byte[stream.readShort()];
        stream.readFully(data);
        EnemyManager.sounds[i] = new Sound(data, 5);
      }
      stream.close();
    }
    catch (Exception e)
    {
      System.out.println("Execption sound:" + e.toString());
    }
  }
  
  public void loadMusic(int index)
  {
    try
    {
      // Cleared first so a failed load leaves null rather than the old player. stopMidi and
      // resumeMusic swallow the resulting exception.
      midiPlayer = null;
      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + index + ".mid"), "audio/midi");
      
      midiPlayer.realize();
      midiPlayer.prefetch();
      // Plays the track once.
      midiPlayer.setLoopCount(1);
      
      volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl");
    }
    catch (Exception e)
    {
      System.out.println(">load midi>:" + e);
    }
  }
  
  public void stopMidi()
  {
    try
    {
      midiPlayer.stop();
    }
    catch (Exception e) {}
  }
  
  public void resumeMusic()
  {
    try
    {
      EnemyManager.stopMusic();
      if (choiceIndex == 1) {
        midiPlayer.start();
      }
    }
    catch (Exception e)
    {
      System.out.println(">**>:" + e);
    }
  }
  
  public static void setVolume(int vol)
  {
    try
    {
      for (int i = 0; i < EnemyManager.sounds.length; i++)
      {
        // For example, vol 3 gives gain 80 and MIDI level 30. The MIDI level is set only inside
        // this loop, so it never changes while no sounds are loaded.
        EnemyManager.sounds[i].setGain(vol * 25 + 5);
        volumeControl.setLevel(vol * 10);
      }
    }
    catch (Exception e) {}
  }
  
  public void drawFooterLabels(Graphics graphics, String leftLabel, String rightLabel)
  {
    drawText(graphics, leftLabel, 10, 195, 30, 1);
    // Right-aligns the label 10 px from the edge, assuming 7 px per character.
    drawText(graphics, rightLabel, screenWidth - 10 - 7 * rightLabel.length(), 195, 30, 1);
  }
  
  public void paintScreen(Graphics graphics)
  {
    if (introStep <= 2) {
      drawTransition(graphics);
    } else if (gameState == 3) {
      drawTitle(graphics);
    } else if (gameState == 4) {
      drawMenuPanel(graphics, 0, "", 0);
      graphics.setColor(255, 255, 255);
      drawFooterLabels(graphics, string[5][3], "");
    } else if (gameState == 5) {
      drawMenuPanel(graphics, 1, string[0][0], 15);
      drawFooterLabels(graphics, string[5][3], string[5][0]);
    } else if (gameState == 6) {
      drawScrollList(graphics, helpName);
      drawText(graphics, string[0][2], screenWidth / 2, 35, 17, 3);
      drawFooterLabels(graphics, "", string[5][0]);
    } else if (gameState == 7) {
      drawHighScores(graphics);
      drawFooterLabels(graphics, "", string[5][0]);
    } else if (gameState == 8) {
      drawMenuPanel(graphics, 4, string[0][4], 15);
      drawFooterLabels(graphics, string[5][3], string[5][0]);
    } else if (gameState == 9) {
      drawScrollList(graphics, basenames);
      drawText(graphics, string[0][5], screenWidth / 2, 35, 17, 3);
      drawFooterLabels(graphics, "", string[5][0]);
    } else if (gameState == 11) {
      drawMenuPanel(graphics, 2, "", 0);
      drawFooterLabels(graphics, string[5][3], string[5][4]);
    } else if (gameState == 12) {
      drawMenuPanel(graphics, 3, "", 15);
      drawFooterLabels(graphics, string[5][3], "");
    } else if (gameState == 13) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, 1 | 2);
      drawText(graphics, string[6][5], screenWidth / 2, 110, 17, 1);
      drawFooterLabels(graphics, string[6][7], string[6][8]);
    } else if (gameState == 14) {
      drawScrollList(graphics, helpLevelName);
      drawText(graphics, string[0][1], screenWidth / 2, 35, 17, 3);
      drawFooterLabels(graphics, "", string[5][0]);
    } else if (gameState == 15) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, 1 | 2);
      drawText(graphics, string[4][2], screenWidth / 2, 110, 17, 1);
      drawText(graphics, string[6][4], screenWidth / 2, 130, 17, 1);
      drawFooterLabels(graphics, string[6][7], string[6][8]);
    } else if (gameState == 16) {
      drawBackground(graphics);
      graphics.drawImage(images[11], screenWidth / 2, 10, 1 | 2);
      drawText(graphics, string[6][5], screenWidth / 2, 110, 17, 1);
      drawText(graphics, string[6][6], screenWidth / 2, 130, 17, 1);
      drawFooterLabels(graphics, string[6][7], string[6][8]);
    } else if (gameState == 18) {
      drawVolumeSlider(graphics);
      drawFooterLabels(graphics, string[5][5], string[5][4]);
    } else if (gameState == 20) {
      // This state draws nothing; it only resets the level-load fields and moves on to state 50.
      gameState = 50;
      eseTime = 10;
      cNumberLevel = 1;
      loadLevel = 0;
    } else if (gameState == 21) {
      drawNameEntry(graphics);
      drawFooterLabels(graphics, string[5][5], string[6][0]);
    }
  }
  
  // The intro animation reuses the player and camera fields as its step counter and x positions.
  public void drawScene(Graphics graphics)
  {
    try
    {
      // Paces the intro; each call advances it one step.
      Thread.sleep(10L);
    }
    catch (Exception e) {}
    graphics.setColor(0);
    
    graphics.fillRect(0, 137, screenWidth, screenHeight - 137);
    if (mapPosX >= 0)
    {
      graphics.setClip(mapPosY, 143, 55, 11);
      graphics.drawImage(bannerImage, mapPosY, 143, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (mapPosX > 3)
    {
      graphics.setClip(cameraX, 157, 33, 15);
      graphics.drawImage(badgeImage, cameraX, 157, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (mapPosX > 9)
    {
      graphics.setClip(cameraY, 143, 55, 11);
      graphics.drawImage(bannerImage, cameraY - 55, 143, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    if (mapPosX > 14)
    {
      graphics.setClip(score, 157, 33, 15);
      graphics.drawImage(badgeImage, score - 33, 157, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    // Steps 0-2 slide the first banner, 3-7 the first badge, 8-13 the second banner and 14-19 the
    // second badge. Step 20 hands over to gameState 2.
    switch (mapPosX)
    {
    case 0: 
      mapPosY = 0;
      break;
    case 1: 
      mapPosY = 16;
      break;
    case 2: 
      mapPosY = 32;
      break;
    case 3: 
      cameraX = 0;
      break;
    case 4: 
      cameraX = 23;
      break;
    case 5: 
      cameraX = 63;
      break;
    case 6: 
      cameraX = 103;
      break;
    case 7: 
      cameraX = 123;
      break;
    case 8: 
      cameraY = 148;
      break;
    case 9: 
      cameraY = 128;
      break;
    case 10: 
      cameraY = 108;
      break;
    case 11: 
      cameraY = 98;
      break;
    case 12: 
      cameraY = 88;
      break;
    case 13: 
      cameraY = 98;
      break;
    case 14: 
      score = 0;
      break;
    case 15: 
      score = 19;
      break;
    case 16: 
      score = 49;
      break;
    case 17: 
      score = 99;
      break;
    case 18: 
      score = 119;
      break;
    case 19: 
      score = 122;
      break;
    case 20: 
      gameState = 2;
      score = 119;
    }
    mapPosX += 1;
  }
}
