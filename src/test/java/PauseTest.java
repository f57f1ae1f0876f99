/*
 * Pauses and leaves a flight or a landing, then continues from the menu and checks which screen
 * and images come back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends Harness {
   private static void continueFromMenu() {
      waitForScreen(game.menuCanvas);
      // While the menu shows, the game's images are released and the menu's are loaded.
      assertNull(game.gameCanvas.topImage);
      assertFalse(game.menuCanvas.isImagesReleased());
      key(DOWN);
      key(FIRE);
   }

   @Test
   public void softKeysPauseResumeAndLeaveAndContinueResumesTheStage() {
      GameCanvas g = fly();
      key(SOFT_RIGHT);
      assertTrue(g.paused);
      key(SOFT_RIGHT);
      assertFalse(g.paused);
      key(SOFT_LEFT);
      continueFromMenu();
      waitForScreen(g);
      assertFalse(g.paused);
      assertNotNull(g.sandImage);
   }

   @Test
   public void leavingALandingAndContinuingReturnsToTheLanding() {
      GameCanvas g = fly();
      LanderGame lander = enterLanding(g);
      key(SOFT_RIGHT);
      assertTrue(((Boolean) get(lander, "paused")).booleanValue());
      key(SOFT_RIGHT);
      key(SOFT_LEFT);
      continueFromMenu();
      waitForScreen(lander);
      assertFalse(((Boolean) get(lander, "paused")).booleanValue());
      // During a landing the game's sand image stays released, but its top image is loaded because
      // the landing draws it.
      assertNull(g.sandImage);
      assertNotNull(g.topImage);
   }

   @Test
   public void aNewMissionAfterLeavingALandingContinuesTheStage() {
      enterLanding(fly());
      key(SOFT_LEFT);
      waitForScreen(game.menuCanvas);
      GameCanvas g = fly();
      key(SOFT_LEFT);
      continueFromMenu();
      waitForScreen(g);
      // A new mission drops the left landing, so continue returns to flight on level 1 with 2
      // lives.
      assertFalse(g.isLanderActive());
      assertEquals(2, g.lives);
   }
}
