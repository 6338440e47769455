/*
 * Holds screen layout values as public static int arrays, plus three labels loaded from Android
 * string resources when an instance is constructed. Two-element arrays fit CanvasDrawer.setOffset,
 * and four-element arrays fit setFrame and contains. Some arrays carry a third value, and a few
 * hold tables of sizes or image numbers rather than coordinates. final fixes only the array
 * references: any code can overwrite an element, and every reader then sees the new value.
 */
package app.layout;

import android.content.res.Resources;

import com.game.wifiavalon.R;

public class ScreenLayout {
	public Resources resources;
	
	/**
	 * The resources field must be assigned before the getString calls, or they would fail. Each
	 * new instance overwrites the three static labels with strings from its own Resources.
	 */
	public ScreenLayout(Resources resources){
		this.resources = resources;
		nameText = getString(R.string.name);
		joinText = getString(R.string.join);
		quitText = getString(R.string.quit);
	}
	/**
	 * Resources.getString throws Resources.NotFoundException for an id that has no string.
	 */
	public String getString(int id){
		return resources.getString(id);
	}

	/*
     * Sprite资源文件
     */
        
	public static final int titlePos[] = new int[]{84, 42};//思考1234对应的时间位置坐标
	/**
	 * CanvasDrawer.setOffset reads only index 0 and 1, so a two-element array fits it.
	 * CanvasDrawer.setFrame and contains read four values as {left, top, right, bottom}. When left
	 * and top are 0, right and bottom equal width and height, so {0, 0, 150, 150} is a 150 by 150
	 * area at the offset.
	 */
	public static final int playButtonPos[] = new int[]{390, 450};//开场动画起始位置
	/**
	 * Used as the frame at offset playButtonPos, it accepts x from 391 to 879 and y from 451 to
	 * 549.
	 */
	public static final int playButtonFrame[] = new int[]{0, 0, 490, 100};//背景图底部位置
	public static final int tickerPos[] = new int[]{50, 360};//计分板离边框左右间距
	public static final int tickerFrame[] = new int[]{0, 0, 300, 300};//记分板背景长和宽
	/**
	 * Unlike the frames around it, its first two entries are not zero. Read as a frame by
	 * contains, those values would shift the left and top away from the offset.
	 */
	public static final int tickerLayout[] = new int[]{50, 75, 210, 10};//计分项离记分板间距
	public static final int tickerClip[] = new int[]{5, 60, 290, 230};//真假图标记分间距
	public static final int logoButtonPos[] = new int[]{1040, 620};//思考条位置
	public static final int logoButtonFrame[] = new int[]{0, 0, 100, 115};//退出按钮位置
	public static final int facebookIconPos[] = new int[]{915, 500}; //询问界面偏移量
	public static final int facebookIconFrame[] = new int[]{0, 0, 350, 100};//申请队长位置范围
	public static final int youtubeIconPos[] = new int[]{915, 360};//申请队员
	public static final int youtubeIconFrame[] = new int[]{0, 0, 350, 100};
	public static final int versionLabelPos[] = new int[]{1270, 710};
	public static final int nameCaptionPos[] = new int[]{60, 35};//角色信息相对方框左上角坐标
	public static final int colorBoxPos[] = new int[]{330, 35};//头像偏移量
	public static final int nameButtonPos[] = new int[]{600, 50};//情绪表情相对头像位置
	public static final int colorBoxFrame[] = new int[]{0, 0, 230, 100};
	public static final int nameButtonFrame[] = new int[]{0, 0, 230, 100};
	public static final int createButtonPos[] = new int[]{700, 170};//国王图章偏移量
	public static final int createButtonFrame[] = new int[]{0, 0, 500, 100};//角色方框大小
	public static final int helpButtonPos[] = new int[]{1150, 35};//玩家行动标示相对玩家位置
	public static final int helpButtonFrame[] = new int[]{0, 0, 100, 100};//角色位置状态框大小
	public static final int searchButtonPos[] = new int[]{140, 515};//左侧头像偏移量
	/**
	 * At offset searchButtonPos this frame spans x 140..290; at bookButtonPos it spans 990..1140,
	 * at the same y of 515..665.
	 */
	public static final int searchButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int bookButtonPos[] = new int[]{990, 515};//逆时针摆放方向
	public static final int bookButtonFrame[] = new int[]{0, 0, 150, 150};
	/**
	 * Same values as bookButtonPos but a separate array.
	 */
	public static final int bookIconPos[] = new int[]{990, 515};//逆时针正方向的偏移量
	public static final int joinIconPos[] = new int[]{95, 240};//背景图圆心坐标
	public static final int hostListRect[] = new int[]{100, 330, 1080, 360};
	public static final int dialPosition[] = new int[]{680, 376};//失败原因底部偏移
	/**
	 * The second value is negative, so adding it to a position moves it up the screen, which on a
	 * Canvas is toward smaller y.
	 */
	public static final int dialTextOffset[] = new int[]{0, -60};//表决阵营图片底部偏移
	public static final int orbitParams[] = new int[]{0, 80, 40};//历史记分板偏移量
	public static final int roleButtonFrame[] = new int[]{0, 0, 150, 150};//小复选框大小
	public static final int roleButtonPos[] = new int[]{1100, 585};//我的信息
	public static final int eyeButtonPos[] = new int[]{40, 590};//企图破坏成功
	public static final int eyeButtonFrame[] = new int[]{0, 0, 200, 150};
	public static final int infoButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int infoButtonPos[] = new int[]{1100, 590};//投票结果为成功
	public static final int actionButtonFrame[] = new int[]{0, 0, 150, 150};
	/**
	 * Each entry holds three ints. setOffset on an entry reads only x and y and ignores the third
	 * value (5 and 6 here).
	 */
	public static final int iconPositions[][] = new int[][]{{170, 610, 5}, {340, 610, 6}};
	public static final int captionPositions[][] = new int[][]{{90, 660}, {510, 660}};
	/**
	 * Same third values as iconPositions. countIconPositions repeats these x, y pairs but carries
	 * 7 and 8 instead.
	 */
	public static final int counterIconPositions[][] = new int[][]{{490, 610, 5}, {690, 610, 6}};
	public static final int counterLabelPositions[][] = new int[][]{{390, 660}, {890, 660}};
	public static final int roleTickOffset[] = new int[]{40, 180};
	public static final int counterAddButtonFrame[] = new int[]{0, 0, 100, 100};
	public static final int counterCloseButtonPos[] = new int[]{1060, 590};
	public static final int counterCloseButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int roleCountOffset[] = new int[]{90, 50};
	public static final int skipButtonPos[] = new int[]{565, 590};
	public static final int skipButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int voteYesButtonPos[] = new int[]{350, 500};
	public static final int voteNoButtonPos[] = new int[]{750, 500};
	/**
	 * With this 250 by 250 frame, the yes button spans x 350..600 and the no button spans
	 * 750..1000, leaving a 150-pixel gap between them.
	 */
	public static final int voteButtonFrame[] = new int[]{0, 0, 250, 250};
	/**
	 * Same values as counterLabelPositions but a separate array.
	 */
	public static final int countLabelPositions[][] = new int[][]{{390, 660}, {890, 660}};
	public static final int countIconPositions[][] = new int[][]{{490, 610, 7}, {690, 610, 8}};
	public static final int closeButtonPos[] = new int[]{1060, 590};
	public static final int closeButtonFrame[] = new int[]{0, 0, 150, 150};
	/**
	 * Equals counterLabelPositions[1]; blueScoreLabelPos equals counterLabelPositions[0]. All of
	 * them are separate arrays.
	 */
	public static final int redScoreLabelPos[] = new int[]{890, 660};
	public static final int blueScoreLabelPos[] = new int[]{390, 660};
	public static final int stageIconPos[] = new int[]{50, 580};
	public static final int stageLabelPos[] = new int[]{175, 690};
	public static final int exitButtonPos[] = new int[]{50, 590};
	public static final int exitButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int roundIconEndPos[] = new int[]{50, 570};
	public static final int roundLabelEndPos[] = new int[]{175, 690};
	/**
	 * At these two positions, a 200-wide questButtonFrame spans x 340..540 and 750..950, and y
	 * 420..735.
	 */
	public static final int questButtonPositions[][] = new int[][]{{340, 420}, {750, 420}};
	public static final int[] questButtonFrame = new int[]{0, 0, 200, 315};
	public static final int questIconPositions[][] = new int[][]{{470, 530}, {670, 530}};
	/**
	 * Fifteen entries: one 0, seven 1s, then seven 2s. cardImages below also has fifteen, and
	 * changing the length of one does not change the other.
	 */
	public static final int typeGroups[] = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};//阵营图分布
	public static final int cardImages[] = new int[]{33, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
	/**
	 * Read as a frame at slotPositions, each slot is 180 wide, while the slots step by 182 in x,
	 * leaving 2 pixels between neighbours. The rows start at y 10 and 300, so a 280-high slot
	 * leaves 10 pixels between rows.
	 */
	public static final int counterSlotFrame[] = new int[]{0, 0, 180, 280};
	/**
	 * Fourteen entries in two rows of seven, with x running from 3 to 1095 in steps of 182.
	 */
	public static final int slotPositions[][] = new int[][]{
		{3, 10}, {185, 10}, {367, 10}, {549, 10}, {731, 10}, {913, 10}, {1095, 10},
		{3, 300}, {185, 300}, {367, 300}, {549, 300}, {731, 300}, {913, 300}, {1095, 300}};//edge of card
	public static final int slotCountOffset[] = new int[]{90, 220};
	public static final int cardLayout[] = new int[]{20, 20, 270};
	public static final int cardIconOffset[] = new int[]{15, 160};//line spacing
	public static final int cardOwnIconOffset[] = new int[]{67, 5};//消息frame相对角色闸机位置
	public static final int cardAiIconOffset[] = new int[]{67, 5};
	public static final int cardTextOffset[] = new int[]{115, 128};
	public static final int cardPlayerIconOffset[] = new int[]{67, 5};
	/**
	 * Its left and top are not zero, so as a frame at offset 0,0 it spans 105 by 100 pixels from
	 * 75, 380. cardPickOffset holds the same 75, 380.
	 */
	public static final int cardPickFrame[] = new int[]{75, 380, 180, 480};
	public static final int cardRedIconOffset[] = new int[]{75, 160};
	public static final int cardVoteOffset[] = new int[]{75, 270};
	public static final int cardPickOffset[] = new int[]{75, 380};
	public static final int cardRemoveIconOffset[] = new int[]{70, 390};
	/**
	 * Spans 100 by 100 from 70, 390, the same corner as cardRemoveIconOffset.
	 */
	public static final int cardRemoveFrame[] = new int[]{70, 390, 170, 490};
	public static final int scrollBarBounds[] = new int[]{0, 540, 1280, 30};
	/**
	 * The top is -20, so as a frame it reaches 20 pixels above the offset and spans 70 pixels in
	 * height.
	 */
	public static final int scrollBarFrame[] = new int[]{0, -20, 1280, 50};
	public static final int blueWinButtonPos[] = new int[]{880, 590};
	public static final int blueWinButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int redWinButtonPos[] = new int[]{280, 590};
	public static final int redWinButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int roundIconPos[] = new int[]{500, 570};
	public static final int roundLabelPos[] = new int[]{625, 690};
	public static final int endRoundIconPos[] = new int[]{480, 630};
	public static final int endButtonPos[] = new int[]{280, 590};
	public static final int endButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int editScoreButtonPos[] = new int[]{470, 590};
	public static final int editScoreButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int retryRulesButtonPos[] = new int[]{660, 590};
	/**
	 * Five ascending values.
	 */
	public static final int defaultRoles[] = new int[]{1, 2, 5, 8, 13};
	/**
	 * Eight values descending from 25 to 18.
	 */
	public static final int orbitStyles[] = new int[]{25, 24, 23, 22, 21, 20, 19, 18};
	public static final int startButtonPos[] = new int[]{810, 585};
	public static final int startButtonFrame[] = new int[]{0, 0, 230, 150};
	public static final int rulesButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int rulesButtonPos[] = new int[]{600, 585};
	public static final int resultPanelPos[] = new int[]{280, 50};
	public static final int teamSizeTextPos[] = new int[]{300, 350};
	/**
	 * Six rows of five values, indexed by row and then column. The last three rows are identical,
	 * and a row index above 5 or a column index above 4 throws.
	 */
	public static final int teamSizes[][] = new int[][]{
		{2, 3, 2, 3, 3}, {2, 3, 4, 3, 4}, {2, 3, 3, 4, 4},
		{3, 4, 4, 5, 5}, {3, 4, 4, 5, 5}, {3, 4, 4, 5, 5}};
	/**
	 * roundActionButtonPos, teamActionButtonPos, voteResultActionButtonPos and
	 * endRoundActionButtonPos all hold {800, 590} but are separate arrays. Moving one leaves the
	 * others where they are.
	 */
	public static final int roundActionButtonPos[] = new int[]{800, 590};
	public static final int roundRulesButtonPos[] = new int[]{580, 590};
	public static final int pickCancelButtonPos[] = new int[]{280, 590};
	public static final int pickRulesButtonPos[] = new int[]{470, 590};
	public static final int clearButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int pickActionButtonPos[] = new int[]{840, 590};
	public static final int clearButtonPos[] = new int[]{660, 590};
	public static final int teamCancelButtonPos[] = new int[]{340, 590};
	public static final int teamActionButtonPos[] = new int[]{800, 590};
	public static final int gameRulesButtonFrame[] = new int[]{0, 0, 180, 230};
	public static final int teamRulesButtonPos[] = new int[]{580, 590};
	/**
	 * resultsActionButtonPos holds the same {1000, 590} in a separate array.
	 */
	public static final int votesActionButtonPos[] = new int[]{1000, 590};
	public static final int voteResultCancelButtonPos[] = new int[]{340, 590};
	public static final int voteResultActionButtonPos[] = new int[]{800, 590};
	public static final int missionIconPos[] = new int[]{204, 58};
	public static final int voteYesIconPos[] = new int[]{240, 255};
	public static final int voteNoIconPos[] = new int[]{420, 255};
	public static final int voteYesTextPos[] = new int[]{120, 305};
	public static final int voteNoTextPos[] = new int[]{640, 305};
	public static final int retryActionButtonPos[] = new int[]{850, 590};
	public static final int endRoundActionButtonPos[] = new int[]{800, 590};
	public static final int resultsActionButtonPos[] = new int[]{1000, 590};
	/**
	 * Four consecutive values, 7 through 10.
	 */
	public static final int twoFailSizes[] = new int[]{7, 8, 9, 10};
	public static final int twoFailRuleIconPos[] = new int[]{580, 190};//重要提示偏移量
	public static final int questCountTextPositions[][] = new int[][]{{100, 170}, {650, 170}};
	/**
	 * Three entries; an index of 3 or more throws.
	 */
	public static final int questWinnerIcons[] = new int[]{78, 52, 51};
	public static final int questWinnerIconPos[] = new int[]{420, 300};
	/**
	 * Eighteen entries in no sorted order, so each position must be looked up by its index.
	 */
	public static final int tickerIcons[] = new int[]{90, 91, 92, 85, 93, 94, 95, 96, 97, 98, 99, 87, 100, 88, 86, 89, 101, 102};
	public static final int stageIconAltPos[] = new int[]{400, 50};
	public static final int stageLabelAltPos[] = new int[]{800, 80};
	public static final int redIconPos[] = new int[]{690, 610};
	public static final int blueIconPos[] = new int[]{490, 610};
	/**
	 * The red and blue alternate icons differ only in y, by 190 (195 against 385); the score
	 * labels below keep the same 190 gap.
	 */
	public static final int redIconAltPos[] = new int[]{475, 195};
	public static final int blueIconAltPos[] = new int[]{475, 385};
	public static final int redScoreLabelAltPos[] = new int[]{755, 245};
	public static final int blueScoreLabelAltPos[] = new int[]{755, 435};
	public static final int closeButtonAltPos[] = new int[]{810, 570};//思考时间换行
	/**
	 * The blue plus and minus buttons share y 360, while the red plus (170) and red minus (160)
	 * differ by 10.
	 */
	public static final int bluePlusButtonPos[] = new int[]{920, 360};
	public static final int bluePlusButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int redPlusButtonPos[] = new int[]{920, 170};
	public static final int redPlusButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int blueMinusButtonPos[] = new int[]{250, 360};
	public static final int blueMinusButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int redMinusButtonPos[] = new int[]{250, 160};
	public static final int redMinusButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int voteIconPos[] = new int[]{207, 218};
	public static final int cancelButtonFrame[] = new int[]{0, 0, 150, 150};
	public static final int questRulesButtonPos[] = new int[]{580, 590};
	public static final int nextRoundIconPos[] = new int[]{201, 58};
	public static final int resultEndRoundIconPos[] = new int[]{201, 218};
	public static final int endRoundRulesButtonPos[] = new int[]{580, 590};
	/**
	 * resultRedIconPos, resultBlueIconPos, redScoreTextPos and blueScoreTextPos repeat the values
	 * of voteNoIconPos, voteYesIconPos, voteNoTextPos and voteYesTextPos. They are separate arrays
	 * and do not follow edits to those.
	 */
	public static final int resultRedIconPos[] = new int[]{420, 255};
	public static final int resultBlueIconPos[] = new int[]{240, 255};
	public static final int redScoreTextPos[] = new int[]{640, 305};
	public static final int blueScoreTextPos[] = new int[]{120, 305};
	public static final int startTextIconPos[] = new int[]{260, 340};
	public static final int roundBadgePos[] = new int[]{250, 70};
	public static final int stageTextPos[] = new int[]{375, 230};
	
	/**
	 * These three labels stay null until the first ScreenLayout is constructed, because only the
	 * constructor assigns them.
	 */
	public static String nameText;//名字显示文字
	public static String joinText;//加入按钮文字
	public static String quitText;//退出按钮文字
}
