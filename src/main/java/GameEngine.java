/*
 * Runs a full-screen phone game canvas. A background thread steps through the logo, splash and
 * menu screens and draws game frames, while paint and keyPressed branch on a shared screenState to
 * draw each screen and react to its keys. Main menu entries map one-to-one onto the state
 * constants 1 to 7, so choosing an entry stores its index as the next state. Every screen's text
 * comes from a 31-entry table read from a language resource. Four media players handle looping
 * menu music and three one-shot effects at one shared 0 to 5 volume step. Subclasses supply the
 * game itself through the abstract hooks, which this class calls whenever its state changes
 * require them.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameEngine extends GameCanvas implements Runnable {
    
    public int screenWidth;
    public int screenHeight;
    
    /**
     * Localized strings by fixed position: 0 to 6 are the main menu entries, and later slots hold
     * titles, prompts, softkey labels and the help and tutorial bodies.
     */
    public static String[] texts = new String[31];
  
    public static String[] langFiles = {"/lan/lang.en"};
    
    /**
     * Maps each language found by detectLanguages to its slot in langFiles and in the names drawn
     * by drawLanguageMenu; langCount says how many entries are filled.
     */
    public int[] langIndexes = {-1};
    public int langCount = 0;
    
    public int langCursor; // Language menu cursor
    
    /**
     * Current screen, read by paint, keyPressed and run. The values 1 to 7 are also main menu
     * targets, because selecting an entry sets screenState to menuIndex.
     */
    public int screenState;
    public static final int LANGUAGE_MENU_STATE = 11;
    public static final int SHOW_LOGO_STATE = 8;
    public static final int SHOW_SPLASH_STATE = 10;
    public static final int SHOW_MENU_STATE = 9;
    public static final int SHOW_GAME_STATE = 2;
    public static final int SHOW_MUSIC_STATE = 5;
    public static final int SHOW_HIGHSCORE_STATE = 4;
    public static final int SHOW_HELP_STATE = 6;
    public static final int SHOW_TUTORIAL_STATE = 3;
    public static final int PAUSE_MENU_STATE = 1;
    public static final int QUIT_GAME_STATE = 7;
    public static final int LEVEL_MENU_STATE = 22;

    public Player musicPlayer = null;
    Player jumpPlayer = null;
    public Player powerupPlayer = null;
    Player fallPlayer = null;

    Timer timer;
    Timer auxTimer;
    TimerTask timerTask;
    TimerTask auxTimerTask;	
    
    public Image volumeOffIcon;
    public Image volumeOnIcon;
    
    /**
     * Lower bound that quit applies to unlockedLevel before saving progress.
     */
    int minLevel;
    
    public int selectedLevel;
    /**
     * Levels above this are drawn with the lock image in the level menu.
     */
    public int unlockedLevel = 1;

    /**
     * Selected main menu entry, from 1 to 7, equal to the screen state it opens. Its text is
     * texts[menuIndex - 1], so the initial value 2 highlights texts[1].
     */
    int menuIndex;
    /**
     * When positive, pausing or leaving the game calls onSuspend first.
     */
    int pendingCount;

    /**
     * Y of the first menu row. paint recomputes it as the screen height minus menuCount rows, so 7
     * rows of 18 px on a 320 px screen give 194.
     */
    public int menuTop = 140;
    public int menuLineHeight = 18;
  
    /**
     * run draws game frames only while this is positive.
     */
    int ready;

    /**
     * Shared volume step from 0 to 5. Each player gets volumeLevel*20, so step 3 sets 60 on the 0
     * to 100 VolumeControl scale.
     */
    public int volumeLevel = 5;
    public int menuCount = 0;
    /**
     * While positive and the game is paused, the main menu shows entry 0 (continue); the locked
     * branch of paint sets it to 0.
     */
    int canContinue = 1;
    /**
     * Cleared when the volume reaches 0 and set again on any raise; the effect methods start their
     * player only while it is true.
     */
    boolean musicOn = true;
    /**
     * Set together with paused when '*' pauses from the game screen; paint then draws the paused
     * message over the game.
     */
    public boolean showPauseMenu;

    /**
     * Written by the key and visibility callbacks and read by the run thread, hence volatile.
     * While it is true, run makes no timed screen change and draws no game frame.
     */
    volatile boolean paused = false;
    /**
     * Set by hideNotify when the game is interrupted. While set, keyPressed acts only on '*' to
     * resume and '#' to quit.
     */
    public boolean showPauseOverlay;
    
    /**
     * Loop condition of run; quit clears it to end the thread.
     */
    public boolean running = true;
    /**
     * When set together with paused, the game screen shows the dialog, and hideNotify and the '#'
     * key skip their pause paths.
     */
    boolean locked = false;

    public Font bigFont      = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font smallFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    public VolumeControl musicVolume;
    public VolumeControl jumpVolume;
    public VolumeControl powerupVolume;
    public VolumeControl fallVolume;
    
    /**
     * MUSIC_STOP tells the next menu paint to load and start the menu track, after which it
     * becomes MUSIC_PLAY. Most transitions back to the menu reset it, so the track restarts from
     * the beginning.
     */
    public int musicState;
    private static final int MUSIC_STOP = 0;
    private static final int MUSIC_PLAY = 1;

    HighScoreStore highScores;
    Vector scoreList;

    /**
     * Painted behind the dialog box by drawDialog.
     */
    Sprite sprite;

    // Wrapped text of the scrollable screens
    public String[] wrappedLines;
    /**
     * Number of entries in wrappedLines after the latest drawWrappedText call.
     */
    public int lineCount;
    /**
     * Rows scrolled on the help or tutorial screen. Key handling keeps it between 0 and lineCount
     * - linesPerPage and resets it on leaving.
     */
    public int scrollOffset;
    public int linesPerPage;

    /**
     * Sets up the screen, picks the first state, and loads icons and fonts. It calls initGame
     * before starting the run thread, so the thread starts with these fields already set. Passing
     * false to the superclass keeps key events going to keyPressed and the other key callbacks.
     */
    public GameEngine() {
        super(false);
        setFullScreenMode(true);        
        getGraphics();
        // The size is read after switching to full screen, so it covers the whole display.
        screenWidth =  getWidth();
        screenHeight = getHeight();
// App, Language & screen initialization
        
        detectLanguages(); // Language selection happens here. 
        // With exactly one language its texts are already loaded, so the language menu is skipped.
        if(langCount == 1) {
          screenState = SHOW_LOGO_STATE; 
        }
        else
        screenState = LANGUAGE_MENU_STATE;
        
        highScores = new HighScoreStore();
        scoreList = new Vector();
      
        minLevel = 1;
        
        try {
            volumeOffIcon = Image.createImage("/vol0.png" );
            volumeOnIcon = Image.createImage("/vol1.png" );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subclass sets up its game before the run thread exists.
        initGame(); 

		try {
			new BitmapFont(
					Image.createImage("/lan/font_small.png"),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
			new BitmapFont(Image.createImage("/lan/font_big1.png"),
							"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|",
									0);

		} catch (Exception e) {
		}
        
        // Preselects entry 2, the game, in the main menu.
        menuIndex = SHOW_GAME_STATE;

        // Started last, so the loop begins only after every field above is set.
        Thread thread = new Thread(this);
        thread.start();
    }
    // This function loads a set of 31 String messages from a binary file.
    private void loadTexts(String filename) {
        // Each string is read with readUTF, a two-byte length followed by modified UTF-8, and the
        // file must hold that framing for all 31 entries. Any error, including a missing resource,
        // stops reading and keeps the entries read so far.
        try {
            InputStream is = this.getClass().getResourceAsStream(filename);
            DataInputStream dis = new DataInputStream(is);
            
            for (int i = 0; i < 31; i++) {
                texts[i] = dis.readUTF();
            }
        } catch (Exception e) {
        }
    }
    // ------------- Detects no of languages -----------------
    private void detectLanguages() {
        // Probes language slots 0 to 4 by opening each file and reading one byte. A missing
        // resource, or an index past the end of langFiles, throws, and that slot is skipped. Found
        // slots are packed into langIndexes in order, so langCount counts the readable files.
        for(int i=0; i<5; i++) {
            try {
                InputStream is = this.getClass().getResourceAsStream(langFiles[i]);                
                is.read();
            }
            catch( Exception e) { continue; }
            langIndexes[langCount] = i;
            langCount++;
        }
        // A single language is loaded at once; otherwise loading waits for the choice in the
        // language menu.
        if(langCount == 1) {
            loadTexts(langFiles[langIndexes[0]]);            
        }
    }
    // --------------- Language Selection Menu
        
    private void drawLanguageMenu(Graphics g) {
        // Rows are 31 px apart, starting at a quarter of the screen height. Each name starts at a
        // third of the width, with its icon right-aligned just left of it. The highlight image is
        // drawn 6 px above the cursor row. A failed image load ends drawing for this frame.
        try {
            // Indexed by language slot through langIndexes, so this order must match langFiles.
            String[] languageNames  = {"English","Deutsch","Espa\u00f1ol","Italiano","Fran\u00e7ais"};
            
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);	
            
            for(int i=0; i<langCount; i++) {
                g.drawString(languageNames[langIndexes[i]], screenWidth/3, getHeight()/4 + i*31, Graphics.TOP|Graphics.LEFT );
                g.drawImage(Image.createImage("/langIcons/icon"+i+".png"), screenWidth/3-5, getHeight()/4 + i*31, Graphics.TOP|Graphics.RIGHT );
            }
            
            g.drawImage(Image.createImage( "/menuRect.png"), 0, getHeight()/4 + 31*langCursor-6, 0);
        }
        catch(Exception e) {  }
    }

    /**
     * Replaces musicPlayer with a realized player for an AMR file under /sound/. A loop count of
     * -1 makes it repeat until stopped, and it starts at the current volume step. Errors are only
     * logged, so callers check musicPlayer for null before starting it.
     */
    public final void loadAmrTrack(String fileName) {
        InputStream is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            musicPlayer = Manager.createPlayer(is, "audio/amr");
            musicPlayer.realize();
            musicPlayer.setLoopCount(-1);
            musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicVolume.setLevel(volumeLevel*20);
		} catch (MediaException me) {
			me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    /**
     * Works like loadAmrTrack but for a MIDI effect that plays once; the three effect loaders
     * differ only in which player and VolumeControl fields they fill.
     */
    public final void loadJumpTrack(String fileName) {
        InputStream is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            jumpPlayer = Manager.createPlayer(is, "audio/midi");
            jumpPlayer.realize();
            jumpVolume = (VolumeControl) jumpPlayer.getControl("VolumeControl");
            jumpVolume.setLevel(volumeLevel*20);
		} catch (MediaException me) {
			me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills powerupPlayer and powerupVolume the same way.
     */
    public final void loadPowerupTrack(String fileName) {
        InputStream is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            powerupPlayer = Manager.createPlayer(is, "audio/midi");
            powerupPlayer.realize();
            powerupVolume = (VolumeControl) powerupPlayer.getControl("VolumeControl");
            powerupVolume.setLevel(volumeLevel*20);
            
		} catch (MediaException me) {
			me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills fallPlayer and fallVolume the same way.
     */
    public final void loadFallTrack(String fileName) {
        InputStream is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            fallPlayer = Manager.createPlayer(is, "audio/midi");
            fallPlayer.realize();
            fallVolume = (VolumeControl) fallPlayer.getControl("VolumeControl");
            fallVolume.setLevel(volumeLevel*20);
            
		} catch (MediaException me) {
			me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Splits text into lines that fit screenWidth - linePad, stores them in wrappedLines,
     * lineCount and linesPerPage, and draws them shifted up by scrollOffset rows. Spaces separate
     * words, and an '&' forces a line break and is dropped from the output. The scroll keys and
     * arrows rely on the fields set here.
     */
    private void drawWrappedText( Graphics g, 
            String text,           // string 
            Font f, 	           // current font to be used  to measure text
            int x, int y,   // location string is to be drawn.
            int linePad,           // # pixels taken off the line width
            int textColor, int Anchor ) {

        int start = 0, idx1, idx2, idxAmper, next = 0, y0 = y;
        int screenWidth, trc;
        boolean smashed = false;
        idx1 = idx2 = 0;
        screenWidth = this.screenWidth - linePad;
        int len = text.length();

        // Initial line capacity is three times the number of full widths the text spans, with a
        // minimum of 5. For example, a 600 px text on a 234 px width gives 600/234 = 2, times 3 =
        // 6 slots.
        trc = f.stringWidth( text )/ screenWidth;
        trc *= 3;
        if( trc < 5 ) trc = 5; // default to 5 lines.

        String[] line = new String[trc];
        int i = 0;
        idx2 = idx1 = 0;
        next = 0;
        // idxAmper tracks the next forced break, and len stands for "none left".
        idxAmper = text.indexOf( '&' );
        if( -1 == idxAmper ) idxAmper = len; 
        do { // this parses one complete substring. It may span more than one screenful
            // idx1 is the end of the current candidate word and idx2 the end of the word after it,
            // or the next '&' if that comes sooner.
            idx1 = text.indexOf( ' ', idx1 + 1 );
            if( -1 == idx1 ) idx1 = len;
            else { // go ahead and check out the next substring. 
                idx2 = text.indexOf( ' ', idx1 + 1 );
                if( -1 == idx2 ) idx2 = len;
                // is either one of these separated by an AMPERSAND?
                if( idxAmper != len && (next = text.indexOf( '&', idx1 + 1 )) < idx2 ) idx2 = next;
            }
            // An '&' at or before the end of the current word ends the line right at the '&'. It
            // sets smashed so the line is emitted regardless of width.
            if( idxAmper <= idx1 ) {// force a line skip immediately
                 smashed = true;
                 idx1 = idxAmper;// move on to next ampersand if possible
                 idxAmper = text.indexOf( '&', idxAmper + 1 );
                 if( -1 == idxAmper ) idxAmper = len;
            }
// ------------------- If the next two substrings are on the same line.. then check out next pair.
            if( smashed || screenWidth < f.substringWidth( text, start, idx2 - start )) {
                smashed = false;
                // A single word wider than the line is shortened one character at a time until it
                // fits within 10 px less than the width, leaving room for the hyphen. The next
                // line resumes at the character where it was cut.
                if( screenWidth < f.substringWidth( text, start, idx1 - start)) {//check first substring.
                    do // go back and carefully break this on a HYPHEN boundary? check for screen overflow
                        idx1--;
                    while( (screenWidth - 10) < f.substringWidth( text, start, idx1 - start));
                    line[i] = text.substring( start, idx1) + "-";
                    idx1--; // rewind past space mark. 
                }
                else line[i] = text.substring( start, idx1); //  Chop the first substring off.
                // When the array fills, its capacity doubles, for example from 6 to 12 slots, and
                // the lines written so far are kept.
                if( ++i >= trc ) {
                    // auto-double buffer if we run out of space. 
                    int copyLen = trc;
                    String[] tmp = new String[copyLen];
                    System.arraycopy( line, 0, tmp, 0, copyLen);
                    trc <<= 1;
                    line = new String[trc];
                    System.arraycopy( tmp, 0, line, 0, tmp.length);
                }
                // Skips the space or '&' that ended the line so the next line starts at the
                // following word.
                idx1++;
                start = idx1; // chop out the extra SPACE separator. 
            } 
        } while( idx1 < len );           
        // Trims the array to the i lines filled.
        String[] saveLines = new String[i];
        System.arraycopy( line, 0, saveLines, 0, i);  // flush out remaining text.

        wrappedLines = saveLines;  // allocate right size array .. and save it.
        lineCount = wrappedLines.length;
        // -------- number of lines that fit on one page
        linesPerPage = (screenHeight - y - 20) / f.getHeight();
        // Lines are spaced at font height plus 1 px, matching drawTextLines, so scrolling 2 rows
        // with a 14 px font moves the text up 30 px.
        y0 -= scrollOffset*(f.getHeight()+1); // shift up by the scrolled rows.
       
        g.setFont( f );
        g.setColor(0xffffff);
        // Lines scrolled above y or reaching into the bottom 20 px are skipped whole rather than
        // clipped.
        drawTextLines( g, y, screenHeight - 20, f, wrappedLines, x, y0, Anchor);
    }
   
    /**
     * Steps y by the font height plus 1 for every line but draws only those whose top lies in
     * [low, high), so off-page lines still take their space. Returns the y just below the last
     * line.
     */
    private static int drawTextLines(Graphics g, int low, int high, Font f, String[] text, int x, int y, int Anchor ) {
        int lineHt = f.getHeight() + 1;
        int i = 0;
        g.setFont(f);
        for( i = 0; i < text.length; i++) {
            if( low <= y && y < high)
                g.drawString( "" + text[i], x, y, Anchor); // draw the one line.
            y += lineHt;
        }
        return y; // y position below the last line.
    }    
    
    // This will draw UP and DOWN arrows around the text to indicate more data
    // can be scrolled vertically.
    private void drawScrollArrows(Graphics g, int yLo, int idxLo, int idxHi, int lineCnt) {
        // The up arrow shows once scrolled past the first row, and the down arrow while more rows
        // remain below the page. Both use the fields drawWrappedText set for this frame.
        try {
            if( scrollOffset > 0 ) {
                g.drawImage( Image.createImage("/up.png"), this.getWidth() / 2, 25, Graphics.BOTTOM|Graphics.HCENTER);
            }
            if( scrollOffset < lineCount - linesPerPage )
               g.drawImage( Image.createImage("/down.png"), this.getWidth() / 2, this.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);            
        } catch (Exception e) {
        }
    }

    /**
     * Closes any previous jump player and loads a fresh one on every call, so each call plays the
     * effect from its start. With sound off the new player is only stopped, never started.
     */
    public final void playJumpSound() {
        try {
            if (jumpPlayer != null) {
                jumpPlayer.close();
                jumpPlayer = null;
            }
            loadJumpTrack("jump.mid");

            if (musicOn) {

                if (jumpPlayer == null) {

                    return;
                }
                jumpPlayer.start();
            } else {
                if (jumpPlayer != null) {
                    jumpPlayer.stop();
                }
            }

        } catch(MediaException me){
            System.out.println("************2**************"+me);
            me.printStackTrace();
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    /**
     * Same reload-then-start sequence as playJumpSound, for the power-up effect.
     */
    public final void playPowerupSound() {
        try {
            if (powerupPlayer != null) {
                powerupPlayer.close();
                powerupPlayer = null;
            }
            loadPowerupTrack("powerup.mid");

            if (musicOn) {

                if (powerupPlayer == null) {

                    return;
                }
                powerupPlayer.start();
            } else {
                if (powerupPlayer != null) {
                    powerupPlayer.stop();
                }
            }

        } catch(MediaException me){
            System.out.println("************2**************"+me);
            me.printStackTrace();
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same reload-then-start sequence as playJumpSound, for the fall effect.
     */
    public final void playFallSound() {
        try {
            if (fallPlayer != null) {
                fallPlayer.close();
                fallPlayer = null;
            }
            loadFallTrack("fall.mid");

            if (musicOn) {

                if (fallPlayer == null) {

                    return;
                }
                fallPlayer.start();
            } else {
                if (fallPlayer != null) {
                    fallPlayer.stop();
                }
            }

        } catch(MediaException me){
            System.out.println("************2**************"+me);
            me.printStackTrace();
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    /**
     * Called from the main menu's game entry while paused is held true, before onResume.
     */
    public abstract void startLevel();

    /**
     * Draws the screen for screenState. Some branches also change state: the pause-menu state
     * resumes the game, and the quit state exits.
     */
    public void paint( Graphics g ) {
    	
        switch( screenState ) {
            // Menu entry 0 (continue) leads here. If the game is paused it is resumed and the
            // state returns to the game screen; otherwise nothing is drawn.
            case PAUSE_MENU_STATE:
                if (paused) {
                    musicState = MUSIC_STOP;
                    showPauseOverlay = false;
                    showPauseMenu = false;
                    paused = false;
                    onResume();
                    screenState = SHOW_GAME_STATE;
                }
                break;

            case SHOW_LOGO_STATE:
                g.setColor(0xffffff);
                g.fillRect(0,0,getWidth(), getHeight());
                try {
                g.drawImage(Image.createImage("/logo.png" ),this.getWidth()/2, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case SHOW_SPLASH_STATE:
                g.setColor(0xffffff);
                g.fillRect(0,0,getWidth(), getHeight());

                try {
				g.drawImage(Image.createImage("/splash_bg.png" ),0, 0, Graphics.TOP|Graphics.LEFT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marks music as stopped so the first menu paint after the splash starts the menu
                // track.
                musicState = MUSIC_STOP;
                break;

            case SHOW_MENU_STATE:
                try {
                    // Entry i draws texts[i]; entry 0 is continue and is listed only while a
                    // paused game can be resumed.
                    String[] menuText = { texts[0],texts[1],texts[2],texts[3],texts[4],texts[5],texts[6]};
                    
                    g.setColor( 0 );
                    g.fillRect(0,0,getWidth(), getHeight());

                    g.fillRect(0,0,getWidth(), getHeight());

                 g.drawImage(Image.createImage("/bg2.png" ),this.getWidth()/2, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);

                    menuCount = 7;
                    
                    g.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL) );
                    // With 7 entries of 18 px, the list fills the bottom 126 px of the screen.
                    menuTop = this.getHeight() - menuCount * menuLineHeight;
                    
                    g.setColor( 0xffffff );
                    if (paused && canContinue > 0) {
                        for (int i = 0; i < menuCount; i++) {
                        	// menuIndex holds a screen state, one more than its entry index, so
                        	// entry menuIndex - 1 gets the highlight colour.
                        	if (i==menuIndex-1)
                        		g.setColor( 255, 175, 3 );
                        	else
                        		g.setColor( 0, 0, 0 );
                            g.drawString(menuText[i], 2, menuTop + i * menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Without a game to continue, listing starts at entry 1 but keeps its row
                        // position, which leaves the top row empty.
                        for (int i = 1; i < menuCount; i++) {
                        	if (i==menuIndex-1)
                        		g.setColor( 255, 175, 3 );
                        	else
                        		g.setColor( 0, 0, 0 );
                            g.drawString(menuText[i], 2, menuTop + (i) * menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                // Runs once per stop: the track is reloaded and started, then MUSIC_PLAY keeps
                // later repaints from restarting it.
                if(musicState == MUSIC_STOP) {
                    try {
                        if (musicPlayer != null) {
                            musicPlayer = null;
                        }
                        loadAmrTrack("menu.amr");
                        if (musicOn) {
                            if (musicPlayer != null)
                                musicPlayer.start();
                        } else {
                            if (musicPlayer != null)
                                musicPlayer.stop();
                        }

                    } catch(MediaException me){
                        me.printStackTrace();
                    }        
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
                    musicState = MUSIC_PLAY;
                }            

                break;
            case LANGUAGE_MENU_STATE:
                drawLanguageMenu(g);
                break;
            case LEVEL_MENU_STATE:
                try {
                    g.setColor( 0xffffff );
                    g.fillRect(0,0,this.getWidth(), this.getHeight());
                    g.setFont(bigFont);
                    g.setColor( 0x00000000 );
                    g.drawString(texts[26],this.getWidth()/2, 10, Graphics.TOP|Graphics.HCENTER);
                    g.drawString(texts[30],this.getWidth()/2, this.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
                    g.setColor( 0, 255, 0 );
                    g.setFont(smallFont);
                    // Levels beyond unlockedLevel show the lock image; texts[16] is the label
                    // drawn before the level number.
                    if( selectedLevel > unlockedLevel) {
                        g.drawImage(Image.createImage("/levellock.png" ),this.getWidth()/2, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    } else {
                        g.drawImage(Image.createImage("/unlock.png" ),this.getWidth()/2, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    }
                    g.drawImage(Image.createImage("/left.png" ),this.getWidth()/2-90, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    g.drawImage(Image.createImage("/right.png" ),this.getWidth()/2+90, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    g.drawString(texts[16] + selectedLevel,this.getWidth()/2, this.getHeight()/2-65, Graphics.TOP|Graphics.HCENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_TUTORIAL_STATE:
                g.setColor( 0, 0, 0 );
                g.fillRect( 0, 0, getWidth(), getHeight());
                g.setFont( smallFont );
                g.setColor( 0 );
                // Wraps texts[14] from y 25 with a 6 px inset. This call also refreshes lineCount
                // and linesPerPage for the arrows and the scroll keys.
                drawWrappedText( g, texts[14], smallFont, 6, 25, 6, 0xffffff, Graphics.LEFT|Graphics.TOP);
	            drawScrollArrows( g, screenHeight - 100, 
                    linesPerPage * scrollOffset, 
                    linesPerPage * scrollOffset + linesPerPage - 1, 
                    lineCount);
                    
                g.setColor( 0xffffff );
                g.drawString(texts[2], screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
                break;
            case SHOW_HIGHSCORE_STATE:
                
                g.setColor( 0 );
                g.fillRect( 0, 0, getWidth(), getHeight());
                g.setColor( 0xffffff );
                g.setFont( bigFont );
                g.drawString(texts[3], screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
                // Shows the first score the store returns, or 0 when it is empty; the store is
                // opened, read and closed on every paint.
                int hScore = 0;
                try {
                    highScores.open("ganeshHS");
                    scoreList = highScores.readScores();
                    highScores.close();
                    if (scoreList.size() > 0) {
                        hScore = Integer.parseInt(scoreList.elementAt(0).toString());
                    }
                g.setFont(bigFont);
                g.setColor( 0,255,0 );
                    g.drawString(""+hScore,screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
            case SHOW_MUSIC_STATE: // Draws Volume Level in Set Music Panel               
                g.setColor( 0 );
                g.fillRect(0, 0, this.getWidth(), this.getHeight());                
                try {                    
                    g.setColor( 0xffffff );
                    g.setFont( bigFont );
                    g.setColor( 0xffffff );
                    g.drawString(texts[4], screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(Image.createImage("/vol.png" ),this.getWidth()/2-volumeOffIcon.getWidth()/2, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    g.drawImage(volumeOffIcon,this.getWidth()/2+volumeOffIcon.getWidth()/3, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    // The on icon is drawn over the off icon through a clip 16 px wide per volume
                    // step, so step 5 reveals 80 px and step 0 reveals none.
                    g.setClip(this.getWidth()/2-volumeOffIcon.getWidth()/5,this.getHeight()/2-25,16*volumeLevel,55);
                    g.drawImage(volumeOnIcon,this.getWidth()/2+volumeOffIcon.getWidth()/3, this.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                    // Requests another repaint, so this panel keeps redrawing while shown.
                    repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_HELP_STATE:
                g.setColor( 0, 0, 0 );
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor( 0 );
                g.setFont( bigFont );
                g.setColor( 0xffffff );
                g.drawString(texts[5], screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
                g.setFont( smallFont );
                // Same wrapping as the tutorial, using texts[15]; it refreshes the scroll fields
                // for this screen.
                drawWrappedText( g, texts[15], smallFont, 6, 25, 6, 0xffffff, Graphics.LEFT|Graphics.TOP);
                
                
                // Drawing up and down arrows.
	            drawScrollArrows( g, screenHeight - 100, 
                linesPerPage * scrollOffset, 
                linesPerPage * scrollOffset + linesPerPage - 1, 
                lineCount);

                break;    

            case QUIT_GAME_STATE:
                // Reached through menu entry 7.
                quit();
                break;

            // A running game is drawn directly. A paused one is redrawn under the pause message,
            // the interruption overlay with its softkey labels, or the lock dialog, according to
            // which flags are set.
            case SHOW_GAME_STATE:
            	
                if (!paused) {
                    drawGame(g);
                }
                
                if( showPauseMenu && paused )
                {
                	System.out.println("Game Paused ");
					try
					{
						// drawing game screen
						drawGame(g);
						
						// displaying message
						g.drawImage(Image.createImage("/box4.png"), getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);

						 g.setColor(  255, 255, 255 );
						 g.setFont( bigFont );
						 g.drawString(""+texts[8], getWidth()/2, getHeight()/2-bigFont.getHeight()/2, Graphics.HCENTER |Graphics.TOP );
					}
					catch (Exception e) {
					}
                }
                if (showPauseOverlay) {
                    try {
                        drawGame(g);  
                        
                        g.setColor(497502);
                        g.fillRect(0, this.getHeight() - bigFont.getHeight(), this.getWidth(), bigFont.getHeight());

                        g.setColor(  255, 255, 255 );
                        g.setFont( bigFont );
                        g.drawImage(Image.createImage("/box4.png"), getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
				        g.drawString(""+texts[7], this.getWidth()/2, this.getHeight()/2-bigFont.getHeight()/2, Graphics.HCENTER |Graphics.TOP );
        				// drawing softkeys
                    g.drawString(texts[17], this.getWidth(), this.getHeight(), Graphics.RIGHT|Graphics.BOTTOM);
                    g.drawString(texts[18], 0, this.getHeight(), Graphics.LEFT|Graphics.BOTTOM);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // LOCK THE GAME
                if (paused && locked) {
                    // Locking removes the continue entry and resets the menu selection to the game
                    // entry.
                    canContinue = 0;
                    menuIndex = SHOW_GAME_STATE;
                    drawGame(g);
                    drawDialog(g);
                }
                break;
        }
    }
    
    /**
     * Called whenever a paused game restarts: from the pause-menu state, from the '*' resume keys,
     * and after startLevel.
     */
    abstract void onResume();
    
    /**
     * Draws the sprite, the box image and texts[10] wrapped and centred on the box. Wrapping goes
     * through drawWrappedText, so it overwrites wrappedLines and the page counts.
     */
    public final void drawDialog(Graphics g) {
        try {
            sprite.paint(g);                                                   
            g.drawImage(Image.createImage("/box4.png"), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor( 255, 255, 255 );
            g.setFont(bigFont);
            drawWrappedText( g, texts[10], smallFont,getWidth()/2,getHeight()/2-3*smallFont.getHeight()/2, 50, 0xffffff, Graphics.TOP|Graphics.HCENTER);
        } catch(Exception e){
        }
    }

    /**
     * Called once from the constructor before the run thread starts.
     */
    abstract void initGame();

    /**
     * Called on pausing, leaving the game, hiding and quitting.
     */
    abstract void saveProgress();

    /**
     * Called both from paint and from the run thread's frame loop.
     */
    abstract void drawGame(Graphics g);

    /**
     * Stops the music, raises unlockedLevel to at least minLevel, saves progress and ends the run
     * loop before calling onExit. running is cleared only after saveProgress returns normally.
     */
    private void quit() {
        stopMusic();
        if( unlockedLevel < minLevel ) unlockedLevel = minLevel;
        try {
            saveProgress();
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        onExit();
    }
    
    /**
     * Last step of quit, after the music has stopped and progress has been saved.
     */
    abstract void onExit();
    
    /**
     * Stops, deallocates and closes the music player before dropping it. It then sets MUSIC_STOP
     * so the next menu paint loads the track again.
     */
    private void stopMusic() {
        
        try {
            if( musicPlayer != null ){
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            }
        } catch(MediaException me){
            me.printStackTrace();
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        musicState = MUSIC_STOP;
    }
    /**
     * Releases the jump player the same way. It also sets MUSIC_STOP, so returning to the menu
     * restarts the menu music.
     */
    public final void stopJumpSound() {
        
        try {
            if( jumpPlayer != null ){
                jumpPlayer.stop();
                jumpPlayer.deallocate();
                jumpPlayer.close();
                jumpPlayer = null;
            }
        } catch(MediaException me){
            me.printStackTrace();
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        musicState = MUSIC_STOP;
    }
    /**
     * Called before a paused game is left or hidden, and only while pendingCount is positive.
     */
    abstract void onSuspend();
    
    /**
     * Called by the platform when the canvas leaves the display. An unlocked game is paused with
     * the overlay, suspended if pendingCount is positive, silenced and saved. On the main menu the
     * music is released.
     */
    public void hideNotify() {
        try {
            if( screenState == SHOW_GAME_STATE && !locked ) // If in game, pause it.
            {
                    paused = true;
                    showPauseOverlay = true;
                    if( pendingCount > 0 ) {
                        onSuspend();
                    }
                    stopJumpSound();
                    saveProgress();
            }
            if( screenState == SHOW_MENU_STATE) {
                stopMusic();
            }
            musicState = MUSIC_STOP;
        }
            catch(Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Handles keys in three stages: the language menu, then the pause keys '*' and '#', then
     * per-screen handling. While the overlay shows, only the overlay keys are acted on.
     */
    public void keyPressed( int keyCode ) {
        	
        int actionId = getGameAction( keyCode);
        getGraphics();
        try 
        { 
          		if( screenState == LANGUAGE_MENU_STATE ) {
                // DOWN sets the cursor to 0 whenever it is not negative, so with one language it
                // stays on the only row.
                if( actionId == Canvas.DOWN )  {
                     System.out.println("count:::"+langCursor);
                    if (langCursor >= 0) {
                        langCursor = 0;
                    } else {
                        langCursor++;
                    }
                }
                      	
                if( actionId == Canvas.UP )  {
                    langCursor--;
                    if( langCursor < 0 ) langCursor = 0;
                }
        			        
                // loads Texts from binary files.
                if( actionId == Canvas.FIRE ) {
                    // Loads the chosen language's texts before the logo screen so every later
                    // screen has its strings.
                    loadTexts(langFiles[langIndexes[langCursor]]);
                    screenState = SHOW_LOGO_STATE;
                }
            }
        	
	    if (showPauseOverlay) {
                // '*' resumes from the overlay. musicState is reset so the menu track restarts
                // when the menu is next shown.
                if( screenState == SHOW_GAME_STATE && keyCode == Canvas.KEY_STAR && paused ) {
                    onResume();                    
                    musicState = MUSIC_STOP;
                    paused = false;
					showPauseMenu = false;                    
                    showPauseOverlay = false;                                        
                    this.repaint();
                    return;
                }

                // '#' on the overlay quits, whatever the current screen state.
                if (keyCode == Canvas.KEY_POUND )  
				{                    
					quit();
					this.repaint();
					return;
                }                
            } else {
                // '*' in a running game pauses it with the paused message, stopping the jump sound
                // and saving progress; the key still reaches handleKey below.
                if ( (!paused) && (!showPauseMenu) && (screenState == SHOW_GAME_STATE)&& (keyCode == Canvas.KEY_STAR)) 
                {
                    showPauseMenu = true;    
                    paused = true;
                    stopJumpSound();
                    saveProgress();
                    this.repaint();
                    
                } 
                else if (showPauseMenu && keyCode == Canvas.KEY_STAR&& (screenState == SHOW_GAME_STATE)) 
                {
                    onResume();
                    showPauseMenu = false;
                    paused = false;                    
                    musicState = MUSIC_STOP;
                    this.repaint();
                    
                }
                else if( keyCode == Canvas.KEY_POUND && screenState == SHOW_GAME_STATE && !locked )
                { 
                    try {
                        if( screenState == SHOW_GAME_STATE ) { // stop level if going on.
							paused = true;                            
                            saveProgress();
                            if( pendingCount > 0 ) {
                                onSuspend();
                            }
                            stopJumpSound();
                        }
			            musicState = MUSIC_STOP;
                        screenState = SHOW_MENU_STATE;
                        this.repaint();
                    } catch (Exception e) {
                    }
                }

                switch (screenState) {
                // Game and level menu keys go to the subclass.
                case SHOW_GAME_STATE:  
                case LEVEL_MENU_STATE:
                    handleKey( keyCode );
                    break;
                case SHOW_TUTORIAL_STATE:
                    if (actionId == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND )
					{
                        screenState = SHOW_MENU_STATE;                            
                        scrollOffset = 0;
                        musicState = MUSIC_STOP;                            
                    }
					// With 30 lines and 19 per page, the offset ranges from 0 to 11. UP needs a
					// positive offset and a non-zero page size.
					if (actionId == Canvas.UP && linesPerPage*scrollOffset > 0) {
						scrollOffset--;
					} else if (actionId == Canvas.DOWN && scrollOffset < lineCount - linesPerPage)
						scrollOffset++;  
					
					this.repaint();
                    break;
                case SHOW_HIGHSCORE_STATE:
                    if( actionId == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND )
                    {
						screenState = SHOW_MENU_STATE;                                                    
                        musicState = MUSIC_STOP;
						this.repaint();
                    }
                    break;
                case SHOW_MUSIC_STATE: // Set Volume Level
					if( actionId == Canvas.FIRE || keyCode == Canvas.KEY_POUND )
					{
						screenState = SHOW_MENU_STATE;
                        musicState = MUSIC_STOP;
						this.repaint();
					}
		           // Each step down lowers every loaded player to the new step times 20, for
		           // example from 100 to 80.
		           if( actionId == Canvas.LEFT ) {
                        if( volumeLevel > 0 )  {
                            volumeLevel--;
                            if(musicPlayer != null)
                                musicVolume.setLevel(volumeLevel*20);
                            if(jumpPlayer != null)
                                jumpVolume.setLevel(volumeLevel*20);
                            if(powerupPlayer != null)
                                powerupVolume.setLevel(volumeLevel*20);
                            if(fallPlayer != null)
                                fallVolume.setLevel(volumeLevel*20);
                        }
                        // Reaching 0 turns sound off, so the effect methods stop rather than play;
                        // raising the level turns it back on.
                        if(volumeLevel == 0) {
                            musicOn  = false;
                        }
                        screenState = SHOW_MUSIC_STATE;
                        musicState = MUSIC_STOP;
                        this.repaint();
                        // Returns before the RIGHT check, since one key cannot be both.
                        return;
                    }
                    if( actionId == Canvas.RIGHT ) {
                        if( volumeLevel < 5 ) {
                            musicOn = true;
                            volumeLevel++;
                            if(musicPlayer != null)
                                musicVolume.setLevel(volumeLevel*20);
                            if(jumpPlayer != null)
                                jumpVolume.setLevel(volumeLevel*20);
                            if(powerupPlayer != null)
                                powerupVolume.setLevel(volumeLevel*20);
                            if(fallPlayer != null)
                                fallVolume.setLevel(volumeLevel*20);
                        }
                        screenState = SHOW_MUSIC_STATE;
                        this.repaint();
                    }
                    break;
                case SHOW_HELP_STATE:
                    if (actionId == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                        screenState = SHOW_MENU_STATE;
                        scrollOffset = 0;
                        musicState = MUSIC_STOP;                            
                    }
					if (actionId == Canvas.UP && linesPerPage*scrollOffset > 0) {
						scrollOffset--;
					} else if (actionId == Canvas.DOWN && scrollOffset < lineCount - linesPerPage)
						scrollOffset++;  
					this.repaint();
                    break;
                case SHOW_MENU_STATE:
                    // Moving down past the last entry (7) wraps to entry 1 when continue is
                    // offered, otherwise to 2, the first visible entry.
                    if (actionId == Canvas.DOWN || keyCode == '8') {
                        if (paused && canContinue > 0) {
				if (menuIndex > menuCount-1)
                                        menuIndex = 1;
                                    else
                                        menuIndex++;                    

                        } else {
				if (menuIndex > menuCount-1)
                                        menuIndex = 2;
                                    else
                                        menuIndex++;
                        }
                        this.repaint();
                    }
                    if (actionId  == Canvas.UP || keyCode == '2') {
				// Moving up below the first visible entry wraps to the last one.
				menuIndex--;                        
                                    if (paused && canContinue > 0) {                        					
                                        if (menuIndex <= 0)
                                            menuIndex = menuCount;
                                    } else {                    
                                        if (menuIndex < 2)
                                            menuIndex = menuCount;
                                    }
                        this.repaint();
                    }
                    if (actionId  == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        scrollOffset = 0;
						// The selected entry becomes the new screen; for example, entry 6 opens
						// help. Menu music is released on every selection.
						screenState = menuIndex; 
						stopMusic();
                        if( screenState == LEVEL_MENU_STATE ) {
                            selectedLevel = 1;
                            showPauseMenu = true;
                            selectedLevel = 1;
                        }
					    if (screenState == SHOW_GAME_STATE) {
							// paused is held true while the level is set up, so the run thread
							// draws no game frame before startLevel and onResume finish.
							paused = true;                                
							startLevel();
							onResume();
							sleep(0);
							paused = false;                                
						}	    				
                        this.repaint();
                    }
                    break;
                }

            }
            
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Receives every key pressed on the game and level menu screens that the overlay did not
     * consume, including the '*' that pauses.
     */
    abstract void handleKey( int keyCode );

    /**
     * Blocks the calling thread; an interrupt is logged and ends the wait early.
     */
    private static void sleep( int delay ) {
        try { Thread.sleep( delay); } 
        catch (InterruptedException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Background loop: it times the logo (2 s) and splash (3 s) screens and keeps repainting the
     * menus. In the game it draws a frame and flushes it every 70 ms, about 14 frames per second
     * at most. It runs until quit clears running.
     */
    public void run() {
        Graphics g = getGraphics();
		
        // Repeats the constructor's choice of first screen.
        if(langCount == 1) {
            screenState = SHOW_LOGO_STATE; // goes directly to the logo screen
        }
        else
        screenState = LANGUAGE_MENU_STATE;
       
	while( running ) {
		
		// While paused, no timed transition or game frame happens; the menu is still repainted
		// below.
		if( !paused)
		{
			if( screenState == SHOW_LOGO_STATE ) {
				sleep( 2000 );
				screenState = SHOW_SPLASH_STATE;
				this.repaint();
			} 
			else 
			if( screenState == SHOW_SPLASH_STATE ) {
				sleep( 3000 );
				screenState = SHOW_MENU_STATE;
				this.repaint();
			} 
			else 
			{
				if( screenState == SHOW_MENU_STATE ) {
					this.repaint();
				} 
                else if( screenState == LEVEL_MENU_STATE ) {
					this.repaint();
				}
				else
				if( screenState == SHOW_GAME_STATE  && !paused && ready>0)
				{
					// Game frames bypass paint: drawGame draws into the off-screen buffer from
					// getGraphics, and flushGraphics shows it.
					drawGame( g );
                    flushGraphics();
					sleep( 70 );
				}
            
			}
	                    
		}
        
		// Keeps the menu repainting even while paused, for example after leaving a game with '#'.
		if( screenState == SHOW_MENU_STATE )
		{
			this.repaint();
		}
     	
	}
        
    }
    
    /**
     * Forwards releases to the subclass only in a running, unpaused game.
     */
    protected void keyReleased(int keyCode) {
        getGameAction( keyCode);
        getGraphics();
		if( screenState == SHOW_GAME_STATE && !paused)
        handleKeyReleased( keyCode );
    }
    abstract void handleKeyReleased(int keyCode);
    
    /**
     * Forwards repeats to the subclass only in a running, unpaused game.
     */
    protected void keyRepeated(int keyCode) {
        getGameAction( keyCode);
        getGraphics();
		if ( screenState == SHOW_GAME_STATE && !paused)
        handleKeyRepeated( keyCode );
    }
    abstract void handleKeyRepeated(int keyCode);
    
	
}
