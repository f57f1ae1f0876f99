import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class LeaderboardTest extends Harness {
   @Test
   public void theTableShowsFiveAndAnyKeyReturns() {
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
      game.submitHighScore();
      final SkyPatrol next = new SkyPatrol();
      next.onSplashShown(next.splashCanvas);
      waitFor(new Check() { public boolean ok() { return next.menuCanvas != null; } });
      Vector scores = (Vector) get(next, "highScores");
      assertEquals(5, scores.size());
      assertEquals(50000, ((HighScoreEntry) scores.elementAt(0)).score);
      assertEquals(6000, ((HighScoreEntry) scores.elementAt(4)).score);
   }
}
