/*
 * Runs a game on a fixed-rate loop: a background thread updates the shared GameState, repaints,
 * and sleeps out the rest of each 90 ms frame. paint hands the current Graphics to the state's
 * render, which draws through the helpers here. Key events go straight to the state, and
 * visibility changes set its visible flag and pause gameplay. Each frame one looping MIDI Player
 * is loaded, started or closed from the sound setting and screen state. Menu, story, tutorial and
 * ending text sits here as string arrays, paged by scroll and dialog methods that share scroll
 * indices and stateValues slots with the state.
 */
import game.engine.core.GameListener;
import game.engine.core.GameState;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The GameState built in the constructor is handed this canvas as its listener, and the Runnable
 * side is the frame loop started from the constructor.
 */
public class GameCanvas extends Canvas implements GameListener, Runnable
{
    /**
     * Shared game state. The drawing helpers read its camera offset, screen state and stateValues
     * slots, and the loop calls its update once per frame.
     */
    GameState state;
    GameMIDlet midlet;
    /**
     * Set at the end of the constructor and applied to the Graphics on every paint.
     */
    Font font;    
    Exception lastError;
    /**
     * Target frame length in milliseconds; run sleeps only the part of it the frame did not use.
     */
    public final int frameDelay = 90;
    /**
     * Logical screen size. Many hard-coded x positions such as 88 are half of this width.
     */
    public final int screenWidth = 176;
    public final int screenHeight = 204;
    /**
     * Set by stopGame and checked once per loop pass, so the thread ends after the current frame.
     */
    private boolean stopped;
    long frameStart;
    long frameEnd;
    /**
     * lineLength, textOffset and textY are shared between drawWrappedText and isWordChar, which
     * reads the character at textOffset + lineLength.
     */
    int lineLength;
    int textOffset;
    int textY;
    int spareCounter;
    /**
     * Per-item values in drawMenuFrame: image index 1 with a 20 px right shift for the selected
     * item, image 0 with no shift for the rest.
     */
    int highlighted;
    int selectOffset;
    int listY;
    int itemCount;
    int spareFlag;
    /**
     * Scroll window over a text array. firstIndex moves in steps of 6 and clampScroll sets
     * lastIndex to at most firstIndex + 5.
     */
    int firstIndex;
    int lastIndex;
    /**
     * Length of the array chosen by scrollDown. It decides whether another page of six lines
     * exists.
     */
    int listSize;
    /**
     * Valid only while paint is running state.render; drawLoadingBar alone checks it for null
     * before the first paint.
     */
    Graphics graphics;
    /**
     * Holds 20 entries unless setCounters swaps in another array. Slots 0, 1 and 10 are read here,
     * so a replacement needs at least 11 entries.
     */
    int[] counters;
    /**
     * At most one player exists at a time. musicPlaying records whether start has been called on
     * it since it was loaded.
     */
    Player player;
    boolean musicPlaying;
    byte[] buffer;
    /**
     * 40 background dots for drawMenuFrame, each holding x, y and an index into colors.
     */
    short[][] particles;
    String[] levelNames;
    String[][] storyText;
    String[] instructions;
    String[] aboutText;
    String[] creditsText;
    /**
     * Dot colours indexed by particles[i][2], which drawMenuFrame only ever sets to 0 or 1.
     */
    int[] colors;
    Random random;
    /**
     * One MIDI track number per level, indexed with level + 2, so levels -2 to 13 map to the 16
     * entries.
     */
    byte[] trackIds;
    Image logo;
    /**
     * Per menu type 1 to 3, the drawImages indices drawn as labels on each list row.
     */
    byte[][] listImageIndices;
    /**
     * Frame counter for drawLogoIntro. It is reset to -1 at the last frame so the increment leaves
     * it at 0.
     */
    int animFrame;
    
    public GameCanvas(GameMIDlet midlet)
    {
        counters = new int[20];
        musicPlaying = false;
        particles = new short[40][3];
        // Indexed with selection[1] + 2 in drawMissionScreen, which shows the level number as
        // selection[1] + 3.
        levelNames = new String[] { "Larva", "Parasite", "Evolve", "Flee", "Task", "Secret Code", "Intrude", "Power", "Chip", "Icy Freeze", "Forest", "Threat", "Conflict", "Regress", "Rescue", "Survive" };
        // One block of mission text per level, indexed with level + 2 in scrollDown and
        // drawStory; the number of blocks must stay equal to the number of level names.
        storyText = new String[][] { { "Complete teaching ", "and kill the last", " enemy in the level." }, { 
            "Complete teaching." }, { 
            "Complete teaching", " and pass the", " level." }, { 
            "Pass the level." }, { 
            "Pass the level.", " The enemies'powerful", "tanks cannot be ", "damaged by larva; ", 
            "they can only be", " damaged by ", "manipulated ", 
            "humans or adult aliens" }, { 
            "Get secret code ", "from code keeper.", " Attention, you cannot", " attack other humans", 
            " on this level,", " nor be found by them.", " If you fail to ", 
            "invade the code ", "keeper, you must ", "beat the soldier who", " takes over the code", 
            " from the code keeper." }, { 
            "   On this level,", " you need to invade", " the sniper, and", " open the gate ", "of refrigerator", 
            " by distance shooting.", " If you hit the ", "button, the number", " will increase a", 
            " little. If the ", "enemies pass by ", "the button, the ", "number will decrease", " a little. The ", 
            "number will blink ", "if correct and then", " will be fixed,", " which means it will", 
            " no longer be disturbed", " by enemies." }, { 
            "Kill all 8 enemies", " in this level. ", "Attention: invading", " the enemy is", 
            " the same as killing", " the enemy." }, { 
            "In this level ", "there are 3 alien", " eggs which are ", 
            "injected with ", "controlling chips.", " Remove the chips", 
            " in the eggs. ", "You will be ", "rewarded one life", 
            " if you successfully", " remove one chip." }, { 
            "Pass the level", " in 3 minutes." }, { 
            "Pass the level. ", "You can get one ", "extra life if you ", 
            "defeat the mutants ", "which attack the", " larva." }, { 
            "Pass the level." }, { 
            "Pass the level.", " The enemies'powerful", " tanks cannot be ", 
            "damaged by larva; ", "they can only ", "be damaged by ", 
            "manipulated humans", " or adult aliens." }, { 
            "Pass the level.", " If you have not ", "taken over certain", " intelligence agent,", 
            " you must beat one", " elite soldier in", " the end of", " this level." }, { 
            "Pass the level.", " This level you ", "will be an adult,", " making full use ", "of your abilities", 
            " to move on." }, { 
            "By the end of ", "this level, you ", "must destroy the ", 
            "human beings' final", " weapon \u2014the laser", " transmitter\uff01The ", 
            "transmitter ", "can only be ", "destroyed when in ", 
            "preparation for laser ", "transmission. Pay ", "attention to the ", 
            "eggs on the right.", " You will lose ", 
            "one lifeif you ", "break an egg." } };
        // Lines paged six at a time by scrollDown with type 0 and drawn by drawInstructions.
        instructions = new String[] { "   Instructions", "Alien groups were ", "destroyed by ", "humans. As a survivor", 
            " of the experiment,", " you must return ", 
            "to your nest, ", "to fight for your", " race and for ", 
            "your survival!", " Instructions for ", "Operation", 
            "Press 4 and 6 to ", "move left and right;", 
            "Press 2 to jump ", "vertically; When standing,", " press 1 and 3 to ", 
            "jump left and right;", " when in vertical mucus", " ground, press 1 and 3 ", 
            "to jump left and right", "Press 8 to crouch, ", 
            "then press 0 to turn ", "sniping mirror on or off.", " Cavalry crouch to ", 
            "defend; press 8 to ", "fall down from ", 
            "upside-down mucus", " ground or platform", "Press 5 to invade ", 
            "host Press 7 to", " use tools and ", 
            "leave host; Press", " 9 to evolve." };
        // Alternating label and value lines, paged like the instructions with type -1.
        aboutText = new String[] { "GameName", "X Hunter", "Version", "1.0.0", "Content Provider", "Northwind Mobile", 
            "Website", "www.northwindmobile.example" };
        // Paged with type -2. Trying to page past the last page sets stateValues[45], which
        // switches drawCredits to the closing image.
        creditsText = new String[] { "The new version of Northwind", " RPG Ghost Story Nie ", "Xiaoqian will be ", 
            "released on line.", " In the age when human ", "and ghost coexisted in", " the world, you can", 
            " use traditional", " Chinese magic called", " \u201cWu Xing\u201d and", " \u201cThe Power to Summon", 
            " Mysterious Beasts.\u201d  ", "You will be confronted ", "with various powerful ", 
            "rivals. Enjoy the ", "beautiful love story", " of Ning Caichen and", " Nie Xiaoqian in the", 
            " background of ", "traditional Chinese", " Ink Painting !" };
        // Only the first two entries are reachable through the 0-or-1 particle colour index.
        colors = new int[] { 8047816, 2250848, 801345 };
        random = new Random();
        // Example: level 3 reads trackIds[5] = 2, so playLevelMusic loads "/2.mid"; level -2 reads
        // trackIds[0] and loads "/1.mid".
        trackIds = new byte[] {1, 1, 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
        // Row lengths 5, 2 and 2 match the item counts drawMenuFrame uses: 5 for type 1, 2 for the
        // other types.
        listImageIndices = new byte[][] {{3, 9, 4, 5, 6}, {7, 8}, {3, 6}};
        // Full screen mode gives the whole 176 by 204 area to paint, with no title or command bar.
        setFullScreenMode(true);
        this.midlet = midlet;
        // The state gets this canvas as its listener, so it must exist before the loop thread
        // calls state.update.
        state = new GameState(this);
        // The loop thread starts here, before initState and the font assignment below have run.
        startThread();
        initState();        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
        
    /**
     * Copies the screen size and the raw key codes into the state, where key events are matched
     * against them.
     */
    public void initState()
    {
    	state.viewWidth = screenWidth;
    	state.viewHeight = screenHeight;
        // device key codes
        state.softLeftKey = -21;
        state.softRightKey = -22;
        state.fireKey = -20;
        state.upKey = -1;
        state.downKey = -6;
        state.leftKey = -2;
        state.rightKey = -5;      
        // Lookup slots read by other code; transforms[1] and transforms[2] are passed as the
        // drawRegion transform in drawHeroScreen and drawMenuFrame. Slots 5 and 6 are not set
        // here.
        state.directions[0] = 1;
        state.directions[1] = 0;
        state.directions[2] = 1;
        state.transforms[0] = 2;
        state.transforms[1] = 6;
        state.transforms[2] = 3;
        state.transforms[3] = 5;
        state.transforms[4] = 1;
        state.transforms[7] = 7;
        state.transforms[8] = 4;
    }

    /**
     * Loads a track as an endlessly looping MIDI player. realize and prefetch run now, so a later
     * start only has to begin playback. Errors are printed and not rethrown.
     */
    public void loadMusic(String track)
    {
        try
        {   
          // The resource path is resolved against the classpath root, for example "/0.mid".
          this.player = Manager.createPlayer(getClass().getResourceAsStream(track), "audio/midi"); 
          this.player.realize();
          this.player.prefetch();
          // A loop count of -1 repeats the track until the player is stopped or closed.
          this.player.setLoopCount(-1);            	  
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Loads the menu track when sound is on and no player exists. It does not start playback;
     * updateMusic starts it on a later frame once the player is non-null.
     */
    public void playMusic()
    {        	
    	if((null == this.player) && (this.state.soundSetting == 1))
    	{
    		this.loadMusic("/0.mid");
        }    	
    }
    
    public void stopMusic()
    {
    	// Closing frees the player's audio resources. Setting the field to null is what lets
    	// playMusic or playLevelMusic load a fresh track afterwards.
    	if (null != this.player)
    	{
    		this.player.close();
    		this.player = null;
    		System.gc();
    	}
    }
    
    /**
     * Same as playMusic, but the file name comes from trackIds for the current level.
     */
    public void playLevelMusic()
    {
    	if((null == this.player) && (this.state.soundSetting == 1))
    	{
    		this.loadMusic("/"+this.trackIds[state.level+2]+".mid");
            }    	
    }
    
    /**
     * Runs every frame right after checkMusicStop. With sound on and one of screen states 7, 4, 5
     * or 16, a missing player is loaded on one frame and started on a later one. Exceptions are
     * swallowed so audio problems never stop the loop.
     */
    public void updateMusic()
    {
    	try
        {
	    	if (this.state.soundSetting == 1) {
		    	// Music is only handled on these four screen states; any other screen is left to
		    	// checkMusicStop.
		    	if ((state.screenState == 7) || (state.screenState == 4) || (state.screenState == 5) || (state.screenState == 16))
		    	{	        	
		    		// outside of gameplay the music can be blocked
		    		if (!(state.screenState != 7 && state.musicBlocked)) {
			    		// Screen state 7 uses the per-level track; the other three use the menu
			    		// track.
			    		if (state.screenState == 7) {
			    			if (null == this.player)
			    			{
			            		this.playLevelMusic();
			            	}
			    			else
			            	{
			    	        	// musicPlaying keeps start from being called again on every frame
			    	        	// once playback is running.
			    	        	if (!this.musicPlaying) {
			    	            	this.player.start();
			    	            	this.musicPlaying = true;
			    	            }
			                }
			    		} else {
			    			if (null == this.player)
			            	{
			            		this.playMusic();
			            	}
			            	else 
			            	{
			    		        if (!this.musicPlaying) {
			    		        	if (state.screenState == 16) {
					            		this.checkMusicStop();
					            	}
			    		        	this.player.start();
			    		        	this.musicPlaying = true;
			    		        }
			            	}
			    		}
		    		}
		    	}
	    	}
        }
        catch(Exception e) {
		}
    }
    
    /**
     * Closes a playing player when sound is switched off or the screen is not one of the four
     * music screens. A player that was loaded but never started stays open.
     */
    public void checkMusicStop()
    {
        try
        {
	    	// With sound on and a music screen active, the player is left alone.
	    	if (!(this.state.soundSetting == 0) && ((state.screenState == 7) || (state.screenState == 4) || (state.screenState == 5) || (state.screenState == 16)))
	    	{
	    		return;
	    	}
	    	
	    	if ((null != this.player) && this.musicPlaying)
	    	{
	    		// musicPlaying is cleared before stopMusic, so the next start after a reload is
	    		// not skipped.
	    		this.musicPlaying = false;
	    		this.stopMusic();
	    	}
        } 
        catch(Exception e) 
        {

   	    }		
    }
    
    /**
     * The visible flag lets the state tell whether the canvas is on screen.
     */
    public void showNotify()
    {
    	this.state.visible = true;
    }
    
    /**
     * Runs when the canvas is hidden, for example by a system interruption.
     */
    public void hideNotify()
    {
    	this.state.visible = false;
    	// Clearing the key flags stops a key that was held down when the canvas was hidden from
    	// counting as pressed on return.
    	this.state.keyHeld = false;
    	this.state.keyRepeat = false;
    	// During gameplay the game pauses. Resetting stateValues[30] to 0 makes drawMenuFrame
    	// start its doors closed and roll new particle positions.
    	if (this.state.screenState == 7) {
    		this.state.pauseGame();
    		this.state.stateValues[30] = 0;
    	}
    }

    /**
     * One pass per frame: music checks, state update, then a repaint.
     */
    public void run()
    {
    	try 
    	{
    		while( !stopped )
    		{
    			frameStart = System.currentTimeMillis();
    			// Stopping runs before updating, so a screen change closes the old player on the
    			// same frame.
    			checkMusicStop();    			
    			updateMusic();		    			
    			state.update();
    			repaint();
    			// serviceRepaints waits until paint has finished, so the measured frame time
    			// includes drawing.
    			serviceRepaints();
    			frameEnd = System.currentTimeMillis();
    			// Example: a 30 ms frame sleeps 60 ms. A frame of 90 ms or longer does not sleep
    			// at all.
    			if( frameEnd - frameStart < frameDelay )
    				Thread.sleep( frameDelay - ( frameEnd - frameStart ) );
    		}
    	} 
    	catch( Exception e ) {
    		// Any exception leaves the while loop, so the thread ends and no further frames are
    		// updated.
    		e.printStackTrace();
    	}
    }
    
    /**
     * Forwards the raw key code. The state compares it against the codes stored by initState.
     */
    public void keyPressed( int keyCode )
    {
    	state.onKeyPressed(keyCode);
    }

    public void keyReleased( int keyCode )
    {
    	state.onKeyReleased(keyCode);
    }
    
    /**
     * The text is centred horizontally on x, with its top edge at y.
     */
    public void drawRedText(String text, int x, int y) {
		graphics.setColor(0xFF0000);
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }
        
    /**
     * Covers the top 30 px of the screen. Passing the camera position to fillRectAt cancels its
     * camera offset, so the band lands at screen (0, 0).
     */
    public void drawSkipHint(String text) {
 	   this.fillRectAt(0, this.state.cameraX, this.state.cameraY, screenWidth, 30);
 	   this.graphics.setColor(0x0000FF);
 	   this.graphics.drawString("Press 8 to skip", 88, 5, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * True when the character just after the current line end is not a space, comma, period or
     * exclamation mark, meaning the line would end inside a word. The caller must keep textOffset
     * + lineLength inside the string.
     */
    public boolean isWordChar(String targetText) {   	
    	if ((targetText.charAt(this.textOffset+this.lineLength) != ' ') && (targetText.charAt(this.textOffset+this.lineLength) != ',') && (targetText.charAt(this.textOffset+this.lineLength) != '.') && (targetText.charAt(this.textOffset+this.lineLength) != '!')) {
    		return true;
    	} else {
    		return false;
    	}
	}
        
    /**
     * Wraps one string into rows of up to 44 characters, drawn at x 4 and 19 px apart from textY.
     * Each row is cut back to end just before a separator, and that separator starts the next row.
     */
    public void drawWrappedText(String targetText) {
        int rows;
        if (targetText != null) {
        	graphics.setColor(255, 255, 255);
	        this.lineLength = 44;
	        this.textOffset = 0;
            // The row count is an upper bound: length / 44 + 1. Example: a 60-character string
            // allows 2 rows.
            for (rows = 0; rows < targetText.length() / this.lineLength + 1; rows++) {
                // When the rest of the string fits, it is drawn as the last row.
                if (this.lineLength >= targetText.length() - this.textOffset) {
                    graphics.drawSubstring(targetText, this.textOffset, targetText.length() - this.textOffset, 4, this.textY + rows * 19, 0);
                } else {
                    // break the line at the last separator
                    while (this.isWordChar(targetText)) {
                        // Shortens the row until the character at its end is a separator.
                        // drawSubstring then draws textOffset through textOffset + lineLength - 1.
                        this.lineLength--;
                    }
                    graphics.drawSubstring(targetText, this.textOffset, this.lineLength, 4, this.textY + rows * 19, 0);
                }
                this.textOffset += this.lineLength;
                // Reset because isWordChar and the loop bound both read this field.
                this.lineLength = 44;
                // Once the text is used up before the last allowed row, rows is pushed past the
                // bound so the loop ends.
                if (this.textOffset >= targetText.length() && rows < targetText.length() / this.lineLength) {
                    rows = targetText.length() / this.lineLength + 1;
                }
            }
            // Left at 0 so the next call, or any other reader, starts from the beginning.
            this.textOffset = 0;
        }                
    }    
    
    public void paint( Graphics g )
    {
    	// Every drawing helper uses this stored Graphics, so they only work during state.render
    	// called from here.
    	graphics = g;
    	graphics.setFont(font);
        state.render();                                     
    }
    
    /**
     * Takes world coordinates and subtracts the camera to get screen coordinates; callers pass
     * cameraX + k to draw at screen x k. A null image is skipped.
     */
    public void drawImageAt(Image imageToDraw, int x, int y, int anchor, int dx, int dy) {
        if (imageToDraw != null) {
            this.graphics.drawImage(imageToDraw, x + dx - this.state.cameraX, y + dy - this.state.cameraY, anchor);
        }       
    }
    
    /**
     * Draws the whole image with the given drawRegion transform, using the same camera offset as
     * drawImageAt.
     */
    public void drawImageRegion(Image imageToDraw, int x, int y, int anchor, int transform, int dx, int dy) {
    	if (imageToDraw != null) {    		
            this.graphics.drawRegion(imageToDraw, 0, 0, imageToDraw.getWidth(), imageToDraw.getHeight(), transform, x + dx - this.state.cameraX, y + dy - this.state.cameraY, anchor);
        }
    }
    
    public void fillCircle(int color, int cx, int cy, int diam) {
    	this.graphics.setColor(color);
        // fillArc places the circle's bounding square with its top-left corner at (cx, cy) after
        // the camera offset, so that point is not the circle's centre.
        this.graphics.fillArc(cx - this.state.cameraX, cy - this.state.cameraY, diam, diam, 0, 360);
    }
    
    /**
     * Draws two small triangles, 7 px tall and centred on row y1 in screen coordinates: one at x1
     * pointing left and one at x2 pointing right. At i = 0 each spans 5 px, and by i = 3 each
     * spans 2 px.
     */
    public void drawCorners(int color, int x1, int x2, int y1) {
        for (int i = 0; i < 4; i++) {
        	this.graphics.setColor(color);
            this.graphics.drawLine(x1 + i, y1 + i, x1 + 4, y1 + i);
            this.graphics.drawLine(x1 + i, y1 - i, x1 + 4, y1 - i);
            this.graphics.drawLine(x2 - i, y1 + i, x2 - 4, y1 + i);
            this.graphics.drawLine(x2 - i, y1 - i, x2 - 4, y1 - i);
        }
    }
    
    /**
     * A 1 px progress line over an 80 px track. Its width is (counters[0] - counters[10] + 1) *
     * 10; for example, 3 steps past counters[10] gives 40 px, and 7 steps fill the track.
     */
    public void drawLoadingBar(Image[] energyIcons, int j) {
        // Loading can be drawn before the first paint has supplied a Graphics.
        if (null == this.graphics)
            return;
        this.fillScreen(0);
        // Nothing beyond the black screen is drawn until counters[0] reaches the start value in
        // counters[10].
        if (counters[0] >= counters[10]){
        	this.drawImageAt(this.state.loadingBarImage, 44 + this.state.cameraX, 179 + this.state.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
        	this.fillRectAt(7536624, 48 + this.state.cameraX, 180 + this.state.cameraY, 80, 1);
        	this.fillRectAt(7628987, 48 + this.state.cameraX, 180 + this.state.cameraY, (this.counters[0] - this.counters[10] + 1) * 10, 1);
        }
    }
    
    /**
     * Plays the intro one frame per call, driven by animFrame. Logo pieces are clipped out of one
     * image and placed relative to (29, 78). Black curtains close at the end, and the screen state
     * is then switched.
     */
    public void drawLogoIntro(Image logoImage) {
    	// Rebuilt on every call, so the offsets below are always computed from these starting
    	// values.
    	int[][] fragments = new int[][] {
    			// source x, source y, width, height, x offset, y offset
    			{ 0, 15, 85, 13, 16, 0 },
    			{ 92, 0, 16, 14, 16, 0 },
    			{ 0, 0, 89, 15, 14, 0 },
    			{ 0, 28, 118, 10, 0, 70 } };
    	int x = 29;
    	int y = 78;
    	
    	Graphics g = this.graphics;
    	g.setColor(0);
    	g.fillRect(0, 0, screenWidth, screenHeight);
    	
    	for (int i = 0; i < fragments.length; i++) {
    		// Piece 1 slides right 5 px per frame during frames 19 to 32 and is parked off-screen
    		// at -500 otherwise. Example: frame 20 gives an x offset of 16 + 10 = 26.
    		if (i == 1) {
				if (this.animFrame > 18 && this.animFrame < 33) {
					fragments[i][4] += (this.animFrame-18)*5;
				} else {
					fragments[i][4] = -500;
				}
			}
    		else if (i == 3) {
				// Piece 3 drops in during frames 41 to 44 with y offset 25 + (7 - (f - 40))² * 3,
				// for example 133 at frame 41 and 52 at frame 44. From frame 45 it rests at 25;
				// before frame 41 it is off-screen.
				if (this.animFrame >= 45) {
					fragments[i][5] = 25;
				} else if (this.animFrame > 40 && this.animFrame < 47) {
					fragments[i][5] = 25+(7-(this.animFrame-40))*(7-(this.animFrame-40))*3;
				} else {
					fragments[i][5] = -500;
				}				
			}
    		// The clip limits drawing to this piece's rectangle, so only that part of the shared
    		// logo image appears.
    		g.setClip(x+fragments[i][4], y+fragments[i][5], fragments[i][2], fragments[i][3]);
            g.drawImage(logoImage, x-fragments[i][0]+fragments[i][4], y-fragments[i][1]+fragments[i][5], Graphics.TOP | Graphics.LEFT);
            if (i == 0) {
            	// Piece 0 is fully masked for frames 0 to 4. From frame 5 the black mask loses 1
            	// px at top and bottom each frame, revealing the piece from its middle outward,
            	// until the height goes negative at frame 12.
            	if (this.animFrame < 5) {
            		g.fillRect(x+fragments[i][4], y+fragments[i][5], fragments[i][2], fragments[i][3]);
            	} else if (this.animFrame >= 5 && this.animFrame < 13) {
            		g.fillRect(x+fragments[i][4], y+fragments[i][5]+(this.animFrame-5), fragments[i][2], fragments[i][3]-(this.animFrame-5)*2);
            	}
            } else if (i == 3) {
            	// Restoring the full clip here lets the curtains cover the whole screen and leaves
            	// a full clip for whatever is drawn next.
            	g.setClip(0, 0, screenWidth, screenHeight);
            	// Curtains grow from both sides by width * (f - 60) / 6; at frame 63 each is 88 px
            	// wide and the screen is covered.
            	if (this.animFrame > 60 && this.animFrame < 69) {            		
            		g.fillRect(0, 0, screenWidth*(this.animFrame-60)/6, screenHeight);
            		g.fillRect(screenWidth-screenWidth*(this.animFrame-60)/6, 0, screenWidth*(this.animFrame-60)/6, screenHeight);            		
            	} else if (this.animFrame == 69) {
            		g.fillRect(0, 0, screenWidth*(this.animFrame-60)/6, screenHeight);
            		g.fillRect(screenWidth-screenWidth*(this.animFrame-60)/6, 0, screenWidth*(this.animFrame-60)/6, screenHeight);
            		// -1 becomes 0 after the increment below, so the intro would restart from its
            		// first frame. screenState 1 and counters[0] = 24 hand control to the next
            		// screen.
            		this.animFrame = -1;
            		this.state.screenState = 1;
            		this.counters[0] = 24;
            	}
            }
		}
    	this.animFrame++;
    }
    
    /**
     * Three-phase title animation. stateValues[32] holds the phase and stateValues[33] its tick
     * counter, which advanceCounter moves on for phases 0 and 1.
     */
    public void drawTitleScreen(Image[] titleImages) {
    	this.fillScreen(262431);
    	if (this.state.stateValues[32] == 0) {
    		// Phase 0 flashes white with image 0 on every third tick, when the counter modulo 3 is
    		// 2.
    		if (this.state.stateValues[33] % 3 == 2) {
    			this.fillScreen(16777215);
                this.drawImageAt(titleImages[0], this.state.cameraX, this.state.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
    		}
            if (this.state.advanceCounter(this.state.stateValues, 33, 7)) {
            	this.state.stateValues[32] = 1;
            }
    	}
        else if (this.state.stateValues[32] == 1) {
            // Image 1 moves left 40 px every two ticks from x 143. Example: counter 4 gives 143 -
            // 80 = 63, the rest position phase 2 also uses.
            this.drawImageAt(titleImages[1], this.state.cameraX + screenWidth - 33 - 40 * (this.state.stateValues[33]/2), this.state.cameraY + 126, Graphics.TOP | Graphics.LEFT, 0, 0);
            if (this.state.advanceCounter(this.state.stateValues, 33, 5)) {
            	this.state.stateValues[32] = 2;
            }
        }
    	else if (this.state.stateValues[32] == 2) {    		
    		// In phase 2 the counter cycles from 2 to 30 and wraps back to 2, which drives the
    		// alternating images below.
    		if (this.state.stateValues[33] < 30) {
    			this.state.stateValues[33]++;
    		} else {
    			this.state.stateValues[33] = 2;
    		}
    		if (this.state.stateValues[33] > 1) {
                this.drawImageAt(titleImages[9], this.state.cameraX + 62, this.state.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
            }
            
            this.drawImageAt(titleImages[0], this.state.cameraX, this.state.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
    		
            if (this.state.stateValues[33] > 1) {
                this.drawImageAt(titleImages[2], this.state.cameraX + 22, this.state.cameraY + 111, Graphics.TOP | Graphics.LEFT, 0, 0);
                // Counter values 2 to 5 show image 3 (with image 5 at y 96 from 4), and values 6
                // to 30 show image 4 (with image 5 at y 121 for 6 and 7).
                if (this.state.stateValues[33] <= 5) {
                    if (this.state.stateValues[33] > 3) {
                        this.drawImageAt(titleImages[5], this.state.cameraX + 98, this.state.cameraY + 96, Graphics.TOP | Graphics.LEFT, 0, 0);
                    }
                    this.drawImageAt(titleImages[3], this.state.cameraX + 98, this.state.cameraY + 62, Graphics.TOP | Graphics.LEFT, 0, 0);                    
                } else {
                    if (this.state.stateValues[33] <= 7) {
                        this.drawImageAt(titleImages[5], this.state.cameraX + 98, this.state.cameraY + 121, Graphics.TOP | Graphics.LEFT, 0, 0);
                    }
                    this.drawImageAt(titleImages[4], this.state.cameraX + 98, this.state.cameraY + 62, Graphics.TOP | Graphics.LEFT, 0, 0);                  
                }
                if (this.state.stateValues[33] >= 1) {
                    this.drawImageAt(titleImages[8], this.state.cameraX + 33, this.state.cameraY + 196, Graphics.TOP | Graphics.LEFT, 0, 0);
                    this.drawCorners(15466636, 88, 172, 15);
                    // Chooses image 11 + counters[1]; counters[1] must stay within the length of
                    // the titleImages array.
                    this.graphics.drawImage(titleImages[11+this.counters[1]], 130, 23, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                this.drawImageAt(titleImages[1], this.state.cameraX + 63, this.state.cameraY + 126, Graphics.TOP | Graphics.LEFT, 0, 0);
            }            
    	}
        this.drawNextButton();
    }
    
    /**
     * Announces the selected level. Example: selection[1] = 0 shows "level3" and the name at index
     * 2.
     */
    public void drawMissionScreen(Image[] menuImages) {
        	this.fillScreen(0);
        	// The selection triangles appear only when the current page has a choice other than
        	// -2.
        	if (this.state.menuPage == 1 && this.state.firstPageChoice != -2 || this.state.menuPage == 2 && this.state.secondPageChoice != -2) {
	        	this.drawCorners(15466636, 56, 120, 108);
        	}
            this.graphics.setColor(0xFFFFFF);
            this.graphics.drawString("mission the level", 88, 72, Graphics.HCENTER | Graphics.BOTTOM);
            this.graphics.drawString("level" + (this.state.selection[1] + 3), 88, 102, Graphics.HCENTER | Graphics.TOP);
            this.graphics.drawString(this.levelNames[this.state.selection[1] + 2], 88, 132, Graphics.HCENTER | Graphics.TOP);
            // Type -1 draws only the sliding doors, opening over 8 steps.
            this.drawMenuFrame(menuImages, -1, 8);
            this.drawNextButton();
            this.drawBackButton();
    }
    
    /**
     * Columns rise from the bottom 16 px every two ticks of stateValues[1]. Example: a value of 5
     * places the first column at 204 - 32 = 172. The second column starts at 6 and the third at
     * 14.
     */
    public void drawHeroScreen(Image[] menuImages, Image columnImage, Image[] heroImages) {
        this.fillScreen(0);
        this.graphics.setColor(0xFFFFFF);
        // The hero image is picked by level + 2, the same offset as the level tables.
        this.graphics.drawImage(heroImages[this.state.level+2], 36, 146, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(columnImage, 144, screenHeight - (this.state.stateValues[1]/2 * 16), Graphics.TOP | Graphics.LEFT);
        if (this.state.stateValues[1] >= 6) {
        	this.drawImageRegion(columnImage, 128, screenHeight - ((this.state.stateValues[1] - 6)/2 * 16), Graphics.TOP | Graphics.LEFT, this.state.transforms[1], 0, 0 );
        }
        if (this.state.stateValues[1] >= 14) {
            this.graphics.drawImage(columnImage, 112, screenHeight - ((this.state.stateValues[1] - 14)/2 * 16), Graphics.TOP | Graphics.LEFT);   
        }
        this.drawMenuFrame(menuImages, -1, 15);
    }
    
    /**
     * The band at y 122 to 162 blanks part of the background behind the question. The two answers
     * sit at the bottom corners, by the soft keys.
     */
    public void drawMusicMenu(Image background) {
        this.fillScreen(0);
        this.drawImageAt(background, this.state.cameraX, this.state.cameraY, Graphics.TOP | Graphics.LEFT, 0, 0);
        this.fillRectAt(0, this.state.cameraX, 122 + this.state.cameraY, screenWidth, 40);
        this.graphics.setColor(0xFFFFFF);
        this.graphics.drawString("Music on", 88, 147, Graphics.HCENTER | Graphics.BOTTOM);
        this.graphics.drawString("YES", 0, 202, Graphics.LEFT | Graphics.BOTTOM);
        this.graphics.drawString("NO", 174, 202, Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    /**
     * Stores the caller's array itself, so later changes on either side are shared.
     */
    public void setCounters(int[] counters) {
        this.counters = counters;
    }
    
    /**
     * Uses screen coordinates and ignores the camera, unlike fillRectAt.
     */
    public void fillScreen(int color) {
    	this.graphics.setColor(color);
        this.graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Takes world coordinates; the camera offset is subtracted as in drawImageAt.
     */
    public void fillRectAt(int color, int x, int y, int width, int height) {
    	this.graphics.setColor(color);
        this.graphics.fillRect(x - this.state.cameraX, y - this.state.cameraY, width, height);
    }
    
    public void startThread()
    {    	    	
    	// The thread runs run until stopGame sets stopped.
    	new Thread(this).start();
    }
    
    public void stopGame()
    {
	    stopped = true;
	    try
	    {
	    	// Shutdown errors are ignored so that stopping the loop always completes.
	    	state.shutdown();
	    }
	    catch(Exception e){}
    }
    
    /**
     * Takes screen coordinates, which are passed straight to the Graphics clip.
     */
    public void setClipRect(int x, int y, int width, int height) {
    	graphics.setClip(x, y, width, height);
	}

	/**
	 * Draws the slide-in doors and, for type above 0, a particle background and an item list. The
	 * doors open 8 px per frame until stateValues[30] reaches doorSteps.
	 */
	public void drawMenuFrame(Image[] drawImages, int type, int doorSteps)
    {
	      if (type > 0) {
	    	  this.fillScreen(0);
	    	  
	    	  // Screen state 15 adds image 10 above the list.
	    	  if (this.state.screenState == 15) this.graphics.drawImage(drawImages[10], 88, 62, Graphics.HCENTER | Graphics.BOTTOM);	    	  	    	  	    	  
	      }
	      
          if (type > 0) {
		      // The first 20 dots go to x 0 to 39 and the other 20 to x 110 to 173, with y 31 to
		      // 174 for all of them.
		      for (int i = 0; i < 40; i++) {
		    	  // particle positions are rolled again while the slide-in starts
		    	  if (this.state.stateValues[30] == 0) {
		              if (i < 20) {
		            	  this.particles[i][0] = (short)(Math.abs(random.nextInt())%40);
		              } else {
		            	  this.particles[i][0] = (short)(Math.abs(random.nextInt())%64+110);
		              }
		              this.particles[i][1] = (short)(Math.abs(random.nextInt())%144+31);
		              this.particles[i][2] = (short)(Math.abs(random.nextInt())%2);
		    	  }
                    
		          this.graphics.setColor(this.colors[this.particles[i][2]]);
	              this.graphics.drawLine(this.particles[i][0], this.particles[i][1], this.particles[i][0], this.particles[i][1]);	    		  
		      }
		      // Type 1 lists five rows from y 32; types 2 and 3 list two rows from y 82, each 31
		      // px apart.
		      if (type == 1) {
		          this.itemCount = 5;
		          this.listY = 32;
		      } else {
		          this.itemCount = 2;
		          this.listY = 82;
		      }
		      for (int i = 0; i < this.itemCount; i++) {
		          // The row at selection[1] uses image 1 and shifts 20 px to the right.
		          if (i == this.state.selection[1]) {
		              this.highlighted = 1;
		              this.selectOffset = 20;
		          } else {
		              this.highlighted = 0;
		              this.selectOffset = 0;
		          }
		          this.drawImageAt(drawImages[this.highlighted], 33 + this.state.cameraX + this.selectOffset, 31 * i + this.state.cameraY + this.listY, Graphics.TOP | Graphics.LEFT, 0, 0);
		          // Type must be 1 to 3 so that listImageIndices[type - 1] exists; types 0 and below
		          // skip this list.
		          this.drawImageAt(drawImages[this.listImageIndices[type - 1][i]], 85 + this.state.cameraX + this.selectOffset, 5 + 31 * i + this.state.cameraY + this.listY, Graphics.HCENTER | Graphics.TOP, 0, 0);
		      }
          }
	      
	      // The door counter stops at doorSteps. Example: with 10 steps each door ends 80 px
	      // beyond its screen edge.
	      if (this.state.stateValues[30] < doorSteps) {
	    	  this.state.stateValues[30]++;
	      }

          // The bottom door is anchored at the bottom edge and moves down 8 px per step; the top
          // copy is drawn with transforms[2] and moves up by the same amount.
          this.drawImageAt(drawImages[2], this.state.cameraX, screenHeight + this.state.stateValues[30] * 8 + this.state.cameraY, Graphics.LEFT | Graphics.BOTTOM, 0, 0);
          this.drawImageRegion(drawImages[2], this.state.cameraX, this.state.cameraY - this.state.stateValues[30] * 8, Graphics.TOP | Graphics.LEFT, this.state.transforms[2], 0, 0);
    }

    public void drawNextButton() {
        this.graphics.drawImage(this.state.nextButtonImage, 174, 203, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawBackButton() {
        this.graphics.drawImage(this.state.backButtonImage, 2, 203, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void drawMainMenu(Image[] menuImages) {
        this.drawMenuFrame(menuImages, 1, 10);
        this.drawNextButton();
    }

    /**
     * Shows up to six lines centred on y 92: y = 92 + (i - first - (last - first) / 2) * 20.
     * Example: a window of 0 to 5 gives rows at 52, 72, 92, 112, 132 and 152.
     */
    public void drawInstructions(Image[] menuImages) {
        this.fillScreen(0);
        this.graphics.setColor(0xFFFFFF);
        this.clampScroll(this.instructions);
        for (int i = this.firstIndex; i <= this.lastIndex; i++) {
            this.graphics.drawString(this.instructions[i], 8, 92 + (i - this.firstIndex - (this.lastIndex - this.firstIndex)/2) * 20, 0);
        }
        // The red arrow means more lines follow the current window.
        if (this.lastIndex < this.instructions.length - 1) {
        	drawScrollArrow();
        }
        this.drawMenuFrame(menuImages, 0, 10);
        this.drawBackButton();
    }    

    /**
     * Same layout and arrow rule as drawInstructions, applied to the about lines.
     */
    public void drawAbout(Image[] menuImages) {
        this.fillScreen(0);
        this.graphics.setColor(0xFFFFFF);
        this.clampScroll(this.aboutText);
        for (int i = this.firstIndex; i <= this.lastIndex; i++) {
            this.graphics.drawString(this.aboutText[i], 8, 92 + (i - this.firstIndex - (this.lastIndex - this.firstIndex)/2) * 20, 0);
        }
        if (this.lastIndex < this.aboutText.length - 1) {
        	drawScrollArrow();
        }
        this.drawMenuFrame(menuImages, 0, 10);
        this.drawBackButton();
    }
    
    /**
     * A downward triangle 9 px wide at the top, tapering to a point at (88, 178).
     */
    public void drawScrollArrow() {
    	this.graphics.setColor(0xff0000);
        for (int i = 0; i < 5; i++) {
            this.graphics.drawLine(88 + i - 4, 174 + i, 92 - i, 174 + i);
        }    	
    }

    /**
     * Moves the window forward six lines when a later line exists. Type 1 selects the level's
     * story, 0 the instructions, -1 the about text and -2 the credits. Example: with 34
     * instruction lines, firstIndex steps 0, 6 and so on up to 30, then stays.
     */
    public void scrollDown(int type) {
        if (type == 1) {
            this.listSize = this.storyText[this.state.level+2].length;
        } else if (type == 0) {
            this.listSize = this.instructions.length;
        } else if (type == -1) {
            this.listSize = this.aboutText.length;
        } else if (type == -2) {
            this.listSize = this.creditsText.length;
        }
        // Credits alone flag their end. Example: with 21 lines, the press made at firstIndex 18
        // sets stateValues[45] instead of paging.
        if (type == -2) {
            if (this.firstIndex + 6 >= this.listSize) {
                this.state.stateValues[45] = 1;
            }
        }
        if (this.firstIndex + 6 < this.listSize) {
            this.firstIndex += 6;
        }
    }    
    
    /**
     * When the credits end flag is set, the first press only clears it and returns to the last
     * text page without moving. Otherwise the window moves back six lines, stopping at 0.
     */
    public void scrollUp() {
        if (this.state.stateValues[45] == 0) {
            this.firstIndex -= 6;
            if (this.firstIndex < 0) {
                this.firstIndex = 0;
            }            
        }
        this.state.stateValues[45] = 0;
    }
    
    public void resetScroll() {
        this.firstIndex = 0;
    }

    /**
     * lastIndex = min(firstIndex + 5, length - 1). Example: 8 about lines with firstIndex 6 give
     * lastIndex 7.
     */
    public void clampScroll(String[] lines) {
        if (this.firstIndex + 5 >= lines.length - 1) {
            this.lastIndex = lines.length - 1;
        } else {
            this.lastIndex = this.firstIndex + 5;
        }
    }    
    
    /**
     * Same layout as drawInstructions, applied to the current level's block at level + 2, which
     * scrollDown type 1 pages.
     */
    public void drawStory(Image[] menuImages) {
        this.fillScreen(0);
        this.graphics.setColor(0xFFFFFF);
        this.clampScroll(this.storyText[this.state.level+2]);
        for (int i = this.firstIndex; i <= this.lastIndex; i++) {
            this.graphics.drawString(this.storyText[this.state.level+2][i], 8, 92 + (i - this.firstIndex - (this.lastIndex - this.firstIndex)/2) * 20, 0);
        }
        if (this.lastIndex < this.storyText[this.state.level+2].length - 1) {
        	drawScrollArrow();
        }
        this.drawMenuFrame(menuImages, 0, 10);
        this.drawBackButton();
    }
    
    /**
     * While stateValues[45] is 0 the credits text is shown; once scrollDown sets it, the closing
     * image fills the screen instead, if one was supplied.
     */
    public void drawCredits(Image[] menuImages, Image closingImage) {
        this.fillScreen(0);
        if (this.state.stateValues[45] == 0) {
            this.graphics.setColor(0xFFFFFF);
            this.clampScroll(this.creditsText);
            for (int i = this.firstIndex; i <= this.lastIndex; i++) {
                this.graphics.drawString(this.creditsText[i], 8, 92 + (i - this.firstIndex - (this.lastIndex - this.firstIndex)/2) * 20, 0);
            }
            if (this.lastIndex < this.creditsText.length - 1) {
            	drawScrollArrow();
            }
            this.drawMenuFrame(menuImages, 0, 10);
        } else if (null != closingImage) {
            this.graphics.drawImage(closingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        this.drawBackButton();
    }

    /**
     * Type 2 draws two rows labelled with listImageIndices[1].
     */
    public void drawModeScreen(Image[] menuImages) {
        this.drawMenuFrame(menuImages, 2, 8);
        this.drawNextButton();
        this.drawBackButton();
    }

    /**
     * Type 3 draws two rows labelled with listImageIndices[2].
     */
    public void drawFinalScreen(Image[] menuImages) {
        this.drawMenuFrame(menuImages, 3, 8);
        this.drawNextButton();
    }

    /**
     * Items stack upward from a bottom edge at y 102, 20 px apart. menuItems must have been filled
     * by loadMenuItems on screen state 10 or 15.
     */
    public void drawMenuOptions() {
        this.fillScreen(0);
        this.graphics.setColor(0xFFFFFF);
        for (int i = 0; i < this.state.menuItems.length; i++) {
            this.graphics.drawString(this.state.menuItems[i], 88, 102 - 20 * i, Graphics.HCENTER | Graphics.BOTTOM);
        }
        this.drawNextButton();
    }

    public void drawNormalModeWarning() {
        this.fillScreen(0);
        this.drawRedText("Please pass normal mode first", 88, 102);
        this.drawBackButton();
    }

    /**
     * Only screen states 10 and 15 get items; every other state leaves menuItems null.
     */
    public void loadMenuItems() {
        this.state.menuItems = null;
        if (this.state.screenState == 10) {
            this.state.menuItems = new String[] { "Sound on", "Sound off" };
        } else if (this.state.screenState == 15) {            
            this.state.menuItems = new String[] { "Continue", "Return to menu" };
        }
    }
    
    /**
     * Only levels -2, -1, 0, 4, 6 and 8 have tutorial blocks; other levels leave tutorialText
     * null. drawDialog reads the block at stateValues[10] and the line at stateValues[11].
     */
    public void loadTutorialText() {
        this.state.tutorialText = null;
        if (this.state.level == -2) {
            this.state.tutorialText = new String[][] { { 
                "Parent:My child, ", "you've miraculously ", "survived. Very good,", " we need you. Parent:", 
                "The humans are ", "marching toward us. ", "Hurry back.Parent: ", 
                "First of all, you", " must learn some ", "basic survival skills.", " Press 4 and 6 to", 
                " move left and ", "right; press 2 to", " jump up; press 1 ", "and 3 to jump", 
                " left and right." }, { 
                "Parent\uff1ayou can ", "move freely on ", "the mucus here." }, { 
                "Parent\uff1aOn the ", "vertical mucus ground,", " press 3 to jump", " right, press 1", 
                " to jump left." }, { 
                "Parent\uff1aPress 8 to", " fall from the mucus." }, { 
                "Parent\uff1aPress 8 to", " fall from here." }, { 
                "Parent\uff1aDying humans", " will supply us energy.", " Press 7 to recover energy." }, { 
                "Parent\uff1aClose to ", "humans. Press 5", " to invade the ", 
                "human's body." }, { 
                "Parent\uff1aThe blinking", " green area is ", "the weakest spot", " in the human's mind.", " When the indicator points", 
                " to the green area,", " press 5 to destroy", " their mind and invade", 
                " them. If you fail the", " humans will be out", " of our control." }, { 
                "Parent\uff1aAttempt to ", "enter failed. Don't", " be dejected,", " try again." }, { 
                "Parent\uff1aGood job! ", "Invade the humans ", "so you can control them." }, { 
                "Parent\uff1aThere are ", "some places human bodies", " cannot pass through. ", "Press 7 to leave the", 
                " host.Parent\uff1aAbandon ", "their bodies and move on." }, { 
                "Parent\uff1aPress 7 to ", "get into the egg.", " Absorbing the egg's", "energy will add", 
                " to your life." }, { 
                "Parent\uff1aBe brave,", " my child, ", "kill these two humans" } };
        } else if (this.state.level == -1) {
            this.state.tutorialText = new String[][] { { 
                "Parent\uff1aIf you ", "invade the human ", "body, you can control", " them to move on." }, { 
                "Parent\uff1aThe fire ", "soldier can pass ", "through burning ground.", " invade his body." }, { 
                "Parent\uff1aPress 5, ", "the fire soldier ", "will spray fire to", " attack, which will", " consume energy." }, { 
                "Parent\uff1aThe ", "cavalries'shields can", " defend enemies'attack." }, { 
                "Parent\uff1aPress 5 ", "to attack, and 8 to", " defend. The cavalry's", " attack, defense and", 
                " shooting will ", "all consume energy." }, { 
                "Parent\uff1aSnipers ", "will shoot and ", "kill distant enemies.", 
                " Let's give it", " a shot." }, { 
                "Parent\uff1aPress 8 ", "to snipe,and 0 to", " turn on sniping ", 
                "scope,and aim", " the enemy." }, { 
                "Parent\uff1aGood job!", " Press 0 to turn ", "off sniping scope.", 
                " Remember, the human ", "is our enemy ", "and our  tool also." } };
        } else if (this.state.level == 0) {
            this.state.tutorialText = new String[][] { { 
                "Parent\uff1aWe can", " get energy ", "through invading a ", "host. When our bodies are ", 
                "full of energy, we will", " evolve and become", " unbeatable." }, { 
                "Parent\uff1aWhen energy is full,", " press 9 to evolve." }, { 
                "Parent\uff1aThe fire will ", "give you great power. ", "You can use the power", " to kill the humans!" }, { 
                "Parent\uff1aAfter evolving", " we will acquire ", "powerful physical capabilities.", " Press 8 to creep, ", 
                "then press 4 or", " 6 to run, so we", " can knock down", " the enemy and", " jump farther." }, { 
                "Parent\uff1aInvading ", "different soldiers'bodies", " will give us ", "different capabilities.", " Try this sniper." }, { 
                "Parent\uff1aAll right,", " let's see what ", "ability we have this ", 
                "time. Remember, ", "Press 9 to evolve." }, { 
                "Parent\uff1aPrecise ", "targeting will guarantee", " killing the enemies", 
                " before they notice." }, { 
                "Parent: The next", " host is the ", "cavalry." }, { 
                "Parent: I think you", " remember this time, ", 
                "when your energy is ", "full, press 9 to evolve." }, { 
                "Parent\uff1aThanks to the", " thick armor, we will not", " be hurt when ", "being attacked.", 
                "But our energy ", "will be reduced." }, { 
                "Parent\uff1aHumans want ", "to eliminate our race;", " it's time for us ", "to take revenge!" } };
        } else if (this.state.level == 4) {
            this.state.tutorialText = new String[][] { { 
                "Parent\uff1a", "The button on the wall ", "is the secret code", " input device.", 
                "Parent\uff1aEnter the", " secret code ", "by shooting the ", 
                "button. Attention! ", "The enemy will ", "try to erase", " the code when passing", 
                " byIf you enter ", "the correct number, ", "the number will ", 
                "blink and then will", " be fixed,which ", "means it will no ", "longer be disturbed", " by the enemies. ", "Secret code: 1231." } };
        } else if (this.state.level == 6) {
            this.state.tutorialText = new String[][] { { 
                "Parent\uff1aThese ", "eggs have been ", "planted with controlling", " chips.They will obey", " humans'orders after", " their hatch.If you", 
                " can remove the chips,", " they will be under", " our control.Concentrate", 
                " your attention", " now, and picture the", " number in your ", 
                "mind.We can remove ", "the chips if ", "we enter the", " correct number." } };
        } else if (this.state.level == 8) {
            this.state.tutorialText = new String[][] { { 
                "Parent\uff1aThese mutated ", "aliens have become our", " strongest enemies. No ", 
                "matter what they were, ", "destroy them and", " protect our companions!" } };
        }
    }
    
    /**
     * Built once and kept. It is indexed directly by level, not level + 2, and entry 0 is empty.
     */
    public void loadStoryLines() {
        if (null == this.state.storyLines) {
            this.state.storyLines = new String[][] { new String[0], { 
                "Parent\uff1aIn order ", "to survive, remember ", "to show no mercy.Of ", "course, my child, I ", 
                "will help you as much ", "as I can.Parent: Human's", " troop is coming.", " Leave fast!" }, { 
                "Parent\uff1aThere are ", "some processed eggs in", " the humans'refrigerator.", 
                "They want to use ", "these mutations against", " us.so kill them, ", 
                "though they once ", "were your brothers." }, { 
                "Parent\uff1aWatch that", " cavalry man.", " He is the secret", " code keeper of", 
                " the refrigerator.Invade him", " and get the code!", "Parent: Be careful!", "He is going to take", 
                " over the code!Hide ", "yourself!If you", " are exposed, ", "our race will ", "be in trouble!", 
                "There's only one ", "chance to survive!" }, { 
                "Parent\uff1aThe secret ", "codeof the refrigerator ", "is 1231. Hurry up, ", "we're running", 
                " out of time." }, { 
                "Parent\uff1aThe humans have", " found out you got into ", "the refrigerator. They've ", "organized a special troop to", 
                " track you down.Parent\uff1a", "Kill them!Show these ignorant", " creatures our power!" }, { 
                "Parent\uff1aThe mutants ", "are nearby. You cannot let", " any of them get away!" }, { 
                "Parent\uff1a", "It's so cold in ", "here. It seems that ", "the humans want to", 
                " freeze you to ", "death.Even if ", "we have a strong ", "life-force, the ", 
                "severe cold will ", "kill us.Hold on,", "my child,get", " out of here!" }, { 
                "Parent\uff1aYou've ", "finally escaped from", " the freezing hell.", " Good job, my child! ", 
                "Feels familiar, huh? ", "Memory of the forest", " has been deeply ", "rooted in our blood.", 
                "Come back to me!" }, { 
                "Parent\uff1aThe humans", " are searching around.", " Be careful!" }, { 
                "Parent\uff1aYou are ", "close to us. ", "Run to us!" }, { 
                "Parent\uff1aDamn! the ", "humans have blocked", " the cave. Only the", 
                " intelligence agent", " can enter the cave." }, { 
                "Parent\uff1aHumans are ", "invading into the ", "cave deeply. The ", "little eggs left,", 
                "our last hope, is", " in there. Hurry", " back to stop them!" }, { 
                "Parent\uff1aThe Humans ", "will ruin all our", " eggs! In order for", " our race to survive,", 
                " you must win!" } };
        }
    }
    
    /**
     * Built once. drawDialog reads one line per step, using stateValues[11].
     */
    public void loadEndingText() {
        if (null == this.state.endingText) {
            this.state.endingText = new String[] { "Parent\uff1aThough we ", 
                    "suffered a heavy loss,", " the humans also lost", " a lot,so they willnot ", "make trouble in the", 
                    " near future.Parent: If", " the stupid humans ", "try to provoke another", 
                    " war.we must fight to", " the end, for the ", "survival of our race!" };
        }
    }

    /**
     * The box grows with stateValues[9]: top at 46 - 2v and height 6v. At v = 12 it spans y 22 to
     * 94, fitting text rows at 24, 43, 62 and 81 and the arrow at 86.
     */
    public void drawDialog()
    {
        this.textY = 24;
        this.fillRectAt(0, this.state.cameraX, this.state.cameraY + 46 - this.state.stateValues[9] * 2, screenWidth, this.state.stateValues[9] * 6);
        this.graphics.setColor(0xFFFFFF);
        // Text appears only once the box is fully open. Ending text takes priority over story
        // text, and story text over tutorial text.
        if (this.state.stateValues[9] == 12) {
            if (this.state.showEnding) {
                this.drawWrappedText(this.state.endingText[this.state.stateValues[11]]);
            } else if (this.state.showStory) {
                this.drawWrappedText(this.state.storyLines[this.state.level][this.state.stateValues[11]]);
            } else {
                this.drawWrappedText(this.state.tutorialText[this.state.stateValues[10]][this.state.stateValues[11]]);
            }
            this.graphics.setColor(255, 0, 0);
            // Same downward arrow shape as drawScrollArrow, placed at the bottom of the dialog
            // box.
            for (int i = 0; i < 5; i++) {
                this.graphics.drawLine(88 + i - 4, 86 + i, 92 - i, 86 + i);
            }
        }
    }
    
    /**
     * Hands exit to the MIDlet that created this canvas.
     */
    public void exitGame() {
    	midlet.exitApp();
    }
}
