/*
 * A leaderboard screen and a six-letter name entry screen, switched by showLeaderboard and
 * showNameEntry. The leaderboard draws the name and score of each HighScoreEntry in scores. Any
 * key on it calls game.onGameEnd. In name entry, Left and Right move a cursor, Up and Down cycle
 * the letter under it, and the right soft key calls game.submitHighScore, which can read the text
 * through getName. Name entry paints the arrow images without a null check, so loadImages must
 * have run before showNameEntry.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreCanvas extends Canvas {
   /**
    * Five blank placeholder entries until setScores replaces the vector. The given Vector is
    * stored as is, and paint walks whatever it holds.
    */
   private Vector scores;
   private SkyPatrol game;
   private MainMenuCanvas menu;
   private boolean showingLeaderboard = true;
   /**
    * Six spaces, so the length matches nameLength; paint takes substring(i, i + 1) for each cell.
    */
   private String name = "      ";
   private Image upArrow;
   private Image downArrow;
   /**
    * Cell index 0..nameLength-1; keyPressed clamps it without wrapping.
    */
   private int cursorPos = 0;
   private int nameLength = 6;

   public HighScoreCanvas(SkyPatrol game, MainMenuCanvas menu) {
      this.setFullScreenMode(true);
      this.game = game;
      this.menu = menu;
      this.scores = new Vector();

      for (int i = 0; i < 5; i++) {
         this.scores.addElement(new HighScoreEntry("", 0, 0));
      }
   }

   public final void loadImages() {
      try {
         // A failure is swallowed and leaves the field null.
         this.upArrow = Image.createImage("/up_arrow.png");
         this.downArrow = Image.createImage("/down_arrow.png");
      } catch (Exception ex) {
      }
   }

   public final void releaseImages() {
      this.upArrow = null;
      this.downArrow = null;
      System.gc();
   }

   public final void setScores(Vector scores) {
      this.scores = scores;
   }

   public final void showNameEntry() {
      this.showingLeaderboard = false;
      this.repaint();
   }

   public final void showLeaderboard() {
      this.showingLeaderboard = true;
      this.repaint();
   }

   public final void paint(Graphics g) {
      g.drawImage(this.menu.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int y = 0;
      if (this.showingLeaderboard) {
         this.game.titleFont.drawText(g, "排行榜", 40, 73);
         // Rows start two line heights below the title and step lineHeight + 4. With line height
         // h, entry 2 is at 73 + 2h + 2(h + 4).
         y = 73 + this.game.titleFont.getLineHeight() * 2;
         int index = 0;
         Enumeration e = this.scores.elements();

         while (e.hasMoreElements()) {
            HighScoreEntry hs = (HighScoreEntry)e.nextElement();
            this.game.titleFont.drawText(g, hs.name, 40, y + index * (this.game.titleFont.getLineHeight() + 4));
            this.game.titleFont.drawText(g, Integer.toString(hs.score), 120, y + index * (this.game.titleFont.getLineHeight() + 4));
            index++;
         }
      } else {
         this.game.titleFont.drawText(g, "高手!", 40, 73);
         y = 73 + this.game.titleFont.getLineHeight() + 4;
         this.game.titleFont.drawText(g, "你取得了高分,", 40, y);
         y += this.game.titleFont.getLineHeight();
         this.game.titleFont.drawText(g, "请输入你的名字:", 40, y);
         y += this.game.titleFont.getLineHeight() * 3;
         int x = 40;
         // Cells repeat every cellSize + 4 = 16 px, so cell i starts at x = 40 + 16i.
         int cellSize = 12;
         g.setColor(0);

         for (int i = 0; i < this.nameLength; i++) {
            g.drawRect(x, y, cellSize, cellSize);
            x += cellSize + 4;
         }

         g.setColor(0xffffff);
         // Two nested outlines, white then black, frame the cursor cell. For cursorPos 2 the cell
         // is at x 72, and the outlines start at 71 and 70.
         g.drawRect(40 + this.cursorPos * (cellSize + 4) - 1, y - 1, cellSize + 2, cellSize + 2);
         g.setColor(0);
         g.drawRect(40 + this.cursorPos * (cellSize + 4) - 2, y - 2, cellSize + 4, cellSize + 4);
         g.drawImage(this.upArrow, 40 + this.cursorPos * (cellSize + 4) + 2, y - this.upArrow.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.downArrow, 40 + this.cursorPos * (cellSize + 4) + 2, y + cellSize + 4, Graphics.TOP | Graphics.LEFT);

         for (int i = 0; i < this.nameLength; i++) {
            String letter = this.name.substring(i, i + 1);
            // Centres each letter in the 12-pixel cell; a 6-pixel-wide letter gets offset 3.
            int offset = (cellSize - this.game.titleFont.getStringWidth(letter)) / 2;
            this.game.titleFont.drawText(g, letter, 40 + i * (cellSize + 4) + offset, y + 2);
         }

         this.game.drawStatusRight(g, "继续");
      }
   }

   public final String getName() {
      return this.name;
   }

   public final void keyPressed(int key) {
      if (this.showingLeaderboard) {
         // On the leaderboard, every key, including soft keys, ends the screen.
         this.game.onGameEnd();
      } else {
         if (!this.game.motorolaKeys && key == -7 || this.game.motorolaKeys && (key == -22 || key == 22)) {
            this.game.submitHighScore();
            return;
         }

         int gameAction = this.getGameAction(key);
         if (gameAction == RIGHT && this.cursorPos < this.nameLength - 1) {
            this.cursorPos++;
         } else if (gameAction == LEFT && this.cursorPos > 0) {
            this.cursorPos--;
         } else if (gameAction == UP) {
            // Down steps through space, a..z, 0..9 and A..Z, then back to space, and Up walks the
            // same ring backwards. Each special case below joins two ranges; every other character
            // moves by one code. Because name starts as spaces and only these steps change it,
            // every character stays in that ring.
            char[] chars = this.name.toCharArray();
            if (chars[this.cursorPos] == 'A') {
               chars[this.cursorPos] = '9';
            } else if (chars[this.cursorPos] == '0') {
               chars[this.cursorPos] = 'z';
            } else if (chars[this.cursorPos] == 'a') {
               chars[this.cursorPos] = ' ';
            } else if (chars[this.cursorPos] == ' ') {
               chars[this.cursorPos] = 'Z';
            } else {
               chars[this.cursorPos]--;
            }

            this.name = new String(chars);
         } else if (gameAction == DOWN) {
            char[] chars = this.name.toCharArray();
            if (chars[this.cursorPos] == '9') {
               chars[this.cursorPos] = 'A';
            } else if (chars[this.cursorPos] == 'z') {
               chars[this.cursorPos] = '0';
            } else if (chars[this.cursorPos] == 'Z') {
               chars[this.cursorPos] = ' ';
            } else if (chars[this.cursorPos] == ' ') {
               chars[this.cursorPos] = 'a';
            } else {
               chars[this.cursorPos]++;
            }

            this.name = new String(chars);
         }

         this.repaint();
      }
   }
}
