/*
 * Builds a panel of child views from layout tables and switches between a slot grid with per-slot
 * counts and a score editor. The score and stage setters write label text and show or hide the
 * minus buttons. countRoles fills the per-slot counts that drawPanel prints. contains hit-tests
 * the buttons of the current layout and starts the touched button's fade. moveToScoreLayout
 * relocates the shared views, and nothing in the panel moves them back.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import java.util.Vector;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;

/**
 * Panel with two layouts. State 1 shows the slot grid with counts, and state 2 shows the four
 * plus and minus buttons. Other states draw nothing and take no touches.
 */
public class ScorePanel extends CanvasDrawer {
   /**
    * All zeros until countRoles runs, so drawPanel prints no counts before then.
    */
   public int[] roleCounts;
   /**
    * Entries stay null until countRoles runs. drawPanel reads an entry only when the matching
    * roleCounts entry is nonzero, which keeps those nulls from being drawn.
    */
   public String[] roleCountTexts;
   public CaptionView stageLabel;
   public CaptionView blueScoreLabel;
   public FadingIcon bluePlusButton;
   public IconView stageIcon;
   public IconView redIcon;
   public FadingIcon exitButton;
   public IconView blueIcon;
   public FadingIcon closeButton;
   public CaptionView redScoreLabel;
   public FadingIcon redMinusButton;
   public FadingIcon blueMinusButton;
   public FadingIcon redPlusButton;
   public SlotView[] slots;

   public ScorePanel(GameBean bean) {
      super(bean);
      int[][] slotPositions = ScreenLayout.slotPositions;
      this.slots = new SlotView[slotPositions.length];
      // roleCounts and roleCountTexts run parallel to slots. countRoles replaces roleCounts but
      // keeps the same length.
      this.roleCounts = new int[slotPositions.length];
      this.roleCountTexts = new String[slotPositions.length];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new SlotView(bean);
         // Slot i shows card image i+1, the image for the 1-based value that countRoles tallies
         // into index i.
         this.slots[i].imageIndex = i + 1;
         this.slots[i].setOffset(slotPositions[i]);
         this.slots[i].setIndex(1);
      }

      this.closeButton = new FadingIcon(bean);
      this.closeButton.setOffset(ScreenLayout.closeButtonPos);
      this.closeButton.setFrame(ScreenLayout.closeButtonFrame);
      this.closeButton.setIndex(12);
      this.redIcon = new IconView(bean);
      this.redIcon.setOffset(ScreenLayout.redIconPos);
      this.redIcon.setIndex(6);
      this.blueIcon = new IconView(bean);
      this.blueIcon.setOffset(ScreenLayout.blueIconPos);
      this.blueIcon.setIndex(5);
      this.bluePlusButton = new FadingIcon(bean);
      this.bluePlusButton.setOffset(ScreenLayout.bluePlusButtonPos);
      this.bluePlusButton.setFrame(ScreenLayout.bluePlusButtonFrame);
      // Plus and minus buttons draw in state 32 or 33. setRedScore and setBlueScore switch the
      // minus buttons between 0 and 33.
      this.bluePlusButton.setIndex(32);
      this.redPlusButton = new FadingIcon(bean);
      this.redPlusButton.setOffset(ScreenLayout.redPlusButtonPos);
      this.redPlusButton.setFrame(ScreenLayout.redPlusButtonFrame);
      this.redPlusButton.setIndex(32);
      this.blueMinusButton = new FadingIcon(bean);
      this.blueMinusButton.setOffset(ScreenLayout.blueMinusButtonPos);
      this.blueMinusButton.setFrame(ScreenLayout.blueMinusButtonFrame);
      this.blueMinusButton.setIndex(33);
      this.redMinusButton = new FadingIcon(bean);
      this.redMinusButton.setOffset(ScreenLayout.redMinusButtonPos);
      this.redMinusButton.setFrame(ScreenLayout.redMinusButtonFrame);
      this.redMinusButton.setIndex(33);
      this.blueScoreLabel = new CaptionView(bean);
      this.redScoreLabel = new CaptionView(bean);
      this.blueScoreLabel.setOffset(ScreenLayout.blueScoreLabelPos);
      this.redScoreLabel.setOffset(ScreenLayout.redScoreLabelPos);
      this.blueScoreLabel.text = "0";
      this.redScoreLabel.text = "0";
      this.blueScoreLabel.setIndex(3);
      this.redScoreLabel.setIndex(3);
      this.stageIcon = new IconView(bean);
      this.stageIcon.setOffset(ScreenLayout.stageIconPos);
      this.stageIcon.setIndex(11);
      this.stageLabel = new CaptionView(bean);
      this.stageLabel.setOffset(ScreenLayout.stageLabelPos);
      this.stageLabel.setIndex(3);
      this.exitButton = new FadingIcon(bean);
      this.exitButton.setOffset(ScreenLayout.exitButtonPos);
      this.exitButton.setFrame(ScreenLayout.exitButtonFrame);
   }

   /**
    * Returns true only when a button of the current layout holds the point. State 1 tests only the
    * close and exit buttons, and state 2 tests close and the four score buttons.
    */
   @Override
   public boolean contains(int x, int y) {
      // Target codes only pick the button whose fade to start: 0 close, 2 exit, 5 and 6 red and
      // blue plus, 7 and 8 red and blue minus.
      int target;
      if(this.index == 1) {
         // The close button is tested before every other button, so it wins wherever it overlaps
         // one.
         if(!this.closeButton.contains(x, y)) {
            if(!this.exitButton.contains(x, y)) {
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

         if(!this.closeButton.contains(x, y)) {
            // Red plus is checked before blue plus, then red minus before blue minus; the first
            // hit wins.
            if(this.redPlusButton.contains(x, y)) {
               target = 5;
            } else if(this.bluePlusButton.contains(x, y)) {
               target = 6;
            } else if(this.redMinusButton.index == 33 && this.redMinusButton.contains(x, y)) {
               target = 7;
            } else {
               if(this.blueMinusButton.index != 33 || !this.blueMinusButton.contains(x, y)) {
                  return false;
               }

               target = 8;
            }
         } else {
            target = 0;
         }
      }

      // Every path that reaches here has hit a button. Activation restarts that button's
      // half-opacity fade, and the touch is reported as handled.
      if(target == 0) {
         this.closeButton.setActive(true);
      } else if(target == 2) {
         this.exitButton.setActive(true);
      } else if(target == 5) {
         this.redPlusButton.setActive(true);
      } else if(target == 6) {
         this.bluePlusButton.setActive(true);
      } else if(target == 7) {
         this.redMinusButton.setActive(true);
      } else if(target == 8) {
         this.blueMinusButton.setActive(true);
      }

      return true;
   }

   public void drawPanel(Canvas canvas) {
      if(this.index == 1) {
         // Image 1 is the background; the children draw over it in call order.
         this.drawImage(canvas, 1, this.offsetX, this.offsetY);
         for(SlotView slotView : this.slots) {
            slotView.drawSlot(canvas);
         }

         this.blueIcon.drawIcon(canvas);
         this.redIcon.drawIcon(canvas);
         this.stageIcon.drawIcon(canvas);
         this.stageLabel.draw(canvas);
         this.blueScoreLabel.draw(canvas);
         this.redScoreLabel.draw(canvas);

         for(int i = 0; i < this.roleCounts.length; ++i) {
            if(this.roleCounts[i] != 0) {
               // Each nonzero count is drawn twice at the same point, first with style 11 and then
               // with style 12 over it.
               this.drawText(canvas, this.roleCountTexts[i], this.slots[i].offsetX + ScreenLayout.slotCountOffset[0], this.slots[i].offsetY + ScreenLayout.slotCountOffset[1], this.getStyle(11));
               this.drawText(canvas, this.roleCountTexts[i], this.slots[i].offsetX + ScreenLayout.slotCountOffset[0], this.slots[i].offsetY + ScreenLayout.slotCountOffset[1], this.getStyle(12));
            }
         }

         // exitButton is drawn after the counts so that it overlays them.
         this.exitButton.drawByState(canvas);
      } else if(this.index == 2) {
         // The editor layout draws no slots, counts or exit button; it adds the four plus and
         // minus buttons instead.
         this.drawImage(canvas, 1, this.offsetX, this.offsetY);
         this.stageIcon.drawIcon(canvas);
         this.stageLabel.draw(canvas);
         this.blueIcon.drawIcon(canvas);
         this.redPlusButton.drawByState(canvas);
         this.redMinusButton.drawByState(canvas);
         this.redIcon.drawIcon(canvas);
         this.bluePlusButton.drawByState(canvas);
         this.blueMinusButton.drawByState(canvas);
         this.blueScoreLabel.draw(canvas);
         this.redScoreLabel.draw(canvas);
      } else {
         // Other states return before the close button is drawn, so nothing is drawn at all.
         return;
      }

      // The close button is drawn last in both layouts, on top of everything else.
      this.closeButton.drawByState(canvas);
   }

   public void setRedScore(int value) {
      // A zero value sets the minus button to state 0, which hides it and also stops it taking
      // touches in contains.
      int state = value == 0 ? 0 : 33;
      this.redMinusButton.setIndex(state);
      this.redScoreLabel.text = "" + value;
   }

   public void setBlueScore(int value) {
      // Same rule as setRedScore: a score of 0 hides the blue minus button.
      int state = 33;
      if(value == 0) {
         state = 0;
      }

      this.blueMinusButton.setIndex(state);
      this.blueScoreLabel.text = "" + value;
   }

   /**
    * Shows the stage value as plain text; no other view changes.
    */
   public void setStage(int value) {
      this.stageLabel.text = "" + value;
   }

   /**
    * Moves the shared parts to their alternate positions. Plus and minus buttons, slots and
    * exitButton keep their positions.
    */
   public void moveToScoreLayout() {
      this.stageIcon.setOffset(ScreenLayout.stageIconAltPos);
      // The states are set again alongside the offsets, restoring 11 and 3 even if they were
      // changed.
      this.stageIcon.setIndex(11);
      this.stageLabel.setOffset(ScreenLayout.stageLabelAltPos);
      this.stageLabel.setIndex(3);
      this.blueIcon.setOffset(ScreenLayout.blueIconAltPos);
      this.redIcon.setOffset(ScreenLayout.redIconAltPos);
      this.blueScoreLabel.setOffset(ScreenLayout.blueScoreLabelAltPos);
      this.redScoreLabel.setOffset(ScreenLayout.redScoreLabelAltPos);
      this.closeButton.setOffset(ScreenLayout.closeButtonAltPos);
   }

   public void countRoles(Vector<Integer> values) {
      // A fresh array, so counts never carry over. A value above the slot count would index past
      // it and throw.
      this.roleCounts = new int[ScreenLayout.slotPositions.length];

      // Values are 1-based; 0 or less means an empty entry.
      for(int i = 0; i < values.size(); ++i) {
         // E.g. values {2, 2, 5, 0} give roleCounts[1] = 2 and roleCounts[4] = 1.
         int slot = values.get(i) - 1;
         if(slot >= 0) {
            ++this.roleCounts[slot];
         }
      }

      // drawPanel reads roleCountTexts[i] and roleCounts[i] for the same slot, so both arrays must
      // be rebuilt together.
      for(int i = 0; i < this.roleCounts.length; ++i) {
         this.roleCountTexts[i] = "" + this.roleCounts[i];
      }
   }
}
