import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/// The core Sky Patrol MIDlet.
public class SkyPatrol extends MIDlet implements Runnable
{    
    public Display display;
    
    public ImageCanvas loadingCanvas;
    public ImageCanvas splashCanvas;
    public MainMenuCanvas menuCanvas;
    public GameCanvas gameCanvas;
    
    private ConfigCanvas configCanvas; 
    private HighScoreCanvas highScoresCanvas;
    private SmsCanvas smsCanvas; 
    
    private Vector highScores;
     
    private int layoutIndex = 0;
    /**
     * Each row is one fleet layout with columns speed, firepower, strength and stamina, which is
     * also the argument order of startLevel. layoutIndex must stay in 0..2 to pick a row.
     */
    private int [][] fleetLayout = 
    {
        // Speed  FP  Str  Sta
            { 2,   4,  3,   3 },
            { 4,   1,  1,   4 },
            { 1,   5,  5,   1 }
    };
    
    // Unused list of player names.
    static
    {
        String [] playerNames = { 
            "Landlord", "Geek", "Bruiser", "Milkman" };
    }

    public TextRenderer titleFont;
    public TextRenderer textFont;

    /**
     * The loading canvas is loaded here because every later load sequence shows it. The splash
     * screen reports back through onSplashShown, which starts load state 1.
     */
    public SkyPatrol() 
    {
        // Store the display that owns this MIDlet.
        display = Display.getDisplay(this);
        
        // Construct the loading canvas and splash canvases upfront.
        loadingCanvas = new ImageCanvas("/loading.png", 15, 8);
        loadingCanvas.setFullScreenMode(true);
        loadingCanvas.load();
        
        splashCanvas = new ImageCanvas("/splash.png");
        splashCanvas.setFullScreenMode(true);      
        splashCanvas.setOwner(this);
        
        // Display the splash screen and start loading events.
        display.setCurrent(splashCanvas);
    }
    
    // Selects the load sequence performed by run().
    public int loadState = 0;
    
    public boolean motorolaKeys = true;
    
    /// Called to handle loading sequences.
    public final void run()
    {
        // State 1 runs once after the splash and builds every screen. States 3 and 4 load the
        // game, and states 2 and 5 return to the menu.
        if (loadState == 1)
        {
            // The splash is released and nulled before the other screens are built so its image
            // memory can be reclaimed. Once it is null, onSplashShown never matches again.
            splashCanvas.release();
            splashCanvas = null;
            
            // Tell the JVM it should step in and garbage collect now.
            System.gc();
            
            // Create the game text fonts.
            titleFont = new TextRenderer();
            textFont = new TextRenderer();
            
            // Prepare the pre-defined high score table.
            highScores = new Vector();
            
            // These are the defaults. There are five because saving writes exactly five entries
            // and sorting keeps five.
            highScores.addElement(new HighScoreEntry(
                "Ace", 1, 12000));
            highScores.addElement(new HighScoreEntry(
                "Hawk", 0, 10000));
            highScores.addElement(new HighScoreEntry(
                "Jet", 2, 8000));
            highScores.addElement(new HighScoreEntry(
                "Bolt", 1, 6000));
            highScores.addElement(new HighScoreEntry(
                "Wing", 3, 4000));
            
            // Now try to replace them with the stored table.
            if (!this.loadHighScores())
            {
                System.out.println("High score board not present, saving default");
            }
            else
            {
                System.out.println("Loaded high scores.");
            }
            
            // Re-order the scores in a leaderboard style.
            this.sortHighScores();
            
            // Construct the main menu.
            menuCanvas = new MainMenuCanvas(this);
            // The menu starts disabled, so Play is ignored until startLevel enables it. A first
            // game therefore has to start through startLevelSequence.
            menuCanvas.setEnabled(false);
            menuCanvas.showMainMenu();
            menuCanvas.loadImages();
            System.out.println("Built main menu");
            
            // Construct the game canvas.
            gameCanvas = new GameCanvas(this);
            System.out.println("Built game canvas");
            
            // Construct the config canvas.
            configCanvas = new ConfigCanvas(this, menuCanvas);
            configCanvas.loadImage();
            System.out.println("Built config canvas");
            
            // Construct the high scores canvas.
            highScoresCanvas = new HighScoreCanvas(this, menuCanvas);
            highScoresCanvas.loadImages();
            // Add the scores stored before.
            highScoresCanvas.setScores(highScores);
            System.out.println("Built high scores canvas");
            
            // Construct the sms purchase canvas.
            smsCanvas = new SmsCanvas(this);
            
            // Tell the menu to draw.
            display.setCurrent(menuCanvas);
        }
        else if (loadState == 3 || loadState == 4)
        {           
            // Release the menu background and config screen.
            menuCanvas.releaseImages();
            configCanvas.releaseImage();
            highScoresCanvas.releaseImages();
            // Load the game images now!
            gameCanvas.loadImages();
            
            // State 4 resumes the current game. State 3 builds a new one from the selected layout
            // row.
            if (loadState == 4)
            {
                // Check if level is running
                if (gameCanvas.isLanderActive())
                {
                    gameCanvas.displayLanderGame();
                }
                else
                {
                    // Tell the game to start playing.
                    gameCanvas.resumeGame();

                    display.setCurrent(gameCanvas);
                }
            }
            else
            {
                // Create level with current layout configuration
                this.startLevel(fleetLayout[this.layoutIndex][0], fleetLayout[this.layoutIndex][1], 
                        fleetLayout[this.layoutIndex][2], fleetLayout[this.layoutIndex][3]);
            }
        }
        else if (loadState == 2 || loadState == 5)
        {
            // This is the reverse of states 3 and 4: the level is freed before the menu images are
            // reloaded. State 5 goes straight to the menu, and state 2 first checks for a finished
            // game.
            gameCanvas.releaseResources();
           
            // Load the menu, config and high scores background images.
            menuCanvas.loadImages();
            configCanvas.loadImage();
            highScoresCanvas.loadImages();
            
            if (loadState == 5)
            {
                display.setCurrent(menuCanvas);
            }
            else if (gameCanvas.gameOver)
            {
                menuCanvas.setEnabled(false);
                
                // Has the user obtained a high score?
                boolean highScoreObtained = false;
                
                // The score only has to beat any one entry. With the defaults 12000 down to 4000,
                // a score of 5000 qualifies.
                Enumeration e = this.highScores.elements();               
                while (e.hasMoreElements())
                {
                    // Get the next score.
                    HighScoreEntry nextScore = (HighScoreEntry) e.nextElement();
                    
                    // Are we better?
                    if (gameCanvas.score > nextScore.score)
                    {
                        highScoreObtained = true;
                    }                 
                }
                
                if (highScoreObtained)
                {
                    highScoresCanvas.showNameEntry();
                    display.setCurrent(highScoresCanvas);
                }
                else
                {
                    display.setCurrent(menuCanvas);
                }
            }
            else
            {
                display.setCurrent(menuCanvas);
            }
        }
    }
   
    
    /**
     * These lifecycle methods are empty because all setup happens in the constructor and on the
     * load thread.
     */
    public final void startApp() 
    {
        
    }
    
    public final void pauseApp() 
    {
        
    }
    
    public final void destroyApp(boolean unconditional) 
    {
        
    }

    /// Called when a menu item is selected.
    public final void onMenuSelect(int item)
    {
        // Check what was selected from the main menu:
        if (item == 0)
        {
            // Configure.
            configCanvas.setSelectedIndex(0);
            this.display.setCurrent(configCanvas);
        
        }
        else if (item == 1)
        {
            // Play.
            if (menuCanvas.getEnabled())
            {
                // loadState is set before the thread starts so that run sees the right sequence.
                this.loadState = 4;
                this.display.setCurrent(loadingCanvas);
                (new Thread(this)).start();
            }
        }
        else if (item == 2)
        {
            // High scores.
            highScoresCanvas.setScores(this.highScores);
            highScoresCanvas.showLeaderboard();
            this.display.setCurrent(highScoresCanvas);
        }
        else if (item == 3)
        {
            // Help.
            menuCanvas.showHelpMenu();
        }
        else if (item == 4)
        {
            // Exit the game.
            this.notifyDestroyed();
        }
    }

    
    /// Loads the level with the given layout index on a separate thread.
    public final void startLevelSequence(int layoutIndex)
    {
        // Set the required level properties.
        this.layoutIndex = layoutIndex;
        
        // Start the level loading process (indicated by state number 3).
        this.display.setCurrent(loadingCanvas);
        this.loadState = 3;
        (new Thread(this)).start();
    }
        
    /// Called when the player enters a name for their new high score.
    public final void submitHighScore()
    {
        // Add a new entry for the user, then save it.
        HighScoreEntry newEntry = new HighScoreEntry(
            highScoresCanvas.getName().trim(), 0, gameCanvas.score);
        
        // Add to the table.
        this.highScores.addElement(newEntry);
        
        // Put the high scores in order.
        this.sortHighScores();
        
        // Save the updated values.
        this.saveHighScores();
        
        // Show the leaderboard.
        highScoresCanvas.setScores(highScores);
        highScoresCanvas.showLeaderboard();
        this.display.setCurrent(highScoresCanvas);
    }
    
    /// Called after the game pauses and upon level load completion.
    public final void startGame(boolean levelLoaded)
    {
        // Notify the game canvas if it needs to restart.
        if (levelLoaded)
        {
            gameCanvas.resumeGame();
        }
        
        this.display.setCurrent(gameCanvas);
    }
    
    /// Called to end the current game.
    public final void endGame()
    {       
        onGameEnd();
    }
    
    /// Returns to the main menu, reloading its images first if they were released.
    public final void onGameEnd()
    {
        // The menu images are reloaded on the load thread only if they were released. Otherwise
        // the menu is shown directly.
        if (this.menuCanvas.isImagesReleased())
        {   
            this.loadState = 2;
            this.display.setCurrent(this.loadingCanvas);
            (new Thread(this)).start();
        }
        else
        {
            this.display.setCurrent(this.menuCanvas);
        }
    }
    
    /// Called to prompt for an SMS purchase flow.
    public final void showSmsPurchase(short mode)
    {
        // Start the flow at the prompt step.
        smsCanvas.begin(mode, (short) 1);
        this.display.setCurrent(smsCanvas);
    }
    
    /// Creates a level with the specified stats for the player's fleet.
    private void startLevel(int speed, int firepower, int strength, int stamina)
    {
        // Pass the required parameters to the game canvas.
        gameCanvas.speed = speed;
        gameCanvas.firepower = firepower;
        gameCanvas.stamina = stamina;
        gameCanvas.strength = strength;
        
        // Load the starting level.
        gameCanvas.newGame();

        // Enable input on menu.
        menuCanvas.setEnabled(true);
        
        this.display.setCurrent(gameCanvas);
    }
     
    
    /// Called when the splash screen is shown.
    public final void onSplashShown(Canvas c)
    {
        // Only the splash canvas triggers loading. After state 1 clears splashCanvas, repeat calls
        // do nothing.
        if (c == splashCanvas)
        {
            // Allow information to load.
            this.loadState = 1;
            this.display.setCurrent(loadingCanvas);
            (new Thread(this)).start();
        }
    }
    
    /// Writes high scores to persistent storage.
    private void saveHighScores()
    {
        // Output buffers allow us to find the total length of the data.
        ByteArrayOutputStream j2meRecOut = new ByteArrayOutputStream();
        DataOutputStream j2meDataOut = new DataOutputStream(j2meRecOut);
        
        // Exactly five entries are written, so the table must hold at least five here.
        for (int i = 0; i < 5; i++)
        {
            try
            {
                // Serialize entries to a record.
                byte [] scoreData = ((HighScoreEntry)this.highScores.elementAt(i)).toBytes();
                
                // Write into data output.
                j2meDataOut.writeInt(scoreData.length);
                j2meDataOut.write(scoreData, 0, scoreData.length);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        // Write the highscore to the store.
        LicenseStore.write(j2meRecOut.toByteArray(), "highscores");
    }
    
    /// Loads high scores from persistent storage.
    private boolean loadHighScores()
    {
        // Only load existing data.
        if (LicenseStore.exists("highscores"))
        {
            // The defaults are replaced only by a table of five entries read in full.
            Vector loaded = new Vector();
            
            // Read the record from the store.
            byte [] data = LicenseStore.read("highscores");
            
            try
            {
                int byteCount = 0;
                int recordSize = data.length;

                
                // Once more create streams for convenience.
                ByteArrayInputStream j2meRecIn = new ByteArrayInputStream(data);
                DataInputStream j2meDataIn = new DataInputStream(j2meRecIn);
                      
                // Read the individual records.
                while (byteCount < recordSize)
                {
                    // Read the length of the next record.
                    int recordLength = j2meDataIn.readInt();
                    byteCount += 4;
                    
                    // Read a record into a buffer.
                    byte [] recordData = new byte[recordLength];
                                   
                    // Read the record into the array.
                    j2meDataIn.readFully(recordData);
                    byteCount += recordLength;
                    
                    HighScoreEntry newEntry = new HighScoreEntry();
                    newEntry.fromBytes(recordData);
                    
                    System.out.println(newEntry.toString());
                    loaded.addElement(newEntry);
                } 
                    
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
                e.printStackTrace();
                return false;
            }
            
            // sortHighScores needs five entries.
            if (loaded.size() < 5)
            {
                return false;
            }
            
            // There were high scores to load.
            this.highScores = loaded;
            return true;
        }
        
        // No high scores were found.
        return false;
    }
    
    /// Selection sort the high scores vector to produce a reverse ordered list of the top five.
    private void sortHighScores()
    {             
        // Each of the five passes finds the highest remaining score and moves it out. A strict >
        // keeps the first of equal scores. If no remaining score is above 0, index 0 is taken.
        Vector sorted = new Vector();
                        
        for (int i = 0; i < 5; i++)
        {
            // Find the highest value.
            int highest = 0;
            int nextHighestIndex = 0;
            int index = 0;

            Enumeration e = this.highScores.elements();
            while (e.hasMoreElements())
            {
                // Get the next score.
                HighScoreEntry nextScore = (HighScoreEntry) e.nextElement();

                if (nextScore.score > highest)
                {
                    highest = nextScore.score;
                    nextHighestIndex = index;
                }

                index++;
            }

            // Add the highest entry to the sorted array.
            sorted.addElement(this.highScores.elementAt(nextHighestIndex));

            // Remove that value from the unsorted array.
            this.highScores.removeElementAt(nextHighestIndex);
        }    
        
        // Now add the entries back into high score vector.
        this.highScores = new Vector();
        
        Enumeration e = sorted.elements();
        while (e.hasMoreElements())
        {
            // Get an element.
            HighScoreEntry nextScore = (HighScoreEntry) e.nextElement();
            this.highScores.addElement(nextScore);
        }
    }

    /// Draws a left aligned message on the status bar.
    public final void drawStatusLeft(Graphics g, String msg)
    {
        // The text sits 4 pixels in from the left and bottom. The menu canvas size is used for
        // every screen.
        textFont.drawText(g, msg, 4, menuCanvas.getHeight() - textFont.getHeight() - 4);
    }
    
    /// Draws a right aligned message on the status bar.
    public final void drawStatusRight(Graphics g, String msg)
    {
        // For example, with a width of 176 and text 40 pixels wide, x is 176 - 4 - 40 = 132.
        textFont.drawText(g, msg, menuCanvas.getWidth() - 4 
            - textFont.getStringWidth(msg), 
                menuCanvas.getHeight() - textFont.getHeight() - 4);
    }
}
