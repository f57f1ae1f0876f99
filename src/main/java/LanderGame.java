/*
 * Runs the rescue landing as its own canvas and frame loop: keys set a move direction, tick moves
 * the chopper, checks the pickup and steps two enemies and their shots, and paint draws the result
 * with the host game's top bar and panel. prepareLanding resets every piece and leaves the landing
 * paused until startLanding or resume. A landing ends in tick in one of two ways, a rescue or ten
 * frames after a hit, and each clears landerThread before calling back into the GameCanvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Side view of a rescue landing. The chopper comes down from the top, takes the man aboard on
 * the ground and climbs back to the top, while enemies on the ground fire upward.
 */
public final class LanderGame extends Canvas implements Runnable {
   /**
    * The thread whose loop may run; null means no loop, and the run loop stops as soon as this no
    * longer names it.
    */
   private Thread landerThread = null;
   private Random random = new Random();
   private GameCanvas game;
   private SkyPatrol midlet;
   private TextRenderer hudFont = new TextRenderer();

   private Image chopperImage;
   private Image manImage;
   private Image enemyImage;
   private Image missileImage;

   private int screenWidth;
   /**
    * The chopper's Y is kept between topY and groundY - 20, so its 20 pixel height rests on the
    * ground at the lowest point.
    */
   private int topY = 15;
   private int groundY = 190;
   /**
    * Sets the shot speed, which is half of it per frame: 5 gives 2 pixels.
    */
   private int levelSpeed = 5;

   private int chopperX, chopperY;
   /**
    * Each is -1, 0 or 1 while a direction key is held; tick multiplies it by 3 pixels per frame.
    */
   private int moveX, moveY;
   private int manX;
   private boolean manAboard;
   private int[] enemyX = new int[2];
   private int[] enemyDir = new int[2];
   /**
    * Counts frames; its lowest bit lets enemies move only on odd frames.
    */
   private int frame;
   // -100 marks an enemy with no shot in flight.
   private int[] shotX = new int[2];
   private int[] shotY = new int[2];
   private boolean exploded;
   private int explodeTimer;
   private boolean paused;

   public LanderGame(GameCanvas game, SkyPatrol midlet) {
      this.setFullScreenMode(true);
      this.game = game;
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
   }

   public final void loadImages() {
      try {
         this.chopperImage = Image.createImage("/lander/chopper.png");
         this.manImage = Image.createImage("/lander/man.png");
         this.enemyImage = Image.createImage("/lander/enemy.png");
         this.missileImage = Image.createImage("/lander/missile.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void releaseImages() {
      this.chopperImage = null;
      this.manImage = null;
      this.enemyImage = null;
      this.missileImage = null;
      System.gc();
   }

   public final void setLevelSpeed(int levelSpeed) {
      this.levelSpeed = levelSpeed;
   }

   public final void prepareLanding(int levelSpeed) {
      this.setLevelSpeed(levelSpeed);
      // Centres the 40 pixel chopper: a 176 pixel screen gives (176 - 40) >> 1 = 68.
      this.chopperX = (this.screenWidth - 40) >> 1;
      this.chopperY = this.topY;
      this.moveX = 0;
      this.moveY = 0;
      // The man is 6 pixels wide, so he starts from 0 to screenWidth - 7 and stays fully on
      // screen.
      this.manX = this.randomInt(this.screenWidth - 6);
      this.manAboard = false;
      for (int i = 0; i < 2; i++) {
         this.enemyX[i] = this.randomInt(this.screenWidth - 16);
         // randomInt(2) is 0 or 1, giving a direction of -1 or 1.
         this.enemyDir[i] = this.randomInt(2) * 2 - 1;
         this.shotX[i] = -100;
      }
      this.exploded = false;
      this.explodeTimer = 0;
      // Stays still until startLanding or resume.
      this.paused = true;
   }

   public final void startLanding() {
      this.paused = false;
   }

   public final void resume() {
      this.paused = false;
   }

   /**
    * One frame: chopper movement, pickup, enemies patrolling the ground and their shots.
    */
   private void tick() {
      if (this.exploded) {
         this.explodeTimer++;
         // Ten frames of about 40 ms each, so the blast shows for about 400 ms before the game
         // hears of it.
         if (this.explodeTimer >= 10) {
            this.landerThread = null;
            this.game.chopperExploded();
         }
         return;
      }

      // Both axes are clamped after moving 3 pixels, so holding a key at an edge leaves the
      // chopper there.
      this.chopperX = Math.max(0, Math.min(this.screenWidth - 40, this.chopperX + this.moveX * 3));
      this.chopperY = Math.max(this.topY, Math.min(this.groundY - 20, this.chopperY + this.moveY * 3));
      // Touching down over the man takes him aboard.
      if (this.chopperY == this.groundY - 20 && this.manX >= this.chopperX && this.manX + 6 <= this.chopperX + 40) {
         this.manAboard = true;
      }
      // Rescue needs the climb back to topY; clearing landerThread first makes the run loop stop
      // after this frame.
      if (this.manAboard && this.chopperY == this.topY) {
         this.landerThread = null;
         this.game.manRescued();
         return;
      }

      // Enemies step every other frame.
      this.frame++;
      for (int i = 0; i < 2; i++) {
         this.enemyX[i] += this.enemyDir[i] * (this.frame & 1);
         // Turns back at either edge of the screen.
         if (this.enemyX[i] <= 0) {
            this.enemyDir[i] = 1;
         } else if (this.enemyX[i] >= this.screenWidth - 16) {
            this.enemyDir[i] = -1;
         }
         int centre = this.enemyX[i] + 8;
         int target = this.chopperX + 20;
         // A shot starts only when none is in flight and the enemy's centre is within 20 pixels of
         // the chopper's centre.
         if (this.shotX[i] == -100 && Math.abs(centre - target) < 20) {
            this.shotX[i] = centre - 2;
            this.shotY[i] = this.groundY - 18;
         }
         if (this.shotX[i] != -100) {
            this.shotY[i] -= this.levelSpeed >> 1;
            // Box test of the 4 by 8 shot against the 40 by 20 chopper; a hit starts the explosion
            // and frees the shot slot.
            if (this.shotX[i] + 4 > this.chopperX && this.shotX[i] < this.chopperX + 40 && this.shotY[i] < this.chopperY + 20 && this.shotY[i] + 8 > this.chopperY) {
               this.exploded = true;
               this.shotX[i] = -100;
            } else if (this.shotY[i] < this.topY) {
               this.shotX[i] = -100;
            }
         }
      }
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.getHeight());
      g.setColor(0x0087ceeb);
      g.fillRect(0, 0, this.screenWidth, this.groundY);
      g.setColor(0x00dbc86d);
      g.fillRect(0, this.groundY, this.screenWidth, this.getHeight() - this.groundY);

      for (int i = 0; i < 2; i++) {
         g.drawImage(this.enemyImage, this.enemyX[i], this.groundY - 10, Graphics.TOP | Graphics.LEFT);
         if (this.shotX[i] != -100) {
            g.drawImage(this.missileImage, this.shotX[i], this.shotY[i], Graphics.TOP | Graphics.LEFT);
         }
      }
      if (!this.manAboard) {
         g.drawImage(this.manImage, this.manX, this.groundY - 12, Graphics.TOP | Graphics.LEFT);
      }
      if (this.exploded) {
         g.setColor(0x00ff8c00);
         // The blast grows 4 pixels a frame from 20: at explodeTimer 9 it is 56 pixels across,
         // centred on the chopper.
         int size = 20 + this.explodeTimer * 4;
         g.fillArc(this.chopperX + 20 - (size >> 1), this.chopperY + 10 - (size >> 1), size, size, 0, 360);
      } else {
         g.drawImage(this.chopperImage, this.chopperX, this.chopperY, Graphics.TOP | Graphics.LEFT);
      }

      // The top bar and the pause panel come from the GameCanvas, so its topImage and panelImage
      // must be loaded while a landing shows.
      g.drawImage(this.game.topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.hudFont.drawText(g, Integer.toString(this.game.score), 43, 0);
      this.hudFont.drawText(g, Integer.toString(this.game.lives), 158, 0);

      // The panel and its label are centred in the area above the ground.
      if (this.paused) {
         Image panel = this.game.panelImage;
         g.drawImage(panel, (this.screenWidth - panel.getWidth()) >> 1, (this.groundY - panel.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
         this.midlet.titleFont.drawText(g, "暂停", (this.screenWidth - this.midlet.titleFont.getStringWidth("暂停")) >> 1, (this.groundY - this.midlet.titleFont.getLineHeight()) >> 1);
      }
      this.midlet.drawStatusLeft(g, "菜单");
      this.midlet.drawStatusRight(g, this.paused ? "恢复" : "暂停");
   }

   public final void keyPressed(int keyCode) {
      // With motorolaKeys the codes -21 and 21 match the left soft key that Harness sends; the
      // landing is paused before leaving so it stays still until resume.
      if (!this.midlet.motorolaKeys && keyCode == -6 || this.midlet.motorolaKeys && (keyCode == -21 || keyCode == 21)) {
         this.paused = true;
         this.midlet.endGame();
         return;
      }
      // The right soft key toggles the pause; the move keys below still set a direction while
      // paused, but tick does not run.
      if (!this.midlet.motorolaKeys && keyCode == -7 || this.midlet.motorolaKeys && (keyCode == -22 || keyCode == 22)) {
         this.paused = !this.paused;
         return;
      }

      switch (this.getGameAction(keyCode)) {
         case UP:
            this.moveY = -1;
            break;
         case DOWN:
            this.moveY = 1;
            break;
         case LEFT:
            this.moveX = -1;
            break;
         case RIGHT:
            this.moveX = 1;
            break;
      }
   }

   public final void keyReleased(int keyCode) {
      int action = this.getGameAction(keyCode);
      // Releasing a key clears only its own axis, so the other direction held keeps moving.
      if (action == UP || action == DOWN) {
         this.moveY = 0;
      } else if (action == LEFT || action == RIGHT) {
         this.moveX = 0;
      }
   }

   /**
    * Same loop as GameCanvas: one frame about every 40 ms while landerThread is this thread. Ending
    * a landing clears landerThread, so the game is told only once.
    */
   public final void run() {
      Thread current = Thread.currentThread();

      while (this.landerThread == current) {
         // The frame runs while holding this canvas's lock, and wait gives the lock up, so other
         // threads that take the same lock change fields only between frames.
         synchronized (this) {
            try {
               if (!this.paused) {
                  this.tick();
                  // The landing has ended and the game was told: stop before drawing.
                  if (this.landerThread != current) {
                     break;
                  }
               }

               long start = System.currentTimeMillis();
               this.repaint();
               this.serviceRepaints();
               long end = System.currentTimeMillis();
               // Waits out the rest of a 40 ms frame: a 15 ms paint waits 25 ms, and a frame over
               // 40 ms does not wait.
               if (end - start < 40) {
                  this.wait(40 - (end - start));
               }
            } catch (InterruptedException ignored) {
            }
         }
      }
   }

   public final void showNotify() {
      // Starts a loop only when none is meant to run, so a second showNotify does not start a
      // second thread.
      if (this.landerThread == null) {
         this.landerThread = new Thread(this);
         this.landerThread.start();
      }
   }

   public final void hideNotify() {
      // Clearing the field ends the running loop at its next check without interrupting it.
      this.landerThread = null;
   }

   private int randomInt(int bound) {
      // The remainder lies between -(bound - 1) and bound - 1, so its absolute value falls from 0
      // to bound - 1.
      return Math.abs(this.random.nextInt() % bound);
   }
}
