/*
 * Draws text one character at a time in a small monospace system font, in a fixed green, wrapping
 * at 120 px. A string stops after 120 px of height or once a character would start below screen y
 * 180. The static split breaks a string at a separator and is used for the help pages. Characters
 * are spaced charWidth + 2 apart, so drawn text is wider than getStringWidth, which reports the
 * font's own width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   /**
    * Monospace, plain, small system font; lineHeight is cached from it once.
    */
   private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private int lineHeight = this.font.getHeight();

   /**
    * Empties the vector from the front into an array of its size, keeping the order of the parts.
    */
   public static String[] split(String separator, String inputString) {
      Vector tempList = splitToVector(separator, inputString);
      String[] parts = new String[tempList.size()];

      int i = 0;
      while (!tempList.isEmpty()) {
         parts[i++] = (String)tempList.firstElement();
         tempList.removeElementAt(0);
      }

      return parts;
   }

   private static Vector splitToVector(String separator, String inputString) {
      Vector tempList = new Vector();

      int size;
      // Empty or all-whitespace input gives no parts. Otherwise each pass consumes one separator,
      // and the remainder is added once no separator is left.
      for (size = inputString.trim().length(); size != 0; ) {
         int index = inputString.indexOf(separator);
         if (index < 0) {
            tempList.addElement(inputString);
            break;
         }

         String subString = inputString.substring(0, index);
         tempList.addElement(subString);
         inputString = inputString.substring(index + separator.length(), inputString.length());
      }

      return tempList;
   }

   public final int drawText(Graphics g, String aString, int x, int y) {
      // Uses the font's height, sets the green colour, and wraps inside a 120 by 120 px box.
      return this.drawWrappedText(g, aString, x, y, -1, 0x70ff73, 120, 120);
   }

   /**
    * A lineHeight or color of -1 means use the font height or keep the current colour. The result
    * is the y where the last line starts, but an empty string returns 0.
    */
   private int drawWrappedText(Graphics g, String str, int startX, int startY, int lineHeight, int color, int wrapWidth, int maxHeight) {
      int h = 0;
      if (lineHeight != -1) {
         h = lineHeight;
      } else {
         h = this.font.getHeight();
      }

      if (color != -1) {
         g.setColor(color);
      }

      int chLen = str.length();
      if (chLen == 0) {
         return 0;
      } else {
         int xPos = 0;
         int yPos = 0;

         for (int i = 0; i < chLen; i++) {
            char ch = str.charAt(i);
            if (ch == '\n') {
               yPos += h;
               xPos = 0;
               if (yPos >= maxHeight) {
                  break;
               }
            } else if (xPos + this.font.charWidth(ch) > wrapWidth) {
               yPos += h;
               xPos = 0;
               i--;
               if (yPos >= maxHeight) {
                  break;
               }
            } else {
               // This limit is absolute screen y, checked only before drawing a character, unlike
               // maxHeight, which is relative to startY.
               if (startY + yPos > 180) {
                  break;
               }

               g.drawChar(ch, startX + xPos, startY + yPos, Graphics.TOP | Graphics.LEFT);
               xPos = xPos + this.font.charWidth(ch) + 2;
            }
         }

         return yPos + startY;
      }
   }

   public final int getStringWidth(String s) {
      return this.font.stringWidth(s);
   }

   public final int getLineHeight() {
      return this.lineHeight;
   }

   /**
    * Returns the same cached value as getLineHeight.
    */
   public final int getHeight() {
      return this.lineHeight;
   }
}
