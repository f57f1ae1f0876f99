/*
 * A full-screen selection screen with three rows, drawn over the console and scrollbar images
 * owned by the main menu, plus a lazily loaded image of its own. Up and Down move selectedIndex
 * through 0..2 with wraparound and repaint. Fire or the left soft key passes selectedIndex to
 * game.startLevelSequence, and the right soft key calls game.endGame. paint draws
 * menu.consoleImage, scrollbarImage and selectedItemImage without loading them, so the menu must
 * have loaded its images first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConfigCanvas extends Canvas {
   /**
    * Null until loadImage succeeds, and null again after releaseImage.
    */
   private Image configImage;
   private SkyPatrol game = null;
   private MainMenuCanvas menu = null;
   private int selectorX = 35;
   /**
    * The highlighted row; keyPressed keeps it in 0..2, but setSelectedIndex stores any value.
    */
   private int selectedIndex = 0;

   public ConfigCanvas(SkyPatrol midlet, MainMenuCanvas menu) {
      this.setFullScreenMode(true);
      this.game = midlet;
      this.menu = menu;
   }

   public final void loadImage() {
      try {
         // The null check lets every paint call loadImage cheaply. If loading fails, the field
         // stays null and the next paint tries again.
         if (this.configImage == null) {
            this.configImage = Image.createImage("/config.png");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void releaseImage() {
      this.configImage = null;
      System.gc();
   }

   public final void paint(Graphics g) {
      this.loadImage();

      try {
         g.drawImage(this.menu.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.menu.scrollbarImage, 38, 69, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.configImage, 46, 73, Graphics.TOP | Graphics.LEFT);
         // The row y positions 72, 105 and 143 are not evenly spaced. An index outside 0..2 draws
         // no highlight.
         if (this.selectedIndex == 0) {
            g.drawImage(this.menu.selectedItemImage, this.selectorX, 72, Graphics.TOP | Graphics.LEFT);
         } else if (this.selectedIndex == 1) {
            g.drawImage(this.menu.selectedItemImage, this.selectorX, 105, Graphics.TOP | Graphics.LEFT);
         } else if (this.selectedIndex == 2) {
            g.drawImage(this.menu.selectedItemImage, this.selectorX, 143, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void keyPressed(int key) {
      // Which codes count as the soft keys depends on game.motorolaKeys.
      if (!this.game.motorolaKeys && key == -6 || this.game.motorolaKeys && (key == -21 || key == 21)) {
         // The left soft key confirms the same way Fire does below.
         this.game.startLevelSequence(this.selectedIndex);
         return;
      }

      if (!this.game.motorolaKeys && key == -7 || this.game.motorolaKeys && (key == -22 || key == 22)) {
         this.game.endGame();
         return;
      }

      // Only keys that are not taken as soft keys above reach the game-action mapping.
      int gameAction = this.getGameAction(key);
      if (gameAction == UP) {
         this.selectedIndex--;
         if (this.selectedIndex < 0) {
            // Wraps around, so Up on row 0 selects row 2; Down on row 2 likewise returns to 0.
            this.selectedIndex = 2;
         }

         this.repaint();
      } else if (gameAction == DOWN) {
         this.selectedIndex++;
         if (this.selectedIndex >= 3) {
            this.selectedIndex = 0;
         }

         this.repaint();
      } else if (gameAction == FIRE) {
         this.game.startLevelSequence(this.selectedIndex);
      }
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
      this.repaint();
   }
}
