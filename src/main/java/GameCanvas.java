/*
 * Runs a top-down helicopter stage on an 800x800 map. A game thread started by showNotify calls
 * updateCamera every frame, and calls tick, updateProjectiles and moveTanks only when the game is
 * neither paused nor over. It then repaints and waits to fill out 40 ms. The helicopter, tanks,
 * missiles, tank shots and flares live in parallel int arrays, where sentinel x values (-10 for
 * missiles, -100 for shots and flares) mark empty slots. Hovering over a flare long enough sets
 * landingDue, which hands the display to a LanderGame. In standalone mode a GameLoader thread
 * first swaps image sets and then calls onCommand with an event name, which repeats the
 * bookkeeping of the direct, non-standalone branches.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

   /**
    * run keeps looping only while this field still refers to the running thread. stopThread nulls
    * it to end the loop after the current frame, and startThread creates a thread only when it is
    * null.
    */
   public Thread gameThread = null;
   private Random random = new Random();
   
   /**
    * Indexed by level + 1 in checkLicense. The whole array is replaced by the one from
    * LicenseStore.getUnlockedLevels whenever that call returns non-null.
    */
   boolean[] levelUnlocked = {
      false, false, false, false, false, false, false, false, false, false   
   };
   /**
    * Once true, checkLicense no longer asks LicenseStore.
    */
   boolean licensed = false;
   /**
    * While set, keyPressed handles only the purchase-panel keys and returns, and paint draws the
    * purchase panel text.
    */
   boolean showPurchase = false;
   private SkyPatrol midlet;
   private int screenHeight;
   /**
    * Value 1 marks the first purchase line and sends 3 to showSmsPurchase; value 2 marks the
    * second line and sends 2.
    */
   int purchaseChoice = 1;

   /**
    * When true, every switch between this canvas and the lander goes through a GameLoader thread
    * that frees one image set and loads the other. When false, the switch happens at once on the
    * calling thread.
    */
   public boolean standalone = true;
   
   /**
    * FIRE uses a free missile slot only while fewer than firepower + 1 slots have been passed
    * over. With firepower 0 only slot 0 can fire; with 5, all five slots can.
    */
   public int firepower = 5;
   public int strength = 0;
   /**
    * Each unit adds 120 ticks to timeLimit in newGame and in nextLevel.
    */
   public int stamina = 0;
   /**
    * Used as row speed - 1 of the pitchOffsets tables, so it must be 1 to 4 before tick moves the
    * helicopter or FIRE launches a missile.
    */
   public int speed = 0;

   private TextRenderer hudFont, menuFont, shadowFont;
   
   public Image treeImage;
   public Image chopperImage;
   public Image chopper2Image;
   public Image topImage;
   public Image tankImage;
   public Image fuelBarImage;
   public Image explosionImage;
   public Image panelImage;
   public Image fuelImage;
   public Image arrowUpImage;
   public Image arrowDownImage;
   public Image arrowLeftImage;
   public Image arrowRightImage;
   public Image sandImage;
   public Image flareImage;
   public Image missileImage;
   public Image points200Image;
   public Image points500Image;
   public Image points1000Image;

   // Width, height and count of each crater/hut type
   public int[][] craterSizes = {{19,19,8},
				 {32,32,25},
				 {26,21,25}};
   /**
    * 58 slots, which is 8 + 25 + 25 from the counts in craterSizes. placeCraters assigns types in
    * order: slots 0-7 get type 0, 8-32 get type 1 and 33-57 get type 2.
    */
   private int[] craterX = new int[58];
   private int[] craterY = new int[58];
   private int[] craterType = new int[58];
   /**
    * Indexed by craterType, so the order crater, hut, hut2 must match the rows of craterSizes.
    */
   private Image[] buildingImages = new Image[3];
   /**
    * Tree width and height are used only to cull trees that lie off screen.
    */
   private int treeHeight = 13;
   private int treeWidth = 13;
   private int treeCount = 40;
   private int[] treeX = new int[treeCount];
   private int[] treeY = new int[treeCount];
   /**
    * Five player missile slots; missileX of -10 marks a free slot.
    */
   private int[] missileX = new int[5];
   private int[] missileY = new int[5];
   private int[] missileDX = new int[5];
   private int[] missileDY = new int[5];
   /**
    * Fifty flare slots, of which only the first flareCount get a position each level. flareX of
    * -100 marks an unused or rescued flare.
    */
   private int[] flareX = new int[50];
   private int[] flareY = new int[50];
   /**
    * Ten tank slots, of which only the first tankCount are moved or drawn. tankDir is one of 16
    * headings, tankTargetDir is the heading it turns toward one step per tick, and tankWait counts
    * the driving ticks left.
    */
   private int[] tankX = new int[10];
   private int[] tankY = new int[10];
   private int[] tankDir = new int[10];
   private int[] tankTargetDir = new int[10];
   private int[] tankDX = new int[10];
   private int[] tankDY = new int[10];
   private int[] tankWait = new int[10];
   /**
    * Each tank owns the shot slot with its own index. shotX of -100 means no shot, so a tank
    * cannot fire again until its shot leaves the map or hits.
    */
   private int[] shotX = new int[10];
   private int[] shotY = new int[10];
   private int[] shotDX = new int[10];
   private int[] shotDY = new int[10];
   private boolean[] tankDestroyed = new boolean[10];
   /**
    * explodeFrame counts ticks since the hit: frames 0-6 are drawn and the tank respawns at 10.
    * explodeKind 0, 1 and 2 pick a 200, 500 or 1000 point award.
    */
   private int[] explodeFrame = new int[10];
   private int[] explodeKind = new int[10];

   /**
    * Per-tick tank step for the 16 headings, clockwise from up. Index 0 is (0,-2) up, 4 is (2,0)
    * right, 8 is down and 12 is left, which matches the headings given to tanks spawning on each
    * edge.
    */
   private static final int[] dirDeltaX = {0,1,1,2,2,2,1,1,0,-1,-1,-2,-2,-2,-1,-1};
   private static final int[] dirDeltaY = {-2,-2,-1,-1,0,1,1,2,2,2,1,1,0,-1,-1,-2};

   public int lives;
   public int score;
   public int rescuedCount;
   public int level;
   public int tankCount;
   public int flareCount;
   private int screenWidth;
   public int levelSpeed;

   /**
    * paused stops the simulation. paused, gameOver, readyScreen, levelClear and showPurchase
    * together choose which panel paint shows and which keys keyPressed accepts.
    */
   public boolean gameOver;
   public boolean paused;
   public boolean readyScreen;
   public boolean levelClear;

   /**
    * Offsets added to map coordinates to get screen coordinates. Both are zero or negative, apart
    * from the 15 px downward shift built into cameraY.
    */
   private int cameraX, cameraY;
   /**
    * Top-left corner of the 40x40 helicopter sprite, in map coordinates.
    */
   private int playerX, playerY;
   /**
    * Heading from 0 to 15, used both as a column of pitchOffsets and to pick the sprite frame.
    */
   private int heading;
   private int velX, velY;
   private boolean forward,reverse;
   private boolean turning;
   private int turnDir;
   private boolean rotorFrame;
   private int animTick;
   /**
    * Index of the flare under the helicopter, or -1 if none. targetCountdown counts down from 15
    * while it stays on the same flare.
    */
   private int targetFlare = -1;
   private int targetCountdown;
   private boolean landingDue;					
   /**
    * Ticks since the helicopter exploded. Sheet frames 0-6 are drawn and nextAttempt runs at 10.
    */
   private int explodeTimer;
   /**
    * Runs from 0 to 17, and drawFlares shows frame flareFrame / 3 of six.
    */
   private int flareFrame;					
   /**
    * Runs from 0 to 10, and the low-fuel icon shows only while it is below 7, so it blinks.
    */
   private int fuelFrame;					
   /**
    * Both count game ticks. Reaching timeLimit destroys the helicopter, and the ticks left over
    * are added to the score when a level is cleared.
    */
   private int timeLimit, elapsed;
   private boolean playerExploded;

   // Movement per heading for each speed level
   private static final int[][] pitchOffsetsX = {{0,2,3,4,4,4,3,2,0,-2,-3,-4,-4,-4,-3,-2},
						 {0,2,4,5,5,5,4,2,0,-2,-4,-5,-5,-5,-4,-2},
						 {0,2,4,6,6,6,4,2,0,-2,-4,-6,-6,-6,-4,-2},
						 {0,3,5,6,7,6,5,3,0,-3,-5,-6,-7,-6,-5,-3}};
   /**
    * Paired with pitchOffsetsX, indexed by row speed - 1 and column heading. For example, speed 1
    * at heading 2 moves (3,-3) per tick.
    */
   private static final int[][] pitchOffsetsY = {{-4,-4,-3,-2,0,2,3,4,4,4,3,2,0,-2,-3,-4},
						 {-5,-5,-4,-2,0,2,4,5,5,5,4,2,0,-2,-4,-5},
						 {-6,-6,-4,-2,0,2,4,6,6,6,4,2,0,-2,-4,-6},
						 {-7,-6,-5,-3,0,3,5,6,7,6,5,3,0,-3,-5,-6}};
   /**
    * Evaluates to 15, the last heading index.
    */
   private static final int maxDirIndex = pitchOffsetsX[0].length - 1;
   private LanderGame lander;
   /**
    * When true, tanks still turn toward a spotted helicopter but do not fire.
    */
   private boolean hideShots = false;
   public GameLoader worker;
   private boolean landerActive = false;

   public GameCanvas(SkyPatrol midlet) {
	  
	  setFullScreenMode(true);
      this.midlet = midlet;
      screenWidth = getWidth();
      // The play area height is fixed at 204 px, while the width follows the canvas.
      screenHeight = 204;
	  hudFont = new TextRenderer();
	  menuFont = new TextRenderer();
	  shadowFont = new TextRenderer();
      lander = new LanderGame(this, midlet);
      worker = new GameLoader(this, this, lander);
   }

   public final void loadImages() {
      try {
         treeImage = Image.createImage("/tree.png");
         buildingImages[0] = Image.createImage("/crater.png");
         buildingImages[1] = Image.createImage("/hut.png");
         buildingImages[2] = Image.createImage("/hut2.png");
         chopperImage = Image.createImage("/chopper.png");
         chopper2Image = Image.createImage("/chopper2.png");
         topImage = Image.createImage("/top.png");
         tankImage = Image.createImage("/tank.png");
         fuelBarImage = Image.createImage("/fuelbar.png");
         explosionImage = Image.createImage("/explosion2.png");
         panelImage = Image.createImage("/panel.png");
         fuelImage = Image.createImage("/fuel.png");
		 arrowUpImage = Image.createImage("/arrow_up.png");
		 arrowDownImage = Image.createImage("/arrow_down.png");
		 arrowLeftImage = Image.createImage("/arrow_left.png");
		 arrowRightImage = Image.createImage("/arrow_right.png");
		 missileImage = Image.createImage("/lander/missile.png");
		 flareImage = Image.createImage("/flare.png");
		 sandImage = Image.createImage("/sand.png");
		 points200Image = Image.createImage("/200pts.png");
		 points500Image = Image.createImage("/500pts.png");
		 points1000Image = Image.createImage("/1000pts.png");
	 // In standalone mode the lander images are loaded by GameLoader only when the lander is
	 // needed, not here.
	 if (!standalone) {
		 lander.loadImages();
	 }
      } catch (Exception e) {
        // The first image that fails to load stops the rest; fields after it keep their earlier
        // values.
        e.printStackTrace();
      }
   }

   /**
    * topImage and panelImage are freed only here, not in releaseGameImages. So the HUD strip and
    * the panel survive a swap to the lander.
    */
   public final void releaseResources() {
      topImage = null;
      panelImage = null;
      releaseGameImages();
      lander.releaseImages();
   }

   public final void releaseGameImages() {
      treeImage = null;
      buildingImages[0] = null;
      buildingImages[1] = null;
      buildingImages[2] = null;
      chopperImage = null;
      chopper2Image = null;
      tankImage = null;
      fuelBarImage = null;
      explosionImage = null;
      fuelImage = null;
	  arrowUpImage = null;
	  arrowDownImage = null;
	  arrowLeftImage = null;
	  arrowRightImage = null;
	  missileImage = null;
	  flareImage = null;
	  sandImage = null;
	  points200Image = null;
	  points500Image = null;
	  points1000Image = null;
      // Asks the VM to reclaim the dropped images before the other image set is loaded.
      System.gc();
   }

   public final void newGame() {
      System.out.println("Stamina: " + stamina);
      System.out.println("Firepower: " + firepower);
      System.out.println("Speed: " + speed);
      System.out.println("Strength: " + strength);

      // Two spare lives means three attempts, because nextAttempt ends the game only when lives is
      // already 0.
      lives = 2;
      score = 0;
      rescuedCount = 0;
      // For example, stamina 2 gives 1500 + 240 = 1740 ticks for the first level.
      timeLimit = 1500 + (stamina * 120);
      elapsed = 0;
      gameOver = false;
      // The game starts frozen behind the ready panel until 5 is pressed.
      readyScreen= true;
      paused= true;
      level = 1;
      tankCount = 3;
      flareCount = 9;
      levelSpeed = 5;
      landerActive = false;
      for (int i=0; i<treeCount; i++) {
	  treeX[i] = randomInt(800);
	  treeY[i] = randomInt(800);
      }

      placeCraters();

      // All 50 slots are cleared first so that flares from a previous game beyond flareCount do
      // not remain.
      for (int i=0; i<50; i++) {
	  flareX[i] = -100;
      }
      for (int i=0; i<flareCount; i++) {
	  // Flares land with x in 27..772 and y in 45..754.
	  flareX[i] = 27 + randomInt(746);
	  flareY[i] = 45 + randomInt(710);
      }
      lander.setLevelSpeed(levelSpeed);
      landingDue = false;
      resetLevel();
   }

   /**
    * Places craters and huts by rejection sampling: each slot draws random positions until its
    * rectangle overlaps no other slot. Slots not yet placed sit at (0,0) as type 0, so they also
    * count as a 19x19 obstacle at the origin.
    */
   private void placeCraters() {
	   for (int i=0; i<craterX.length; i++) {
		  craterX[i] = 0;
		  craterY[i] = 0;
		  craterType[i] = 0;
	   }

	   int ct=0;
	   int type=0;
	   for (int i = 0; i < craterX.length; i++){
		   boolean done = false;
		   while (!done){
			  craterX[i] = randomInt(800);
			  craterY[i] = randomInt(800);
			  craterType[i] = type;

			  boolean ok = true;
			  for (int x=0; x<craterX.length; x++){
				 if (x==i)  continue;
				 if (rectsOverlap(craterX[i], craterY[i], craterSizes[type][0], craterSizes[type][1], craterX[x], craterY[x], craterSizes[craterType[x]][0], craterSizes[craterType[x]][1])){
					ok = false;
					break;
				 }
			  }
			  if (!ok) continue;
			  done = true;
		   }
		   ct++;

		   // After 8 type-0 slots the counter resets and type becomes 1; after 25 more it becomes
		   // 2.
		   if(craterSizes[type][2] == ct) {
			  ct = 0;
			  type = type + 1;
		   }
	   }
   }
	   
   /**
    * Returns true when an x edge of the first rectangle lies inside the second's x span and a y
    * edge lies inside its y span, edges inclusive. Example: (0,0,19,19) against (10,10,32,32): the
    * right edge 19 lies in 10..42 and the bottom edge 19 likewise, so the result is true.
    */
   private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if (((((x1 >= x2) && (x1 <= x2 + w2))) || (((x1 + w1 >= x2) && (x1 + w1 <= x2 + w2)))) && ((((y1 >= y2) && (y1 <= y2 + h2))) || (((y1 + h1 >= y2) && (y1 + h1 <= y2 + h2))))) {
         return true;
      }
      return false;
   }

   private void resetLevel() {
      // The helicopter restarts at the screen centre, given in map coordinates as the sprite's
      // top-left corner.
      playerX = screenWidth >> 1;
      playerY = screenHeight >> 1;
      velX = 0;
      velY = 0;
      heading = 0;
      forward = false;
      reverse = false;
      turning = false;
      turnDir = 0;
      playerExploded=false;
      explodeTimer=0;
      targetFlare=-1;
      targetCountdown=0;
      landingDue=false;
      for (int i=0; i<5; i++) {
	  missileX[i] = -10;
	  missileY[i] = 0;
	  missileDX[i] = 0;
	  missileDY[i] = 0;
      }
      // Each active tank spawns 70 to 139 px outside a random map edge, facing inward. Case 0
      // places it left of the map heading 4 (right); case 3 places it below the map heading 0
      // (up).
      for (int i=0; i<tankCount; i++) {
	  switch (randomInt(4)) {
		 case 0:
		 tankX[i] = -70 - randomInt(70);
		 tankY[i] = randomInt(765);
		 tankDir[i] = 4;
		 break;
		 case 1:
		 tankX[i] = 870 + randomInt(70);
		 tankY[i] = randomInt(765);
		 tankDir[i] = 12;
		 break;
		 case 2:
		 tankX[i] = randomInt(765);
		 tankY[i] = -70 - randomInt(70);
		 tankDir[i] = 8;
		 break;
		 case 3:
		 tankX[i] = randomInt(765);
		 tankY[i] = 870 + randomInt(70);
		 tankDir[i] = 0;
		 break;
	  }
	  tankTargetDir[i] = tankDir[i];
	  tankDX[i] = dirDeltaX[tankDir[i]];
	  tankDY[i] = dirDeltaY[tankDir[i]];
	  // Drives for 50 to 99 ticks before choosing a new heading.
	  tankWait[i] = 50 + randomInt(50);
	  tankDestroyed[i] = false;
	  explodeFrame[i] = 0;
	  explodeKind[i] = 0;
      }
      // All ten shot slots are cleared, not just those of active tanks.
      for (int i=0; i<10; i++) {
	  shotX[i] = -100;
	  shotY[i] = 0;
	  shotDX[i] = 0;
	  shotDY[i] = 0;
      }
   }

   private void startThread() {
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }
   }    

   /**
    * Ends the game when no lives are left. Otherwise it spends a life, restarts the clock and
    * repositions the helicopter and tanks, while the remaining flares and rescuedCount stay as
    * they are.
    */
   private void nextAttempt() {
      paused = true;

      lander.setLevelSpeed(levelSpeed);

      if (lives == 0) {
         readyScreen = false;
         gameOver = true;
      } else {
         lives--;
         elapsed = 0;
         readyScreen = true;
         resetLevel();
      }
   }

   /**
    * Stores the count and then spends one at once, so restartWithLives(3) leaves 2 lives and
    * clears any game-over state.
    */
   public final void restartWithLives(int livesLeft) {
      lives = livesLeft;
      paused = true;
      gameOver = false;
      lander.setLevelSpeed(levelSpeed);
      lives--;
      elapsed = 0;
      readyScreen = true;
      resetLevel();
   }

   /**
    * Runs when 5 is pressed on the level-clear panel. The next level starts if the game is
    * licensed or level + 1 is unlocked; otherwise play stays paused under the purchase panel.
    */
   private void checkLicense() {
   if (!licensed) {
      licensed = LicenseStore.isPurchased();
   } 

   if (licensed) {
      nextLevel();
   } else {
      boolean[] unlocked = LicenseStore.getUnlockedLevels();
            if (unlocked != null) {
         levelUnlocked = unlocked;
      }    
      if (levelUnlocked[level + 1]) {
         nextLevel();
      } else {
         paused = true;
         gameOver = false;
         showPurchase = true;
         repaint();
      }
   }
   }

   /**
    * Rewards the cleared level, applies the settings for the new level and rebuilds the map.
    */
   public final void nextLevel() {
      readyScreen = false;
      paused = false;
      gameOver = false;
      levelClear = false;
      level++;
      rescuedCount = 0;
      // Bonus is 1000 plus a life plus the ticks left. For example, timeLimit 1500 with elapsed
      // 900 adds 1600 in all.
      score += 1000;
      lives++;
      score += timeLimit - elapsed;
      elapsed = 0;

      // Levels above 8 match no case and keep the previous level's settings.
      switch (level) {
         case 2:
	  tankCount = 4;
	  timeLimit = 1500;
	  flareCount = 9;
	  levelSpeed = 6;
		 break;
         case 3:
	  tankCount = 4;
	  timeLimit = 1300;
	  flareCount = 10;
	  levelSpeed = 6;
		 break;
         case 4:
	  tankCount = 5;
	  timeLimit = 1000;
	  flareCount = 10;
	  levelSpeed = 7;
		 break;
         case 5:
	  tankCount = 5;
	  timeLimit = 1100;
	  flareCount = 11;
	  levelSpeed = 8;
		 break;
         case 6:
	  tankCount = 6;
	  timeLimit = 1500;
	  flareCount = 12;
	  levelSpeed = 9;
		 break;
         case 7:
	  tankCount = 6;
	  timeLimit = 1600;
	  flareCount = 15;
	  levelSpeed = 10;
		 break;
         case 8:
	  tankCount = 7;
	  timeLimit = 1600;
	  flareCount = 15;
	  levelSpeed = 10;
		 break;
      }
      lander.setLevelSpeed(levelSpeed);
      // Stamina is added after the table value, so the per-level limits above are base values.
      timeLimit += (stamina * 120);
      
      for (int i=0; i<treeCount; i++) {
	  treeX[i] = randomInt(800);
	  treeY[i] = randomInt(800);
      }

      placeCraters();

      for (int i=0; i<50; i++) {
	  flareX[i] = -100;
      }
      for (int i=0; i<flareCount; i++) {
	  flareX[i] = 27 + randomInt(746);
	  flareY[i] = 45 + randomInt(710);
      }
      resetLevel();
   }

   public final void paint(Graphics graphics) {
      // Fills with the sand colour behind the tiles.
      graphics.setColor(0x00dbc86d);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      int x;
      int y;

      // Sand background tiles
      for (y=cameraY; y<800; y+=sandImage.getWidth()) {
		  // Tiles step by the sand image width in both directions, starting from the camera
		  // offset. Tiles that fall off screen are skipped rather than drawn.
		  for (x=cameraX; x<800; x+=sandImage.getWidth()) {
			 if ((x<-sandImage.getWidth()) || (x>screenWidth) || (y<-sandImage.getWidth()) || (y>screenHeight)) continue;
			 graphics.drawImage(sandImage, x, y, Graphics.LEFT | Graphics.TOP);
		  }
	  }

      // Later draws cover earlier ones, so flares are drawn over the helicopter and the HUD over
      // everything.
      drawTrees(graphics, cameraX, cameraY);
      drawCraters(graphics, cameraX, cameraY);
      drawMissiles(graphics, cameraX, cameraY);    
      drawTanks(graphics, cameraX, cameraY);    
      drawPlayer(graphics, cameraX, cameraY);
      drawFlares(graphics, cameraX, cameraY);
      drawHud(graphics);
      // A two-line prompt with targetCountdown follows the helicopter while it hovers over a
      // flare. It is drawn first with a 1 px shadow offset.
      if (targetFlare >= 0) {
         int width = menuFont.getStringWidth("准备营救");
         // When playerX is at most the text width, the text goes 42 px right of the sprite's left
         // edge; otherwise it goes to the left of the sprite.
         if (playerX - width <= 0) {
            shadowFont.drawText( graphics, "准备营救", playerX+40+2+cameraX+1,playerY+cameraY+1);
            shadowFont.drawText(graphics, "降落倒计时 " + targetCountdown,playerX + 40 + 2 + cameraX + 1, playerY + cameraY + menuFont.getLineHeight() + 2 + 1);
	        menuFont.drawText(graphics, "准备营救",playerX+40+2+cameraX,playerY+cameraY);
            menuFont.drawText(graphics, "降落倒计时 " + targetCountdown,playerX + 40 + 2 + cameraX, playerY + cameraY + menuFont.getLineHeight() + 2);
         } else {
            shadowFont.drawText( graphics, "准备营救", (playerX - width - 2)+cameraX+1,playerY+cameraY+1);
            shadowFont.drawText(graphics, "降落倒计时 " + targetCountdown,(playerX - width - 2)+cameraX+1,playerY+cameraY+menuFont.getLineHeight()+2+1);
	        menuFont.drawText( graphics, "准备营救",(playerX-width-2)+cameraX,playerY+cameraY);
            menuFont.drawText(graphics, "降落倒计时 " + targetCountdown,(playerX - width - 2) + cameraX,playerY + cameraY + menuFont.getLineHeight() + 2);
         }
      }

      // Fuel gauge
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      
      // y is the number of pixels emptied from the 99 px bar. For example, timeLimit 1500 gives
      // 10000 / 1500 = 6, and elapsed 750 gives 6 * 750 / 100 = 45 px gone.
      int percentPerTick = (10000 / timeLimit);
      y = (percentPerTick * elapsed) / 100;
      // The gauge moves to the right screen edge while the helicopter is within 10 px of the map's
      // left edge.
      if (playerX < 10) {
         graphics.drawImage(fuelImage, screenWidth - 5 - 5 - 2, 124, Graphics.LEFT | Graphics.TOP);
         graphics.drawRect(screenWidth - 5 - 5, 20, 4, 99);
         // The clip exposes only the lower 99 - y rows of the bar image, so the bar drains from
         // the top.
         graphics.setClip(screenWidth - 5 - 5 + 1, 22 - 1 + y, 3, 99 - y);
         graphics.drawImage(fuelBarImage, screenWidth - 5 - 5 + 1, 22 - 1, Graphics.LEFT | Graphics.TOP);
      } else {
         graphics.drawImage(fuelImage, 3, 124, Graphics.LEFT | Graphics.TOP);
         graphics.drawRect(5, 20, 4, 99);
         graphics.setClip(6, 22 - 1 + y, 3, 99 - y);
         graphics.drawImage(fuelBarImage, 6, 22 - 1, Graphics.LEFT | Graphics.TOP);
      }

      // Arrows pointing to the next flare
      graphics.setClip(0,0, screenWidth, screenHeight);
			 
      boolean top = false;
      boolean bottom = false;
      boolean left = false;
      boolean right = false;

	  int i;
      // Arrows point only toward the lowest-index live flare, comparing its point with the
      // sprite's top-left corner. One horizontal and one vertical arrow may both show.
      for (i=0; i<50; i++) {
		 if (flareX[i] != -100) {
			int xx = flareX[i];
			int yy = flareY[i];
			if (xx < playerX) left = true;
			if (xx > playerX) right = true;  
			if (yy > playerY) bottom = true;
			if (yy < playerY) top = true;  
			break;
		 }
      }
      if (left) {
         graphics.drawImage(arrowLeftImage, 2, (screenHeight >> 1) - (arrowLeftImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
      }                     
      if (right) {
         graphics.drawImage(arrowRightImage, screenWidth - arrowRightImage.getWidth() - 2, (screenHeight >> 1) - (arrowRightImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
      }
      if (bottom) {
         graphics.drawImage(arrowDownImage, (screenWidth >> 1) - (arrowDownImage.getWidth() >> 1), (screenHeight) - 2 - arrowDownImage.getHeight(), Graphics.LEFT | Graphics.TOP);
      }
      if (top) {
         graphics.drawImage(arrowUpImage, (screenWidth >> 1) - (arrowUpImage.getWidth() >> 1), 20 - 3, Graphics.LEFT | Graphics.TOP);
      }
      // The panel text is chosen in priority order: ready, level clear, purchase, game over, then
      // plain pause.
      if (paused || gameOver || readyScreen) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         x = (screenWidth >> 1) - (panelImage.getWidth() >> 1);
         y = (screenHeight >> 1) - (panelImage.getHeight() >> 1);
         graphics.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);
         if (readyScreen) {
            midlet.titleFont.drawText(graphics, "准备好了!", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("准备好了!") >> 1), (screenHeight >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6);
            midlet.titleFont.drawText(graphics, "按5键开始", (screenWidth   >> 1) - (midlet.titleFont.getStringWidth("按5键开始") >> 1), y + panelImage.getHeight() - 16 - midlet.titleFont.getLineHeight());
         } else {
			if (levelClear) {
				midlet.titleFont.drawText(graphics, "第" + (level+1) + "关", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("第" + (level+1) + "关") >> 1), (screenHeight >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6);
				midlet.titleFont.drawText(graphics, "按5键继续", (screenWidth   >> 1) - (midlet.titleFont.getStringWidth("按5键继续") >> 1), y + panelImage.getHeight() - 16 - midlet.titleFont.getLineHeight());
			 } else {
               if (showPurchase) {
                  midlet.titleFont.drawText(graphics, "没有权限", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("没有权限") >> 1), y + 10);
                  midlet.titleFont.drawText(graphics, "购买第"+(level+1)+"关权限", x+30, (screenHeight  >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6-5);
                  midlet.titleFont.drawText(graphics, "永久购买游戏", x+30, (screenHeight  >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6+15);
                  // The asterisk marks the line selected by purchaseChoice.
                  if (purchaseChoice == 1) {
                     midlet.titleFont.drawText(graphics, "*", x+20, (screenHeight  >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6-5);
                  } else {
                     midlet.titleFont.drawText(graphics, "*", x+20, (screenHeight  >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6+15);
                  }
                  midlet.titleFont.drawText(graphics, "继续", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("继续") >> 1) - 30, y + panelImage.getHeight() - 16 - midlet.titleFont.getLineHeight());
                  midlet.titleFont.drawText(graphics, "返回", (screenWidth   >> 1) - (midlet.titleFont.getStringWidth("返回") >> 1)+30, y + panelImage.getHeight() - 16 - midlet.titleFont.getLineHeight());
               } else if (gameOver) {
				  midlet.titleFont.drawText(graphics, "游戏结束!", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("游戏结束!") >> 1), (screenHeight >> 1) - (midlet.titleFont.getLineHeight() >> 1) - 6);
				  midlet.titleFont.drawText(graphics, "按5键继续", (screenWidth   >> 1) - (midlet.titleFont.getStringWidth("按5键继续") >> 1), y + panelImage.getHeight() - 16 - midlet.titleFont.getLineHeight());
			   } else if (paused) {
				  midlet.titleFont.drawText(graphics, "暂停", (screenWidth >> 1) - (midlet.titleFont.getStringWidth("暂停") >> 1), (screenHeight >> 1) - (midlet.titleFont.getLineHeight() >> 1));
			   }
            }
         }
      }
      // Soft-key labels appear only in normal play or a plain pause, matching when keyPressed
      // accepts the soft keys.
      if (!(readyScreen || levelClear || gameOver || showPurchase)) {
        midlet.drawStatusLeft(graphics, "菜单");

        if (paused) {
            midlet.drawStatusRight(graphics, "恢复");
        } else {
            midlet.drawStatusRight(graphics, "暂停");
        }
      }
   }

   /**
    * Draws the top strip with score, rescued/flareCount and lives at fixed x positions.
    */
   public final void drawHud(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(topImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      hudFont.drawText(graphics, Integer.toString(score), 43, 0);
      hudFont.drawText(graphics, Integer.toString(rescuedCount) + " / " + Integer.toString( flareCount), 95, 0);
      hudFont.drawText(graphics, Integer.toString(lives), 158, 0);
   }

   private void updateCamera() {
       // Keep the player centred, clamped to the 800x800 map
	   cameraX = 0;
	   // Starting at 0 and 15 pins the map's left and top edges until the helicopter passes the
	   // screen centre. For example, screenWidth 176 and playerX 300 give cameraX = -212.
	   cameraY = 15;
	   if (playerX > (screenWidth >> 1)) {
		  cameraX = -(playerX - (screenWidth >> 1));  
	   }
	   if (playerY > (screenHeight >> 1)) {
		  cameraY = -(playerY - (screenHeight >> 1)) + 15;	
	   }

	   // Clamps at the right and bottom map edges. For example, screenWidth 176 never lets cameraX
	   // go below -624.
	   if (800 + cameraX < screenWidth) {
		  cameraX = -(800 - screenWidth);
	   }
	   if (800 + cameraY < screenHeight) {
		  cameraY = -(800 - screenHeight);
	   }
   }

   private void drawPlayer(Graphics graphics, int offsetX, int offsetY) {
      if (playerExploded) {
		// Explosion frames are 45 px wide, side by side. Ticks 7 to 9 draw nothing before
		// nextAttempt runs at 10.
		if (explodeTimer < 7) {
		  graphics.setClip(offsetX+playerX, offsetY+playerY, 45, 45);
		  graphics.drawImage(explosionImage, (offsetX+playerX)-(explodeTimer*45), offsetY+playerY, Graphics.LEFT | Graphics.TOP);
		}
	  } else {
		// The sheet holds 40x40 frames in four columns: headings 0-4, 5-8, 9-12 and 13-15. The
		// sprite is clipped to one frame and the image is shifted so that frame falls in the clip.
		// For example, heading 10 shifts by -80 x (column 2) and -40 y (row 1).
		graphics.setClip(offsetX+playerX, offsetY+playerY, 40, 40);
		if (heading < 5) {
		  // rotorFrame flips every tick, alternating the two sheets to animate the rotor.
		  if (rotorFrame) {
			graphics.drawImage(chopper2Image, offsetX+playerX, (offsetY+playerY)-(heading*40), Graphics.LEFT | Graphics.TOP);
		  } else {
			graphics.drawImage(chopperImage, offsetX+playerX, (offsetY+playerY)-(heading*40), Graphics.LEFT | Graphics.TOP);
		  }	 
		} else if (heading < 9) {
		  if (rotorFrame) {
			graphics.drawImage(chopper2Image, (offsetX+playerX)-40, (offsetY+playerY)-((heading-5)*40), Graphics.LEFT | Graphics.TOP);	 
		  } else {
			graphics.drawImage(chopperImage, (offsetX+playerX)-40, (offsetY+playerY)-((heading-5)*40), Graphics.LEFT | Graphics.TOP);	 
		  }
		} else if (heading < 13) {
		  if (rotorFrame) {
			graphics.drawImage(chopper2Image, (offsetX+playerX)-80, (offsetY+playerY)-((heading-9)*40), Graphics.LEFT | Graphics.TOP);	 
		  } else {
			graphics.drawImage(chopperImage, (offsetX+playerX)-80, (offsetY+playerY)-((heading-9)*40), Graphics.LEFT | Graphics.TOP);	 
		  }
		} else {
		  if (rotorFrame) {
			graphics.drawImage(chopper2Image, (offsetX+playerX)-80-40, (offsetY+playerY)-((heading-13)*40), Graphics.LEFT | Graphics.TOP);	 
		  } else {
			graphics.drawImage(chopperImage, (offsetX+playerX)-80-40, (offsetY+playerY)-((heading-13)*40), Graphics.LEFT | Graphics.TOP);	 
		  }
		}
	 }
	  graphics.setClip(0, 0, screenWidth, screenHeight);
	  // The low-fuel icon shows when fewer than 200 ticks remain, visible 7 of every 11 ticks.
	  if (((timeLimit - elapsed) < 200) && (fuelFrame < 7)) {
	    graphics.drawImage(fuelImage, offsetX + playerX + 40 - fuelImage.getWidth() + 2, offsetY + playerY + 40 - fuelImage.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
      }
   }

   private void drawMissiles(Graphics graphics, int offsetX, int offsetY) {
    graphics.setColor(0xca0000);
	graphics.setClip(0, 0, screenWidth, screenHeight);
    for (int i = 0; i < 5; i++) {
       int x = missileX[i] + offsetX;
       int y = missileY[i] + offsetY;
       // Free slots and off-screen missiles are skipped; each missile image is drawn 2 px left of
       // its point.
       if ((missileX[i] == -10) || (x+2 <= 0) || (x >= screenWidth) || (y+2 <=0) || (y >= screenHeight)) continue;

	   graphics.drawImage(missileImage, x - 2, y, Graphics.LEFT | Graphics.TOP);
    }

	graphics.setColor(0x000000);	  
    for (int i = 0; i < 10; i++) {
       int x = shotX[i]+offsetX;
       int y = shotY[i]+offsetY;
       if ((shotX[i] == -100) || (x+2 <= 0) || (x >= screenWidth) || (y+2 <=0) || (y >= screenHeight)) continue;
       // Tank shots are plain 2x2 squares.
       graphics.fillRect(x, y, 2, 2);
    }
}

   private void drawFlares(Graphics graphics, int offsetX, int offsetY) {
       // The flare image holds six frames side by side, and each flare is drawn centred
       // horizontally with its bottom on the flare point.
       int frameWidth = flareImage.getWidth() / 6;
	   int frameHeight = flareImage.getHeight();
	   for (int i = 0; i < 50; i++) {
		  if (flareX[i] != -100){
			 int x = flareX[i] + offsetX;
			 int y = flareY[i] + offsetY;
			 x = x - (frameWidth / 2);
			 y = y - frameHeight;
			 if ((x+frameWidth <= 0) || (x >= screenWidth) || (y+frameHeight <=0) || (y >= screenHeight)) continue;
			 graphics.setClip(x, y, frameWidth, frameHeight);
			 graphics.drawImage(flareImage, x - (((flareFrame / 3)) * frameWidth), y, Graphics.LEFT | Graphics.TOP);
		  }
	   }
	   // Advances on every paint, not every tick, so flares keep animating while paused.
	   flareFrame = flareFrame + 1;
		  if (flareFrame >= 18) flareFrame = 0;
   }

   private void drawTanks(Graphics graphics, int offsetX, int offsetY) {
	  for (int i = 0; i < tankCount; i++) {
		 int x = tankX[i] + offsetX;
		 int y = tankY[i] + offsetY;
		 // Tanks are culled using their 35 px frame size.
		 if ((x+35 <= 0) || (x >= screenWidth) || (y+35 <=0) || (y >= screenHeight)) continue;

		 if (tankDestroyed[i]) {
			if (explodeFrame[i] < 7) {
				graphics.setClip(x, y, 45, 45);
				// The explosion uses the 45 px sheet, clipped to one frame, like the helicopter's.
				graphics.drawImage(explosionImage, x-(explodeFrame[i]*45), y, Graphics.LEFT | Graphics.TOP);
				// The clip is widened again so that the points image is not cut to the 45x45
				// explosion box.
				graphics.setClip(0, 0, this.getWidth(), this.getHeight());
				if (explodeKind[i] == 0) {
				   // The points image is centred on the explosion box and rises one pixel per
				   // frame.
				   graphics.drawImage(points200Image, x-(points200Image.getWidth() >> 1) + (45 >> 1), y-explodeFrame[i]+(45 >> 1), Graphics.LEFT | Graphics.TOP);
				} else {
					if (explodeKind[i] == 1) {
					   graphics.drawImage(points500Image, x-(points500Image.getWidth() >> 1) + (45 >> 1), y-explodeFrame[i]+(45 >> 1), Graphics.LEFT | Graphics.TOP);
					} else {
					   if (explodeKind[i] == 2) {
						   graphics.drawImage(points1000Image, x-(points1000Image.getWidth() >> 1) + (45 >> 1), y-explodeFrame[i]+(45 >> 1), Graphics.LEFT | Graphics.TOP);
					   }
					}
				}	
			}
		 } else {
			graphics.setClip(x, y, 35, 35);
			// Same four-column layout as the helicopter sheet, with 35 px frames.
			if (tankDir[i] < 5) {
		   		graphics.drawImage(tankImage, x, y-(tankDir[i]*35), Graphics.LEFT | Graphics.TOP);
	   	        } else if (tankDir[i] < 9) {
		   		graphics.drawImage(tankImage, x - 35, y - ((tankDir[i]-5)*35), Graphics.LEFT | Graphics.TOP);
	   	        } else if (tankDir[i] < 13) {
		   	 	graphics.drawImage(tankImage, x - 70, y - ((tankDir[i]-9)*35), Graphics.LEFT | Graphics.TOP);
		     	} else {
			 	graphics.drawImage(tankImage, x - 70 - 35, y - ((tankDir[i]-13)*35), Graphics.LEFT | Graphics.TOP);
			}
		 }
	  }
   }

   private void drawTrees(Graphics graphics, int offsetX, int offsetY) {
	  graphics.setClip(0, 0, screenWidth, screenHeight);
	  for (int i = 0; i < treeCount; i++) {
		 int x = treeX[i] + offsetX;
		 int y = treeY[i] + offsetY;

		 if ((x+treeWidth <= 0) || (x >= screenWidth) || (y+treeHeight <=0) || (y >= screenHeight)) continue;

         graphics.drawImage(treeImage, x, y, Graphics.LEFT | Graphics.TOP);
     }
   }

   private void drawCraters(Graphics graphics, int offsetX, int offsetY) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      for (int i = 0; i < craterX.length; i++) {
		 int x = craterX[i] + offsetX;
		 int y = craterY[i] + offsetY;
		 int type = craterType[i];

		 if ((x+craterSizes[type][0] <= 0) || (x >= screenWidth) || (y+craterSizes[type][1] <=0) || (y >= screenHeight)) continue;

         graphics.drawImage(buildingImages[type], x, y, Graphics.LEFT | Graphics.TOP);
      }
   }

   private void moveTanks() {
      for (int i = 0; i < tankCount; i++) {
             // A destroyed tank only advances its explosion. At frame 10 it respawns on a random
             // edge exactly as in resetLevel.
             if (tankDestroyed[i]) {
                  explodeFrame[i]++;
                  if (explodeFrame[i] == 10) {
           switch (randomInt(4)) {
              case 0:
                       tankX[i] = -70 - randomInt(70);
              tankY[i] = randomInt(765);
              tankDir[i] = 4;
              break;
	   case 1:
                       tankX[i] = 870 + randomInt(70);
              tankY[i] = randomInt(765);
              tankDir[i] = 12;
              break;
	   case 2:
                       tankX[i] = randomInt(765);
              tankY[i] = -70 - randomInt(70);
              tankDir[i] = 8;
              break;
	   case 3:
                       tankX[i] = randomInt(765);
              tankY[i] = 870 + randomInt(70);
              tankDir[i] = 0;
              break;
           }
                  tankTargetDir[i]=tankDir[i];
                  tankDX[i] = dirDeltaX[tankDir[i]];
                  tankDY[i] = dirDeltaY[tankDir[i]];
                  tankWait[i] = 50 + randomInt(50);
                  tankDestroyed[i] = false;
                  explodeFrame[i] = 0;
                  explodeKind[i] = 0;
           }
         } else {
           // Shoot at player?
  	   if (((tankX[i]+cameraX) < screenWidth) && ((tankX[i]+cameraX) >= 0) && ((tankY[i]+cameraY) < screenHeight) && ((tankY[i]+cameraY) >= 0)) {
                       boolean inView = true;
                       boolean found = false;
               int xx = tankX[i];
               int yy = tankY[i];
               // Steps a point along the tank's heading until it leaves the screen. The helicopter
               // counts as seen if the point enters its 40x40 box widened by 20 px on every side.
               while (inView) {
		xx = xx + dirDeltaX[tankDir[i]];
		yy = yy + dirDeltaY[tankDir[i]];
                               if ((xx+cameraX) < 0 || (xx+cameraX) > screenWidth || (yy+cameraY) < 0 || (yy+cameraY) > screenHeight) inView = false;
                               if (((xx >= playerX-20) && (xx <= playerX+40+20)) &&  ((yy >= playerY-20) && (yy <= playerY+40+20))) {
                        found=true;
                        break;
                       }
               }
	       if (found) {
                         // Fire unless this tank's shot is still in flight
                         tankDir[i] = tankTargetDir[i];
		 tankDX[i] = dirDeltaX[tankDir[i]];
		 tankDY[i] = dirDeltaY[tankDir[i]];
		 tankWait[i] = 100;
                         if (shotX[i] == -100 && !hideShots) {
			   shotX[i] = tankX[i]+17;
                           shotY[i] = tankY[i]+17;
                           // The shot starts at the tank's centre (+17) and moves at three times
                           // the tank step. For example, step (1,-1) gives a shot velocity of
                           // (3,-3).
                           shotDX[i] = tankDX[i] + (tankDX[i]<<1);
                           shotDY[i] = tankDY[i] + (tankDY[i]<<1);
                         }
	       } else {
	         // Without sight, the target heading sweeps one step per frame and wraps to 0 on
	         // reaching 15.
	         tankWait[i] = 0;
	         tankTargetDir[i]++;
                         if (tankTargetDir[i]>=maxDirIndex) {
	           tankTargetDir[i]=0;
	         }
	       }
                }
	      
                      
          // Rotate if necessary
          if ((tankX[i] < 0) || (tankX[i] > 765) || (tankY[i] < 0) || (tankY[i] > 765)) {
            tankX[i] = tankX[i] + tankDX[i];
            tankY[i] = tankY[i] + tankDY[i];
          }
          else {
            if (tankDir[i] != tankTargetDir[i]) {
              // Turns one step clockwise per tick, wrapping after 15. Once aligned, it takes the
              // new step and a 50 to 99 tick drive timer.
              tankDir[i]++;
              if (tankDir[i]>15) tankDir[i]=0;
              if (tankDir[i]==tankTargetDir[i]) {
                tankWait[i] = 50 + randomInt(50);                      
                tankDX[i] = dirDeltaX[tankDir[i]];
                tankDY[i] = dirDeltaY[tankDir[i]];
              }
            } else {
	            // Drive until the move timer runs out
	            if (tankWait[i]>0) {
	              tankWait[i]--;
	              int xx = tankX[i] + tankDX[i];
	              int yy = tankY[i] + tankDY[i];
                              // A step that would leave the 35 px tank outside the map is refused,
                              // and a random new heading is chosen instead.
                              if ((xx >= 0) && (xx+35 <= 800) && (yy >= 0) && (yy+35 <= 800)) {
	                tankX[i] = xx;
	                tankY[i] = yy;
                              } else {
                                tankTargetDir[i] = randomInt(16);
                                tankWait[i]=0;
                              }
	            } else {
	              // When the timer runs out, the tank picks a random heading and turns toward it.
	              tankTargetDir[i] = randomInt(16);
	            }
            }
          }
        }
      }
   }

   private void updateProjectiles() {
      // Missiles
      for (int i=0; i<5; i++) {
	 if (missileX[i] != -10) {
	    missileX[i] = missileX[i] + missileDX[i];
	    missileY[i] = missileY[i] + missileDY[i];
				
	    // Missiles that leave the map free their slot.
	    if (missileX[i] < -2 || missileX[i] > 800 || missileY[i] < -2 || missileY[i] > 800) {
	       missileX[i] = -10;
	    }

				// Hit testing tanks
	    for (int x=0; x<tankCount; x++) {
	       // The hit box is the 35 px tank inset by 2 px. A tank already destroyed cannot be hit
	       // again and does not use up the missile.
	       if ((missileX[i] > tankX[x]+2) && (missileX[i] < tankX[x]+35-2) && (missileY[i] > tankY[x]+2) && (missileY[i] < tankY[x]+35-2)) {
				  if (!tankDestroyed[x]) {
                     tankDestroyed[x]=true;
                     explodeFrame[x]=0;
		             explodeKind[x]= randomInt(3);
                     missileX[i] = -10;
                     if (explodeKind[x]==0) {
                       score+=200;
                     } else if (explodeKind[x]==1) {
			           score+=500;
                     } else if (explodeKind[x]==2) {
			           score+=1000;
                     }
                     // One missile destroys at most one tank.
                     break;
                  }
               }
	    }		
	 }
      }
     // Tank shots
     for (int i = 0; i < 10; i++) { 
       if (shotX[i] !=-100) {
	   shotX[i] = shotX[i] + shotDX[i];
		shotY[i] = shotY[i] + shotDY[i];
		// Hit testing player
		if ((shotX[i] > playerX+2) && (shotX[i] < playerX+40-2) && (shotY[i] > playerY+2) && (shotY[i] < playerY+40-2)) {
                    if (!playerExploded) {
                       playerExploded=true;
	           explodeTimer=0;
	           shotX[i]=-100;
                 }
	     }
	     // Shots that leave the map free their tank's shot slot.
	     if (shotX[i] < -2 || shotX[i] > 800 || shotY[i] < -2 || shotY[i] > 800) {
	         shotX[i] = -100;
      }
       }
	 }
   }

   private void tick() {
      // Player movement
      if (turning) {
         // turnDir is added every tick while turning is set, and the heading wraps within 0..15.
         heading = heading + turnDir;
      if (heading < 0) {
         heading = maxDirIndex;
       } else if (heading > maxDirIndex) {
         heading = 0;
       }
      }

      // UP (forward) sets velocity to the heading's step for the current speed. DOWN (reverse)
      // sets the opposite.
      if (forward) {
         // Thrust sets the velocity directly rather than adding to it. For example, speed 2 at
         // heading 4 gives (5,0).
         velX = pitchOffsetsX[speed-1][heading];
         velY = pitchOffsetsY[speed-1][heading];
      } else {
	   if (reverse) {
	      velX = -pitchOffsetsX[speed-1][heading];
	      velY = -pitchOffsetsY[speed-1][heading];
           } else {
             // Without thrust, each velocity component moves one step toward zero per tick.
             if (velX<0) velX++;
	     if (velX>0) velX--;
             if (velY<0) velY++;
             if (velY>0) velY--;
           }
      }
      if (!playerExploded) {
        // Position is clamped so that the 40x40 sprite stays within the map, and it is frozen
        // while exploding.
        playerX += velX;
        playerY += velY;
        if (playerX < 0) playerX = 0;
        if (playerY < 0) playerY = 0;
        if (playerX > 800-40) playerX = 800-40;
        if (playerY > 800-40) playerY = 800-40;
      }
                  
      // Every unpaused tick uses up fuel, and reaching timeLimit destroys the helicopter.
      elapsed++;
      if (!playerExploded && elapsed >= timeLimit) {
        playerExploded = true;
        explodeTimer = 0;
      } else {
        if (playerExploded) {
          explodeTimer++;
          if (explodeTimer >= 10) {
	    nextAttempt();
	  }
        }
      }

      // Hit detect on flares
      int selectedFlare = -1;
			
      for (int i = 0; i < 50; i++) {
	   // A flare counts as under the helicopter if its point lies within the sprite box widened by
	   // 2 px; the lowest index wins.
	   if ((flareX[i] >= playerX-2) && (flareX[i] < playerX+40+2) && (flareY[i] >= playerY-2) && (flareY[i] < playerY+40+2) && !playerExploded) {
	      selectedFlare = i;
              break;
	   }
      }
	  
      // Indicate flare
      if (selectedFlare==-1) {
        landingDue=false;
      }
      // Changing flares restarts the countdown at 15. Staying on one flare for 15 more ticks sets
      // landingDue, which run acts on after that frame.
      if (targetFlare != selectedFlare) {
         targetCountdown = 15;
         targetFlare = selectedFlare;
      } else {
         if (targetFlare >= 0) {
            targetCountdown--;
            if (targetCountdown == 0) {
               landingDue=true;
            }
         }
      }
      rotorFrame = !rotorFrame;
      animTick++;
      if (animTick > 5) animTick=0; 

      fuelFrame++;
      if (fuelFrame>10) fuelFrame=0;
   }

   private void stopThread() {
	  gameThread = null;    
   }	

   public final void manRescued() {
        if (standalone) {
           midlet.display.setCurrent(midlet.loadingCanvas);

           worker = new GameLoader(this, this, lander);
           worker.selectGame();
           worker.setEvent("landerManRescued");
           worker.start();
        } else {
            // Removes the rescued flare, adds 200 points and drops all movement input. Rescuing
            // the last flare raises the level-clear panel.
            flareX[targetFlare] = -100;
            targetFlare = -1;
            rescuedCount++;
            score += 200;
            turnDir = 0;
            forward = false;
            reverse = false;
            if (rescuedCount >= flareCount) {
              paused = true;
              levelClear = true;
              gameOver = false;
            }
            landerActive = false;
            midlet.display.setCurrent(this);
        }
   }

   /**
    * In standalone mode the images are swapped on a GameLoader thread and onCommand then applies
    * the lost life; otherwise the lost life is applied at once.
    */
   public final void chopperExploded() {
        if (standalone) {
           midlet.display.setCurrent(midlet.loadingCanvas);

           worker = new GameLoader(this, this, lander);
           worker.selectGame();
           worker.setEvent("landerChopperExploded");
           worker.start();
        } else {
            nextAttempt();
            landerActive = false;
            midlet.display.setCurrent(this);
        }
   }

   private void togglePause() {
      paused = !paused;
   }
	
   /**
    * Releasing a direction undoes its press. A press of LEFT sets turnDir to -1 and its release
    * adds 1, bringing it back to 0, so the heading stops changing.
    */
   public final void keyReleased(int keyCode) {
      switch (getGameAction(keyCode)) {
         case UP: {
	          forward = false;
		 break;
         }
         case LEFT: {
			turnDir++;
		 break; 
         }
         case RIGHT: {
			turnDir--;
		 break;
         }
         case DOWN: {
	         reverse = false;
		 break;
         }
      }
      
   }

   /**
    * Soft keys report -6/-7 when midlet.motorolaKeys is false, and -21/-22 or 21/22 when it is true.
    * The left key leaves to the menu; the right key toggles pause.
    */
   public final void keyPressed(int keyCode) {
      // Left soft key
      if (!midlet.motorolaKeys && keyCode == -6 || (midlet.motorolaKeys && (keyCode == -21 || keyCode == 21))) {
         // The left soft key flips pause and leaves through endGame, except while a ready,
         // level-clear, game-over or purchase panel is shown.
         if (!(readyScreen|| levelClear || gameOver || showPurchase)) {
            togglePause();
            midlet.endGame();
         }
      // Right soft key
      } else if (((!midlet.motorolaKeys && keyCode == -7) || (midlet.motorolaKeys && (keyCode == -22 || keyCode == 22))) && !(readyScreen|| levelClear || gameOver || showPurchase)) {
         // The right soft key resumes through resumeGame, which clears every panel flag, or
         // pauses.
         if (paused) {
            resumeGame();
         } else {
            togglePause();
         }
      }

      // On the purchase panel, the left soft key requests the selected purchase, the right soft
      // key closes the panel and leaves, and UP or DOWN move the selection. No game input gets
      // through.
      if (showPurchase) {
         if (keyCode == -21 || (!midlet.motorolaKeys && keyCode == -6)) {
            if (purchaseChoice == 1) {
               midlet.showSmsPurchase((short)3);
            } else {
               midlet.showSmsPurchase((short)2);
            }
         } else if (keyCode == -22 || (!midlet.motorolaKeys && keyCode == -7)) {
            showPurchase = false;
            midlet.endGame();
         }
		 int action = getGameAction(keyCode); 
		 // Canvas game actions 1 and 6 are UP and DOWN.
		 if (action == 1) {
		    purchaseChoice = 1;
			repaint();
		 } else {
			if (action == 6) {
               purchaseChoice = 2;
			   repaint();
            }
         }
         return;
      }

      int gameAction = getGameAction(keyCode); 
      
      // On the ready, level-clear and game-over panels only key 5 does anything, and any other key
      // is swallowed.
      if (paused && readyScreen) {
         if (keyCode == Canvas.KEY_NUM5) {
            paused = false;
            readyScreen = false;
         }
         return;
      } else {
         if (paused && levelClear) {
            if (keyCode == Canvas.KEY_NUM5) {
               levelClear = false;
               checkLicense();
            }
            return;
         } else {
            if (paused && gameOver) {
               if (keyCode == Canvas.KEY_NUM5) {
                  midlet.showSmsPurchase((short)1);
               }
               return;
            }
         }
      }

      // Movement keys still set their flags during a plain pause, and tick applies them after
      // resuming.
      switch (gameAction) {
         case UP: {
	          forward = true;
		 break;
         }
         case LEFT: {
			turning=true;
			turnDir=-1;
		 break; 
         }
         case RIGHT: {
			turning=true;
			turnDir=1;
		 break;
         }
         case DOWN: {
	         reverse = true;
		 break;
         }
         case FIRE: {
		   int shotCount=0;
	           for (int i=0; i<5; i++) {
		      // Launches at most one missile per press, from the sprite centre (+20), at 1.5 times
		      // the current step. For example, speed 1 at heading 4 gives 4 + 2 = 6 px per tick.
		      if (missileX[i] == -10 && shotCount < firepower+1) {
		         missileX[i] = playerX+20;
		         missileY[i] = playerY+20;
		         missileDX[i] = pitchOffsetsX[speed-1][heading] + (pitchOffsetsX[speed-1][heading]>>1);
				 missileDY[i] = pitchOffsetsY[speed-1][heading] + (pitchOffsetsY[speed-1][heading]>>1);
			     return;
		      }
	              shotCount++;
	           }
		  break;
	   }
      }
   }

   /**
    * Clears every panel flag, so play continues whichever panel was up.
    */
   public final void resumeGame() {
      paused = false;
      levelClear = false;
      readyScreen = false;
      showPurchase = false;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      while (gameThread == current) {
         // Holding the canvas lock for the whole frame lets wait() be called and keeps key
         // handlers that lock the canvas from running in the middle of a frame.
         synchronized (this) {
            try {
               // The camera is updated even while paused, so panels are drawn over the correct
               // view.
               updateCamera();
               if (!gameOver && !paused) {
                  tick();
                  updateProjectiles();
	          moveTanks();
               }

               // Render time is taken out of the 40 ms frame. For example, a 15 ms render waits 25
               // ms, and a render over 40 ms does not wait at all.
               long start = System.currentTimeMillis();
               repaint();
               serviceRepaints();
               long end = System.currentTimeMillis();
               if (end - start < 40) {
						wait(40 - (end - start));
	       }
	       
               // Switch to the landing game once the countdown over a flare has run out
               if (!landingDue) {
				  continue;
			   }
	   
	   	       // In standalone mode the loader swaps images and onCommand("run") starts the
	   	       // landing; otherwise the landing starts here.
	   	       if (standalone) {
                  midlet.display.setCurrent(midlet.loadingCanvas);

	   	          worker = new GameLoader(this, this, lander);
	   	          worker.selectLander();
                  worker.setEvent("run");
	   	          worker.start();
	   	       } else {
			       lander.prepareLanding(levelSpeed);
                   lander.startLanding();
                   // Cleared so that the next frame does not trigger another switch.
                   landingDue = false;
                   landerActive = true;
		           midlet.display.setCurrent(lander);
	   		   }
            } catch (java.lang.InterruptedException ignored) {
            }
         }
      }
   }

   /**
    * The game thread runs only while the canvas is shown: MIDP calls showNotify and hideNotify as
    * the canvas becomes visible and hidden.
    */
   public final void showNotify() {
      startThread();
   }

   public final void hideNotify() {
      stopThread();
   }

   private int randomInt(int bound) {
      // Gives a value in 0..bound-1. For example, a remainder of -434 for bound 800 becomes 434.
      return Math.abs(random.nextInt() % bound);
   }

   public final boolean isLanderActive() {
       return landerActive;
   }
   
   public final void displayLanderGame() {
        if (standalone) {
           midlet.display.setCurrent(midlet.loadingCanvas);

           worker = new GameLoader(this, this, lander);
           worker.selectLander();
           worker.setEvent("displayLanderGame");
           worker.start();
        } else {
            // Resumes the lander where it was, without preparing a new landing.
            lander.resume();
            landerActive = true;
            midlet.display.setCurrent(lander);
        }
   }

   /**
    * Runs on the GameLoader thread after the image swap. Each event repeats the matching
    * non-standalone branch, and unknown commands are ignored.
    */
   public final void onCommand(String command) {
      if (command.equals("displayLanderGame")) {
         lander.resume();
         landerActive = true;
         midlet.display.setCurrent(lander);
      } else if (command.equals("run")) {
         lander.prepareLanding(levelSpeed);
         lander.startLanding();
         landingDue = false;
         landerActive = true;
         midlet.display.setCurrent(lander);
      } else if (command.equals("landerChopperExploded")) {
         nextAttempt();
         landerActive = false;
         midlet.display.setCurrent(this);
      } else if (command.equals("landerManRescued")) {
         // Relies on targetFlare still holding the index of the flare being landed on.
         flareX[targetFlare] = -100;
         targetFlare = -1;
         rescuedCount++;
         score += 200;
         turnDir = 0;
         forward = false;
         reverse = false;
         if (rescuedCount >= flareCount) {
           paused = true;
           levelClear = true;
           gameOver = false;
         }
         landerActive = false;
         midlet.display.setCurrent(this);
      }
   }
}
