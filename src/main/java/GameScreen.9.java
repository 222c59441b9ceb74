import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

	public GameMIDlet midlet;
	public static int screenWidth, screenHeight;
	public static int frameCounter=0;
	public static byte screenState = 0;
	public static byte level2 = 0; 
	public static byte menuFlag = 0; 
	public static int animFrame;
	public static short defaultLimit = 50;
	public static byte endFrame = 6;
	public static int timer=0;
	public static Image[] images;
	public static String[][] menuItems;
	public static  String[][] labels;
	public static String enteredName="";
	public char  inputChar=' ';
	public boolean needsRedraw; 
	public static  int health;
	//-------------------------------------
	public static int animFrame2;
	public static byte subState; 
	public static int   bossPhase;
	public static byte[][] animSequences;
	public static int offsetX2, offsetY;
	public static int bonusLevel;
	public static byte attackTicks;
	public byte facing;
	public static int currentLevel;
	public static int playerX;      
	public static int    playerY;
	public  static int level=7;
	public   static int   action;        
	public static byte difficulty;
	public static byte frameDelayMs=1;
	//-------------------------------------

	public static int variant;
	public static int levelLoaded;
	public static int   gameTimer;
	        
	public static boolean busy = false;
	public static byte cursorSpeed = 1;
	public static byte charIndex = 0;
	public static byte activeTab = 0;

	private Image   bufferImage; 
	private Graphics bufferGraphics2; 
	private Image   gameBackground; 
	public Graphics bufferGraphics; 
	private DirectGraphics directGfx; 
	private int lastTouchX, lastTouchY;
	private int bufferWidth, bufferHeight;
	private int dragDeltaX, dragDeltaY;
	public static int coinCount, distance;
	public static Image fontImage;
	public static byte[][] spriteData;
	public byte[][] mapData;
	public static short[] spriteFrames;
	public int goalX, hitCount, mapHeight;
	private Image flippedTileSheet;
	public Image[][] frameImages;

	private static final byte[] pngSignature = 			 {  (byte)137, 80, 78, 71, 13, 10, 26, 10 };
	private static final byte[] pngHeader = 				 {   0, 0, 0, 1, 116, 82, 78, 83, 0, 64, (byte)230, (byte)216, 102 };
	private static final byte[] pngEnd =					 {   0, 0, 0, 0, 73, 69, 78, 68, (byte)174, 66, 96, (byte)130 };
	
	public void paintScene(Graphics graphics)
	{  
		
		try {
			// The first call only sets up the demo and centres the buffer; nothing is painted
			// until the next frame.
			if (   cursorSpeed     ==0) {
				cursorSpeed++;
				  bonusLevel  =0;  
					difficulty=0;
							  playerX = -64;
						  playerY = 115;offsetY = 94;
						  offsetX2 = 138;
						   animFrame2  = 0;
						subState    = 0;
				   action    = 6;
				centerOn(playerX, playerY);
					}
			
				else {
		drawBuffer(graphics, 0, 0);
					scrollTo(-64, 95);
     graphics.setColor(0, 0, 0);
		 graphics.fillRect(0, 155, screenWidth, screenHeight);
	     graphics.setColor(255, 0, 0);
				 graphics.drawRect(1, 155, screenWidth-2, screenHeight-156);
    drawFooterLabels(graphics, menuItems[5][6], menuItems[5][0]);
    // cursorSpeed is the page, 1 to 6, and labels[cursorSpeed - 1] its text. gameTimer 40 means
    // the demo is playing; 41 to 58 is a pause counted per frame, and 59 restarts at 40.
    if (cursorSpeed < 3) {
       // The next action starts only after the current sequence shows its last frame: page 1
       // cycles 6, 7, 8, 10, 11, 12 and page 2 alternates 19 and 20.
       if (   action >=0&& subState==animSequences[action].length-1&& gameTimer==40){if (cursorSpeed==1) {
					if (action==7) action=8;else if (action==8) action=10;else if (action==10) action=11;
					else if (action==11) action=12;else if (action==12) action=6;else action=7;
					} else if (cursorSpeed==2) {
					   if (action==19) action=20;else action=19;
					}
								animFrame2    = 0;
							 subState    = 0;
					}
		drawTextPage(graphics, labels[cursorSpeed-1]);
	       advanceAnimation();
	} else if (cursorSpeed == 3) {
	    drawTextPage(graphics, labels[2]);
	   if (gameTimer==40) {
		       health    = 80;
			currentLevel=-1;
				 action  = 29;
		update();
	   if (animFrame2    >= 12) { gameTimer=41;action   = 0;subState   = 0;
						bossPhase = 0;animFrame2   = 0;
	                     }                                         
	   } else {
		  gameTimer++;
		   action   = 0;
		   
			advanceAnimation();
	          if (gameTimer==59) {
				  gameTimer=40; playerX = -64;playerY = 115;offsetY = 94;
						  offsetX2 = 138;
						  animFrame2 = 0;subState   =0;
		    }
	  }
	} else if (cursorSpeed== 4) {
		currentLevel=-1;
		
		drawTextPage(graphics, labels[3]);
	   if (gameTimer==40) {
		     action   = -1;

		updatePlayer();
		 if (animFrame2 >= 15 && animFrame2 < 20) {
 attackTicks = 20;                }
		 if (   animFrame2 == 33) {
	       gameTimer=41; 
		 animFrame2 = 0;subState   = 0;    }                                 
	   } else {
		gameTimer++;
		action = 0;
		advanceAnimation();
	     if (gameTimer==59) {
	     gameTimer=40;
	   animFrame2 = 0;subState   = 0;
		    playerX = -64;
		    playerY = 115;
	  }
	}
	} else if (cursorSpeed == 5) {
		currentLevel=-1;
		int j   ;
		
         if (cursorSpeed == 5) {
			  drawTextPage(graphics, labels[4]);
        	 // Eight consecutive cells, matching the 64 by 8 pixel area redrawn right after.
        	 for ( j = 3722;
        	 j <= 3729;
        	 j++ )
           spriteFrames[j]  = 486;
         	
        	 drawClipped(80, 232, 64, 8);
       
         }
        try {if (gameTimer<  55) {action = 2;
          if (gameTimer%2==0&&bossPhase>1) offsetX2+=6     ;
		  advanceAnimation();
            gameTimer++;
       if (gameTimer==55) { 
       	animFrame2      = 0;
      subState      = 0;
      action      = -8;
        }
       } else {
    	  frameCounter=0;
			update();
	        if (gameTimer<60)
	           gameTimer++;
        if (action==0&&animFrame2>15){ variant=0; gameTimer=40;subState=0;
		          playerX = -64;
            	   playerY = 115;offsetX2 = 105;offsetY = 94;
				   animFrame2      = 17;bossPhase = 1;action=0;}
       }
      } catch (Exception ex) {
    	  System.out.println(" exp i jump");
      }
      } else  if  (cursorSpeed == 6) {
    	  drawTextPage(graphics, labels[5]);
    	 int i;
    	 for ( i = 3722;
    	 i <= 3729;
    	 i++ )
       spriteFrames[i]   = 448;
    	drawClipped(80, 232, 64, 8);
     if ( gameTimer == 40 ) {   
    	  action  = -1;
     updatePlayer();
     if (animFrame2 >= 6 && animFrame2 < 9) { 
       attackTicks = 8;
                        }
    	 if (   animFrame2 == 33) {gameTimer = 41; 
       animFrame2  = 0;   subState  = 0;
                    }
          } else {
            gameTimer++;
          action  = 0;
         advanceAnimation();
         if (gameTimer == 59) {
           gameTimer = 40;
          animFrame2      = 0;
         subState      = 0;
              }
           }
      }
      
      // Values below 40 count up to the playing state.
      if (gameTimer<40) gameTimer++;
          renderOverlay();
       }
		} catch (Exception ex ) {
			System.out.println("Exception e"+ex.toString());
			
		} 
	}
	
	public void handleKey2(int keyCode)
	{
		if (screenState == 50) { 
			  if (busy) {
			// Soft keys -6 and -5 move to the next page, wrapping from 6 back to 1, and restart
			// its demo and text scroll.
			if (keyCode == -6||keyCode == -5) {
			 			 bonusLevel = 0; variant =0;gameTimer =40;
			              playerX = -64;
			              playerY = 115;offsetY = 94;
			              offsetX2 = 138;
			               if (cursorSpeed<6)  cursorSpeed++;else {cursorSpeed=1;action=6;}
			               
			               subState    = 0;
			               animFrame2 = 0;
			               gameTimer =40;
			             subState    = 0;
			             if (cursorSpeed==5||cursorSpeed==11||cursorSpeed==9) {
			        		   offsetX2     = 105;
									animFrame2      = 17;bossPhase = 1;
									action=29;}
			             if (cursorSpeed==9) {
									bonusLevel =1;
			             }
			             animFrame=0;
				} else  if (keyCode == -7) { 
		 			 endFrame = 6;
					screenState = 4;
				} else if (keyCode == -1||keyCode == 50) { 
				animFrame--;
				 if (animFrame < 0)
					 animFrame = 0;
				} else if (keyCode == -2||keyCode == 56) {	 
				 animFrame++;
			     // The text window shows three lines, so scrolling stops once the last line is
			     // visible.
			     if (animFrame + 3 > labels[cursorSpeed-1] .length)
					 animFrame--;
			}
		} else {
			 if ((keyCode == -6||keyCode == -5 )&& gameTimer == 10) { 
				  charIndex = 3;
							 activeTab= 0;gameTimer = 11;
				} else if (keyCode == -7 &&  gameTimer == 10) {
					 
                        // The else binds to the inner if: for levels 1 and 5 only variant 2 leads
                        // to 51, every other case to 100. The lines after run in all cases.
                        if (level == 1||level == 5)  
                                if (  variant==2)
                                      screenState=51;
                       	else        
                        
                				 screenState = 100;
                		else        
                		      		 screenState = 100;
			                         offsetX2 = ( screenWidth >> 1 );
			                         offsetY = ( screenHeight >> 1 );
                	                	timer = 0;
                	                	animFrame2      = 0;
				} else if (keyCode == -7 &&  gameTimer > 10) {
      
                        if (level == 1||level == 5)  
                                if ((  variant == 2))
                                      screenState=51;
                       	else        
                       		 screenState = 100;
                		else        
                			 screenState = 100;
                              offsetX2 = ( screenWidth >> 1 );
                			 offsetY = ( screenHeight >> 1 );
                	                	timer = 0;
                	                	animFrame2      = 0;
				}
		}	    
		} else  if (   screenState == 51) {
			if (   keyCode == -6||keyCode == -5)   {
				// After level 6 the name entry screen opens only if insertNewScore returns true,
				// otherwise screen 4.
				if (   level<6) {
					level++;variant=1;
					screenState = 20;
					animFrame = 0;       
                	gameTimer = 10;
                 levelLoaded=1;  }
				else { 
					endFrame = 6;
					if (insertNewScore()) {
						enteredName = "";inputChar = ' ';
					screenState=21;frameCounter=0;
					}
					else screenState =4;
				}
				
			}	
		}	
		}
	
	public void drawTextPage(Graphics graphics, String[] lines)
	{
		 short k = 12,
		startY = ( short )( screenHeight - 60 );
		  DirectGraphics directGraphics= DirectUtils.getDirectGraphics( graphics );
		  try {
		// at most three lines are shown, starting at the current scroll position
		for (int i = animFrame; i < lines.length && k < 48; i++, k += 12) {
			drawString(graphics, lines[i], 5, startY + k, 25);
		}
		    graphics.setClip(0,0,screenWidth,screenHeight);
		     // Arrows show only when text lies above or below the three-line window.
		     if (animFrame > 0)
          directGraphics.drawImage(images[10], screenWidth / 2  - 7, 192, Graphics.LEFT | Graphics.TOP, 90);
         if (animFrame + 3 < lines.length)
              directGraphics.drawImage(images[10], screenWidth / 2  + 7, 192,Graphics.LEFT | Graphics.TOP, 270);	
		  } catch (Exception ex) {
			  System.out.println("Exception "+ex.toString());
		  }

	}

	public void drawTileBlock( int dstX, int dstY, int id ) {
		// One 24 by 16 block from four 12 by 8 copies of the same sprite, drawn top left, top
		// right, bottom right and bottom left with transforms 0, 4, 2 and 3.
		drawSprite( dstX, dstY, id, 1, 0);
		drawSprite( dstX + 12, dstY, id, 1, 4 );
			drawSprite( dstX + 12, dstY + 8, id, 1, 2 );
		drawSprite( dstX, dstY + 8, id, 1, 3 );		
	}

	public void initBuffers( int value1, int value2 )
	{
		lastTouchX  = value1 + 2 ;
		lastTouchY  = value2 + 2 ;

		// Sizes are in tiles plus two, times 8 pixels: value1 = 20 gives 22 columns and a
		// 176-pixel buffer. The visible gameBackground is 16 pixels smaller each way.
		bufferWidth  = ( value1 + 2 ) << 3 ;
		bufferHeight = ( value2 + 2 ) << 3 ;
	
	
		bufferImage = Image.createImage( bufferWidth, bufferHeight );
		bufferGraphics2  = bufferImage.getGraphics(); 
		gameBackground  = Image.createImage( bufferWidth-16, bufferHeight - 16);
		bufferGraphics  = gameBackground.getGraphics(); 
		directGfx = DirectUtils.getDirectGraphics( bufferGraphics );
		// mirrored copy of the tile sheet for tiles flagged with 0x8000
		Image tmpImg = Image.createImage( 8, fontImage.getHeight() );
		// Tiles are stacked in one 8-pixel-wide column, so mirroring the whole sheet mirrors each
		// tile in place.
		DirectUtils.getDirectGraphics( tmpImg.getGraphics() ).drawImage( fontImage, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL );
		flippedTileSheet  = Image.createImage( tmpImg );				
		// mapData and spriteData must be loaded before this call.
		frameImages = new Image[mapData.length][spriteData.length];		
	}

	// Redraws a region of the wrapping tile buffer, skipping tiles equal to the one at offset f1
	private void drawTileRows( int x, int y, int w, int h, int f1 )
	{
		// The buffer wraps: tileStartX is the buffer column holding the first map column in view,
		// and idx0 is the map column that buffer column 0 holds before wrapping. Rows work the
		// same way.
		int tileStartX  = ( dragDeltaX >> 3 ) % lastTouchX;
		int tileStartY  = ( dragDeltaY >> 3 ) % lastTouchY;
		// The seam column is refreshed a slice at a time as scrolling passes each pixel of a tile:
		// with lastTouchY = 22 and dragDeltaX & 7 = 4, colMask is 11, so buffer rows 0 to 10 of
		// the seam column already hold the next wrap's tiles. rowMask does the same for the seam
		// row.
		int colMask = ( ( dragDeltaX & 0x07 ) * lastTouchY ) >> 3;
		int rowMask = ( ( dragDeltaY & 0x07 ) * lastTouchX ) >> 3;
		int idx0 = ( dragDeltaX >> 3 ) - tileStartX;
		int rowStart = ( dragDeltaY >> 3 ) - tileStartY;
		int dy = y;
		int stripeHeight = 8;
		
		while ( h > 0 )
		{
			// Stripes end at every 8-pixel boundary so each lies within one tile; dx and dy wrap
			// at the buffer edge.
			stripeHeight = 8 - ( dy & 0x07 );
			if ( stripeHeight > h ) stripeHeight = h;
			bufferGraphics2.setClip( 0, dy, bufferWidth, stripeHeight );
			
			int dx = x;
			int stripeWidth = 8;
			int remaining = w;
			
			while ( remaining > 0 )
			{
				stripeWidth = 8 - ( dx & 0x07 );
				
				if ( stripeWidth > remaining ) stripeWidth = remaining;
				
				int tileIdx = ( idx0 ) + ( dx >> 3 );
				int tileRowIdx = rowStart + ( dy >> 3 );
				
				if ( ( dx >> 3 ) < tileStartX || ( ( ( dx >> 3 ) == tileStartX ) && ( dy >> 3 ) < colMask ) )
				{
					tileIdx += lastTouchX;
				}
				if ( ( dy >> 3 ) < tileStartY || ( ( ( dy >> 3 ) == tileStartY ) && ( dx >> 3 ) < rowMask ) ) 
				{ 
					tileRowIdx += lastTouchY; 
				}				
				int cell = tileRowIdx * goalX + tileIdx;
				// Bit 0x8000 picks the mirrored sheet and the low 15 bits give the tile's row in
				// the 8-pixel-wide sheet: tile 5 at dy = 19 draws the sheet at 16 - 40 = -24, so
				// sheet rows 40 to 47 land on 16 to 23 and the clip keeps 19 to 23.
				short tile1 = spriteFrames[ cell ];
				// With f1 set, a cell is skipped when the tile f1 cells away equals it, since the
				// pixels already in the buffer are then right. goalX is the row stride of
				// spriteFrames.
				if ( f1 == 0 || tile1 != spriteFrames[	cell + f1 ]) 
				bufferGraphics2.drawImage( ( ( tile1 & 0x8000 ) != 0 ) ? flippedTileSheet : fontImage ,   dx & 0xFFFFFFF8, ( dy & 0xFFFFFFF8 ) - ( ( tile1 << 3 ) & 0x3FFF8 ) , Graphics.LEFT | Graphics.TOP );
				dx += stripeWidth;
				if ( dx >= bufferWidth ) dx -= bufferWidth;
				remaining -= stripeWidth;
			}
			dy += stripeHeight;
			if ( dy >= bufferHeight ) dy -= bufferHeight;

			h -= stripeHeight;
		}
	}

	public void drawClipped( int x, int y, int w, int h )
	{
		// Limits the rectangle to the map area the buffer holds, from 16 pixels before the view
		// origin to bufferWidth past it; nothing is drawn if none of it overlaps.
		if ( x < ( coinCount - 16 ) ) { w -= ( coinCount - 16 - x ); x = coinCount - 16; }
		if ( ( x + w ) > ( coinCount + bufferWidth ) ) w = coinCount + bufferWidth - x;
		if ( w <= 0 ) return;
		if ( y < ( distance - 16  ) )   { h -= ( distance - 16 - y ); y = distance - 16; }
		if ( ( y + h ) > ( distance + bufferHeight ) ) h = distance + bufferHeight - y;
		if ( h <= 0 ) return;

		drawTileRows( x % bufferWidth, y % bufferHeight, w, h, 0 );
	}

	private int clampValue( int v, int l, int u ) { 
		if ( v < l) return l; 
		if ( v > u) return u; 
		return v; 
	}
	private void fillBuffer() {
		 // Java's % keeps the sign, so the start is 0 or negative and the wrapping buffer is
		 // pasted up to twice per axis: distance = 100 and bufferHeight = 176 give copies at y =
		 // -100 and 76.
		 int y1 =   - distance % bufferHeight;
		 while ( y1 < bufferHeight-16 )
	          {
	               int x1 =   -coinCount % bufferWidth;
	               while ( x1 < bufferWidth-16 )
	              {
	                  bufferGraphics.drawImage( bufferImage, x1, y1,  Graphics.LEFT | Graphics.TOP );
	                   x1 += bufferWidth;
	               }
	               y1 += bufferHeight;
	          }
	}

	public void centerOn(int x, int y) {
		// The short casts wrap positions above 32767. The view may go 16 pixels past hitCount -
		// bufferWidth because gameBackground is 16 pixels smaller than the buffer.
		coinCount  =(short)  clampValue( x, 0, hitCount - bufferWidth + 16 );
		distance  = (short) clampValue( y, 0, mapHeight - bufferHeight + 16 );
		dragDeltaX   = (short)clampValue( x - 8, 0,hitCount - bufferWidth );
		dragDeltaY  =  (short)clampValue( y - 8, 0,mapHeight - bufferHeight );
		// Full redraw, then copy to the view; scrollTo is the incremental path.
		drawTileRows( 0, 0, bufferWidth, bufferHeight, 0 );
		fillBuffer();
	}

	public void scrollTo(int x, int y) {
		int newX = clampValue( x, 0, hitCount - bufferWidth + 16 );
		while ( coinCount > newX )
		{
			// Steps stop at every multiple of 8, so each step updates a slice of one seam column
			// only. From coinCount 21 toward 3 the steps are 5, 8 and 5, giving 16, 8 and 3.
			int step = coinCount - ( ( coinCount - 1 ) & 0xFFFFFFF8 );
			if ( step > ( coinCount - newX ) ) step = coinCount - newX;
			coinCount -= step;
			// Redraws only while dragDeltaX can still move, which keeps dragDeltaX equal to
			// coinCount - 8 clamped to 0..hitCount - bufferWidth, as centerOn sets it.
			if ( coinCount >= 8 && coinCount < hitCount - bufferWidth + 8 )
			{
				dragDeltaX -= step;
				int yPos1 = ( dragDeltaX & 0x07 ) * lastTouchY & 0xFFFFFFF8;
				int yPos2 = ( ( dragDeltaX & 0x07) + step ) * lastTouchY & 0xFFFFFFF8;				
				drawTileRows( ( dragDeltaX & 0xFFFFFFF8 ) % bufferWidth, yPos1, 8, yPos2 - yPos1,  lastTouchX );
			}				
		}
		while ( coinCount < newX )
		{
			int step = ( coinCount + 8 & 0xFFFFFFF8 ) - coinCount;
			if ( step > newX-coinCount ) step =newX-coinCount;
			coinCount += step;
			if ( coinCount > 8 && coinCount <= hitCount - bufferWidth + 8 )
			{
				int yPos1 = ( dragDeltaX & 0x07 ) * lastTouchY & 0xFFFFFFF8;
				int yPos2 = ( ( dragDeltaX & 0x07 ) + step ) * lastTouchY & 0xFFFFFFF8;
				// The slice is computed from the offset before the move, so the old value picks
				// the buffer column.
				int dragDeltaX2 = dragDeltaX;
				dragDeltaX += step;
				drawTileRows( ( dragDeltaX2 & 0xFFFFFFF8 ) % bufferWidth, yPos1, 8, yPos2 - yPos1, -lastTouchX );
			}				
		}
		int newY = clampValue( y, 0, mapHeight - bufferHeight + 16 );		
		while ( distance > newY )
		{
			int step = distance - ( ( distance - 1 ) & 0xFFFFFFF8 );
			if ( step > ( distance - newY ) ) step = distance - newY;
			distance -= step;
			if ( distance >= 8 && distance < mapHeight - bufferHeight + 8 )
			{
				dragDeltaY -= step;
				int xPos1 = ( dragDeltaY & 0x07 ) * lastTouchX & 0xFFFFFFF8;;
				int xPos2 = ( ( dragDeltaY & 0x07) + step )* lastTouchX & 0xFFFFFFF8;;
				drawTileRows( xPos1, (dragDeltaY & 0xFFFFFFF8) % bufferHeight, xPos2 - xPos1, 8, goalX * lastTouchY );
			}				
		}
		while ( distance < newY )
		{
			int step = ( distance + 8 & 0xFFFFFFF8 ) - distance;
			if ( step > newY-distance) step = newY-distance;
			distance += step;
			if ( distance > 8 && distance <= mapHeight - bufferHeight + 8 )
			{
				int xPos1 = ( dragDeltaY & 0x07 ) * lastTouchX & 0xFFFFFFF8;
				int xPos2 = ( ( dragDeltaY & 0x07 ) + step ) * lastTouchX & 0xFFFFFFF8;
				int dragDeltaY2 = dragDeltaY;
				dragDeltaY += step;
				drawTileRows( xPos1, ( dragDeltaY2 & 0xFFFFFFF8 ) % bufferHeight, xPos2 - xPos1, 8, -goalX * lastTouchY );
			}				
		}
		fillBuffer();

	}

	// Assembles a PNG from the stored header, a palette block and the stored image data
	public void buildSpriteImage(int frameIndex, int spriteIndex) {
		   byte[] sprite = spriteData[frameIndex];
		   byte[] map = mapData[spriteIndex];
		   // Both counts come from signed bytes, so stored values above 127 give negative lengths.
		   // sprite must hold at least 29 + idatLen bytes and map at least 780.
		   int palLen =  sprite[0]+1;
		   int palColors = sprite[1];
		   int idatLen = palLen * palColors + 23;
		   // The file is laid out as 8 + 25 + 780 + 13 + idatLen + 12 bytes, which sums to 838 +
		   // idatLen; each copy below starts where the previous one ends, at 8, 33, 813 and 826.
		   // For sprite[0] = 15 and sprite[1] = 16, idatLen is 16 * 16 + 23 = 279 and the array
		   // holds 1117 bytes.
		   byte[] imgData = new byte[ 838 + idatLen ];
		   
		   for ( int n = 0; n < 8; n++ ) imgData[ n ] = pngSignature[ n ];
		   for ( int n = 0; n < 25; n++ ) imgData[ n + 8 ]  = sprite[ n + 4 ];
		   for ( int n = 0; n < 780; n++ ) imgData[ n + 33 ] = map[ n ];
		   for ( int n = 0; n < 13; n++ ) imgData[ n + 813 ] = pngHeader[ n ];
		   for ( int n = 0; n < idatLen; n++ ) imgData[ n + 826 ] = sprite[ n + 29 ];
		   for ( int n = 0; n < 12; n++ ) imgData[ n + 826 + idatLen ] = pngEnd[ n ];
		   
		   // Needs mapData, so every image has to be built before trimSpriteData clears it.
		   // createImage throws IllegalArgumentException if the assembled bytes do not decode.
		   frameImages[spriteIndex][frameIndex ]= Image.createImage(imgData, 0, imgData.length );
		}
	/**
	 * Keeps only the first four bytes of the sprite record, which are all drawSprite reads, and
	 * drops every map record; after this buildSpriteImage fails for any index.
	 */
	public void trimSpriteData(int spriteIndex)
	{	    
	    byte[] sprite = new byte[4];
	    for ( int n = 0; n < sprite.length; n++ ) sprite[n] = spriteData[spriteIndex][n];
	    spriteData[spriteIndex] = sprite;
	    mapData = null;
	     
	    System.gc();
	}

	public void drawSprite(int x, int y, int frameIndex, int spriteIndex, int transform) {		 
	   byte[] sprite = spriteData[frameIndex];
	    // Positions are map coordinates; subtracting coinCount and distance moves them into the
	    // view. Transforms 1 to 7 go through DirectGraphics, and any other nonzero value draws
	    // untransformed with no offset.
	    if ( transform == 0 )
				 bufferGraphics.drawImage( frameImages[ spriteIndex ][ frameIndex ], x - coinCount - sprite[2], y - distance - sprite[3], Graphics.TOP | Graphics.LEFT );
	    
		else
	    {
            int xdrawTileRows = 0, ydrawTileRows = 0, newTransform = 0;
	    switch ( transform )
	       {
	       case 1: 
	            xdrawTileRows = sprite[1] - sprite[3];
	            ydrawTileRows = sprite[2];
	            newTransform = DirectGraphics.ROTATE_270;
	            break;
	       case 2:
	            xdrawTileRows = sprite[0] - sprite[2];
	            ydrawTileRows = sprite[1] - sprite[3];
	            newTransform = DirectGraphics.ROTATE_180;
	            break;
	       case 3:
	            xdrawTileRows = sprite[3];
	            ydrawTileRows = sprite[0] - sprite[2];
	            newTransform = DirectGraphics.ROTATE_90;
	            break;
	       case 4:
	            xdrawTileRows = sprite[0] - sprite[2];
	            ydrawTileRows = sprite[3];
	            newTransform = DirectGraphics.FLIP_HORIZONTAL;
	            break;
	       case 5:
	            xdrawTileRows = sprite[2];
	            ydrawTileRows = sprite[1] - sprite[3];
	            newTransform = DirectGraphics.FLIP_VERTICAL;
	            break;
	       case 6:
	            xdrawTileRows = sprite[3];
	            ydrawTileRows = sprite[2];
	            newTransform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
	            break;
	       case 7:
	            xdrawTileRows = sprite[1] - sprite[3];
	            ydrawTileRows = sprite[0] - sprite[2];
	            newTransform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
	            break;
	       }	   
			directGfx.drawImage( frameImages[ spriteIndex ][ frameIndex ], x - coinCount - xdrawTileRows, y - distance - ydrawTileRows, Graphics.TOP | Graphics.LEFT, newTransform );	   
	}
	}
	
	/**
	   * Draws the game buffer to the screen at position x, y.
	   */
	public void drawBuffer( Graphics g, int x, int y )
	{	    
	     g.drawImage( gameBackground, x, y,  Graphics.LEFT | Graphics.TOP );			
	}

	
	public void hideNotify() {
		SoundManager.stopMusic();
		// Only these states pause: the state is kept in level2 and the screen moves to 12.
		if (screenState == 0 || screenState == 50 || screenState == 51||screenState == -2) {
			endFrame = 6;  
			level2 = screenState;
			GameScreen.screenState = 12;
			animFrame = 0;                                            
			menuFlag = 1;
		}
	}

	}
