/*
 * Picks fleet rows on the config screen and checks the four fleet values and the level 1 settings
 * they start with.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewMissionTest extends Harness {
   private static void assertFleet(GameCanvas g, int speed, int firepower, int strength, int stamina) {
      assertEquals(speed, g.speed);
      assertEquals(firepower, g.firepower);
      assertEquals(strength, g.strength);
      assertEquals(stamina, g.stamina);
   }

   @Test
   public void fireOnAWrappedRowStartsLevelOneWithThatRow() {
      key(FIRE);
      // UP from the first row wraps to the last, whose fleet is speed 1, firepower 5, strength 5
      // and stamina 1.
      key(UP);
      key(FIRE);
      waitForScreen(game.gameCanvas);
      GameCanvas g = game.gameCanvas;
      assertFleet(g, 1, 5, 5, 1);
      assertTrue(g.readyScreen && g.paused);
      assertEquals(1, g.level);
      assertEquals(2, g.lives);
      assertEquals(3, g.tankCount);
      assertEquals(9, g.flareCount);
      // Once a game has started, the menu's continue item is enabled.
      assertTrue(game.menuCanvas.getEnabled());
   }

   @Test
   public void rightSoftKeyReturnsAndLeftSoftKeyStarts() {
      key(FIRE);
      key(SOFT_RIGHT);
      assertSame(game.menuCanvas, current());
      key(FIRE);
      key(DOWN);
      // The left soft key starts a mission like fire; row 1 gives speed 4, firepower 1, strength 1
      // and stamina 4.
      key(SOFT_LEFT);
      waitForScreen(game.gameCanvas);
      assertFleet(game.gameCanvas, 4, 1, 1, 4);
   }
}
