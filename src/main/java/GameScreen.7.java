import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable{
    public GameMIDlet midlet;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static byte screenState = 0;
    public static byte subState = 0;
    public static byte menuCursor = 0;
    public static short soundLevel = 50;
    public static short musicLevel = 50;
    public String statusText;
    public static byte selectedOption;
    public static byte optionOffset;
    public static byte optionCount = 6;
    public static Image[] images;
    public static int languageIndex;
    public static String[][] labels;
    public static String[][] extraLabels;
    /**
     * These defaults must match the values restored in resetHighScores.
     */
    public static String[] highScoreNames = {"Paula", "Bryan", "Tanya", "Aaron", "Kevin"};
    public static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    public static String enteredName = "";
    public char charAtCursor = ' ';
    public long countertime;
    /**
     * 999 means no key has been recorded yet.
     */
    public int lastKeyPressed = 999;
    public int keyCodeCount = 0;
    public boolean debounce;
    public boolean accepted;
    // multi-tap character table, three or four characters per key starting at key 2
    public static String bannerText;
    public static int bGId;
    public static int runTotal;
    public static byte stepState;
    public static int stepCount;
    public static byte[][] mapLayer;
    public static byte[][] objectLayer;
    public static int gemVariant;
    public static int direction;
    public static int ItemId;
    public static int counter = 0;
    public static int gemID = -1;
    public static byte gemToggle;
    public static byte tempState;
    public static byte itemHandle = -1;
    public static int activeIndex = -1;
    public static int xPos;
    public static int yPos;
    public static int gameLevel = 7;
    public static int tickCount;
    public static byte bottomX;
    public static byte jumpState;
    public static int collectedGroupCount;
    public static int counterGroupCount;
    public static int gemGroupCount;
    public static int petrolGroupCount;
    public static int levelVariant;
    public String[][] textScript = (String[][]) null;
    public int lineSpeed;
    public int[] buttonState = new int[16];
    /**
     * Corners of the 176x208 overlay filled in drawFrame.
     */
    public static int[] polyX = {0, 176, 176, 0};
    public static int[] polyY = {0, 0, 208, 208};
    public static int savedX;
    public static int savedY;
    public static int stateTimer;
    public static int gotHit;
    public static int score;
    public static int index;
    public static int life;
    public static int gotHit2;
    public static int bestRunTotal;


    /**
     * Reads record 1 of "SavePointSlot" in exactly the field order saveSettings writes it, so any
     * change to one side must be made to the other. If any read fails, the fields read so far keep
     * their new values and the rest keep their old ones.
     */
    public static void loadSettings2() {
        DataInputStream dataIn = null;
        ByteArrayInputStream inputStream = null;

        RecordStore rs = null;
        int i = 0;
        byte instance;
        try {
            rs = RecordStore.openRecordStore("SavePointSlot", true);
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                if (b != null) {
                    inputStream = new ByteArrayInputStream(b);
                    dataIn = new DataInputStream(inputStream);
                    rs.closeRecordStore();

                    // Positions are stored as ints but narrowed to short here, so values outside
                    // -32768..32767 wrap on load.
                    savedX = xPos = (short) dataIn.readInt();
                    savedY = yPos = (short) dataIn.readInt();
                    gameLevel = dataIn.readByte();
                    bGId = dataIn.readByte();
                    ItemId = dataIn.readByte();
                    gemID = dataIn.readByte();
                    counter = dataIn.readByte();
                    gemVariant = dataIn.readByte();
                    direction = dataIn.readByte();
                    bottomX = dataIn.readByte();
                    tempState = dataIn.readByte();
                    jumpState = dataIn.readByte();
                    gotHit = dataIn.readInt();
                    score = dataIn.readInt();
                    Constants.gemCount = dataIn.readInt();
                    life = dataIn.readInt();
                    gotHit2 = dataIn.readInt();
                    // The int in this position is the bestRunTotal that saveSettings writes, so
                    // this only raises the best total; runTotal is then cleared for the new run.
                    runTotal = dataIn.readInt();
                    if (runTotal > bestRunTotal) {
                        bestRunTotal = runTotal;
                    }
                    tickCount = 0;
                    runTotal = 0;
                    stepCount = 0;
                    stepState = 0;
                    itemHandle = -1;
                    activeIndex = -1;
                    gemGroupCount = dataIn.readByte();
                    for (byte j = 0; j < gemGroupCount; j++) {
                        instance = (byte) dataIn.readByte();
                        // Each group's length is read as a signed byte, so a group longer than 127
                        // entries reads back negative and loads nothing. The target rows must
                        // already hold at least that many entries.
                        for (i = 0; i < instance; i++) {
                            Constants.gems[j][i] = dataIn.readShort();
                        }
                    }

                    collectedGroupCount = dataIn.readByte();
                    for (byte j = 0; j < collectedGroupCount; j++) {
                        instance = (byte) dataIn.readByte();
                        for (i = 0; i < instance; i++) {
                            Constants.collectedGems[j][i] = dataIn.readShort();
                        }
                    }

                    counterGroupCount = dataIn.readByte();
                    for (byte j = 0; j < counterGroupCount; j++) {
                        instance = (byte) dataIn.readByte();
                        for (i = 0; i < instance; i++) {
                            Constants.counters[j][i] = dataIn.readShort();
                        }
                    }

                    petrolGroupCount = dataIn.readByte();
                    for (byte j = 0; j < petrolGroupCount; j++) {
                        instance = (byte) dataIn.readByte();
                        for (i = 0; i < instance; i++) {
                            Constants.petrols[j][i] = dataIn.readShort();
                        }
                    }

                    Constants.purchases[0] = dataIn.readByte();
                    Constants.purchases[1] = dataIn.readByte();

                    dataIn.close();
                    dataIn = null;
                    inputStream.close();
                    inputStream = null;
                }
                rs = null;
            }
        } catch (Exception rse) {
            System.out.println(
                    "Exception in Read Settings in Record source: " + rse.toString());
        }
    }




    public static void saveSettings(int exitGame) {
        DataOutputStream dataOut = null;
        RecordStore rs = null;
        ByteArrayOutputStream outputstream = null;

        try {
            outputstream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(outputstream);
            dataOut.writeInt(xPos);
            // store the y lowered to the first tile whose value is at least 416
            if (getTile(0, 24) < 416) {
                // Probing starts 8 below and moves down 4 at a time. For example, if the first
                // offset whose tile is at least 416 is 16, yPos + 16 is stored.
                int temp1 = 8;
                for (;;) {
                    if (getTile(0, 24 + temp1) >= 416) {
                        break;
                    }
                    temp1 += 4;
                }
                dataOut.writeInt(yPos + temp1);
            } else {
                dataOut.writeInt(yPos);
            }
            dataOut.writeByte(gameLevel);
            dataOut.writeByte(bGId);
            dataOut.writeByte(ItemId);
            dataOut.writeByte(gemID);
            dataOut.writeByte(counter);
            dataOut.writeByte(gemVariant);
            dataOut.writeByte(direction);
            dataOut.writeByte(bottomX);
            dataOut.writeByte(tempState);
            dataOut.writeByte(jumpState);
            dataOut.writeInt(gotHit);
            dataOut.writeInt(score);
            dataOut.writeInt(Constants.gemCount);
            dataOut.writeInt(life);
            dataOut.writeInt(gotHit2);
            // The loader reads this value back into runTotal.
            dataOut.writeInt(bestRunTotal);
            if (itemHandle >= 0) {
                stopTorch();
            }
            dataOut.writeByte(gemGroupCount);

            for (byte i = 0; i < gemGroupCount; i++) {
                dataOut.writeByte(Constants.gems[i].length);
                for (byte j = 0; j < Constants.gems[i].length; j++) {
                    dataOut.writeShort(Constants.gems[i][j]);
                }
            }

            dataOut.writeByte(collectedGroupCount);
            for (byte i = 0; i < collectedGroupCount; i++) {
                dataOut.writeByte(Constants.collectedGems[i].length);
                for (byte j = 0; j < Constants.collectedGems[i].length; j++) {
                    dataOut.writeShort(Constants.collectedGems[i][j]);
                }
            }
            dataOut.writeByte(counterGroupCount);
            for (byte i = 0; i < counterGroupCount; i++) {
                dataOut.writeByte(Constants.counters[i].length);
                for (byte j = 0; j < Constants.counters[i].length; j++) {
                    dataOut.writeShort(Constants.counters[i][j]);
                }
            }
            dataOut.writeByte(petrolGroupCount);
            for (byte i = 0; i < petrolGroupCount; i++) {
                dataOut.writeByte(Constants.petrols[i].length);
                for (byte j = 0; j < Constants.petrols[i].length; j++) {
                    dataOut.writeShort(Constants.petrols[i][j]);
                }
            }

            dataOut.writeByte(Constants.purchases[0]);
            dataOut.writeByte(Constants.purchases[1]);

            dataOut.flush();
            byte[] b = outputstream.toByteArray();
            rs = RecordStore.openRecordStore("SavePointSlot", true);
            if (rs.getNumRecords() == 0) {
                // On an empty store the first record added gets id 1, which is the id that
                // setRecord here and getRecord in loadSettings2 rely on.
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            dataOut = null;
            outputstream.close();
            outputstream = null;
            rs = null;
        } catch (Exception e) {
            System.out.println(
                    "Exception in save Settings in Record source: " + e.toString());
        }

    }
public void resetHighScores() {
        highScoreNames[0] = "Paula";
        highScoreNames[1] = "Bryan";
        highScoreNames[2] = "Tanya";
        highScoreNames[3] = "Aaron";
        highScoreNames[4] = "Kevin";

        highScores[0] = 10000;
        highScores[1] = 7500;
        highScores[2] = 5000;
        highScores[3] = 2500;
        highScores[4] = 1000;
        saveHighScores();
    }

    /**
     * Finds the first entry below the score and shifts the lower entries down one place, dropping
     * the fifth. Ties never displace an entry, and a score of 0 never enters. For example, 6000
     * against the defaults gives index 2 and drops 1000. The slot at index keeps its old values
     * until setHighScoreName fills it.
     */
    public boolean insertNewScore() {
        for (byte i = 0; i < 5; i++) {
            if (highScores[i] < score
                    && score != 0) {
                for (byte j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }
                index = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Writes into the slot chosen by the last insertNewScore that returned true.
     */
    public void setHighScoreName(String name) {
        highScoreNames[index] = name;
        highScores[index] = score;
    }

    public void drawFrame(Graphics g1) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g1);
        drawBackground(g1);
        // The alpha byte 0xCC darkens the whole 176x208 area through DirectGraphics instead of
        // covering it.
        directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xCC000000);
        g1.setColor(0);
        g1.drawImage(images[11], SCREEN_WIDTH / 2, -1, Graphics.TOP | Graphics.HCENTER);
        g1.setColor(152, 0, 0);
        g1.drawRect(4, 30, 168, 158);
        g1.drawRect(6, 32, 164, 154);
    }

    /**
     * Called to draw the text entry screen.
     */
    public void drawNameEntry(Graphics g1) {
        int boY = 20;
        int boX = 64;
        int lineY = 120;
        int charWidth = 8;
        int charSpace = 8;
        drawFrame(g1);
        drawText(g1, labels[6][9], SCREEN_WIDTH / 2, 40, Graphics.HCENTER | Graphics.TOP, 1);
        drawText(g1, labels[6][10], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 40, Graphics.HCENTER | Graphics.TOP, 1);
        drawText(g1, labels[6][11], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 20, Graphics.HCENTER | Graphics.TOP, 1);
        // Toggled on every frame, so the cursor underline blinks at half the frame rate.
        debounce = !debounce;
        if (enteredName.length() < 5) {
            drawText(g1, enteredName + charAtCursor, boX, lineY - charSpace, 30, 1);
        } else {
            drawText(g1, enteredName, boX, lineY - charSpace, 30, 1);
        }

        // Each character advances the cursor by 7 pixels. For example, three characters give an
        // offset of 21.
        int len = enteredName.length() * charWidth - enteredName.length();
        if (enteredName.length() == 0 && debounce) {
            g1.fillRect(boX, lineY, charWidth, 2);
        } else if (enteredName.length() < 5 && debounce) {
            g1.fillRect(boX + len, lineY, charWidth, 2);
        }
        g1.setColor(0x32, 0x48, 0xb8);
        g1.drawRect(boX - 10, lineY - 15, 60, 20);

        // Commits the pending character when the whole-second counts differ by exactly 2, which is
        // roughly 1 to 3 seconds after the last tap. A frame has to be drawn inside that window
        // for the commit to happen.
        if ((System.currentTimeMillis() / 1000L - countertime / 1000L) == 2L && charAtCursor != ' ' && enteredName.length() < 5) {
            accepted = true;
            enteredName += charAtCursor;
            lastKeyPressed = 999;
            charAtCursor = ' ';
            countertime = System.currentTimeMillis();
            keyCodeCount = 0;
        } else
        if (enteredName.length() >= 5) {
            accepted = true;
            } else if (charAtCursor != ' ') {
            accepted = false;
        }
    }

    /**
     * Handles keys when in the High Score Name Entry screen. OK stores the
     * entered name as a high score, Cancel removes the last character.
     * Otherwise allows the user to build a string using a method similar to
     * that used by mobile phones.
     * @param keyCode the key code
     */
    public void handleKey3(final int keyCode) 
    {
        if (keyCode == KEY_SOFTKEY1) 
        {
            // OK pressed, save the new high score.
            if (charAtCursor != ' ' && enteredName.length() < 5) 
            {
                enteredName += charAtCursor;
            }
            setHighScoreName(enteredName);
            saveHighScores();
                 screenState=7;
        

            enteredName = "";
            charAtCursor = ' ';
        } else if (keyCode == KEY_SOFTKEY2) {
            // Cancel pressed, remove the last character.
            if (enteredName.length() > 0) {
                if (enteredName.length() <= 5) {
                    enteredName = new String(enteredName.substring(0, enteredName.length() - 1));
                }
                keyCodeCount = 0;
            } else {
                enteredName = "";
                charAtCursor = ' ';
            }
        } else if ((keyCode >= KEY_NUM2) && (keyCode <= KEY_NUM9)) {
            // Entering something on the keypad.
            if (enteredName.length() < 5) {
                if (!(keyCode == KEY_NUM7 || keyCode == KEY_NUM9)) {
                    // Wraps the tap count so that a fourth press of a three-character key returns
                    // to its first character.
                    if (keyCodeCount > 2) {
                        keyCodeCount = 0;
                    }
                    if (keyCode == KEY_NUM8) {
                        // Keys 2 to 6 take three characters each at (key - 50) * 3, while key 7
                        // takes four, so 8 and 9 are shifted by one. This puts 7 at indices 15-18,
                        // 8 at 19-21 and 9 at 22-25, so the table needs at least 26 characters.
                        charAtCursor = bannerText.charAt(((keyCode - 50) * 3) + keyCodeCount + 1);
                    } else {
                        charAtCursor = bannerText.charAt(((keyCode - 50) * 3) + keyCodeCount);
                    }
                }

                if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
                    // Keys 7 and 9 wrap only after their fourth character.
                    if (keyCodeCount > 3) {
                        keyCodeCount = 0;
                    }
                    if (keyCode == KEY_NUM9) {
                        charAtCursor = bannerText.charAt(((keyCode - 50) * 3) + keyCodeCount + 1);
                    } else {
                        charAtCursor = bannerText.charAt(((keyCode - 50) * 3) + keyCodeCount);
                    }
                }

                // If it's a new keypress
                if (lastKeyPressed != keyCode && lastKeyPressed != 999) {

                    lastKeyPressed = keyCode;

                    countertime = System.currentTimeMillis();
                    keyCodeCount = 0;
                        // If pressing the key again, cycle through the possible characters.
                } else 
                {
                    keyCodeCount++;

                    countertime = System.currentTimeMillis();
                }
            }
        }}

    public void loadText() 
    {
        try {
            // Level entries are numbered from 0. Variant 2 of levels 1 and 5 uses entries 6 and 7
            // instead.
            int next = gameLevel - 1;
            if (gameLevel == 1 && levelVariant == 2) {
                next = 6;
            } else if (gameLevel == 5 && levelVariant == 2) {
                next = 7;
            }
            int offset2 = (next) << 1;
            DataInputStream dataIn = new DataInputStream(getClass().getResourceAsStream("/cs" + languageIndex));
            dataIn.readUTF();
            dataIn.skipBytes(offset2);
            // The short read at offset2 holds an offset counted from just after the header string,
            // and offset2 + 2 bytes are already consumed. For example, with next = 3, offset2 = 6;
            // if the short there holds 40, 32 more bytes are skipped.
            dataIn.skipBytes((dataIn.readShort() - (offset2 + 2)));
            lineSpeed = dataIn.readByte();

            // buttonState holds 16 counts, so a script may have at most 16 lines. textScript and
            // its rows must be allocated before this runs, or the first store throws and is only
            // logged.
            for (byte i = 0; i < lineSpeed; i++) {
                buttonState[i] = dataIn.readByte();
                for (byte j = 0; j < buttonState[i]; j++) {
                    textScript[i][j] = dataIn.readUTF();
                }
            }

        } catch (Exception e) {
            System.out.println(" exception xxxxxxxxxxx e " + e);
        }
    }
}
