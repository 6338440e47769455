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
	public StateBadge background2;
	public ProgressBar progressBar;
	public Vector<CardView> items;
	public DialView label;

	public ResultHistory history;
	
	public FadingIcon toggleIcon;
	public IconView iconView;
	public CaptionView caption;
	
	public ScorePanel scorePanel;
	public FadingIcon actionIcon;
	
	public FadingIcon hintIcon, bonusIcon;
	public IconView[] tiles;
	public CaptionView[] labels;
	public FadingIcon[] buttons;
	public IconView[] markers;
	public IconView hudA, hudB, hudC;
	public FadeOverlay timer;
	
	public ConnectionServer channel;
	
	public int dragStart, dragCurrent, scrollOffset, maxScroll;
	
	public boolean flag;
	public int waitTicks;
	
	public GameplayScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onMessage(Packet message, int status) {
		int type = message.command;
		if (status == 1) {
			if (type == 4) {
				channel.peers = message.peers;
				ReplyBody turn = message.view;
				// Keys run 0, 1, 2... in arrival order, which is the order update applies them in.
				history.extras.put(history.count, turn);
				history.count++;
			} else if (type == 2) {
				label.setIndex(2);
				channel.stop();
				// State 10 waits for a touch or a back press to start the fade out.
				state = 10;
			} else if (type == 3) {
				bean.typeTwoLabel = "" + message.typeTwoCount;
				bean.typeOneLabel = "" + message.typeOneCount;
				// A repeated result leaves state 9 alone, so the running fade is not restarted.
				if (state != 9) {
					timer.setIndex(1);
					state = 9;
				}
			}
		}
	}

	@Override
	public void onReset(int delta) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn back to front; the fade comes last so it covers everything.
		background2.draw(canvas);
		for (int j = 0; j < items.size(); j++) {
			items.get(j).drawCard(canvas);
		}
		toggleIcon.drawByState(canvas);
		iconView.drawIcon(canvas);
		caption.draw(canvas);
		actionIcon.drawByState(canvas);
		progressBar.drawBar(canvas);
		hintIcon.drawByState(canvas);
		bonusIcon.drawByState(canvas);
		for (int j = 0; j < tiles.length; j++) {
			tiles[j].drawIcon(canvas);
		}
		for (int j = 0; j < labels.length; j++) {
			labels[j].draw(canvas);
		}
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].drawByState(canvas);
		}
		for (int j = 0; j < markers.length; j++) {
			markers[j].drawIcon(canvas);
		}
		hudA.drawIcon(canvas);
		hudB.drawIcon(canvas);
		hudC.drawIcon(canvas);
		scorePanel.drawPanel(canvas);
		label.drawDial(canvas);
		timer.draw(canvas);
	}

	@Override
	public void init() {
		channel = bean.connection;
		// Incoming messages reach onMessage from here on.
		channel.callback = this;
		background2 = new StateBadge(bean);
		background2.setIndex(0);
		items = new Vector<CardView>();
		progressBar = new ProgressBar(bean);
		progressBar.setOffset(ScreenLayout.scrollBarBounds);
		progressBar.barWidth = ScreenLayout.scrollBarBounds[2];
		progressBar.barHeight = ScreenLayout.scrollBarBounds[3];
		progressBar.setFrame(ScreenLayout.scrollBarFrame);
		progressBar.setIndex(1);
		toggleIcon = new FadingIcon(bean);
		toggleIcon.setOffset(ScreenLayout.eyeButtonPos);
		toggleIcon.setFrame(ScreenLayout.eyeButtonFrame);
		toggleIcon.setIndex(19);
		flag = false;
		iconView = new IconView(bean);
		iconView.setOffset(ScreenLayout.roundIconPos);
		caption = new CaptionView(bean);
		caption.setOffset(ScreenLayout.roundLabelPos);
		scorePanel = new ScorePanel(bean);
		actionIcon = new FadingIcon(bean);
		actionIcon.setFrame(ScreenLayout.infoButtonFrame);
		actionIcon.setOffset(ScreenLayout.infoButtonPos);
		actionIcon.setIndex(21);
		hintIcon = new FadingIcon(bean);
		bonusIcon = new FadingIcon(bean);
		hintIcon.setOffset(ScreenLayout.voteYesButtonPos);
		bonusIcon.setOffset(ScreenLayout.voteNoButtonPos);
		hintIcon.setFrame(ScreenLayout.voteButtonFrame);
		bonusIcon.setFrame(ScreenLayout.voteButtonFrame);
		tiles = new IconView[ScreenLayout.countIconPositions.length];
		for (int j = 0; j < tiles.length; j++) {
			tiles[j] = new IconView(bean);
			tiles[j].setOffset(ScreenLayout.countIconPositions[j]);
		}
		labels = new CaptionView[ScreenLayout.countLabelPositions.length];
		for (int j = 0; j < labels.length; j++) {
			labels[j] = new CaptionView(bean);
			labels[j].setOffset(ScreenLayout.countLabelPositions[j]);
			labels[j].text = "0";
		}
		buttons = new FadingIcon[ScreenLayout.questButtonPositions.length];
		for (int j = 0; j < buttons.length; j++) {
			buttons[j] = new FadingIcon(bean);
			buttons[j].setFrame(ScreenLayout.questButtonFrame);
			buttons[j].setOffset(ScreenLayout.questButtonPositions[j]);
		}
		markers = new IconView[ScreenLayout.questIconPositions.length];
		for (int j = 0; j < markers.length; j++) {
			markers[j] = new IconView(bean);
			markers[j].setOffset(ScreenLayout.questIconPositions[j]);
		}
		hudA = new IconView(bean);
		hudA.setOffset(ScreenLayout.endRoundIconPos);
		hudB = new IconView(bean);
		hudB.setOffset(ScreenLayout.counterIconPositions[1]);
		hudC = new IconView(bean);
		hudC.setOffset(ScreenLayout.counterIconPositions[0]);
		label = new DialView(bean);
		label.setOffset(ScreenLayout.dialPosition);
		
		history = bean.results;
		timer = new FadeOverlay(bean);
		timer.setIndex(3);
		
	}

	@Override
	public void onBack() {
		if (scorePanel.index == 1) {
			scorePanel.closeButton.setActive(true);
		} else {
			if (state == 10) {
				timer.setIndex(1);
				state = 12;
			} else if ((state != 11) && (state != 12)) {
				bean.handler.sendEmptyMessage(7);
			}
		}
		
	}

	@Override
	public void onTouch(float touchX, float touchY, MotionEvent event) {
		int x = (int) touchX;
		int y = (int) touchY;
		// stays true while no control takes the touch; then it drags the card strip
		boolean flagB = true;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// While the score panel is open, a touch inside it does not drag the strip.
			if (scorePanel.index == 1) {
				if (scorePanel.contains(x, y)) {
					flagB = false;
				}
			} else if ((actionIcon.index == 21) && (actionIcon.contains(x, y))) {
				actionIcon.setActive(true);
				flagB = false;
			} else if (((toggleIcon.index == 19) || (toggleIcon.index == 20)) && (toggleIcon.contains(x, y))) {
				toggleIcon.setActive(true);
				flagB = false;
			}
			if (state == 2) {
				if ((hintIcon.index != 0) && hintIcon.contains(x, y)) {
					hintIcon.setActive(true);
					flagB = false;
				} else if ((bonusIcon.index != 0) && bonusIcon.contains(x, y)) {
					bonusIcon.setActive(true);
					flagB = false;
				}
			} else if (state == 4) {
				for (int j = 0; j < buttons.length; j++) {
					if ((buttons[j].index != 0) && buttons[j].contains(x, y)) {
						buttons[j].setActive(true);
						flagB = false;
						break;
					}
				}
			} else if (state == 10) {
				timer.setIndex(1);
				state = 12;
			}
		}
		
		if (flagB) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (progressBar.contains(x, y)) {
					// Touching the bar jumps straight to the matching offset without starting a
					// drag.
					scrollOffset = progressBar.scaledValue(x);
				} else {
					dragStart = x;
					dragCurrent = x;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (progressBar.contains(x, y)) {
					scrollOffset = progressBar.scaledValue(x);
					dragStart = 0;
				} else {
					// A dragStart of 0 means no drag is in progress. A move over the bar clears
					// it, so leaving the bar does not resume the drag.
					if (dragStart > 0) {
						dragCurrent = x;
						scrollOffset = clampScroll();
						// The next move or the release adds only what it moved on from here.
						dragStart = x;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (dragStart > 0) {
					dragCurrent = x;
					scrollOffset = clampScroll();
					dragStart = 0;
					dragCurrent = 0;
				}
			}
		}
	}
	
	@Override
	public void onMessage(int commandID) {
		if (commandID == 7) {
			label.setIndex(1);
			channel.send(ByteUtil.newPacket(2));
			// Shows the notice and holds in state 11 until update starts the fade.
			state = 11;
		}
	}
	
	@Override
	public void update() {
		if (state == 0) {
			applyState(history.getCurrent());
		} else if (state == 2) {
			if (hintIcon.active) {
				hintIcon.setIndex(0);
				sendCommand(2);
				// Leaving state 2 makes onTouch ignore both icons, so only one command goes out
				// for this phase.
				state = 1;
				hintIcon.setActive(false);
			} else if (bonusIcon.active) {
				bonusIcon.setIndex(0);
				sendCommand(3);
				state = 1;
				bonusIcon.setActive(false);
			}
		} else if (state == 4) {
			for (int j = 0; j < buttons.length; j++) {
				if (buttons[j].active) {
					// A button in state 29 sends quest card 1 and any other sends 2. With side 1,
					// both buttons send 1.
					if (buttons[j].index == 29) {
						sendAction(1);
					} else {
						sendAction(2);
					}
					buttons[j].setActive(false);
					// As in state 2, leaving state 4 makes onTouch ignore the buttons, so only one
					// card goes out for this turn.
					buttons[j].setIndex(0);
					state = 1;
				}
			}
		} else if (state == 11) {
			// Counts five updates before the fade starts.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				timer.setIndex(1);
				state = 12;
			}
		} else if (state == 12) {
			// The disconnect and scene change wait for the fade to report state 2.
			if (timer.index == 2) {
				channel.stop();
				bean.nextScene = 2;
			}
		} else if (state == 9) {
			if (timer.index == 2) {
				bean.nextScene = 5;
			}
		}
		if (toggleIcon.active) {
			if (flag) {
				setHidden(false);
				flag = false;
			} else {
				setHidden(true);
				flag = true;
			}
			
			// Icon state 20 marks a hidden strip and 19 a shown one.
			toggleIcon.setIndex(flag ? 20 : 19);
			toggleIcon.setActive(false);
		}
		
		if (actionIcon.active) {
			scorePanel.setIndex(1);
			actionIcon.setActive(false);
		}
		if (scorePanel.index == 1) {
			if (scorePanel.closeButton.active) {
				scorePanel.setIndex(0);
				scorePanel.closeButton.setActive(false);
			}
		}
		
		// move on once the next turn has arrived
		if (history.extras.get(history.currentKey + 1) != null) {
			// Only one turn is applied per update, so a backlog of received turns is replayed one
			// frame at a time.
			history.currentKey++;
			applyState(history.getCurrent());
		}
		
	}

	@Override
	public void tick(long deltaTime) {
		// The shared offset is copied into every card each frame, so cards follow drags without
		// being rebuilt.
		for (CardView item : items) {
			item.horizontalOffset = scrollOffset;
		}
		progressBar.setProgress(scrollOffset);
		label.updateAngles();
		timer.update(deltaTime);
	}
	
	//Отправляет команду на сервер
	public final void sendAction(int type) {
		// Packet type 6 carries an action, with the room and player it belongs to.
		final Packet packet = ByteUtil.newPacket(6);
		packet.questCard = type;
		packet.name = bean.playerName;
		packet.color = bean.playerColor;
		channel.send(packet);
	}
	
	public final void sendCommand(int type) {
		// Packet type 5 carries a command, with the room and player it belongs to.
		final Packet packet = ByteUtil.newPacket(5);
		packet.vote = type;
		packet.name = bean.playerName;
		packet.color = bean.playerColor;
		channel.send(packet);
	}
	
	public final void setHidden(boolean flag) {
		for (int j = 0; j < items.size(); j++) {
			(items.get(j)).hidden = flag;
		}
	}
	
	public int clampScroll() {
		// Positive when the finger has moved left of where the drag began, and the result is
		// clamped to 0..maxScroll. Example: offset 100, dragStart 500, finger now at 300 gives
		// 300, which is kept only if maxScroll is at least 300.
		int shift = scrollOffset+dragStart-dragCurrent;
		int predict;
		if (shift > maxScroll) {
			predict = maxScroll;
		} else if (shift < 0) {
			predict = 0;
		} else {
			predict = shift;
		}
		return predict;
	}
	
	public final void applyState(ReplyBody map) {
		
		int caseIndex = map.phase;
		// The turn's phase becomes the scene state; phase 8 replaces it with 9 below.
		state = caseIndex;
		// Every phase-specific widget is reset first, so only those set below for this phase stay
		// visible.
		hudB.setIndex(0);
		hudC.setIndex(0);
		hintIcon.setIndex(0);
		bonusIcon.setIndex(0);
		iconView.setIndex(0);
		caption.setIndex(0);
		 hudA.setIndex(0);
		for (int j = 0; j < tiles.length; j++) {
			tiles[j].setIndex(0);
		}
		for (int j = 0; j < labels.length; j++) {
			labels[j].setIndex(0);
		}
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].setIndex(0);
		}
		for (int j = 0; j < markers.length; j++) {
			markers[j].setIndex(0);
		}
		Vector<CardData> spells = map.cards;
		Vector<CardView> temp1 = new Vector<CardView>();
		for (int j = 0; j < spells.size(); j++) {
			CardData spell = spells.get(j);
			CardView item = new CardView(bean);
			item.bindData(spell);
			item.offsetX = ScreenLayout.cardLayout[0]+ScreenLayout.cardLayout[2]*j;
			item.offsetY = ScreenLayout.cardLayout[1];
			item.horizontalOffset = scrollOffset;
			// New cards take the current toggle, so a hidden strip stays hidden across turns.
			item.hidden = flag;
			temp1.add(item);
		}
		items = temp1;
		// Each card adds 270 and the first 1280 need no scrolling. Six cards allow 1620-1280 =
		// 340; four cards give a negative value, which becomes 0.
		maxScroll = items.size()*270-1280;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		progressBar.maxValue = maxScroll;
		// Keeps the strip from staying scrolled past its end when the new turn has fewer cards.
		if (scrollOffset > maxScroll) {
			scrollOffset = maxScroll;
		}
		int mana = map.stage, persons = map.redScore;
		scorePanel.setStage(mana);
		scorePanel.setRedScore(persons);
		scorePanel.setBlueScore(map.blueScore);
		Vector<Integer> beetles = map.cardTypes;
		scorePanel.countRoles(beetles);
		// only phases 1 and 7 show the caption
		if (caseIndex == 1) {
			 iconView.setIndex(11);
			caption.text = ""+mana;
			caption.setIndex(3);
		} else if (caseIndex == 2) {
			hintIcon.setIndex(26);
			bonusIcon.setIndex(27);
		} else if (caseIndex == 3) {
			for (int j = 0; j < tiles.length; j++) {
				// Each tile's state comes from the third value of its bounds entry.
				tiles[j].setIndex(ScreenLayout.countIconPositions[j][2]);
			}
			for (int j = 0; j < labels.length; j++) {
				labels[j].setIndex(3);
			}
			// Phases 3, 5 and 7 write the first two labels, so countLabelPositions needs at least two
			// entries.
			labels[0].text = ""+map.yesCount;
			labels[1].text = ""+map.noCount;
		} else if (caseIndex == 4) {
			if (map.side == 1) {
				buttons[0].setIndex(29);
				buttons[1].setIndex(29);
			} else {
				buttons[0].setIndex(29);
				buttons[1].setIndex(30);
			}
		} else if (caseIndex == 5) {
			markers[0].setIndex(9);
			markers[1].setIndex(10);
			for (int j = 0; j < labels.length; j++) {
				labels[j].setIndex(3);
			}
			labels[0].text = ""+map.successCount;
			labels[1].text = ""+map.failCount;
		} else if (caseIndex == 6) {
			 hudA.setIndex(13);
		} else if (caseIndex == 7) {
			setHidden(false);
			hudB.setIndex(6);
			 hudC.setIndex(5);
			for (int j = 0; j < labels.length; j++) {
				labels[j].setIndex(3);
			}
			labels[0].text = ""+map.blueScore;
			labels[1].text = ""+map.redScore;
			iconView.setOffset(ScreenLayout.roundIconEndPos);
			caption.setOffset(ScreenLayout.roundLabelEndPos);
			
			// State 0 takes the toggle out of use, because onTouch accepts it only in state 19 or
			// 20.
			toggleIcon.setIndex(0);
			iconView.setIndex(14);
			caption.setIndex(3);
		} else if (caseIndex == 8) {
			timer.setIndex(1);
			state = 9;
		}
	}
	
}
