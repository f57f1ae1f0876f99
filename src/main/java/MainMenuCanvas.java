/*
 * The main menu, the help topic list and a scrollable help text, all chosen by screenState: 0 is
 * the main menu, 2 the topic list, 3 the text, and 1 draws nothing and returns to 0 on any key.
 * The console, scrollbar and highlight images loaded here are public and also drawn by the config
 * and high-score screens. Fire on the main menu forwards selectedIndex to game.onMenuSelect, and
 * Fire on the topic list opens that topic's text. The right soft key steps back from text to list
 * to main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas extends Canvas {
   public Image consoleImage;

   private SkyPatrol game = null;
   /**
    * Index into mainMenuItems. itemCount must match that array's five entries for the wraparound
    * in keyPressed.
    */
   private int selectedIndex = 0;
   /**
    * Indexes both subMenuItems and helpTexts, which have four entries each; keyPressed wraps it at
    * 3.
    */
   private int subSelectedIndex = 0;
   private int itemCount = 5;
   private int selectorX = 35;
   private int menuY = 76;
   private int itemHeight = 16;
   /**
    * Counts split parts of the help text hidden above the window, blank parts included, not drawn
    * lines.
    */
   private int scrollOffset = 0;
   /**
    * Written by paint and read by the Down handler, so scrolling depends on the most recent paint.
    */
   private boolean hasMoreText = false;

   public Image selectedItemImage;
   public Image deselectedItemImage;
   public Image scrollbarImage;
   /**
    * Only changes the look of item 1 when it is highlighted; it does not block selecting it.
    */
   private boolean enabled = true;

   private int screenState = 0;

   private static final String[] mainMenuItems = {"新任务", "继续任务", "排行榜", "飞行指南", "退出"};
   private static final String[] subMenuItems = {"概要", "操作", "配置", "得分"};
   private static final String[] helpTexts = {
      "你需要操控一架直升机去荒漠营救你的同伴。\n\n你是直升机营救队的精锐成员，从事于在敌人的枪口下的营救工作。\n\n你的目标是营救出每一关所有的同伴，同时要避开敌人的坦克。",
      "使用左右方向键旋转你的直升机，上方向键直行，下方向键后退，中间键开火。\n\n你只有有限的燃料供应，在游戏中，屏幕边缘会适时出现小方向键标识被营救者的位置。\n\n你可以通过屏幕左上方的数字看到你飞机可承受被击毁的次数,一旦数字为0,你再被击中，游戏结束.\n\n飞机降落的时候，你需要时时注意避开敌人的射击。\n\n每当你成功营救一组人员你就会获得一个能保护飞机的防护罩.能获得的最大数量取决于你驾驶的直升机.\n\n一旦你救到人，你需要立即返回屏幕上空，确保不被击毁，营救顺利。\n\n",
      "自己选择你的直升机的配置。在选装备屏幕，你可以选择你需要的，从移动迟缓的重型机，到反应灵敏可是防御不坚固的机型。",
      "当你营救人或者击毁敌人坦克的时候你都会得分，在每一关结束的时候你也会得到燃料做为奖励。\n\n高分被存储在排行榜中，如果你获得了一个高分，需要你输入你的名字，并且保存它。"
   };

   public MainMenuCanvas(SkyPatrol game) {
      this.game = game;
      this.setFullScreenMode(true);
   }

   public final void loadImages() {
      try {
         if (this.consoleImage == null) {
            // Each image is loaded only while null, so paint can call loadImages every time and
            // reload after releaseImages.
            this.consoleImage = Image.createImage("/console.png");
         }

         if (this.scrollbarImage == null) {
            this.scrollbarImage = Image.createImage("/scrollbar.png");
         }

         if (this.selectedItemImage == null) {
            this.selectedItemImage = Image.createImage("/menu_sel.png");
         }

         if (this.deselectedItemImage == null) {
            this.deselectedItemImage = Image.createImage("/menu_dsel.png");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void releaseImages() {
      this.consoleImage = null;
      this.selectedItemImage = null;
      this.deselectedItemImage = null;
      this.scrollbarImage = null;
   }

   /**
    * The console image is not checked, since the SMS screen loads it again on its own.
    */
   public final boolean isImagesReleased() {
      return this.scrollbarImage == null;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final void showMainMenu() {
      this.screenState = 0;
      this.repaint();
   }

   public final void showHelpMenu() {
      this.screenState = 2;
      this.repaint();
   }

   private void showHelpText() {
      this.screenState = 3;
      // Each opened topic starts at its top.
      this.scrollOffset = 0;
      this.repaint();
   }

   public final void paint(Graphics g) {
      this.loadImages();
      if (this.screenState == 0) {
         g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.scrollbarImage, 38, 69, Graphics.TOP | Graphics.LEFT);
         // Labels start 3 px above menuY and step itemHeight + 3 = 19. The highlight for index i
         // sits at 76 + 19i, so index 2 is at y 114.
         int y = this.menuY - 3;

         for (int i = 0; i < mainMenuItems.length; i++) {
            this.game.titleFont.drawText(g, mainMenuItems[i], 55, y);
            y += this.itemHeight + 3;
         }

         if (this.selectedIndex == 1 && !this.enabled) {
            g.drawImage(this.deselectedItemImage, this.selectorX, this.menuY + this.selectedIndex * (this.itemHeight + 3), Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawImage(this.selectedItemImage, this.selectorX, this.menuY + this.selectedIndex * (this.itemHeight + 3), Graphics.TOP | Graphics.LEFT);
         }
      } else if (this.screenState == 1) {
      } else if (this.screenState == 2) {
         g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.scrollbarImage, 38, 69, Graphics.TOP | Graphics.LEFT);
         int y = this.menuY - 3;

         // The topic list uses a wider step of itemHeight + 5 = 21 for both the labels and the
         // highlight.
         for (int i = 0; i < subMenuItems.length; i++) {
            this.game.titleFont.drawText(g, subMenuItems[i], 55, y);
            y += this.itemHeight + 5;
         }

         g.drawImage(this.selectedItemImage, this.selectorX, this.menuY + this.subSelectedIndex * (this.itemHeight + 5), Graphics.TOP | Graphics.LEFT);
      } else if (this.screenState == 3) {
         g.drawImage(this.consoleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         int y = 73;
         // Stays true unless the last part is reached, so Down keeps scrolling while text is cut
         // off.
         this.hasMoreText = true;
         // Blank lines in the text, written as "\n\n", become empty parts here.
         String[] textPart = TextRenderer.split("\n", helpTexts[this.subSelectedIndex]);

         for (int i = 0; i < textPart.length; i++) {
            // Parts of one character or less are not drawn but still use a slot in the 12-part
            // window. drawText returns the y where its last line starts, and adding one line
            // height gives the next start.
            if (textPart[i].trim().length() > 1 && i >= this.scrollOffset && i - this.scrollOffset < 12) {
               y = this.game.titleFont.drawText(g, textPart[i], 38, y) + this.game.titleFont.getLineHeight();
               if (y > 185) {
                  // Returning here skips the check below, so hasMoreText stays true while text
                  // runs past the bottom.
                  return;
               }
            }

            // The last part may be blank and not drawn; reaching it in the window ends the text.
            if (i == textPart.length - 1 && i - this.scrollOffset < 12) {
               this.hasMoreText = false;
            }
         }
      }
   }

   public final void keyPressed(int keyCode) {
      // Which codes count as the two soft keys depends on game.motorolaKeys.
      if (!this.game.motorolaKeys && keyCode == -6 || this.game.motorolaKeys && (keyCode == -21 || keyCode == 21)) {
         // The left soft key does nothing more here and still falls through to the game-action
         // handling below.
         if (this.screenState == 0) {
         } else if (this.screenState == 2) {
         }
      } else if (!this.game.motorolaKeys && keyCode == -7 || this.game.motorolaKeys && (keyCode == -22 || keyCode == 22)) {
         // In state 0 the right soft key is not used here and falls through to the game-action
         // handling below.
         if (this.screenState == 2) {
            this.screenState = 0;
            this.repaint();
            return;
         }

         if (this.screenState == 3) {
            this.screenState = 2;
            this.repaint();
            return;
         }
      }

      // State 1 treats any key as a way back to the main menu.
      if (this.screenState == 1) {
         this.screenState = 0;
         this.repaint();
      } else {
         int gameAction = this.getGameAction(keyCode);
         if (gameAction == UP) {
            if (this.screenState == 0) {
               this.selectedIndex--;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.itemCount - 1;
               }
            } else if (this.screenState == 2) {
               this.subSelectedIndex--;
               if (this.subSelectedIndex < 0) {
                  this.subSelectedIndex = 3;
               }
            } else if (this.screenState == 3 && this.scrollOffset > 0) {
               this.scrollOffset--;
            }

            this.repaint();
         } else if (gameAction == DOWN) {
            if (this.screenState == 0) {
               this.selectedIndex++;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = 0;
               }
            } else if (this.screenState == 2) {
               this.subSelectedIndex++;
               if (this.subSelectedIndex > 3) {
                  this.subSelectedIndex = 0;
               }
            } else if (this.screenState == 3 && this.hasMoreText) {
               this.scrollOffset++;
            }

            this.repaint();
         } else if (gameAction == FIRE) {
            if (this.screenState == 0) {
               this.game.onMenuSelect(this.selectedIndex);
            } else if (this.screenState == 2) {
               this.showHelpText();
            }
         }
      }
   }
}
