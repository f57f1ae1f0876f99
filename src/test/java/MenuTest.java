/*
 * Checks that menu keys wrap over five items and that continue does nothing before a game exists.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends Harness {
   @Test
   public void upAndDownWrapOverFiveItemsAndFireSelects() {
      // UP from item 0 wraps to 4, DOWN wraps back to 0, and two more reach the high score item.
      key(UP);
      assertEquals(4, getInt(game.menuCanvas, "selectedIndex"));
      key(DOWN);
      assertEquals(0, getInt(game.menuCanvas, "selectedIndex"));
      key(DOWN);
      key(DOWN);
      key(FIRE);
      waitForScreen((HighScoreCanvas) get(game, "highScoresCanvas"));
   }

   @Test
   public void continueIsIgnoredBeforeAGameWasStarted() {
      key(DOWN);
      key(FIRE);
      pause(300);
      assertSame(game.menuCanvas, current());
      // loadState stays at 1 and the menu stays shown.
      assertEquals(1, game.loadState);
   }
}
