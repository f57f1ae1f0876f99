/*
 * Walks the help screens by key, reading the menu's private state values, and checks how
 * TextRenderer.split treats empty parts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest extends Harness {
   @Test
   public void topicsOpenScrollAndStepBack() {
      MainMenuCanvas menu = game.menuCanvas;
      // Two UPs wrap from item 0 to 4 and then 3, the help item.
      key(UP);
      key(UP);
      key(FIRE);
      assertEquals(2, getInt(menu, "screenState"));
      // UP from the first topic wraps, so two DOWNs come back to index 1.
      key(UP);
      key(DOWN);
      key(DOWN);
      assertEquals(1, getInt(menu, "subSelectedIndex"));
      key(FIRE);
      assertEquals(3, getInt(menu, "screenState"));
      key(DOWN);
      assertEquals(1, getInt(menu, "scrollOffset"));
      key(UP);
      assertEquals(0, getInt(menu, "scrollOffset"));
      key(SOFT_RIGHT);
      assertEquals(2, getInt(menu, "screenState"));
      key(SOFT_RIGHT);
      assertEquals(0, getInt(menu, "screenState"));
   }

   @Test
   public void splitKeepsEmptyParts() {
      assertArrayEquals(new String[] {"a", "", "b"}, TextRenderer.split("\n", "a\n\nb"));
      assertArrayEquals(new String[] {"", "", "", "ab"}, TextRenderer.split("\n", "\n\n\nab"));
      // A string of only spaces yields no parts at all.
      assertEquals(0, TextRenderer.split("\n", "  ").length);
   }
}
