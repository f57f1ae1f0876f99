/*
 * Moves up from the first menu item to the last, then fires it to leave the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Harness {
   @Test
   public void exitEndsTheMidlet() {
      key(UP);
      key(FIRE);
      waitFor(new Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != game; } });
   }
}
