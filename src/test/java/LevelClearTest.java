/*
 * Clears level 1 by one rescue and checks both outcomes of key 5: the purchase panel when level 2
 * was not bought, or level 2 with its bonus and harder settings when it was.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelClearTest extends Harness {
   /** Rescues the last man of level 1. */
   static GameCanvas clearLevel() {
      GameCanvas g = fly();
      // One flare left, so one rescued man clears the level.
      g.flareCount = 1;
      rescue(g);
      assertTrue(g.levelClear && g.paused);
      return g;
   }

   @Test
   public void withNothingBoughtKeyFiveShowsThePurchasePanel() {
      GameCanvas g = clearLevel();
      key(Canvas.KEY_NUM5);
      assertTrue(g.showPurchase);
      assertEquals(1, g.level);
      key(DOWN);
      assertEquals(2, g.purchaseChoice);
      key(UP);
      assertEquals(1, g.purchaseChoice);
      key(SOFT_RIGHT);
      waitForScreen(game.menuCanvas);
      assertFalse(g.showPurchase);
   }

   @Test
   public void anUnlockedLevelMovesOnWithTheBonus() {
      boolean[] levels = new boolean[10];
      // Marks level 2 as bought, so clearing level 1 moves straight on.
      levels[2] = true;
      LicenseStore.writeLevels(levels);
      GameCanvas g = clearLevel();
      int fuelLeft = getInt(g, "timeLimit") - getInt(g, "elapsed");
      key(Canvas.KEY_NUM5);
      assertFalse(g.showPurchase || g.paused);
      assertEquals(2, g.level);
      // The bonus includes the fuel left, so the test reads it before pressing key 5.
      assertEquals(200 + 1000 + fuelLeft, g.score);
      assertEquals(3, g.lives);
      assertEquals(4, g.tankCount);
      // Level 2 adds a life, a tank and one step of speed over level 1.
      assertEquals(6, g.levelSpeed);
      assertEquals(1500 + g.stamina * 120, getInt(g, "timeLimit"));
      assertEquals(0, g.rescuedCount);
   }
}
