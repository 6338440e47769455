package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import java.util.Vector;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;

/**
 * Panel with two layouts. State 1 shows the slot grid with counts, and state 2 shows the four
 * bars. Other states draw nothing and take no touches.
 */
public class ScorePanel extends CanvasDrawer {
   public int[] counts;
   public String[] labels;
   public CaptionView levelLabel;
   public CaptionView lifeLabel;
   public FadingIcon lifeBar;
   public IconView bonusIcon;
   public IconView leftIcon;
   public FadingIcon hintPanel;
   public IconView rightIcon;
   public FadingIcon header;
   public CaptionView scoreLabel;
   public FadingIcon scoreBar;
   public FadingIcon lifeBarAlt;
   public FadingIcon timeBar;
   public SlotView[] slots;

   public ScorePanel(GameBean bean) {
      super(bean);
      int[][] slotPositions = ScreenLayout.slotPositions;
      this.slots = new SlotView[slotPositions.length];
      // counts and labels run parallel to slots. countSlots replaces counts but keeps the same
      // length.
      this.counts = new int[slotPositions.length];
      this.labels = new String[slotPositions.length];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new SlotView(bean);
         this.slots[i].imageIndex = i + 1;
         this.slots[i].setOffset(slotPositions[i]);
         this.slots[i].setIndex(1);
      }

      this.header = new FadingIcon(bean);
      this.header.setOffset(ScreenLayout.headerPosition);
      this.header.setFrame(ScreenLayout.headerFrame);
      this.header.setIndex(12);
      this.leftIcon = new IconView(bean);
      this.leftIcon.setOffset(ScreenLayout.leftIconPosition);
      this.leftIcon.setIndex(6);
      this.rightIcon = new IconView(bean);
      this.rightIcon.setOffset(ScreenLayout.rightIconPosition);
      this.rightIcon.setIndex(5);
      this.lifeBar = new FadingIcon(bean);
      this.lifeBar.setOffset(ScreenLayout.lifeBarPosition);
      this.lifeBar.setFrame(ScreenLayout.lifeBarFrame);
      // Bars draw in state 32 or 33. setScoreLabel and setLifeLabel switch scoreBar and lifeBarAlt
      // between 0 and 33.
      this.lifeBar.setIndex(32);
      this.timeBar = new FadingIcon(bean);
      this.timeBar.setOffset(ScreenLayout.timeBarPosition);
      this.timeBar.setFrame(ScreenLayout.timeBarFrame);
      this.timeBar.setIndex(32);
      this.lifeBarAlt = new FadingIcon(bean);
      this.lifeBarAlt.setOffset(ScreenLayout.lifeBarAltPosition);
      this.lifeBarAlt.setFrame(ScreenLayout.lifeBarAltFrame);
      this.lifeBarAlt.setIndex(33);
      this.scoreBar = new FadingIcon(bean);
      this.scoreBar.setOffset(ScreenLayout.scoreBarPosition);
      this.scoreBar.setFrame(ScreenLayout.scoreBarFrame);
      this.scoreBar.setIndex(33);
      this.lifeLabel = new CaptionView(bean);
      this.scoreLabel = new CaptionView(bean);
      this.lifeLabel.setOffset(ScreenLayout.lifeLabelPosition);
      this.scoreLabel.setOffset(ScreenLayout.scoreLabelPosition);
      this.lifeLabel.text = "0";
      this.scoreLabel.text = "0";
      this.lifeLabel.setIndex(3);
      this.scoreLabel.setIndex(3);
      this.bonusIcon = new IconView(bean);
      this.bonusIcon.setOffset(ScreenLayout.bonusIconPosition);
      this.bonusIcon.setIndex(11);
      this.levelLabel = new CaptionView(bean);
      this.levelLabel.setOffset(ScreenLayout.levelLabelPosition);
      this.levelLabel.setIndex(3);
      this.hintPanel = new FadingIcon(bean);
      this.hintPanel.setOffset(ScreenLayout.hintPanelPosition);
      this.hintPanel.setFrame(ScreenLayout.hintPanelFrame);
   }

   @Override
   public boolean contains(int x, int y) {
      int target;
      if(this.index == 1) {
         if(!this.header.contains(x, y)) {
            if(!this.hintPanel.contains(x, y)) {
               return false;
            }

            target = 2;
         } else {
            target = 0;
         }
      } else {
         if(this.index != 2) {
            return false;
         }

         if(!this.header.contains(x, y)) {
            if(this.timeBar.contains(x, y)) {
               target = 5;
            } else if(this.lifeBar.contains(x, y)) {
               target = 6;
            } else if(this.scoreBar.index == 33 && this.scoreBar.contains(x, y)) {
               target = 7;
            } else {
               if(this.lifeBarAlt.index != 33 || !this.lifeBarAlt.contains(x, y)) {
                  return false;
               }

               target = 8;
            }
         } else {
            target = 0;
         }
      }

      // Only the first part hit is activated; the others keep their current fade.
      if(target == 0) {
         this.header.setActive(true);
      } else if(target == 2) {
         this.hintPanel.setActive(true);
      } else if(target == 5) {
         this.timeBar.setActive(true);
      } else if(target == 6) {
         this.lifeBar.setActive(true);
      } else if(target == 7) {
         this.scoreBar.setActive(true);
      } else if(target == 8) {
         this.lifeBarAlt.setActive(true);
      }

      return true;
   }

   public void drawPanel(Canvas canvas) {
      if(this.index == 1) {
         this.drawImage(canvas, 1, this.offsetX, this.offsetY);
         for(SlotView slotView : this.slots) {
            slotView.drawSlot(canvas);
         }

         this.rightIcon.drawIcon(canvas);
         this.leftIcon.drawIcon(canvas);
         this.bonusIcon.drawIcon(canvas);
         this.levelLabel.draw(canvas);
         this.lifeLabel.draw(canvas);
         this.scoreLabel.draw(canvas);

         for(int i = 0; i < this.counts.length; ++i) {
            // A slot with a zero count shows no number.
            if(this.counts[i] != 0) {
               // The same text is drawn twice, first with style 11 and then with style 12, so
               // style 12 lies on top.
               this.drawText(canvas, this.labels[i], this.slots[i].offsetX + ScreenLayout.slotCountOffset[0], this.slots[i].offsetY + ScreenLayout.slotCountOffset[1], this.getStyle(11));
               this.drawText(canvas, this.labels[i], this.slots[i].offsetX + ScreenLayout.slotCountOffset[0], this.slots[i].offsetY + ScreenLayout.slotCountOffset[1], this.getStyle(12));
            }
         }

         // hintPanel is drawn after the counts so that it overlays them.
         this.hintPanel.drawByState(canvas);
      } else if(this.index == 2) {
         this.drawImage(canvas, 1, this.offsetX, this.offsetY);
         this.bonusIcon.drawIcon(canvas);
         this.levelLabel.draw(canvas);
         this.rightIcon.drawIcon(canvas);
         this.timeBar.drawByState(canvas);
         this.scoreBar.drawByState(canvas);
         this.leftIcon.drawIcon(canvas);
         this.lifeBar.drawByState(canvas);
         this.lifeBarAlt.drawByState(canvas);
         this.lifeLabel.draw(canvas);
         this.scoreLabel.draw(canvas);
      } else {
         return;
      }

      // The header is drawn last in both layouts, on top of everything else.
      this.header.drawByState(canvas);
   }

   public void setScoreLabel(int value) {
      FadingIcon bar = this.scoreBar;
      // A zero value sets the bar to state 0, which hides it and also stops it taking touches in
      // contains.
      int state = value == 0 ? 0 : 33;
      bar.setIndex(state);
      CaptionView label = this.scoreLabel;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("");
      stringBuilder.append(value);
      label.text = stringBuilder.toString();
   }

   public void setLifeLabel(int value) {
      FadingIcon bar = this.lifeBarAlt;
      int state = 33;
      if(value == 0) {
         state = 0;
      }

      bar.setIndex(state);
      CaptionView label = this.lifeLabel;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("");
      stringBuilder.append(value);
      label.text = stringBuilder.toString();
   }

   public void setLevelLabel(int value) {
      CaptionView label = this.levelLabel;
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("");
      stringBuilder.append(value);
      label.text = stringBuilder.toString();
   }

   /**
    * Moves the shared parts to their alternate positions. Bars, slots and hintPanel keep their
    * positions.
    */
   public void resetSprites() {
      this.bonusIcon.setOffset(ScreenLayout.bonusIconAltPosition);
      this.bonusIcon.setIndex(11);
      this.levelLabel.setOffset(ScreenLayout.levelLabelAltPosition);
      this.levelLabel.setIndex(3);
      this.rightIcon.setOffset(ScreenLayout.rightIconAltPosition);
      this.leftIcon.setOffset(ScreenLayout.leftIconAltPosition);
      this.lifeLabel.setOffset(ScreenLayout.lifeLabelAltPosition);
      this.scoreLabel.setOffset(ScreenLayout.scoreLabelAltPosition);
      this.header.setOffset(ScreenLayout.headerAltPosition);
   }

   public void countSlots(Vector<Integer> values) {
      // Counts start from zero on every call. A value above the slot count throws
      // ArrayIndexOutOfBoundsException.
      this.counts = new int[ScreenLayout.slotPositions.length];

      // Values are 1-based; 0 or less means an empty entry.
      for(int i = 0; i < values.size(); ++i) {
         int slot = values.get(i).intValue() - 1;
         if(slot >= 0) {
            ++this.counts[slot];
         }
      }

      // drawPanel reads labels[i] and counts[i] for the same slot, so both arrays must be rebuilt
      // together.
      for(int i = 0; i < this.counts.length; ++i) {
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append("");
         stringBuilder.append(this.counts[i]);
         this.labels[i] = stringBuilder.toString();
      }
   }
}
