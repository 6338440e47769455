package app.game.ui;

import android.graphics.Canvas;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;
import com.game.core.GameBean;

/**
 * 按状态绘制的弹窗。
 */
public class ResultPanel extends CanvasDrawer {
	
	public String subtitle;

	public String title;

	public String hint;

	/**
	 * questWinnerIcons 中的图片索引
	 */
	public int level;

	/**
	 * 是否绘制状态 2 的提示图标
	 */
	public boolean showHint;
	
	public String header;
	
	public String detailTop;
	
	public String detailBottom;
	
	public String footer;
	
	public String caption;


	public ResultPanel(GameBean game) {
		super(game);
	}
	
	/**
	 * Draws one layout per index, and any index outside 1 to 8 draws nothing. Each text field is
	 * read only in its own state: header in 2, title and hint in 3, detailTop and subtitle in 5,
	 * detailBottom and footer in 6, caption in 8.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Every part is placed relative to offsetX and offsetY, so moving the panel moves all of
		// its parts together.
		if(index == 1){
			drawImage(canvas, 72, offsetX, offsetY);
		}else if(index == 2){
			drawImage(canvas, 75, offsetX, offsetY);
			drawText(canvas, header, offsetX + ScreenLayout.headerTextPos[0], offsetY + ScreenLayout.headerTextPos[1], getStyle(26));
			// When showHint is false the tips icon is skipped. Nothing else is drawn after it in
			// this state, so the early return changes nothing else.
			if(!showHint){
				return;
			}
			drawImage(canvas, 76, offsetX + ScreenLayout.tipsIconPos[0], offsetY + ScreenLayout.tipsIconPos[1]);
		}else if(index == 3){
			drawImage(canvas, 77, offsetX, offsetY);
			drawText(canvas, title, offsetX + ScreenLayout.promptTextPos[0][0], offsetY + ScreenLayout.promptTextPos[0][1], getStyle(26));
			drawText(canvas, hint, offsetX + ScreenLayout.promptTextPos[1][0], offsetY + ScreenLayout.promptTextPos[1][1], getStyle(26));
			// level must be a valid index into ScreenLayout.questWinnerIcons, or this throws
			// ArrayIndexOutOfBoundsException.
			drawImage(canvas, ScreenLayout.questWinnerIcons[level], offsetX + ScreenLayout.questWinnerIconPos[0], offsetY + ScreenLayout.questWinnerIconPos[1]);
		}else if(index == 4){
			// States 4 to 8 share background 81 and differ only in the parts drawn over it.
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 64, offsetX + ScreenLayout.beginIconPos[0], offsetY + ScreenLayout.beginIconPos[1]);
		}else if(index == 5){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 65, offsetX + ScreenLayout.detailBadgePos[0], offsetY + ScreenLayout.detailBadgePos[1]);
			drawImage(canvas, 41, offsetX + ScreenLayout.voteYesIconPos[0], offsetY + ScreenLayout.voteYesIconPos[1]);
			drawImage(canvas, 42, offsetX + ScreenLayout.voteNoIconPos[0], offsetY + ScreenLayout.voteNoIconPos[1]);
			drawText(canvas, detailTop, offsetX + ScreenLayout.voteYesTextPos[0], offsetY + ScreenLayout.voteYesTextPos[1], getStyle(10));
			drawText(canvas, subtitle, offsetX + ScreenLayout.voteNoTextPos[0], offsetY + ScreenLayout.voteNoTextPos[1], getStyle(10));
		}else if(index == 6){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 63, offsetX + ScreenLayout.bottomBadgePos[0], offsetY + ScreenLayout.bottomBadgePos[1]);
			drawImage(canvas, 35, offsetX + ScreenLayout.resultRedIconPos[0], offsetY + ScreenLayout.resultRedIconPos[1]);
			drawImage(canvas, 34, offsetX + ScreenLayout.resultBlueIconPos[0], offsetY + ScreenLayout.resultBlueIconPos[1]);
			drawText(canvas, detailBottom, offsetX + ScreenLayout.redScoreTextPos[0], offsetY + ScreenLayout.redScoreTextPos[1], getStyle(10));
			drawText(canvas, footer, offsetX + ScreenLayout.blueScoreTextPos[0], offsetY + ScreenLayout.blueScoreTextPos[1], getStyle(10));
		}else if(index == 7){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 62, offsetX + ScreenLayout.noticeIconPos[0], offsetY + ScreenLayout.noticeIconPos[1]);
		}else if(index == 8){
			drawImage(canvas, 81, offsetX, offsetY);
			drawImage(canvas, 53, offsetX + ScreenLayout.captionBadgePos[0], offsetY + ScreenLayout.captionBadgePos[1]);
			drawText(canvas, caption, offsetX + ScreenLayout.captionPos[0], offsetY + ScreenLayout.captionPos[1], getStyle(10));
			drawImage(canvas, 82, offsetX + ScreenLayout.quitIconPos[0], offsetY + ScreenLayout.quitIconPos[1]);
		}
	}
}
