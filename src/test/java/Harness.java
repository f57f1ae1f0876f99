import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.junit.Before;

/** Starts the real SkyPatrol in MicroEmulator's Headless and drives it with key codes. */
public class Harness {
   static final int SOFT_LEFT = -21;
   static final int SOFT_RIGHT = -22;
   static final int FIRE = -5;
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;

   static SkyPatrol game;

   /** Every test gets a newly started game with empty record stores. */
   @Before
   public void startGame() {
      start();
   }

   static SkyPatrol start() {
      if (game != null) {
         // Hides the last game's screen so its loop threads end.
         display().setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
         });
         pause(100);
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SkyPatrol"});
      game = (SkyPatrol) MIDletBridge.getCurrentMIDlet();
      waitFor(new Check() {
         public boolean ok() {
            // A restarted emulator does not always paint its first screen by itself.
            if (game.loadState == 0) {
               display().repaint();
               pause(100);
            }
            return current() != null && current() == game.menuCanvas;
         }
      });
      return game;
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   static Displayable current() {
      return display().getCurrent();
   }

   static void key(int code) {
      display().keyPressed(code);
      display().keyReleased(code);
      pause(60);
   }

   static void hold(int code, int millis) {
      display().keyPressed(code);
      pause(millis);
      display().keyReleased(code);
   }

   static void pause(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   interface Check {
      boolean ok();
   }

   static void waitFor(Check check) {
      long end = System.currentTimeMillis() + 20000;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out on " + current());
         }
         pause(20);
      }
   }

   static void waitForScreen(final Displayable screen) {
      waitFor(new Check() { public boolean ok() { return screen != null && current() == screen; } });
   }

   /** Chooses a fleet layout on the config screen and waits for the ready screen of level 1. */
   static GameCanvas newMission(int layout) {
      key(FIRE);
      for (int i = 0; i < layout; i++) {
         key(DOWN);
      }
      key(FIRE);
      waitForScreen(game.gameCanvas);
      return game.gameCanvas;
   }

   /** Starts a mission on the first layout and leaves the ready screen. */
   static GameCanvas fly() {
      GameCanvas g = newMission(0);
      key(Canvas.KEY_NUM5);
      return g;
   }

   /** Hovers the chopper over the first flare until the landing starts. */
   static LanderGame enterLanding(GameCanvas g) {
      int[] flareX = (int[]) get(g, "flareX");
      int[] flareY = (int[]) get(g, "flareY");
      synchronized (g) {
         set(g, "playerX", Integer.valueOf(flareX[0] - 20));
         set(g, "playerY", Integer.valueOf(flareY[0] - 20));
      }
      LanderGame lander = (LanderGame) get(g, "lander");
      waitForScreen(lander);
      return lander;
   }

   /** Moves the enemies far away and clears their shots. */
   static void disarm(LanderGame lander) {
      for (int i = 0; i < 2; i++) {
         ((int[]) get(lander, "enemyX"))[i] = -1000;
         ((int[]) get(lander, "shotX"))[i] = -100;
      }
   }

   /** Lands by the man with the enemies far away, then climbs out with him. */
   static void rescue(GameCanvas g) {
      final LanderGame lander = enterLanding(g);
      synchronized (lander) {
         disarm(lander);
         set(lander, "manX", Integer.valueOf(getInt(lander, "chopperX") + 10));
      }
      display().keyPressed(DOWN);
      waitFor(new Check() { public boolean ok() { return ((Boolean) get(lander, "manAboard")).booleanValue(); } });
      display().keyReleased(DOWN);
      display().keyPressed(UP);
      waitForScreen(g);
      display().keyReleased(UP);
   }

   /** Runs the fuel out on the last life. */
   static void gameOver(final GameCanvas g) {
      synchronized (g) {
         g.lives = 0;
         set(g, "elapsed", get(g, "timeLimit"));
      }
      waitFor(new Check() { public boolean ok() { return g.gameOver; } });
   }

   static int getInt(Object target, String name) {
      return ((Integer) get(target, name)).intValue();
   }

   static Object get(Object target, String name) {
      try {
         Field f = target.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(target);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   static void set(Object target, String name, Object value) {
      try {
         Field f = target.getClass().getDeclaredField(name);
         f.setAccessible(true);
         f.set(target, value);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
