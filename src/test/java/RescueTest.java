/*
 * Drives the helicopter's landing stage through the shared harness and reflective field access. A
 * rescue should score and clear the flare, landing beside the man should not take him aboard until
 * the chopper moves over him, and an enemy collision should cost a life and show the ready screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RescueTest extends Harness {
   @Test
   public void takingTheManAboardAndClimbingOutRescuesHim() {
      GameCanvas g = fly();
      rescue(g);
      assertEquals(200, g.score);
      assertEquals(1, g.rescuedCount);
      assertEquals(-100, ((int[]) get(g, "flareX"))[0]);
      assertFalse(g.isLanderActive() || g.levelClear);
      assertNotNull(g.sandImage);
   }

   @Test
   public void landingAwayFromTheManLeavesHimOnTheGround() {
      GameCanvas g = fly();
      final LanderGame lander = enterLanding(g);
      // Holding the lander's lock keeps both field writes together for any code that also
      // synchronizes on the lander.
      synchronized (lander) {
         disarm(lander);
         set(lander, "manX", Integer.valueOf(getInt(lander, "chopperX") + 60));
      }
      display().keyPressed(DOWN);
      // 170 is the chopper height this test waits for before it releases the key and checks that
      // the man is still on the ground.
      waitFor(new Check() { public boolean ok() { return getInt(lander, "chopperY") == 170; } });
      display().keyReleased(DOWN);
      pause(200);
      assertFalse(((Boolean) get(lander, "manAboard")).booleanValue());
      // Moving right carries the landed chopper toward the man until he is taken aboard.
      display().keyPressed(RIGHT);
      waitFor(new Check() { public boolean ok() { return ((Boolean) get(lander, "manAboard")).booleanValue(); } });
      display().keyReleased(RIGHT);
   }

   @Test
   public void anEnemyHitExplodesTheChopperAndCostsALife() {
      GameCanvas g = fly();
      LanderGame lander = enterLanding(g);
      synchronized (lander) {
         ((int[]) get(lander, "enemyX"))[0] = getInt(lander, "chopperX") + 12;
      }
      waitForScreen(g);
      assertEquals(1, g.lives);
      assertTrue(g.readyScreen);
      assertEquals(0, g.rescuedCount);
   }
}
