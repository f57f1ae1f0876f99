/*
 * Exercises the SMS purchase screen after a game over or after clearing level 1, and waits on its
 * private "step" and "paidCount" fields to see where the flow has got to. When smsWorks is not
 * called, no "sms" connection is registered and each send fails. smsWorks registers a proxy that
 * counts each send, which lets the flows for one paid level and for the full game (three messages)
 * complete.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsTest extends Harness {
   /**
    * Holds the registered proxy so removeSms can unregister it; it stays null in tests that expect
    * sends to fail.
    */
   private Object sms;
   /**
    * Counts the send calls the proxy receives.
    */
   private int sent;

   /** This test's own SMS connection: every message it is given counts as sent. */
   private void smsWorks() {
      // One proxy implements all three interfaces, so it serves as the connector delegate, the
      // message connection and the text message at once.
      sms = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ConnectorDelegate.class, MessageConnection.class, TextMessage.class},
            new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) {
                  if (method.getName().equals("send")) {
                     sent++;
                  }
                  // Returning the proxy from open* and newMessage keeps the caller's chain of
                  // open, build message and send on this same object; every other call returns
                  // null.
                  return method.getName().startsWith("open") || method.getName().equals("newMessage") ? proxy : null;
               }
            });
      ImplFactory.registerGCF("sms", sms);
   }

   @After
   public void removeSms() {
      if (sms != null) {
         // ImplFactory keeps the registration outside this test, so it must be removed here or
         // later tests would see sends succeed.
         ImplFactory.unregistedGCF("sms", sms);
      }
   }

   private static SmsCanvas smsCanvas() {
      SmsCanvas canvas = (SmsCanvas) get(game, "smsCanvas");
      // Returns only once the canvas is on screen, so the keys that follow reach it.
      waitForScreen(canvas);
      return canvas;
   }

   private static void waitForStep(final SmsCanvas canvas, final int step) {
      waitFor(new Check() { public boolean ok() { return ((Short) get(canvas, "step")).shortValue() == step; } });
   }

   /** Clears level 1 with nothing bought and opens the purchase of the level or the full game. */
   private static SmsCanvas purchase(int choice) {
      LevelClearTest.clearLevel();
      key(Canvas.KEY_NUM5);
      // After NUM5, SOFT_LEFT confirms the first option; pressing DOWN first picks the second one,
      // the full game.
      if (choice == 2) {
         key(DOWN);
      }
      key(SOFT_LEFT);
      return smsCanvas();
   }

   @Test
   public void inTheEmulatorEverySendFailsAndNothingIsBought() {
      GameCanvas g = fly();
      gameOver(g);
      key(Canvas.KEY_NUM5);
      SmsCanvas canvas = smsCanvas();
      key(SOFT_LEFT);
      waitForStep(canvas, 3);
      key(SOFT_RIGHT);
      waitForStep(canvas, 1);
      key(SOFT_RIGHT);
      // Waits until the display has left the SMS canvas.
      waitFor(new Check() { public boolean ok() { return current() != get(game, "smsCanvas"); } });
      assertTrue(g.gameOver);
      assertFalse(((Boolean) get(canvas, "running")).booleanValue());
   }

   @Test
   public void aFailedFullGameMessageReturnsToThePromptUnpaid() {
      SmsCanvas canvas = purchase(2);
      key(SOFT_LEFT);
      waitForStep(canvas, 1);
      assertEquals(0, ((Byte) get(canvas, "paidCount")).byteValue());
      assertFalse(LicenseStore.isPurchased());
      key(SOFT_RIGHT);
      waitForScreen(game.gameCanvas);
      assertTrue(game.gameCanvas.showPurchase);
   }

   @Test
   public void aPaidLevelIsUnlockedSavedAndPlayMovesOn() {
      smsWorks();
      SmsCanvas canvas = purchase(1);
      key(SOFT_LEFT);
      waitForStep(canvas, 2);
      // After one paid message, index 2 of the unlocked levels is set while the full game stays
      // unpurchased.
      assertTrue(LicenseStore.getUnlockedLevels()[2]);
      assertFalse(LicenseStore.isPurchased());
      key(SOFT_RIGHT);
      waitForScreen(game.gameCanvas);
      assertEquals(2, game.gameCanvas.level);
      assertFalse(game.gameCanvas.paused);
   }

   @Test
   public void theFullGameTakesThreePaidMessages() {
      smsWorks();
      final SmsCanvas canvas = purchase(2);
      // The first two paid messages each raise paidCount and return to step 1 without completing
      // the purchase; the third send below completes it.
      for (int i = 1; i <= 2; i++) {
         // Copies the loop count into a final byte so the anonymous Check can read it.
         final byte paid = (byte) i;
         key(SOFT_LEFT);
         waitFor(new Check() { public boolean ok() { return ((Byte) get(canvas, "paidCount")).byteValue() == paid; } });
         waitForStep(canvas, 1);
         assertFalse(LicenseStore.isPurchased());
      }
      key(SOFT_LEFT);
      waitFor(new Check() { public boolean ok() { return LicenseStore.isPurchased(); } });
      // Three sends confirm that each of the three messages went out once.
      assertEquals(3, sent);
      waitForStep(canvas, 2);
      key(SOFT_RIGHT);
      waitForScreen(game.gameCanvas);
      assertEquals(2, game.gameCanvas.level);
      assertTrue(game.gameCanvas.licensed);
   }

   @Test
   public void paidPlanesRestartTheGameWithThreeLives() {
      smsWorks();
      GameCanvas g = fly();
      gameOver(g);
      key(Canvas.KEY_NUM5);
      SmsCanvas canvas = smsCanvas();
      key(SOFT_LEFT);
      waitForStep(canvas, 2);
      key(SOFT_RIGHT);
      waitForScreen(g);
      assertFalse(g.gameOver || g.paused);
      assertEquals(2, g.lives);
   }
}
