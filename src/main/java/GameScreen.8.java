import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends com.nokia.mid.ui.FullCanvas implements Runnable
{
	public GameMIDlet midlet;
	
	public static int screenWidth;
	public static int screenHeight;
	public static int counter = 0;
	public static byte screenState = 0;
	public static byte mode = 0;
	public static short bonusTimer;
	public static byte difficulty2 = 5;
	public static byte endFrame = 6;
	public static boolean finished;
	public static int timer = 0;
	public static Image[] images;
	public static String[][] menuItems;
        public static int animFrame2;
        public static byte subState;
        
        public static int bossPhase;
        public static int offsetX2;
	public static int offsetY;
        public byte facing;
        public static int imageIndex;
        public static int blinkPeriod = 15;
        public static int playerX;
        public static int playerY;
        public static int level = 7;
        public static int action;
        public static byte difficulty;
        public static byte attackPower;
        public static byte hitCounter;
        public static int stageIndex;
        public static int variant;
        public static int levelLoaded;
        public int spriteIndex;
        public static int gameTimer;
	public static boolean gameOver = false;
        public static int currentLevel;
        public static int dialogIndex;
        public String[][] sceneScript = null;
        public int chunkCount;
        public int buttonState[] = new int[16];
	public static byte charIndex = 0;
        public static byte activeTab = 0; 
        public static byte fadePhase = 0;
	public static int polyX[] = {0,  176, 176, 0};
	public static int polyY[] =  {0, 0, 208, 208};
        
        
        
        public Graphics bufferGraphics;
        public Image[][] frameImages;
               
    /**
     * Draws one cutscene frame and advances gameTimer by one per call until the last script row
     * ends. Each sceneScript row holds [0] a speaker code, [1] a start tick, [2] an end tick and
     * [3..] dialog lines. buttonState[row] is that row's entry count. Row 0 is the intro page. Any
     * exception, such as a non-numeric tick, is drawn as a message on bufferGraphics.
     */
    public void paintCutscene(Graphics g)
	{        
            try
            {
                    // gameTimer 10 is the intro text page and does not advance here. Only the two
                    // scenes below move it to 11 themselves.
                    if (gameTimer == 10)
                    {
                        drawFrame(g);
                       
                        if((level==1 && variant==2)||(level==5 && variant==1))
                        {
                        gameTimer=11;    
                        // Dialog lines start at index 3, after the speaker code and the two ticks.
                        charIndex=3;
                        activeTab=0;
                        levelLoaded=1;
                        }
                        else
                        {
                           byte index=0; 
                           // buttonState[0] lines are drawn, each 10 px below the previous one.
                           while(index<buttonState[0])
                           {    
                            drawText(g, ""+sceneScript[0][index],13,40+(10*index),30,1);  
                            index++;
                            } 
                            drawFooterLabels(g, menuItems[7][8],menuItems[7][9]);
                        }    
                    }
                    else if (gameTimer > 10)
                    {
                        // This is the only scene whose buffer is drawn below the top edge, so the
                        // screen is cleared to black first.
                        if(level==5 && variant==2)
                        {
                            g.setColor(0x0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            drawBuffer(   g, 0, 50);
                        }
                        else if(level==5 && variant ==1  || level==3)
                            drawBuffer(   g, 0, -30);
                        else if(level!=4)
                            drawBuffer(   g, 0, -20);
                        else if(level==4)
                            drawBuffer(   g, 0, 0);
                        // The camera uses playerY-20, the same offset restartScene passes to
                        // centerOn.
                        drawStage(playerX,playerY-20);
                        if((level==1 && variant ==1)||(level==5))
                        {    
                            updateCutsceneFrame();
                             drawSprite(  playerX+offsetX2, playerY+offsetY, bossPhase, 0, 0);
                        }    
                        // The dialog box is black from y 135 down with a red frame. Text rows
                        // start at 138, 9 px apart.
                        g.setColor(0);
                        g.fillRect(0, 135, screenWidth, screenHeight);
                     g.setColor(255,0,0);
                        g.drawRect(1, 135, screenWidth - 2, screenHeight- 136);
                        g.setColor(0xfffff);
                        if(level==1 && variant ==1)
                        {
                            g.setColor(210,123,78);
                                // The start tick of row 2 (sceneScript[2][1]) splits this scene's
                                // timeline. Before it, the 2 px bar at x 65 switches between
                                // straight and tilted shapes by tick window.
                                if(gameTimer<21)
                                        g.fillRect(65, 80, 2, 45);
                                else if(gameTimer>20 && gameTimer <  Integer.parseInt(sceneScript[2][0+1]))
                                {
                                    g.setColor(210,123,78);
                                    if(gameTimer<38)
                                    {
                                        action=6;
                                    }
                                    else if(gameTimer>46 && gameTimer<50)
                                    {
                                         action=7;     
                                         drawSprite(  playerX+offsetX2, playerY+offsetY,16, 0, 0); 
                                    }
                                    else if(gameTimer>=54)    
                                    {
                                        action=0;
                                    }
                                    if(gameTimer<28)
                                        g.fillRect(65, 80, 2, 45);
                                    else if(gameTimer<31)
                                    {
                                        g.drawLine(67, 80, 66, 125);
                                    g.drawLine(66, 80, 65, 125);
                                    }   
                                    else if(gameTimer<51)
                                        g.fillRect(65, 80, 2, 45);
                                    else if(gameTimer<53)
                                    {
                                        g.drawLine(72, 80, 65, 125);
                                    g.drawLine(73, 80, 66, 125);
                                    }   
                                    else if(gameTimer<60)
                                    {
                                        g.drawLine(63, 80, 65, 125);
                                    g.drawLine(62, 80, 64, 125);
                                    }   
                                    else if(gameTimer<67)
                                    {
                                        g.drawLine(70, 80, 65, 125);
                                    g.drawLine(71, 80, 66, 125);
                                    }   
                                    else if(gameTimer<74)
                                    {
                                        g.drawLine(63, 80, 65, 125);
                                    g.drawLine(62, 80, 64, 125);
                                    }   
                                    else if(gameTimer<81)
                                    {
                                        g.drawLine(69, 80, 65, 125);
                                    g.drawLine(68, 80, 66, 125);
                                    }    
                                    else if(gameTimer<88)
                                    {
                                        g.drawLine(67, 80, 65, 125);
                                    g.drawLine(66, 80, 66, 125);
                                    }   
                                    else      
                                        g.fillRect(65, 80, 2, 45);

                                    if(gameTimer< Integer.parseInt(sceneScript[2][0+1]))
                                    {
                                        if(gameTimer> Integer.parseInt(sceneScript[1][1]) && gameTimer < 74)
                                            drawSprite(  174, 211, 142, 1, 0);
                                        else if(gameTimer>= 74 && gameTimer < 214)
                                            drawSprite(  160, 211, 142, 1, 0);
                                        else if(gameTimer>= 214 && gameTimer < Integer.parseInt(sceneScript[1][2]))
                                            drawSprite(  160, 211, 143, 1, 0);
                                        else if(gameTimer>=Integer.parseInt(sceneScript[1][2]))
                                        {    
                                            drawSprite(  160, 211, 144, 1, 0);
                                            // Jump straight to row 2's start so the branch below
                                            // takes over.
                                            gameTimer= Integer.parseInt(sceneScript[2][0+1]);
                                        }
                                    }   
                                }
                                else if(gameTimer>=Integer.parseInt(sceneScript[2][0+1]))
                                {
                                    g.setColor(210,123,78);
                                    g.fillRect(65, 80, 2, 45);
                                    drawSprite(  playerX+offsetX2, playerY+offsetY, bossPhase, 0, 0);
                                    drawSprite(  160, 211, 144, 1, 0);
                                    // For 50 ticks after row 2's start, the sprite walks right:
                                    // offsetX2 gains 4 on even ticks, 2 px per tick, 100 px in
                                    // all. It then stands until 50 ticks before row 2's end and
                                    // walks again.
                                    if(gameTimer>=Integer.parseInt(sceneScript[2][0+1]) && gameTimer < Integer.parseInt(sceneScript[2][0+1])+50)
                                    {
                                        action=2;
                                        if((gameTimer&1)==0)
                                             offsetX2+=4;
                                    }
                                    else if(gameTimer>=Integer.parseInt(sceneScript[2][0+1])+50)
                                    {
                                        if(gameTimer>Integer.parseInt(sceneScript[2][0+1])+50 && gameTimer < Integer.parseInt(sceneScript[2][1+1])-50)
                                        {
                                            action=0;
                                            bossPhase=0;
                                        }
                                        else
                                        {
                                            action=2;
                                            if((gameTimer&1)==0)
                                                  offsetX2+=4;
                                        }
                                    }    
                                }    
                        }
                        else if(level==1 && variant == 2)
                        {    
                            drawSprite(playerX + offsetX2, playerY + offsetY, 29, 0, 0);
                             drawSprite(playerX + offsetX2 + 5, playerY + offsetY + 4,135, 1, 0);
                        }
                        else if(level==2)
                        {    
                            // animFrame2 cycles 0..11, switching between the two frames every 6
                            // ticks.
                            if(animFrame2<6)
                            {    
                                drawSprite(540,211,51, 1, 4);
                                drawSprite(440,208,73, 1, 0);
                            }    
                            else
                            {   
                                drawSprite(540,211,52, 1, 4);
                                drawSprite(440,208,74, 1, 0);
                            }     
                            animFrame2++;
                            if(animFrame2>=12)
                               animFrame2=0;
                            // Subtracting gameTimer scrolls these sprites 1 px left per tick.
                            drawSprite(620-gameTimer,128,92, 1, 0);
                            drawSprite(740-gameTimer,128,92, 1, 0);
                        }
                        else if(level==3)
                        {    
                          drawSprite(725,136,146, 1, 0);
                          // A failure here skips only this scene's sprites. The dialog box below
                          // is still drawn.
                          try
                          {    
                            if(gameTimer<Integer.parseInt(sceneScript[5][1]))
                            {    
                                if(animFrame2<6)
                                {    
                                   drawSprite(770,146,51, 1, 4);
                                  drawSprite(670,146,73, 1, 0);
                                }    
                                else
                                {   
                                  drawSprite(770,146,52, 1, 4);
                                  drawSprite(670,146,74, 1, 0);
                                }     
                                animFrame2++;
                                if(animFrame2>=12)
                                   animFrame2=0;
                                  // Past row 4's end tick, gameTimer takes an extra step. The
                                  // walk-off state is re-primed every frame until row 5's start:
                                  // frames 53..55, with x positions 770 in offsetX2 and 670 in
                                  // offsetY.
                                  if(gameTimer>Integer.parseInt(sceneScript[4][2]))
                                {    
                                    gameTimer++;
                                    animFrame2=53;
                                    offsetX2=770;
                                    offsetY=670;
                                }
                            }    
                            else
                            {
                                // Every third tick the two sprites move 3 px apart, offsetY
                                // leftward and offsetX2 rightward, while the frame cycles 53..55.
                                // The second sprite uses frame+17.
                                if((gameTimer%3)==0)
                                {    
                                offsetY-=3;
                                offsetX2+=3;
                                if(animFrame2<55)
                                     animFrame2++;
                                else
                                    animFrame2=53;
                                }     
                               drawSprite(offsetY,146,animFrame2+17, 1, 4);
                                drawSprite(offsetX2,146,animFrame2, 1, 0);
                            }    
                          }
                          catch(Exception e1)
                                  {System.out.println("Exception e");}  
                        }
                        else if(level==4)                           
                        {    
                            drawSprite(880,168,15, 0, 0);
                            drawSprite(875,168,136, 1, 0);
                        }
                        else if(level ==5 && variant == 1)
                        {
                            try
                            {    
                                drawSprite(798,148,100, 1, 0);
                            if(gameTimer< 150)
                            {    
                                
                                drawSprite(750,148,51, 2, 0);
                                drawSprite(790,148,73, 1, 4);
                                // Jump to tick 150 and start the pair's walk from x 750.
                                if(gameTimer>130)
                                {
                                    gameTimer=150;
                                    spriteIndex=53;
                                    bonusTimer=750;
                                }   
                            }   
                            else if(gameTimer< 194)
                            {   
                                // Every fourth tick the pair moves 6 px right and the frame cycles
                                // 53..55. From 150 to 194 that is 11 steps, 66 px.
                                if((gameTimer%4)==0)
                                {   
                                    bonusTimer+=6;
                                    if(spriteIndex<55)
                                        spriteIndex++;
                                    else
                                        spriteIndex=53;
                                }  
                                drawSprite(bonusTimer+40,146,spriteIndex+17, 1, 0);
                                drawSprite(bonusTimer,146,spriteIndex, 2, 0);
                            }    
                            else if(gameTimer< 264)
                            {    
                                offsetY=115;
                                 action=2;
                                if((gameTimer&1)==0)
                                    offsetX2+=4;
                            }    
                            else if(gameTimer< 344)
                            {    
                                action=0;
                            }  
                            else
                            {
                                drawSprite(playerX + offsetX2, playerY + offsetY, bossPhase, 0, 0);
                                 action=2;   
                                if((gameTimer&1)==0)
                                    offsetX2+=4;
                            }    
                            }
                            catch(Exception e2)
                               {System.out.println("Exception " + e2.toString() + "counter " + gameTimer );}
                        }    
                        else if(level ==5 && variant == 2)
                        {    
                            if(gameTimer<20)
                            {    
                                drawTileBlock(920, 50, 129);
                            }    
                            else if(gameTimer<30)
                            {    
                                drawTileBlock(920, 30, 129);
                                drawTileBlock(920, 34, 129);
                            }    
                            else if(gameTimer<40)
                            {    
                                drawTileBlock(920, 30, 130);
                                drawTileBlock(920, 34, 130);
                                 drawTileBlock(870, 50, 129);
                            }    
                            else if(gameTimer<50)
                            {    
                                 drawTileBlock(870, 30, 129);
                                drawTileBlock(870, 34, 129);
                            }    
                            else if(gameTimer<60)
                            {    
                                drawTileBlock(870, 30, 130);
                                drawTileBlock(870, 34, 130);
                            }    
                            else if(gameTimer<124)
                            {     
                                action=2;   
                                if((gameTimer&1)==0)
                                    offsetX2+=4;
                            }    
                            else if(gameTimer<144)
                            {  
                                if(gameTimer==124)
                                    bossPhase=0;
                                action=0;
                            }    
                            else
                            {
                                drawSprite(playerX + offsetX2, playerY + offsetY, bossPhase, 0, 0);
                                 action=2;   
                                if((gameTimer&1)==0)
                                    offsetX2+=4;
                            }    
                        }    
                        else if(level ==6)
                        {   
                            if(gameTimer <52)
                            {    
                                drawSprite(playerX + offsetX2 + 10, playerY + offsetY,145, 1, 0);
                            }    
                            else
                            {    
                                drawSprite(playerX + offsetX2 + 10, playerY + offsetY, 
                                        0, 0, 4);
                            }    
                           if(gameTimer>40)
                           {     
                               if(gameTimer<43)
                                  drawSprite(210,playerY + 56,66, 2, 0);
                               else if(gameTimer<45)
                                  drawSprite(215,playerY + 54, 66,2,0);
                               else if(gameTimer<48)
                                  drawSprite(220,playerY + 52,66, 2, 0);
                                else if(gameTimer<52)
                                  drawSprite(230,playerY + 54,66, 2, 0);  
                               else if(gameTimer<56)
                                  drawSprite(240,playerY + 60,68, 2, 0);
                               else if(gameTimer<60)
                                  drawSprite(245,playerY + 66,68, 2, 0);  
                               else if(gameTimer<64)
                                  drawSprite(255,playerY + 80,68, 2, 0);
                               else if(gameTimer<68)
                                  drawSprite(260,playerY + 86,65, 2, 0);  
                               else if(gameTimer<72)
                                  drawSprite(265,playerY + 94, 65,2,0);
                                else if(gameTimer<76)
                                  drawSprite(270,playerY + 96,52, 2, 0);  
                                else
                                  drawSprite(270,playerY + 96,51, 2, 0);  
                           }
                        }    
                        // Row levelLoaded drives the dialog box. Its text shows only strictly
                        // between its start and end ticks.
                        if(sceneScript[levelLoaded][0] !=null)
                        {     
			if(gameTimer>Integer.parseInt(sceneScript[levelLoaded][0+1]) && gameTimer< Integer.parseInt(sceneScript[levelLoaded][1+1]))
			{
                             attackPower=1;
                             // The speaker code picks the portrait in frameImages[1]. An unlisted
                             // code keeps the previous imageIndex.
                             if(sceneScript[levelLoaded][0].equals("B"))
                                   imageIndex = 137;
                             else if(sceneScript[levelLoaded][0].equals("S"))
                                   imageIndex = 141;
			else if(sceneScript[levelLoaded][0].equals("M"))
                                   imageIndex = 138;
			else if(sceneScript[levelLoaded][0].equals("F"))
                                   imageIndex = 140;
			else if(sceneScript[levelLoaded][0].equals("G"))
                                   imageIndex = 141;
			g.drawImage(frameImages[1][imageIndex],  5, 138, 20);
			// Here gameOver marks the box as full. Finished lines 3..8 are drawn in place. When
			// the loop reaches dialogIndex 9, the box switches to scrolling.
			if(!gameOver)
			{
                                dialogIndex=3;
				while(dialogIndex < charIndex)
				{
				    drawFontString(g,""+sceneScript[levelLoaded][dialogIndex],25,(9*(dialogIndex-3)+138),25);
				    dialogIndex++;
				}
				 if(dialogIndex==9)
				    gameOver=true;
			}
			else if(gameOver)
			{
                            // once the box is full, only the last lines are shown
                            byte count=0;
                            // Scrolling shows the five lines before the one being typed. With
                            // dialogIndex and charIndex both 9, lines 4..8 are shown. dialogIndex
                            // rises with charIndex, so the window moves by one line.
                            byte index=(byte) (dialogIndex-5);
				while(index<charIndex)
				{
                                    
                                    drawFontString(g,""+sceneScript[levelLoaded][index],25,(9*count+138),25);
				   
				    index++;
                                    count++;
				}
			}
			// Typewriter effect: only activeTab characters of the current line are drawn. Once the
			// box is full, the line sits on the bottom row at y 182. The 50 ms sleep per frame
			// slows the typing and blocks this paint call.
			if(sceneScript[levelLoaded][charIndex] !=null)
			{
			if(gameOver)
			  drawFontString(g,""+sceneScript[levelLoaded][charIndex].substring(0, activeTab)
                                  ,25, 182, 25);
			else
			  drawFontString(g,""+sceneScript[levelLoaded][charIndex].substring(0, activeTab),
                                  25, 9*(charIndex-3) + 138, 25);
                            try {
                                     Thread.sleep(50);
                                                       
                            } catch (Exception ex) 
                            {  }
			}
               
			if(activeTab< sceneScript[levelLoaded][charIndex].length())
			   activeTab++;
			else
			{
                            // charIndex never passes buttonState[levelLoaded]-1, so the last line
                            // of a row stays on screen.
                            if (charIndex<  buttonState[levelLoaded]    - 1)
			    {
				charIndex++;
				activeTab=0;
                                if(gameOver)
                                    dialogIndex++;
			    }
			}
                        // On the last tick of the window, the finished text is held for 2 s.
                        if(gameTimer>=Integer.parseInt(sceneScript[levelLoaded][1+1])- 1)
                        {
                             try 
                             {
                                 Thread.sleep(2000);
                        } catch (Exception ex) 
                            {  }
                        }
                        }
			
			else
			{
			   // attackPower marks that the current row was shown. On its first frame outside the
			   // window the box state resets and the next row is chosen, never beyond
			   // chunkCount-1.
			   if( attackPower==1)
			   {
			      attackPower=0;
                              if(levelLoaded <chunkCount -1 )
                                  levelLoaded++;
			      charIndex=3;
                              activeTab=0;
			      dialogIndex=0;
                              gameOver=false; 
			   }
			}
                }
                else
                {
                     bufferGraphics.setColor(255,255,255);
                     bufferGraphics.drawString("" + "Nothing : "+levelLoaded, 10, 10, 20);
                }
                // The cutscene ends at the end tick of the last row. Level 1 and level 5 variant 2
                // go to state 51, all others to 100. Until then gameTimer advances once per frame.
                if(gameTimer>=Integer.parseInt(sceneScript[levelLoaded][1+1])- 1 &&
                        levelLoaded>=(chunkCount)-1)
                {    
                    if((level==1 || level==5)&& variant==2 )
                        screenState=51;
                    else
                        screenState=100;
                    offsetX2 = screenWidth >> 1;
                    offsetY = screenHeight >> 1;
                    animFrame2=0;
                    timer = 0;
                }
                else
                    gameTimer++;    
               
                drawFooterLabels(g, "",menuItems[7][9]);
                    }

        }
		

      catch(Exception ew1)
       {   
           // Errors are written onto the back buffer, so they appear in the next shown frame.
           bufferGraphics.setColor(255, 255, 255);
           bufferGraphics.drawString("" + "Exception : " + ew1.toString(), 10, 10, 20);
           System.out.println("Execption in cutScene " +  ew1.toString());
       }
   }

      	/**
      	 * Walks the player into the x range 108..234, plays the jump and then fades the buffer to
      	 * black.
      	 */
      	public void updateStage() {
                    int previousPlayerX = offsetX2;
                    int previousPlayerY = offsetY;
                        // Outside the range, the player is walked back toward it and any running
                        // jump is cancelled.
                        if (playerX < 108 || playerX > 234 ) 
		        {
		            if (playerX < 108) 
		            {
		                this.difficulty = 0;
		            } 
		            else 
		            {
		                this.difficulty = 4;
		            }
		
		            if (this.action != -1) 
		            {
		                this.action = -1;
		                this.animFrame2 = 0;
		            }
		            
		            this.updatePlayer();
		            this.hitCounter = 0;
		        } 
		        else
		        {
		        // Inside the range, gameTimer -1 waits until getStageProgress() leaves 0. The next
		        // call resets it to 0 and clears dialogIndex and fadePhase.
		        if (this.action == -1 && getStageProgress() == 0) 
		        {
                            this.gameTimer = -1;
		            this.updatePlayer();
		            this.hitCounter = 0;
		        } 
		        else if (gameTimer == -1) 
		        {
		            gameTimer = 0;
                            dialogIndex=0;
                            fadePhase=0;
		        }
		        if (gameTimer == 0) 
		        {
		            // The walk (action 2) starts from frame 0. At animFrame2 6 it turns into the
		            // jump, action 29.
		            if (this.action != 2 && this.action != 29) 
		            {
		                this.action = 2;
		                this.animFrame2 = 0;
		                this.subState = 0;
		            }
		        
		            if (this.action == 2) 
		            {
		                // difficulty is 0 on the left and 4 on the right. (1-0)<<2 = +4 and
		                // (1-2)<<2 = -4, so x steps 4 px toward the range.
		                playerX += (1 - (this.difficulty >> 1)) << 2;
		            	
		                if (this.animFrame2 == 6) 
		                {
                                    if ( this.action != 29)
		                    {
		                    	this.action = 29;
		                        this.animFrame2 = 0;
		                        this.subState = 0;
		                    }
		                }
		            } 
		        
		            updateCutsceneFrame();
                            
                        if (this.action == 29) 
			{
			    // During the jump the player rises 10 px per call while animFrame2 is 4..7. Once
			    // it reaches 6, bossPhase becomes 27 and gameTimer 1 sends later calls to the fade
			    // branch.
			    if (this.animFrame2 > 3 && this.animFrame2 < 8) 
			    {
			        playerY -= 10;
			    }
			    
			    if (this.animFrame2 >= 6) 
			    {
			    	bossPhase = 27;
			        gameTimer = 1;
			    }
			}
		        } 
		    else if (gameTimer >= 1) 
		    {
		    	// darken the screen step by step
		    	DirectGraphics dg = DirectUtils.getDirectGraphics(bufferGraphics);
			// Blend is ARGB black with rising alpha: 0x22 is about 13%, 0x40 25%, 0x88 53%, 0xBB
			// 73% and 0xFF opaque. gameTimer stops at 15, so the fade stays opaque. polyX/polyY
			// cover a 176x208 rectangle.
			int blend = 0xFF000000;
			if (gameTimer < 3)
			{
				blend = 0x22000000;
			} 
			else if (gameTimer < 6) 
			{
				blend = 0x40000000;
			}
			else if (gameTimer < 9) 
			{
				blend = 0x88000000;
			}
			else if (gameTimer < 12) 
			{
				blend = 0xBB000000;
            } 
			else if (gameTimer < 16) 
			{
				blend = 0xFF000000;
			}

			if (gameTimer < 15)
			{
			   gameTimer++;
			}	
			dg.fillPolygon (polyX, 0,  polyY, 0, 4, blend);
		}
		        }
	}
    /**
     * Resets all cutscene state, places the player at world coordinates for the level and enters
     * state 50 on the intro page. Each repaint plus serviceRepaints paints synchronously, so
     * timer, raised by 20 per step, is shown before the next step runs.
     */
    public void restartScene() {
        		loadText();
        
                             timer += 20;
		            repaint();
                            serviceRepaints();
		            
                            // Row 1 is the first dialog row, because row 0 is the intro page.
                            levelLoaded=1;
		            attackPower = 0;
                            bossPhase = 0;
                            difficulty = 0;
		            action = 0;
		            
                            currentLevel = -1;
                            animFrame2 = 0;
		            charIndex = 0;
                            activeTab = 0;
                            if(level==1 && variant ==1)
                            {
		            	playerX = -64;
                                playerY = 115;
                                offsetY = 94;
                                offsetX2 = 108;
                            }
                            else if((level==1 && variant==2)||level==6)
		            {
		            	playerX = 210;
		                playerY =115;
                                offsetX2=92;
                                offsetY=94;
		            }
		            else if(level==2)
		            {
		            	playerX = 420;
		                playerY =115;
                                offsetY=94;
                                offsetX2=-15;
		            }
		            else if(level==3)
		            {
		            	playerX = 619;
		                playerY = 30;
		            }
		            else if(level==4)
		            {
		            	playerX = 820;
		                playerY =115;
                                offsetY=56;
                                offsetX2=92;
                            }
		            else if(level==5 && variant==1)
		            {
		            	playerX =629;
		                playerY =30;
                                offsetY=115;
                                offsetX2=-15;
                            }
                            else if(level==5 && variant==2)
                            {
		            	playerX = 840;
		                playerY =-100;
                                offsetY=147;
                                offsetX2=-15;
                            }
                            else if(level==7)
		            {
		            	playerX = -64;
		                playerY =115;
                                offsetY=94;
                                offsetX2=138;
                            }
		            timer += 20;
		            repaint();
                            serviceRepaints();
		            // This is the same -20 offset paintCutscene passes to drawStage.
		            centerOn(playerX, (playerY - 20));
		            timer += 20;
		            repaint();
                            serviceRepaints();
		            GameScreen.screenState = 50;
		            // Tick 10 selects the intro page in paintCutscene.
		            gameTimer = 10;
		            timer = 0;
                            repaint();
                            serviceRepaints();
	}
  // Draws text with the bitmap font; style 99 selects the alternate font sheet.
  public static void drawFontString(Graphics g,String sData,
			 int nX, int nY, int nAnchor)
	{  
		// The font sheet stores these accented letters after the 'a' slot. The letter at position
		// j is drawn with the glyph in slot 'a'+j, so 'é' (j=4) uses the 'e' slot. This order must
		// match the sheet.
		char asCustom[] = { 'ä','ü','ö','ß','é','î','ê','ì','è','à','û','ù','ô','ï','ç','â','ò','¿','¡','í','á','ó','ú'};
		int nRealLength = sData.length();
		int nLength = 0;
		char asData[] = sData.toCharArray() ;
		char sDummy ;
		int count=0;
		int ih=11;
		nY -= 2;
		for(int a=0; a < nRealLength; a++)
		{
			
			sDummy = asData[a];
			// Text is upper-cased first. That leaves the lowercase slots of the sheet free to hold
			// the accented glyphs.
			sDummy = Character.toUpperCase(asData[a]);
			
			// Upper-cased accented letters all lie at or above 'z'. Plain ASCII below it needs no
			// lookup.
			if(sDummy>='z')
			{
				// accented characters map to the glyphs after 'a' in the font sheet
				for(int j=0; j< asCustom.length; j++)
				{
					if(Character.toUpperCase(asCustom[j]) == sDummy)
					{
						sDummy = (char )('a' + j);
						break;
					}
				}
			}
			// Control characters draw nothing but still take a cell, since x comes from the string
			// index a.
			if(sDummy>=' ')
			{
                            // Cells are 7 px apart but clipped to 6 px, which leaves a 1 px gap.
                            // '&' gets the full 7 px.
                            if(sDummy=='&')
                                g.setClip(nX+a*7, nY, 7, ih);
                            else
			    g.setClip(nX+a*7, nY, 6, ih);
                            if(nAnchor == 99)    
			    g.drawImage(images[7],nX + a*7-((sDummy-32)%13)*7, nY-(((sDummy-32)/13)*ih+1),20); 
                            else
			    g.drawImage(images[8],nX + a*7-((sDummy-32)%13)*7, nY-(((sDummy-32)/13)*ih),20); 
                    	}
               		 
				
		}
		// Restore the full-screen clip so later drawing isn't cut to the last glyph cell.
		g.setClip(0 , 0, screenWidth, screenHeight  );
      
	}
     
}
