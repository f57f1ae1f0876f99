/*
 * Ends a game with a chosen score and checks whether it enters, sorted, into the five-row table
 * and whether the table is saved to its record store.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoreTest extends Harness {
   /** Ends a game with the given score and declines the plane purchase. */
   private static HighScoreCanvas endGame(int score) {
      GameCanvas g = fly();
      g.score = score;
      gameOver(g);
      // Key 5 leaves the game over screen for the purchase screen, which the right soft key
      // declines.
      key(Canvas.KEY_NUM5);
      waitForScreen((SmsCanvas) get(game, "smsCanvas"));
      key(SOFT_RIGHT);
      return (HighScoreCanvas) get(game, "highScoresCanvas");
   }

   @Test
   public void aGoodScoreIsNamedSortedIntoTheFiveAndSaved() throws Exception {
      HighScoreCanvas canvas = endGame(5000);
      waitForScreen(canvas);
      key(DOWN);
      key(RIGHT);
      key(UP);
      key(LEFT);
      key(LEFT);
      // The name edited with the arrow keys is six characters long; the saved entry holds it
      // without the trailing spaces.
      assertEquals("aZ    ", canvas.getName());
      key(SOFT_RIGHT);
      Vector scores = (Vector) get(game, "highScores");
      assertEquals(5, scores.size());
      HighScoreEntry entry = (HighScoreEntry) scores.elementAt(4);
      assertEquals("aZ", entry.name);
      assertEquals(5000, entry.score);
      // 5000 lands last, under the default 6000.
      assertEquals(6000, ((HighScoreEntry) scores.elementAt(3)).score);

      DataInputStream in = new DataInputStream(new ByteArrayInputStream(LicenseStore.read("highscores")));
      // The record holds five entries, each an int length followed by toBytes output; the last one
      // read is the new entry.
      for (int i = 0; i < 5; i++) {
         byte[] data = new byte[in.readInt()];
         in.readFully(data);
         entry.fromBytes(data);
      }
      assertEquals("aZ", entry.name);
      key(FIRE);
      waitForScreen(game.menuCanvas);
      // After a finished game the menu's continue item is disabled.
      assertFalse(game.menuCanvas.getEnabled());
   }

   @Test
   public void aScoreBelowEveryEntryGoesStraightToTheMenu() {
      endGame(4000);
      waitForScreen(game.menuCanvas);
      // 4000 is below every default row, so nothing is written and read finds no record.
      assertNull(LicenseStore.read("highscores"));
   }
}
