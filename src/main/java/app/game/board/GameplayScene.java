/*
 * Runs the in-game board: turn views received from the network are queued in the shared result
 * history, and update applies them in order. Applying a view rebuilds the scrollable card strip
 * and switches on the controls for that view's phase. The inherited state field takes each applied
 * phase and drives both touch handling and update. A touch in state 2 or 4 marks a vote or quest
 * button active, and update turns it into a packet on the connection. Exits run through the fade
 * overlay: states 9 and 12 wait until it reports index 2 before choosing the next scene.
 */
package app.game.board;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.layout.ScreenLayout;
import app.net.ConnectionServer;
import app.net.Packet;
import app.net.GameListener;
import app.game.ui.StateBadge;
import app.game.ui.FadeOverlay;
import app.game.ui.DialView;
import app.game.ui.ProgressBar;
import app.game.ui.CardView;
import app.game.ui.IconView;
import app.game.ui.ScorePanel;
import app.game.ui.CaptionView;
import app.game.ui.FadingIcon;

import common.util.codec.ByteUtil;

import java.util.Vector;

public class GameplayScene extends BaseScene implements GameListener {
	public StateBadge background;
	public ProgressBar scrollBar;
	public Vector<CardView> cardViews;
	public DialView dial;

	public ResultHistory history;
	
	public FadingIcon eyeButton;
	public IconView roundIcon;
	public CaptionView roundLabel;
	
	public ScorePanel scorePanel;
	public FadingIcon infoButton;
	
	public FadingIcon voteYesButton, voteNoButton;
	public IconView[] countIcons;
	public CaptionView[] counters;
	public FadingIcon[] questButtons;
	public IconView[] questIcons;
	public IconView endRoundIcon, redIcon, blueIcon;
	public FadeOverlay fade;
	
	public ConnectionServer connection;
	
	/**
	 * scrollOffset is kept within 0..maxScroll by clampScroll and applyView, and tick copies it
	 * into every card view.
	 */
	public int dragStartX, dragX, scrollOffset, maxScroll;
	
	/**
	 * Tracks the eye toggle; applyView copies it into each new card view, so the choice survives
	 * rebuilds of the strip.
	 */
	public boolean cardsHidden;
	/**
	 * Counts update calls spent in state 11 before the exit fade starts.
	 */
	public int waitTicks;
	
	public GameplayScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onMessage(Packet packet, int senderId) {
		int command = packet.command;
		// Only packets from sender 1 are acted on; any other sender is ignored.
		if (senderId == 1) {
			if (command == 4) {
				connection.peers = packet.peers;
				// The view is stored under the current count before count increments, so
				// successive views get consecutive keys, which update walks through via
				// currentKey.
				history.extras.put(history.count, packet.view);
				history.count++;
			} else if (command == 2) {
				dial.setIndex(2);
				connection.stop();
				// In state 10, a touch or the back key starts the fade and moves to state 12.
				state = 10;
			} else if (command == 3) {
				bean.typeTwoLabel = "" + packet.typeTwoCount;
				bean.typeOneLabel = "" + packet.typeOneCount;
				// A repeated command 3 updates the labels but does not restart a fade already
				// running.
				if (state != 9) {
					fade.setIndex(1);
					state = 9;
				}
			}
		}
	}

	@Override
	public void onReset(int code) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		// Paint order is the layering: cards sit above the background, the dial and score panel
		// above the controls, and the fade overlay covers everything.
		background.draw(canvas);
		for (int j = 0; j < cardViews.size(); j++) {
			cardViews.get(j).drawCard(canvas);
		}
		eyeButton.drawByState(canvas);
		roundIcon.drawIcon(canvas);
		roundLabel.draw(canvas);
		infoButton.drawByState(canvas);
		scrollBar.drawBar(canvas);
		voteYesButton.drawByState(canvas);
		voteNoButton.drawByState(canvas);
		for (int j = 0; j < countIcons.length; j++) {
			countIcons[j].drawIcon(canvas);
		}
		for (int j = 0; j < counters.length; j++) {
			counters[j].draw(canvas);
		}
		for (int j = 0; j < questButtons.length; j++) {
			questButtons[j].drawByState(canvas);
		}
		for (int j = 0; j < questIcons.length; j++) {
			questIcons[j].drawIcon(canvas);
		}
		endRoundIcon.drawIcon(canvas);
		redIcon.drawIcon(canvas);
		blueIcon.drawIcon(canvas);
		scorePanel.drawPanel(canvas);
		dial.drawDial(canvas);
		fade.draw(canvas);
	}

	@Override
	public void init() {
		connection = bean.connection;
		// Registers this scene as the connection callback so onMessage receives packets; draw,
		// update and onTouch all rely on widgets created here, so init must run first.
		connection.callback = this;
		background = new StateBadge(bean);
		background.setIndex(0);
		cardViews = new Vector<CardView>();
		scrollBar = new ProgressBar(bean);
		scrollBar.setOffset(ScreenLayout.scrollBarBounds);
		scrollBar.barWidth = ScreenLayout.scrollBarBounds[2];
		scrollBar.barHeight = ScreenLayout.scrollBarBounds[3];
		scrollBar.setFrame(ScreenLayout.scrollBarFrame);
		scrollBar.setIndex(1);
		eyeButton = new FadingIcon(bean);
		eyeButton.setOffset(ScreenLayout.eyeButtonPos);
		eyeButton.setFrame(ScreenLayout.eyeButtonFrame);
		eyeButton.setIndex(19);
		cardsHidden = false;
		roundIcon = new IconView(bean);
		roundIcon.setOffset(ScreenLayout.roundIconPos);
		roundLabel = new CaptionView(bean);
		roundLabel.setOffset(ScreenLayout.roundLabelPos);
		scorePanel = new ScorePanel(bean);
		infoButton = new FadingIcon(bean);
		infoButton.setFrame(ScreenLayout.infoButtonFrame);
		infoButton.setOffset(ScreenLayout.infoButtonPos);
		infoButton.setIndex(21);
		voteYesButton = new FadingIcon(bean);
		voteNoButton = new FadingIcon(bean);
		voteYesButton.setOffset(ScreenLayout.voteYesButtonPos);
		voteNoButton.setOffset(ScreenLayout.voteNoButtonPos);
		voteYesButton.setFrame(ScreenLayout.voteButtonFrame);
		voteNoButton.setFrame(ScreenLayout.voteButtonFrame);
		countIcons = new IconView[ScreenLayout.countIconPositions.length];
		for (int j = 0; j < countIcons.length; j++) {
			countIcons[j] = new IconView(bean);
			countIcons[j].setOffset(ScreenLayout.countIconPositions[j]);
		}
		counters = new CaptionView[ScreenLayout.countLabelPositions.length];
		for (int j = 0; j < counters.length; j++) {
			counters[j] = new CaptionView(bean);
			counters[j].setOffset(ScreenLayout.countLabelPositions[j]);
			counters[j].text = "0";
		}
		questButtons = new FadingIcon[ScreenLayout.questButtonPositions.length];
		for (int j = 0; j < questButtons.length; j++) {
			questButtons[j] = new FadingIcon(bean);
			questButtons[j].setFrame(ScreenLayout.questButtonFrame);
			questButtons[j].setOffset(ScreenLayout.questButtonPositions[j]);
		}
		questIcons = new IconView[ScreenLayout.questIconPositions.length];
		for (int j = 0; j < questIcons.length; j++) {
			questIcons[j] = new IconView(bean);
			questIcons[j].setOffset(ScreenLayout.questIconPositions[j]);
		}
		endRoundIcon = new IconView(bean);
		endRoundIcon.setOffset(ScreenLayout.endRoundIconPos);
		redIcon = new IconView(bean);
		redIcon.setOffset(ScreenLayout.counterIconPositions[1]);
		blueIcon = new IconView(bean);
		blueIcon.setOffset(ScreenLayout.counterIconPositions[0]);
		dial = new DialView(bean);
		dial.setOffset(ScreenLayout.dialPosition);
		
		// history is the bean's result store, so views stored by onMessage are the same ones
		// update reads.
		history = bean.results;
		fade = new FadeOverlay(bean);
		fade.setIndex(3);
		
	}

	@Override
	public void onBack() {
		if (scorePanel.index == 1) {
			// With the score panel open, back only presses its close button, and update closes the
			// panel on its next call.
			scorePanel.closeButton.setActive(true);
		} else {
			if (state == 10) {
				fade.setIndex(1);
				state = 12;
			} else if ((state != 11) && (state != 12)) {
				// onMessage(int) handles what 7 by sending packet type 2 and entering state 11;
				// states 11 and 12 are exits already under way, so back is ignored there.
				bean.handler.sendEmptyMessage(7);
			}
		}
		
	}

	@Override
	public void onTouch(float touchX, float touchY, MotionEvent event) {
		int x = (int) touchX;
		int y = (int) touchY;
		// stays true while no control takes the touch; then it drags the card strip
		boolean dragStrip = true;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// While the score panel is open, a touch inside it blocks dragging, and the info and
			// eye buttons are not checked.
			if (scorePanel.index == 1) {
				if (scorePanel.contains(x, y)) {
					dragStrip = false;
				}
			} else if ((infoButton.index == 21) && (infoButton.contains(x, y))) {
				infoButton.setActive(true);
				dragStrip = false;
			} else if (((eyeButton.index == 19) || (eyeButton.index == 20)) && (eyeButton.contains(x, y))) {
				eyeButton.setActive(true);
				dragStrip = false;
			}
			if (state == 2) {
				if ((voteYesButton.index != 0) && voteYesButton.contains(x, y)) {
					voteYesButton.setActive(true);
					dragStrip = false;
				} else if ((voteNoButton.index != 0) && voteNoButton.contains(x, y)) {
					voteNoButton.setActive(true);
					dragStrip = false;
				}
			} else if (state == 4) {
				for (int j = 0; j < questButtons.length; j++) {
					if ((questButtons[j].index != 0) && questButtons[j].contains(x, y)) {
						questButtons[j].setActive(true);
						dragStrip = false;
						// Only the first quest button under the touch is armed.
						break;
					}
				}
			} else if (state == 10) {
				// Any touch in state 10 starts the exit; dragStrip stays true, so the same touch
				// also reaches the strip.
				fade.setIndex(1);
				state = 12;
			}
		}
		
		if (dragStrip) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (scrollBar.contains(x, y)) {
					// Pressing on the bar jumps the offset to the bar's scaled value at x instead
					// of starting a drag.
					scrollOffset = scrollBar.scaledValue(x);
				} else {
					dragStartX = x;
					dragX = x;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (scrollBar.contains(x, y)) {
					scrollOffset = scrollBar.scaledValue(x);
					dragStartX = 0;
				} else {
					// A dragStartX of 0 means no drag is in progress. A move over the bar clears
					// it, so leaving the bar does not resume the drag.
					if (dragStartX > 0) {
						dragX = x;
						scrollOffset = clampScroll();
						// The next move or the release adds only what it moved on from here.
						dragStartX = x;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (dragStartX > 0) {
					dragX = x;
					// The release applies the last movement, then both drag fields are cleared.
					scrollOffset = clampScroll();
					dragStartX = 0;
					dragX = 0;
				}
			}
		}
	}
	
	@Override
	public void onMessage(int what) {
		if (what == 7) {
			dial.setIndex(1);
			connection.send(ByteUtil.newPacket(2));
			state = 11;
		}
	}
	
	@Override
	public void update() {
		if (state == 0) {
			// Applies the current history view, which sets state to that view's phase.
			applyView(history.getCurrent());
		} else if (state == 2) {
			if (voteYesButton.active) {
				voteYesButton.setIndex(0);
				// sendVote gets 2 for yes and 3 for no; state 1 then stops onTouch from arming
				// vote buttons again.
				sendVote(2);
				state = 1;
				voteYesButton.setActive(false);
			} else if (voteNoButton.active) {
				voteNoButton.setIndex(0);
				sendVote(3);
				state = 1;
				voteNoButton.setActive(false);
			}
		} else if (state == 4) {
			for (int j = 0; j < questButtons.length; j++) {
				if (questButtons[j].active) {
					// A button in state 29 sends quest card 1 and any other sends 2. With side 1,
					// both buttons send 1.
					if (questButtons[j].index == 29) {
						sendQuestCard(1);
					} else {
						sendQuestCard(2);
					}
					questButtons[j].setActive(false);
					// As in state 2, leaving state 4 makes onTouch ignore the buttons, so only one
					// card goes out for this turn.
					questButtons[j].setIndex(0);
					state = 1;
				}
			}
		} else if (state == 11) {
			// Starting from 0, five calls raise waitTicks to 5 and the sixth starts the fade.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				fade.setIndex(1);
				state = 12;
			}
		} else if (state == 12) {
			if (fade.index == 2) {
				// Once the fade reports index 2, the connection is stopped and scene 2 is
				// requested.
				connection.stop();
				bean.nextScene = 2;
			}
		} else if (state == 9) {
			if (fade.index == 2) {
				bean.nextScene = 5;
			}
		}
		if (eyeButton.active) {
			if (cardsHidden) {
				setCardsHidden(false);
				cardsHidden = false;
			} else {
				setCardsHidden(true);
				cardsHidden = true;
			}
			
			// The eye shows 20 while cards are hidden and 19 while shown, and onTouch accepts only
			// those two states.
			eyeButton.setIndex(cardsHidden ? 20 : 19);
			eyeButton.setActive(false);
		}
		
		if (infoButton.active) {
			// Index 1 marks the panel as open, which onTouch and onBack both check.
			scorePanel.setIndex(1);
			infoButton.setActive(false);
		}
		if (scorePanel.index == 1) {
			if (scorePanel.closeButton.active) {
				scorePanel.setIndex(0);
				scorePanel.closeButton.setActive(false);
			}
		}
		
		// move on once the next turn has arrived
		if (history.extras.get(history.currentKey + 1) != null) {
			// At most one queued view is applied per update call.
			history.currentKey++;
			applyView(history.getCurrent());
		}
		
	}

	@Override
	public void tick(long deltaTime) {
		for (CardView cardView : cardViews) {
			// Pushes the shared offset to each card and the bar, so dragging needs no per-card
			// bookkeeping.
			cardView.horizontalOffset = scrollOffset;
		}
		scrollBar.setProgress(scrollOffset);
		dial.updateAngles();
		fade.update(deltaTime);
	}
	
	// Sends this player's quest card to the host
	public final void sendQuestCard(int card) {
		// Packet type 6 carries a quest card, with the name and colour of the player playing it.
		final Packet packet = ByteUtil.newPacket(6);
		packet.questCard = card;
		packet.name = bean.playerName;
		packet.color = bean.playerColor;
		connection.send(packet);
	}
	
	/**
	 * update calls this with 2 from the yes button and 3 from the no button.
	 */
	public final void sendVote(int vote) {
		// Packet type 5 carries a vote, with the name and colour of the player casting it.
		final Packet packet = ByteUtil.newPacket(5);
		packet.vote = vote;
		packet.name = bean.playerName;
		packet.color = bean.playerColor;
		connection.send(packet);
	}
	
	public final void setCardsHidden(boolean hidden) {
		// Changes only the current views; cards built later take cardsHidden in applyView.
		for (int j = 0; j < cardViews.size(); j++) {
			cardViews.get(j).hidden = hidden;
		}
	}
	
	public int clampScroll() {
		// Positive when the finger has moved left of where the drag began, and the result is
		// clamped to 0..maxScroll. Example: offset 100, dragStartX 500, finger now at 300 gives
		// 300, which is kept only if maxScroll is at least 300.
		int offset = scrollOffset+dragStartX-dragX;
		int clamped;
		if (offset > maxScroll) {
			clamped = maxScroll;
		} else if (offset < 0) {
			clamped = 0;
		} else {
			clamped = offset;
		}
		return clamped;
	}
	
	public final void applyView(ReplyBody view) {
		
		int phase = view.phase;
		// State becomes the phase, so update and onTouch branch on it until the next view or an
		// exit path changes it.
		state = phase;
		// Everything phase-specific is switched off here, then the phase branch below turns on
		// only what it needs.
		redIcon.setIndex(0);
		blueIcon.setIndex(0);
		voteYesButton.setIndex(0);
		voteNoButton.setIndex(0);
		roundIcon.setIndex(0);
		roundLabel.setIndex(0);
		 endRoundIcon.setIndex(0);
		for (int j = 0; j < countIcons.length; j++) {
			countIcons[j].setIndex(0);
		}
		for (int j = 0; j < counters.length; j++) {
			counters[j].setIndex(0);
		}
		for (int j = 0; j < questButtons.length; j++) {
			questButtons[j].setIndex(0);
		}
		for (int j = 0; j < questIcons.length; j++) {
			questIcons[j].setIndex(0);
		}
		Vector<CardData> cards = view.cards;
		Vector<CardView> views = new Vector<CardView>();
		for (int j = 0; j < cards.size(); j++) {
			CardData card = cards.get(j);
			CardView cardView = new CardView(bean);
			cardView.bindData(card);
			// Cards are spaced cardLayout[2] apart from cardLayout[0]; for example, with 20 and
			// 270, card 2 sits at 560.
			cardView.offsetX = ScreenLayout.cardLayout[0]+ScreenLayout.cardLayout[2]*j;
			cardView.offsetY = ScreenLayout.cardLayout[1];
			cardView.horizontalOffset = scrollOffset;
			cardView.hidden = cardsHidden;
			views.add(cardView);
		}
		cardViews = views;
		// Each card takes 270 against a 1280-wide view: 6 cards give 1620-1280 = 340, and 4 cards
		// give a negative value, clamped to 0.
		maxScroll = cardViews.size()*270-1280;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		scrollBar.maxValue = maxScroll;
		// Keeps the old offset valid when the new view has fewer cards.
		if (scrollOffset > maxScroll) {
			scrollOffset = maxScroll;
		}
		scorePanel.setStage(view.stage);
		scorePanel.setRedScore(view.redScore);
		scorePanel.setBlueScore(view.blueScore);
		scorePanel.countRoles(view.cardTypes);
		// only phases 1 and 7 show the caption
		if (phase == 1) {
			 roundIcon.setIndex(11);
			roundLabel.text = ""+view.stage;
			roundLabel.setIndex(3);
		} else if (phase == 2) {
			voteYesButton.setIndex(26);
			voteNoButton.setIndex(27);
		} else if (phase == 3) {
			for (int j = 0; j < countIcons.length; j++) {
				// Each icon's state comes from the third value of its position entry.
				countIcons[j].setIndex(ScreenLayout.countIconPositions[j][2]);
			}
			for (int j = 0; j < counters.length; j++) {
				counters[j].setIndex(3);
			}
			// Phases 3, 5 and 7 write the first two counters, so countLabelPositions needs at least
			// two entries.
			counters[0].text = ""+view.yesCount;
			counters[1].text = ""+view.noCount;
		} else if (phase == 4) {
			// With side 1, both buttons show state 29; otherwise the second shows 30, which update
			// maps to quest card 2.
			if (view.side == 1) {
				questButtons[0].setIndex(29);
				questButtons[1].setIndex(29);
			} else {
				questButtons[0].setIndex(29);
				questButtons[1].setIndex(30);
			}
		} else if (phase == 5) {
			questIcons[0].setIndex(9);
			questIcons[1].setIndex(10);
			for (int j = 0; j < counters.length; j++) {
				counters[j].setIndex(3);
			}
			counters[0].text = ""+view.successCount;
			counters[1].text = ""+view.failCount;
		} else if (phase == 6) {
			 endRoundIcon.setIndex(13);
		} else if (phase == 7) {
			// Reveals the cards without changing cardsHidden; setting the eye to 0 below makes
			// onTouch ignore it.
			setCardsHidden(false);
			redIcon.setIndex(6);
			 blueIcon.setIndex(5);
			for (int j = 0; j < counters.length; j++) {
				counters[j].setIndex(3);
			}
			counters[0].text = ""+view.blueScore;
			counters[1].text = ""+view.redScore;
			// The end positions set here are not reset by later calls of applyView.
			roundIcon.setOffset(ScreenLayout.roundIconEndPos);
			roundLabel.setOffset(ScreenLayout.roundLabelEndPos);
			
			eyeButton.setIndex(0);
			roundIcon.setIndex(14);
			roundLabel.setIndex(3);
		} else if (phase == 8) {
			// State 9 waits for the fade to report index 2, then update requests scene 5.
			fade.setIndex(1);
			state = 9;
		}
	}
	
}
