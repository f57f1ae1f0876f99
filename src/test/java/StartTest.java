/*
 * Checks the state after start-up: the splash canvas is gone, load state 1 has built every screen,
 * and the menu is on screen state 0 with its images loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Harness {
   @Test
   public void splashStartsLoadStateOneWhichBuildsEveryScreenAndShowsTheMenu() {
      assertNull(game.splashCanvas);
      assertEquals(1, game.loadState);
      assertNotNull(game.gameCanvas);
      assertNotNull(get(game, "configCanvas"));
      assertNotNull(get(game, "highScoresCanvas"));
      assertNotNull(get(game, "smsCanvas"));
      assertEquals(0, getInt(game.menuCanvas, "screenState"));
      assertFalse(game.menuCanvas.isImagesReleased());
   }
}
