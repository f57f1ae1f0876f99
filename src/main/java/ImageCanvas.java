/*
 * Shows one image at a fixed offset on a full-screen canvas, loading it on first paint and
 * dropping it on release so the next paint loads it again. While an owner is set, each paint
 * reports back through onSplashShown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen picture, used for the splash and loading screens. A canvas with an owner reports
 * onSplashShown once it has been painted.
 */
public final class ImageCanvas extends Canvas {
   private Image image;
   private String path;
   private int x = 0;
   private int y = 0;
   private SkyPatrol owner = null;

   public ImageCanvas(String path) {
      this.path = path;
   }

   public ImageCanvas(String path, int x, int y) {
      this.path = path;
      this.x = x;
      this.y = y;
   }

   /**
    * Loads only while no image is held; a failed load prints the error and leaves image null, so
    * the next paint tries again.
    */
   public final void load() {
      try {
         if (this.image == null) {
            this.image = Image.createImage(this.path);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void release() {
      this.image = null;
   }

   public final void setOwner(SkyPatrol owner) {
      this.owner = owner;
   }

   public final void paint(Graphics g) {
      this.load();
      g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
      if (this.owner != null) {
         this.owner.onSplashShown(this);
      }
   }
}
