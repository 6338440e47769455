package app.game.ui;

import android.graphics.Canvas;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;
import com.game.core.GameBean;

/**
 * 按状态绘制的弹窗。
 */
public class ResultPanel extends CanvasDrawer {
	
	public String noCountText;

	public String successCountText;

	public String failCountText;

	/**
	 * questWinnerIcons 中的图片索引
	 */
	public int questWinner;

	/**
	 * 是否绘制状态 2 的提示图标
	 */
	public boolean showTwoFailRule;
	
	public String teamSizeText;
	
	public String yesCountText;
	
	public String redScoreText;
	
	public String blueScoreText;
	
	public String stageText;


	public ResultPanel(GameBean game) {
		super(game);
	}
	
	/**
	 * Draws one layout per index, and any index outside 1 to 8 draws nothing. Each text field is
	 * read only in its own state: teamSizeText in 2, successCountText and failCountText in 3,
	 * yesCountText and noCountText in 5, redScoreText and blueScoreText in 6, stageText in 8.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Every part is placed relative to offsetX and offsetY, so moving the panel moves all of
		// its parts together.
		if(index == 1){
			drawImage(canvas, 72, offsetX, offsetY);
		}else if(index == 2){
			drawImage(canvas, 75, offsetX, offsetY);
			drawText(canvas, teamSizeText, offsetX + ScreenLayout.teamSizeTextPos[0], offsetY + ScreenLayout.teamSizeTextPos[1], getStyle(26));
			// When showTwoFailRule is false the two-fail rule icon is skipped. Nothing else is drawn
			// after it in this state, so the early return changes nothing else.
			if(!showTwoFailRule){
				return;
			}
			drawImage(canvas, 76, offsetX + ScreenLayout.twoFailRuleIconPos[0], offsetY + ScreenLayout.twoFailRuleIconPos[1]);
		}else if(index == 3){
			drawImage(canvas, 77, offsetX, offsetY);
			drawText(canvas, successCountText, offsetX + ScreenLayout.questCountTextPositions[0][0], offsetY + ScreenLayout.questCountTextPositions[0][1], getStyle(26));
			drawText(canvas, failCountText, offsetX + ScreenLayout.questCountTextPositions[1][0], offsetY + ScreenLayout.questCountTextPositions[1][1], getStyle(26));
			// questWinner must be a valid index into ScreenLayout.questWinnerIcons, or this throws
			// ArrayIndexOutOfBoundsException.
			drawImage(canvas, ScreenLayout.questWinnerIcons[questWinner], offsetX + ScreenLayout.questWinnerIconPos[0], offsetY + ScreenLayout.questWinnerIconPos[1]);
		}else if(index == 4){
			// States 4 to 8 share background 81 and differ only in the parts drawn over it.
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 64, offsetX + ScreenLayout.voteIconPos[0], offsetY + ScreenLayout.voteIconPos[1]);
		}else if(index == 5){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 65, offsetX + ScreenLayout.missionIconPos[0], offsetY + ScreenLayout.missionIconPos[1]);
			drawImage(canvas, 41, offsetX + ScreenLayout.voteYesIconPos[0], offsetY + ScreenLayout.voteYesIconPos[1]);
			drawImage(canvas, 42, offsetX + ScreenLayout.voteNoIconPos[0], offsetY + ScreenLayout.voteNoIconPos[1]);
			drawText(canvas, yesCountText, offsetX + ScreenLayout.voteYesTextPos[0], offsetY + ScreenLayout.voteYesTextPos[1], getStyle(10));
			drawText(canvas, noCountText, offsetX + ScreenLayout.voteNoTextPos[0], offsetY + ScreenLayout.voteNoTextPos[1], getStyle(10));
		}else if(index == 6){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 63, offsetX + ScreenLayout.nextRoundIconPos[0], offsetY + ScreenLayout.nextRoundIconPos[1]);
			drawImage(canvas, 35, offsetX + ScreenLayout.resultRedIconPos[0], offsetY + ScreenLayout.resultRedIconPos[1]);
			drawImage(canvas, 34, offsetX + ScreenLayout.resultBlueIconPos[0], offsetY + ScreenLayout.resultBlueIconPos[1]);
			drawText(canvas, redScoreText, offsetX + ScreenLayout.redScoreTextPos[0], offsetY + ScreenLayout.redScoreTextPos[1], getStyle(10));
			drawText(canvas, blueScoreText, offsetX + ScreenLayout.blueScoreTextPos[0], offsetY + ScreenLayout.blueScoreTextPos[1], getStyle(10));
		}else if(index == 7){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 62, offsetX + ScreenLayout.resultEndRoundIconPos[0], offsetY + ScreenLayout.resultEndRoundIconPos[1]);
		}else if(index == 8){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 53, offsetX + ScreenLayout.roundBadgePos[0], offsetY + ScreenLayout.roundBadgePos[1]);
			drawText(canvas, stageText, offsetX + ScreenLayout.stageTextPos[0], offsetY + ScreenLayout.stageTextPos[1], getStyle(10));
			drawImage(canvas, 82, offsetX + ScreenLayout.startTextIconPos[0], offsetY + ScreenLayout.startTextIconPos[1]);
		}
	}
}
