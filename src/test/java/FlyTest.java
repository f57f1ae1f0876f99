/*
 * Flies the chopper through the real game loop and checks movement, firing, tank kills and losing
 * lives, reading and setting private fields by reflection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlyTest extends Harness {
   /**
    * A missile slot holding -10 is empty; any other X counts as one in flight.
    */
   private static int missilesInFlight(GameCanvas g) {
      int count = 0;
      int[] missileX = (int[]) get(g, "missileX");
      for (int i = 0; i < missileX.length; i++) {
         if (missileX[i] != -10) {
            count++;
         }
      }
      return count;
   }

   @Test
   public void keyFiveStartsThenTheChopperFliesTurnsAndFires() {
      GameCanvas g = newMission(0);
      key(UP);
      assertTrue(g.readyScreen);
      // UP was ignored on the ready screen; key 5 both leaves it and unpauses.
      key(Canvas.KEY_NUM5);
      assertFalse(g.readyScreen || g.paused);
      int y = getInt(g, "playerY");
      // The sum of the first tank's X and Y changes if the tank moves along either axis.
      int tankX = ((int[]) get(g, "tankX"))[0] + ((int[]) get(g, "tankY"))[0];
      hold(UP, 300);
      assertTrue(getInt(g, "playerY") < y);
      assertTrue(((int[]) get(g, "tankX"))[0] + ((int[]) get(g, "tankY"))[0] != tankX);
      hold(RIGHT, 100);
      assertTrue(getInt(g, "heading") > 0);
      key(FIRE);
      assertEquals(1, missilesInFlight(g));
      assertTrue(getInt(g, "elapsed") > 0);
   }

   @Test
   public void firepowerCapsTheMissilesInFlight() {
      GameCanvas g = newMission(1);
      key(Canvas.KEY_NUM5);
      key(SOFT_RIGHT);
      assertTrue(g.paused);
      for (int i = 0; i < 4; i++) {
         key(FIRE);
      }
      // Layout 1 has firepower 1, so four presses while paused leave only 2 missiles in flight.
      assertEquals(g.firepower + 1, missilesInFlight(g));
   }

   @Test
   public void aHitTankExplodesForItsAward() {
      final GameCanvas g = fly();
      // Holding the game's lock keeps a frame from running between placing the tank under the
      // chopper and firing.
      synchronized (g) {
         ((int[]) get(g, "tankX"))[0] = getInt(g, "playerX") + 5;
         ((int[]) get(g, "tankY"))[0] = getInt(g, "playerY") + 5;
         key(FIRE);
      }
      waitFor(new Check() { public boolean ok() { return ((boolean[]) get(g, "tankDestroyed"))[0]; } });
      int kind = ((int[]) get(g, "explodeKind"))[0];
      // The award depends on explodeKind: kind 1 gives a score of 500.
      assertEquals(new int[] {200, 500, 1000}[kind], g.score);
   }

   @Test
   public void runningOutOfFuelSpendsALifeAndOnTheLastEndsTheGame() {
      final GameCanvas g = fly();
      synchronized (g) {
         set(g, "elapsed", Integer.valueOf(getInt(g, "timeLimit") - 1));
      }
      waitFor(new Check() { public boolean ok() { return g.readyScreen; } });
      assertEquals(1, g.lives);
      assertEquals(0, getInt(g, "elapsed"));
      key(Canvas.KEY_NUM5);
      gameOver(g);
      assertTrue(g.paused);
   }

   @Test
   public void tanksDriveSightTheChopperAndShoot() {
      final GameCanvas g = fly();
      // Puts the first tank 80 pixels below the chopper, facing and turning to direction 0, then
      // waits for its shot and for the life it costs.
      synchronized (g) {
         ((int[]) get(g, "tankX"))[0] = getInt(g, "playerX");
         ((int[]) get(g, "tankY"))[0] = getInt(g, "playerY") + 80;
         ((int[]) get(g, "tankDir"))[0] = 0;
         ((int[]) get(g, "tankTargetDir"))[0] = 0;
      }
      waitFor(new Check() { public boolean ok() { return ((int[]) get(g, "shotX"))[0] != -100; } });
      waitFor(new Check() { public boolean ok() { return g.readyScreen; } });
      assertEquals(1, g.lives);
   }
}
