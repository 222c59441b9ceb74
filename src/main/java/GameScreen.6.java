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

public class GameScreen extends FullCanvas implements Runnable {

	public GameMIDlet midlet;

	public static int ScreenWidth;
	public static int ScreenHeight;
	public static int frameCount = 0;
	public static byte screenState = 0;
	public static byte levelbg = 0;
	public static byte menuBG = 0;
	public static int selectedIndex;
	/*
	 * audio = 0 sound audio = 1 no sound game
	 */
	public static byte audioFlag = 0;
	public static short resultIndex;
	public static short frameDelay = 50;
	public static boolean gameStarted;
	public static byte difficulty2 = 5;
	public static byte previousDifficulty;
	public static byte cursX;
	public static byte endFrame = 6;
	public static byte direction;
	public static int distance = 0;
	public static Image[] images;
	public static int languageIndex;
	public static String[] stringsHint;
	public static String[] gameStrings;
	public static String[] stringsHelp;
	public static String[][] menuItems;
	public static String[][] creditLines;
	public static String[] hsNames = { "Paula", "Bryan", "Tanya", "Aaron", "Kevin" };
	public static int[] hsScores = { 10000, 7500, 5000, 2500, 1000 };
	public boolean running;
	public static int cnt;
	public static byte menuPage = 0;
	public static int timer;
	public static boolean healthDirty;
	public static int level = 7;
	public static byte gameMode;
	public static byte bonusCount;
	public static int ballCount;
	public static byte pageStep = 1;
	public static int round;
	public static int stage;
	public static int startX;
	public static boolean continueFlag = false;
	public static byte lifeFlag = 1;
	public static byte choice = 1;
	public static int cherries;
	public static int offsetX;
	public static int bonus;
	public static int cameraX;
	public static int ret;

	public static void gameCopyBg3(Graphics g) {
		// Fills the screen with 0x080808 before drawing.
		g.setColor(526344);
		g.fillRect(0, 0, ScreenWidth, ScreenHeight);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// Each background image covers the left half; a flipped copy at x = 88 covers the right,
		// so the layout assumes a 176-pixel-wide screen.
		g.drawImage(images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
		dg.drawImage(images[2], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

		g.drawImage(images[3], 46, 170, Graphics.TOP | Graphics.LEFT);
		dg.drawImage(images[3], 88, 170, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	public void gameCopyBg2(Graphics g) {
		gameCopyBg3(g);

		g.drawImage(images[0], 29, 22, Graphics.TOP | Graphics.LEFT);

		// Each slice of images[4] is cut out by its own clip. setClip replaces the previous clip,
		// so the full-screen clip is restored after every slice.
		g.setClip(55, 9, 66, 15);
		g.drawImage(images[4], 53, -18, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenWidth, ScreenHeight);

		g.setClip(5, 151, 168, 27);
		g.drawImage(images[4], 5, 150, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenWidth, ScreenHeight);

		g.setClip(40, 178, 97, 9);
		g.drawImage(images[4], -30, 149, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenWidth, ScreenHeight);

		for (int i = 0; i < creditLines[33].length; i++) {
			drawText(g, creditLines[33][i], (ScreenWidth) / 2, 190 + (i * 9), Graphics.TOP | Graphics.HCENTER,
					3);

		}
	}

	public void gameCopyBg(Graphics g, int menuState, String imageStr, int pixShift) {
		int menuTextPositionX = 88;
		int menuTextPositionY = (ScreenHeight / 2) - 20;
		int noofelements = 7, x = 0;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		gameCopyBg3(g);
		g.drawImage(images[11], ScreenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		drawText(g, imageStr, menuTextPositionX, menuTextPositionY, Graphics.TOP | Graphics.HCENTER,
				3);

		x = menuTextPositionY + pixShift;

		int temp = 0;

		if (menuState < 4) {

			// the sound menu skips its first entry while sound is on
			if (menuState == 1) {
				if (audioFlag > 0) {
					temp = 0;
				} else {
					temp = 1;
				}
			}

			byte state = 0;
			int tmpar = -1;
			if (selectedIndex < noofelements) {
				tmpar = temp;
			} else {
				tmpar = (selectedIndex - noofelements - 1);
			}
			// At most 7 rows are drawn, 15 pixels apart.
			for (int i = tmpar; (i < menuItems[menuState].length) && (state < noofelements); i++, state++) {

				if (i == selectedIndex) {
					// The arrows sit about half the text width, 4 per character, either side of
					// the centre. cursX widens the gap.
					dg.drawImage(images[10], (menuTextPositionX - ((menuItems[menuState][i].length()) * 4 + 6 + cursX)),
							(x - 1), Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
					g.drawImage(images[10], (menuTextPositionX + ((menuItems[menuState][i].length()) * 4 + 5
							+ cursX)), (x - 1), Graphics.TOP | Graphics.HCENTER);

					drawText(g, menuItems[menuState][i], (menuTextPositionX), x, Graphics.TOP | Graphics.HCENTER,
							1);
				} else {
					// In menu 2, entries 0..ballCount use text style 3 and the rest use style 0.
					if (menuState == 2 && i <= ballCount) {
						drawText(g, menuItems[menuState][i], (menuTextPositionX), x, Graphics.TOP | Graphics.HCENTER,
								3);
					} else {
						drawText(g, menuItems[menuState][i], (menuTextPositionX), x, Graphics.TOP | Graphics.HCENTER,
								0);
					}

				}
				x += 15;
			}

		} else if (menuState <= 4) {

			// Row 0 shows entry `choice`, either entry 0 or entry 1. Rows from 1 on show entries 2
			// onward, so the last row shown is the last entry.
			for (byte i = 0; i < menuItems[menuState].length - 1; i++) {

				if (i == 0) {

					if (selectedIndex == 0) {
						drawText(g, menuItems[menuState][choice], (menuTextPositionX), x,
								Graphics.TOP | Graphics.HCENTER, 1);

					} else {
						drawText(g, menuItems[menuState][choice], (menuTextPositionX), x,
								Graphics.TOP | Graphics.HCENTER, 0);
					}
				} else {
					if (selectedIndex == i) {
						drawText(g, menuItems[menuState][i + 1], (menuTextPositionX), x, Graphics.TOP | Graphics.HCENTER,
								1);
					} else {
						drawText(g, menuItems[menuState][i + 1], (menuTextPositionX), x, Graphics.TOP | Graphics.HCENTER,
								0);
					}

				}
				x += 15;
			}

		}
	}

	public void gameDrawSettingsPage(Graphics g) {
		short slotLeft = 40;
		short slotTop = (short) ((ScreenHeight / 2) + 45);

		gameCopyBg3(g);
		g.drawImage(images[11], ScreenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(255, 0, 0);
		g.drawRect(10, slotTop - 12, ScreenWidth - 2 * 10, 28);
		// ten growing bars, the first difficulty2 of them filled
		for (byte i = 1; i <= 10; i++) {
			if (i <= difficulty2) {
				g.setColor(255, 0, 0);
				g.fillRect(slotLeft, slotTop + 13 - i * 2, 5, i * 2);
			}
			g.setColor(255, 255, 255);
			g.drawRect(slotLeft, slotTop + 13 - i * 2, 5, i * 2);
			slotLeft += 10;
		}

		drawText(g, menuItems[5][1], 15, slotTop + 5, 30, 1);
		drawText(g, menuItems[5][2], 140, slotTop + 5, 30, 1);

	}

	public void gameDrawString(Graphics g, String[] tempString) {
		int totalStringsPerPage = 9;
		short lineSpace = 12;
		int menuTextPositionY = 40;

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		drawMenuBackground(g);
		try {
			// Lines start at y = 52 and step 12 until lineSpace reaches 120, so one page holds 9
			// lines.
			for (int i = selectedIndex; i < tempString.length && lineSpace < 120; i++, lineSpace += 12) {

				drawText(g, tempString[i], (ScreenWidth / 2), menuTextPositionY + lineSpace,
						Graphics.TOP | Graphics.HCENTER, 1);
			}

			// The up arrow shows once the text has been scrolled. The down arrow shows while lines
			// remain below the current page.
			if (selectedIndex > 0) {
				dg.drawImage(images[10], ScreenWidth / 2, ScreenHeight - 47, Graphics.TOP | Graphics.HCENTER,
						DirectGraphics.ROTATE_90);
			}
			if ((selectedIndex + totalStringsPerPage) < tempString.length) {
				dg.drawImage(images[10], ScreenWidth / 2, ScreenHeight - 37, Graphics.TOP | Graphics.HCENTER,
						DirectGraphics.ROTATE_270);
			}

		} catch (Exception e) {
			System.out.println("Exception " + e.toString());
		}

	}

	public void gameDrawScores(Graphics g) {
		int shift = 20;
		short y = (short) ((ScreenHeight / 2) - 10);
		gameCopyBg3(g);
		g.drawImage(images[11], ScreenWidth / 2, 10, Graphics.HCENTER | Graphics.VCENTER);

		drawText(g, menuItems[0][3], ScreenWidth / 2, y, Graphics.TOP | Graphics.HCENTER, 3);

		// Rows step 15 pixels, with names at x = 20 and scores 100 pixels to the right.
		for (byte i = 0; i < hsNames.length; i++) {
			y += 15;
			drawText(g, hsNames[i], (shift), y, 30, 0);
			drawText(g, hsScores[i] + "", (shift + 100), y, 30, 0);

		}

	}

	public void handleKey(int keyCode) {

		// keys are ignored while a screen transition is still running
		if (endFrame <= 2 || screenState <= 2) {
			return;
		}
		if (keyCode == -6 || keyCode == -5) {
			if (screenState == 4) {

				if (selectedIndex == 0) {
					endFrame = 0;
					screenState = 5;

					if (audioFlag > 0) {
						selectedIndex = 0;
					} else {
						selectedIndex = 1;
					}
				} else if (selectedIndex == 1) {
					endFrame = 0;
					selectedIndex = 0;
					screenState = 14;

				} else if (selectedIndex == 2) {
					endFrame = 0;
					selectedIndex = 0;
					screenState = 6;
				} else if (selectedIndex == 3) {
					endFrame = 0;
					screenState = 7;
				} else if (selectedIndex == 4) {
					endFrame = 0;
					screenState = 8;
					selectedIndex = 0;
				} else if (selectedIndex == 5) {
					endFrame = 0;
					selectedIndex = 0;
					screenState = 9;
				} else if (selectedIndex == 6) {
					endFrame = 0;
					screenState = 13;
				}
			} else if (screenState == 5) {
				if (selectedIndex == 0) {
					ret = 0;
					endFrame = 0;
					cherries = 1;
					cherries = 1;
					loadSettings2();
					screenState = 100;
					healthDirty = true;
					gameStarted = true;
					resultIndex = -1;
				} else if (selectedIndex == 1) {
					endFrame = 0;
					screenState = 11;
					selectedIndex = 0;
				} else if (selectedIndex == 2) {
					endFrame = 0;
					selectedIndex = 0;
					continueFlag = true;
					lifeFlag = 0;
					round = 1;
					startX = 0;
					screenState = 20;
				}
			} else if (screenState == 8) {
				endFrame = 0;

				if (selectedIndex == 0) {
					// choice flips between 0 and 1. The entry shown in the other menu is swapped
					// to match, and the settings are saved right away.
					choice ^= 1;
					if (choice == 1) {
						menuItems[3][1] = menuItems[4][1];
					} else {
						menuItems[3][1] = menuItems[4][0];
					}
					saveSettings();

				} else if (selectedIndex == 1) {
					screenState = 15;
				} else if (selectedIndex == 2) {
					screenState = 18;
					previousDifficulty = difficulty2;
				}
			} else if (screenState == 11) {
				round = 1;
				startX = 10;
				continueFlag = false;
				stage = 1;
				bonusCount = 0;
				endFrame = 0;
				cameraX = 0;
				distance = 0;
				screenState = 20;
				// Levels are chosen from 0..ballCount, which gameCopyBg draws in the highlight
				// style for menu 2, so level runs from 1 to ballCount + 1.
				level = selectedIndex + 1;
				cherries = 0;
				offsetX = 0;
			} else if (screenState == 12) {
				if (selectedIndex == 0) {
					endFrame = 6;
					// endFrame = 6 returns to the stored screen without a transition.
					screenState = levelbg;
					if (screenState == 51) {
						cnt = 0;
					}
					healthDirty = true;
				} else if (selectedIndex == 1) {
					endFrame = 0;
					choice ^= 1;
					if (choice == 1) {
						menuItems[3][1] = menuItems[4][1];
					} else {
						menuItems[3][1] = menuItems[4][0];
					}
					saveSettings();

				} else if (selectedIndex == 2) {
					endFrame = 0;
					screenState = 16;
				}

			} else if (screenState == 13) {
				endFrame = 0;
				midlet.exitGame();
			} else if (screenState == 15) {
				endFrame = 0;
				screenState = 7;
				onConfirm();
			} else if (screenState == 16) {
				endFrame = 0;
				selectedIndex = 0;
				screenState = 4;
				menuBG = 0;
			} else if (screenState == 18) {
				endFrame = 0;
				setVolume(difficulty2);
				saveSettings();
				screenState = 8;
				selectedIndex = 2;
			}

		} else if (keyCode == -7) {
			if (screenState == 5) {
				endFrame = 0;
				selectedIndex = 0;
				screenState = 4;
			} else if (screenState == 6) {
				endFrame = 6;
				screenState = 4;
				selectedIndex = 2;
			} else if (screenState == 7) {
				endFrame = 0;
				screenState = 4;
				selectedIndex = 3;
			} else if (screenState == 8) {
				endFrame = 0;
				screenState = 4;
				selectedIndex = 4;
			} else if (screenState == 9) {
				endFrame = 6;
				selectedIndex = 5;
				screenState = 4;
			} else if (screenState == 11) {
				endFrame = 0;
				selectedIndex = 1;
				screenState = 5;
			} else if (screenState == 13) {
				endFrame = 0;
				screenState = 4;
			} else if (screenState == 14) {
				screenState = 4;
				selectedIndex = 1;
			} else if (screenState == 15) {
				endFrame = 0;
				screenState = 8;
				selectedIndex = 1;
			} else if (screenState == 16) {
				screenState = 12;
				endFrame = 0;
			} else if (screenState == 18) {
				endFrame = 0;
				screenState = 8;
				selectedIndex = 2;
				// Cancel restores the value saved on entering this screen. A confirm keeps the new
				// value and saves it.
				difficulty2 = previousDifficulty;
			}

		} else if (keyCode == -1 || keyCode == 50 || keyCode == -3) {
			if (screenState == 4) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems[0].length - 1;
				}
			} else if (screenState == 5) {
				selectedIndex--;
				// The lowest selectable entry is 1 when audioFlag is 0 and 0 when it is 1,
				// matching gameCopyBg. This assumes audioFlag only holds 0 or 1.
				if (selectedIndex < (audioFlag ^ 1)) {
					selectedIndex = menuItems[1].length - 1;
				}
			} else if (screenState == 6) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
			} else if (screenState == 8) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems[4].length - 2;
				}
			} else if (screenState == 9) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
			} else if (screenState == 11) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = ballCount;
				}
			} else if (screenState == 12) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = menuItems[3].length - 1;
				}
			} else if (screenState == 14) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
			} else if (screenState == 18) {
				// difficulty2 is kept within 1..10. Here the left key lowers it and the up keys
				// raise it; the down-key branch mirrors this.
				if (keyCode == -3) {
					if (difficulty2 > 1) {
						difficulty2--;
					}
				} else {
					if (difficulty2 < 10) {
						difficulty2++;
					}
				}

			}

		} else if (keyCode == -2 || keyCode == 56 || keyCode == -4) {
			if (screenState == 4) {
				selectedIndex++;
				if (selectedIndex >= menuItems[0].length) {
					selectedIndex = 0;
				}
			} else if (screenState == 5) {
				selectedIndex++;
				if (selectedIndex >= menuItems[1].length) {
					if (audioFlag > 0) {
						selectedIndex = 0;
					} else {
						selectedIndex = 1;
					}
				}
			} else if (screenState == 6) {
				selectedIndex++;
				// Scrolling stops once the last 9-line page is showing. With 20 lines the top
				// index stops at 11. With fewer than 9 lines it stays at 0.
				if ((selectedIndex + 9) > stringsHelp.length) {
					selectedIndex--;
				}
			} else if (screenState == 8) {
				selectedIndex++;
				if (selectedIndex >= menuItems[4].length - 1) {
					selectedIndex = 0;
				}
			} else if (screenState == 9) {
				selectedIndex++;
				if ((selectedIndex + 9) > stringsHint.length) {
					selectedIndex--;
				}
			} else if (screenState == 11) {
				selectedIndex++;
				if (selectedIndex >= ballCount + 1) {
					selectedIndex = 0;
				}
			} else if (screenState == 12) {
				selectedIndex++;
				if (selectedIndex >= menuItems[3].length) {
					selectedIndex = 0;
				}
			} else if (screenState == 14) {
				selectedIndex++;
				if ((selectedIndex + 9) > gameStrings.length) {
					selectedIndex--;
				}
			} else if (screenState == 16) {
				if (pageStep > 5) {
					pageStep -= 5;
				} else {
					pageStep = 1;
				}
			} else if (screenState == 18) {
				if (keyCode == -4) {
					if (difficulty2 < 10) {
						difficulty2++;
					}
				} else {
					if (difficulty2 > 1) {
						difficulty2--;
					}
				}

			}

		} else if (screenState == 21) {
			handleKey3(keyCode);
		}
	}

	public void drawFrame(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (direction == 3) {
			gameCopyBg3(g);
			g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
			dg.drawImage(images[5], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			g.drawImage(images[0], 29, 22, Graphics.TOP | Graphics.LEFT);

			g.setClip(55, 9, 66, 15);
			g.drawImage(images[4], 53, -18, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, ScreenWidth, ScreenHeight);

			g.setClip(5, 151, 168, 27);
			g.drawImage(images[4], 5, 150, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, ScreenWidth, ScreenHeight);

			g.setClip(40, 182, 97, 9);
			g.drawImage(images[4], -30, 153, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, ScreenWidth, ScreenHeight);
		} else if (screenState >= 4) {
			g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
			dg.drawImage(images[5], 88, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

			g.drawImage(images[11], ScreenWidth / 2, -1, Graphics.HCENTER | Graphics.VCENTER);
		}
		endFrame++;
		// After the third frame the transition direction is cleared, so later frames skip the
		// background redraw.
		if (endFrame > 2) {
			direction = 0;
		}
	}

	public static void drawText(Graphics g, String str, int xPos, int yPos, int anchor, int mode) {
		char[] specialChars = { 'ä', 'ü', 'ö', 'ß', 'é', 'î', 'ê', 'ì', 'è', 'à', 'û', 'ù', 'ô', 'ï', 'ç', 'â', 'ò', '¿',
				'¡', 'í', 'á', 'ó' };

		int len = str.length();
		int startX = 0;
		int cWidth = 7;
		int cHeight = 12;
		yPos = yPos - 2;
		// Only an exact TOP | HCENTER anchor centres the text, and it centres on x = 88 whatever
		// xPos is. Five characters start at 88 - 35 / 2 = 71. Any other anchor, such as the 30
		// used elsewhere, draws left-aligned from xPos.
		if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			xPos = 88 - ((cWidth * len) >> 1);
		}
		char[] strToChar = str.toCharArray();

		int tS = 0;
		// Characters are upper-cased before lookup, so lower-case letters never reach the strip.
		// That frees their slots from 'a' on for the accented set.
		for (int i = 0; i < len; i++) {
			tS = strToChar[i];
			char tempChar = Character.toUpperCase(strToChar[i]);
			// accented characters sit in the font strip right after 'a'
			if (tempChar >= 'z') {
				for (int j = 0; j < specialChars.length; j++) {
					if (Character.toUpperCase(specialChars[j]) == tempChar) {
						tempChar = (char) 'a';
						tempChar += j;
						break;
					}
				}
			}
			strToChar[i] = tempChar;

			// Control characters draw nothing but still use up a 7-pixel cell, because the
			// position comes from i.
			if (strToChar[i] >= ' ') {
				g.setClip(xPos + (i * cWidth), yPos, cWidth, cHeight);

				if (mode == 1) {
					// Each glyph is 7x12 in a strip of 13 columns (cWidth * 2 - 1), indexed from '
					// '. For 'A' (65): 65 - 32 = 33, so column 33 % 13 = 7 and row 33 / 13 = 2.
					// The strip is shifted left 49 and up 24 so that cell falls inside the clip.
					g.drawImage(images[6], (xPos + (i * cWidth))
							- ((strToChar[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((strToChar[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				} else if (mode == 3) {
					g.drawImage(images[9], (xPos + (i * cWidth))
							- ((strToChar[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((strToChar[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(images[7], (xPos + (i * cWidth))
							- ((strToChar[i] - ' ') % (cWidth * 2 - 1) * cWidth), yPos
							- ((strToChar[i] - ' ') / (cWidth * 2 - 1) * (cHeight)),
							Graphics.TOP | Graphics.LEFT);
				}
			}

		}
		// Each glyph narrows the clip, so the full-screen clip must be restored before anyone else
		// draws.
		g.setClip(0, 0, ScreenWidth, ScreenHeight);

	}

	public void saveSettings() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// Record layout is five (UTF name, int score) pairs, then single bytes for ballCount,
			// audioFlag and difficulty2. loadSettings reads them back in exactly this order, so
			// both must change together.
			for (byte i = 0; i < 5; i++) {
				out.writeUTF(hsNames[i]);
				out.writeInt(hsScores[i]);
			}
			// writeByte keeps only the low 8 bits of ballCount.
			out.writeByte(ballCount);
			out.writeByte(audioFlag);
			out.writeByte(difficulty2);
			out.flush();
			byte[] sropt = baos.toByteArray();
			recordStore = RecordStore.openRecordStore("settingData", true);
			// The settings sit in one record. The first add creates it and later saves overwrite
			// record ID 1.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(sropt, 0, sropt.length);
			} else {
				recordStore.setRecord(1, sropt, 0, sropt.length);
			}
			recordStore.closeRecordStore();
			out.close();
			out = null;
			baos.close();
			baos = null;
		} catch (Exception e) {
			System.out.println("Exception in save Settings in Record source: " + e.toString());
		}

	}

	public void loadSettings() {
		DataInputStream in = null;
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		try {
			recordStore = RecordStore.openRecordStore("settingData", true);
			if (recordStore.getNumRecords() > 0) {
				// The store is closed before parsing; the fields are read from the in-memory copy.
				byte[] settings = recordStore.getRecord(1);
				if (settings != null) {
					bais = new ByteArrayInputStream(settings);
					in = new DataInputStream(bais);
					recordStore.closeRecordStore();
					// If reading fails part way, the entries already read stay overwritten and the
					// rest keep their previous values.
					for (byte i = 0; i < 5; i++) {
						hsNames[i] = in.readUTF();
						hsScores[i] = in.readInt();
					}
					ballCount = in.readByte();
					audioFlag = in.readByte();
					difficulty2 = in.readByte();

					in.close();
					in = null;
					bais.close();
					bais = null;
				} else {
					ballCount = 1;
					difficulty2 = 5;

				}
			}

		} catch (Exception e) {
			System.out.println("Exception in Read Settings in Record source: " + e.toString());
		}
	}

	public static void saveLanguage() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			// The language record holds a single int.
			out.writeInt(languageIndex);
			out.flush();
			byte[] sropt = baos.toByteArray();
			recordStore = RecordStore.openRecordStore("languageData", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(sropt, 0, sropt.length);
			} else {
				recordStore.setRecord(1, sropt, 0, sropt.length);
			}
			recordStore.closeRecordStore();
			out.close();
			out = null;
			baos.close();
			baos = null;
		} catch (Exception e) {
			System.out.println("Exception in save languaeg in Record source: " + e.toString());
		}

	}

	public static void loadLanguage() {
		DataInputStream in = null;
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		try {
			recordStore = RecordStore.openRecordStore("languageData", true);
			if (recordStore.getNumRecords() > 0) {
				byte[] settings = recordStore.getRecord(1);
				if (settings != null) {
					bais = new ByteArrayInputStream(settings);
					in = new DataInputStream(bais);
					recordStore.closeRecordStore();
					languageIndex = in.readInt();
					in.close();
					in = null;
					bais.close();
					bais = null;
				} else {
					languageIndex = 0;

				}
			}

		} catch (Exception e) {
			languageIndex = 0;
			System.out.println("Exception in Read Settings in Record source: " + e.toString());
		}
	}
}
