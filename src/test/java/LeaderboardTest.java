/*
 * Checks the high score screen and the saved table, including that a damaged saved record leaves
 * the default rows.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class LeaderboardTest extends Harness {
   @Test
   public void theTableShowsFiveAndAnyKeyReturns() {
      // Two DOWNs move the menu from item 0 to item 2, the high score table.
      key(DOWN);
      key(DOWN);
      key(FIRE);
      HighScoreCanvas canvas = (HighScoreCanvas) get(game, "highScoresCanvas");
      waitForScreen(canvas);
      Vector scores = (Vector) get(canvas, "scores");
      assertEquals(5, scores.size());
      assertEquals(12000, ((HighScoreEntry) scores.elementAt(0)).score);
      assertTrue(((Boolean) get(canvas, "showingLeaderboard")).booleanValue());
      key(LEFT);
      waitForScreen(game.menuCanvas);
   }

   @Test
   public void theSavedTableIsLoadedAtTheNextStart() {
      game.gameCanvas.score = 50000;
      // 50000 goes to the top and the default 4000 drops out, leaving 6000 last.
      game.submitHighScore();
      Vector scores = scoresAtNextStart();
      assertEquals(5, scores.size());
      assertEquals(50000, ((HighScoreEntry) scores.elementAt(0)).score);
      assertEquals(6000, ((HighScoreEntry) scores.elementAt(4)).score);
   }

   @Test
   public void aDamagedSavedTableLeavesTheDefaults() {
      game.gameCanvas.score = 50000;
      game.submitHighScore();
      byte[] saved = LicenseStore.read("highscores");
      byte[] negative = (byte[]) saved.clone();
      // A first byte of -1 makes the first length int negative.
      negative[0] = -1;
      // Cut inside the first length, after the first entry, inside the last entry; a negative length.
      byte[][] damaged = {Arrays.copyOf(saved, 2), Arrays.copyOf(saved, 4 + saved[3]),
            Arrays.copyOf(saved, saved.length - 2), negative};
      for (int i = 0; i < damaged.length; i++) {
         LicenseStore.write(damaged[i], "highscores");
         Vector scores = scoresAtNextStart();
         assertEquals(5, scores.size());
         assertEquals(12000, ((HighScoreEntry) scores.elementAt(0)).score);
         assertEquals(4000, ((HighScoreEntry) scores.elementAt(4)).score);
      }
   }

   /** Starts a second SkyPatrol in the same emulator and returns the table it loaded. */
   static Vector scoresAtNextStart() {
      // Calling onSplashShown directly starts loading without a painted splash; menuCanvas is set
      // once the table has been read.
      final SkyPatrol next = new SkyPatrol();
      next.onSplashShown(next.splashCanvas);
      waitFor(new Check() { public boolean ok() { return next.menuCanvas != null; } });
      return (Vector) get(next, "highScores");
   }
}
