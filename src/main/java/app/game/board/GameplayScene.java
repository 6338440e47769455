package app.game.board;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import game.client.base.Scene;
import game.client.layout.Layout;
import game.client.net.Connection;
import game.client.net.Message;
import game.client.net.MessageListener;
import game.client.widget.Background;
import game.client.widget.FadeTransition;
import game.client.widget.Notice;
import game.client.widget.ScrollBar;
import game.client.widget.SpellCard;
import game.client.widget.Sprite;
import game.client.widget.StatusPanel;
import game.client.widget.TextLabel;
import game.client.widget.TouchButton;

import shared.net.packet.MessageFactory;

import java.util.Vector;

public class GameplayScene extends Scene implements MessageListener {
	public Background background2;
	public ScrollBar progressBar;
	public Vector<SpellCard> items;
	public Notice label;

	public TurnHistory history;
	
	public TouchButton toggleIcon;
	public Sprite iconView;
	public TextLabel caption;
	
	public StatusPanel scorePanel;
	public TouchButton actionIcon;
	
	public TouchButton hintIcon, bonusIcon;
	public Sprite[] tiles;
	public TextLabel[] labels;
	public TouchButton[] buttons;
	public Sprite[] markers;
	public Sprite hudA, hudB, hudC;
	public FadeTransition timer;
	
	public Connection channel;
	
	public int dragStart, dragCurrent, scrollOffset, maxScroll;
	
	public boolean flag;
	public int waitTicks;
	
	public GameplayScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onMessage(Message message, int status) {
		int type = message.type;
		if (status == 1) {
			if (type == 4) {
				channel.lastSequence = message.sequence;
				Turn turn = message.turn;
				// Keys run 0, 1, 2... in arrival order, which is the order update applies them in.
				history.turns.put(history.size, turn);
				history.size++;
			} else if (type == 2) {
				label.setState(2);
				channel.disconnect();
				// State 10 waits for a touch or a back press to start the fade out.
				state = 10;
			} else if (type == 3) {
				bean.resultPrimary = "" + message.resultPrimary;
				bean.resultSecondary = "" + message.resultSecondary;
				// A repeated result leaves state 9 alone, so the running fade is not restarted.
				if (state != 9) {
					timer.setState(1);
					state = 9;
				}
			}
		}
	}

	@Override
	public void onInput(int delta) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn back to front; the fade comes last so it covers everything.
		background2.render(canvas);
		for (int j = 0; j < items.size(); j++) {
			items.get(j).render(canvas);
		}
		toggleIcon.renderButton(canvas);
		iconView.render(canvas);
		caption.render(canvas);
		actionIcon.renderButton(canvas);
		progressBar.render(canvas);
		hintIcon.renderButton(canvas);
		bonusIcon.renderButton(canvas);
		for (int j = 0; j < tiles.length; j++) {
			tiles[j].render(canvas);
		}
		for (int j = 0; j < labels.length; j++) {
			labels[j].render(canvas);
		}
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].renderButton(canvas);
		}
		for (int j = 0; j < markers.length; j++) {
			markers[j].render(canvas);
		}
		hudA.render(canvas);
		hudB.render(canvas);
		hudC.render(canvas);
		scorePanel.render(canvas);
		label.render(canvas);
		timer.render(canvas);
	}

	@Override
	public void init() {
		channel = bean.connection;
		// Incoming messages reach onMessage from here on.
		channel.listener = this;
		background2 = new Background(bean);
		background2.setState(0);
		items = new Vector<SpellCard>();
		progressBar = new ScrollBar(bean);
		progressBar.setBounds(Layout.SCROLL_BAR_BOUNDS);
		progressBar.barWidth = Layout.SCROLL_BAR_BOUNDS[2];
		progressBar.barHeight = Layout.SCROLL_BAR_BOUNDS[3];
		progressBar.setFrames(Layout.SCROLL_BAR_FRAMES);
		progressBar.setState(1);
		toggleIcon = new TouchButton(bean);
		toggleIcon.setBounds(Layout.TOGGLE_BOUNDS);
		toggleIcon.setFrames(Layout.TOGGLE_FRAMES);
		toggleIcon.setState(19);
		iconView = new Sprite(bean);
		iconView.setBounds(Layout.ICON_BOUNDS);
		caption = new TextLabel(bean);
		caption.setBounds(Layout.CAPTION_BOUNDS);
		scorePanel = new StatusPanel(bean);
		actionIcon = new TouchButton(bean);
		actionIcon.setFrames(Layout.ACTION_FRAMES);
		actionIcon.setBounds(Layout.ACTION_BOUNDS);
		actionIcon.setState(21);
		hintIcon = new TouchButton(bean);
		bonusIcon = new TouchButton(bean);
		hintIcon.setBounds(Layout.HINT_BOUNDS);
		bonusIcon.setBounds(Layout.BONUS_BOUNDS);
		hintIcon.setFrames(Layout.CHOICE_FRAMES);
		bonusIcon.setFrames(Layout.CHOICE_FRAMES);
		tiles = new Sprite[Layout.TILE_BOUNDS.length];
		for (int j = 0; j < tiles.length; j++) {
			tiles[j] = new Sprite(bean);
			tiles[j].setBounds(Layout.TILE_BOUNDS[j]);
		}
		labels = new TextLabel[Layout.LABEL_BOUNDS.length];
		for (int j = 0; j < labels.length; j++) {
			labels[j] = new TextLabel(bean);
			labels[j].setBounds(Layout.LABEL_BOUNDS[j]);
			labels[j].text = "0";
		}
		buttons = new TouchButton[Layout.BUTTON_BOUNDS.length];
		for (int j = 0; j < buttons.length; j++) {
			buttons[j] = new TouchButton(bean);
			buttons[j].setFrames(Layout.BUTTON_FRAMES);
			buttons[j].setBounds(Layout.BUTTON_BOUNDS[j]);
		}
		markers = new Sprite[Layout.MARKER_BOUNDS.length];
		for (int j = 0; j < markers.length; j++) {
			markers[j] = new Sprite(bean);
			markers[j].setBounds(Layout.MARKER_BOUNDS[j]);
		}
		hudA = new Sprite(bean);
		hudA.setBounds(Layout.HUD_BANNER_BOUNDS);
		hudB = new Sprite(bean);
		hudB.setBounds(Layout.HUD_SIDE_BOUNDS[1]);
		hudC = new Sprite(bean);
		hudC.setBounds(Layout.HUD_SIDE_BOUNDS[0]);
		label = new Notice(bean);
		label.setBounds(Layout.NOTICE_BOUNDS);
		
		history = bean.history;
		timer = new FadeTransition(bean);
		timer.setState(3);
		
	}

	@Override
	public void onBack() {
		if (scorePanel.state == 1) {
			scorePanel.closeButton.setPressed(true);
		} else {
			if (state == 10) {
				timer.setState(1);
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
			if (scorePanel.state == 1) {
				if (scorePanel.contains(x, y)) {
					flagB = false;
				}
			} else if ((actionIcon.state == 21) && (actionIcon.contains(x, y))) {
				actionIcon.setPressed(true);
				flagB = false;
			} else if (((toggleIcon.state == 19) || (toggleIcon.state == 20)) && (toggleIcon.contains(x, y))) {
				toggleIcon.setPressed(true);
				flagB = false;
			}
			if (state == 2) {
				if ((hintIcon.state != 0) && hintIcon.contains(x, y)) {
					hintIcon.setPressed(true);
					flagB = false;
				} else if ((bonusIcon.state != 0) && bonusIcon.contains(x, y)) {
					bonusIcon.setPressed(true);
					flagB = false;
				}
			} else if (state == 4) {
				for (int j = 0; j < buttons.length; j++) {
					if ((buttons[j].state != 0) && buttons[j].contains(x, y)) {
						buttons[j].setPressed(true);
						flagB = false;
						break;
					}
				}
			} else if (state == 10) {
				timer.setState(1);
				state = 12;
			}
		}
		
		if (flagB) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (progressBar.contains(x, y)) {
					// Touching the bar jumps straight to the matching offset without starting a
					// drag.
					scrollOffset = progressBar.offsetAt(x);
				} else {
					dragStart = x;
					dragCurrent = x;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (progressBar.contains(x, y)) {
					scrollOffset = progressBar.offsetAt(x);
					dragStart = 0;
				} else {
					// A dragStart of 0 means no drag is in progress. A move over the bar clears
					// it, so leaving the bar does not resume the drag.
					if (dragStart > 0) {
						dragCurrent = x;
						scrollOffset = clampScroll();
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
	public void onCommand(int commandID) {
		if (commandID == 7) {
			label.setState(1);
			channel.send(MessageFactory.create(2));
			// Shows the notice and holds in state 11 until update starts the fade.
			state = 11;
		}
	}
	
	@Override
	public void update() {
		if (state == 0) {
			applyState(history.currentTurn());
		} else if (state == 2) {
			if (hintIcon.pressed) {
				hintIcon.setState(0);
				sendCommand(2);
				// Leaving state 2 makes onTouch ignore both icons, so only one command goes out
				// for this phase.
				state = 1;
				hintIcon.setPressed(false);
			} else if (bonusIcon.pressed) {
				bonusIcon.setState(0);
				sendCommand(3);
				state = 1;
				bonusIcon.setPressed(false);
			}
		} else if (state == 4) {
			for (int j = 0; j < buttons.length; j++) {
				if (buttons[j].pressed) {
					// A button in state 29 sends action 1 and any other sends 2. With choiceMode
					// 1, both buttons send 1.
					if (buttons[j].state == 29) {
						sendAction(1);
					} else {
						sendAction(2);
					}
					buttons[j].setPressed(false);
				}
			}
		} else if (state == 11) {
			// Counts five updates before the fade starts.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				timer.setState(1);
				state = 12;
			}
		} else if (state == 12) {
			// The disconnect and scene change wait for the fade to report state 2.
			if (timer.state == 2) {
				channel.disconnect();
				bean.nextScene = 2;
			}
		} else if (state == 9) {
			if (timer.state == 2) {
				bean.nextScene = 5;
			}
		}
		if (toggleIcon.pressed) {
			if (flag) {
				setHidden(false);
				flag = false;
			} else {
				setHidden(true);
				flag = true;
			}
			
			// Icon state 20 marks a hidden strip and 19 a shown one.
			toggleIcon.setState(flag ? 20 : 19);
			toggleIcon.setPressed(false);
		}
		
		if (actionIcon.pressed) {
			scorePanel.setState(1);
			actionIcon.setPressed(false);
		}
		if (scorePanel.state == 1) {
			if (scorePanel.closeButton.pressed) {
				scorePanel.setState(0);
				scorePanel.closeButton.setPressed(false);
			}
		}
		
		// move on once the next turn has arrived
		if (history.turns.get(history.index + 1) != null) {
			// Only one turn is applied per update, so a backlog of received turns is replayed one
			// frame at a time.
			history.index++;
			applyState(history.currentTurn());
		}
		
	}

	@Override
	public void tick(long deltaTime) {
		// The shared offset is copied into every card each frame, so cards follow drags without
		// being rebuilt.
		for (SpellCard item : items) {
			item.scrollOffset = scrollOffset;
		}
		progressBar.setOffset(scrollOffset);
		label.advance();
		timer.step(deltaTime);
	}
	
	//Отправляет команду на сервер
	public final void sendAction(int type) {
		// Packet type 6 carries an action, with the room and player it belongs to.
		final Message packet = MessageFactory.create(6);
		packet.action = type;
		packet.roomId = bean.roomId;
		packet.playerId = bean.playerId;
		channel.send(packet);
	}
	
	public final void sendCommand(int type) {
		// Packet type 5 carries a command, with the room and player it belongs to.
		final Message packet = MessageFactory.create(5);
		packet.command = type;
		packet.roomId = bean.roomId;
		packet.playerId = bean.playerId;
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
	
	public final void applyState(Turn map) {
		
		int caseIndex = map.phase;
		// The turn's phase becomes the scene state; phase 8 replaces it with 9 below.
		state = caseIndex;
		// Every phase-specific widget is reset first, so only those set below for this phase stay
		// visible.
		hudB.setState(0);
		hudC.setState(0);
		hintIcon.setState(0);
		bonusIcon.setState(0);
		iconView.setState(0);
		caption.setState(0);
		 hudA.setState(0);
		for (int j = 0; j < tiles.length; j++) {
			tiles[j].setState(0);
		}
		for (int j = 0; j < labels.length; j++) {
			labels[j].setState(0);
		}
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].setState(0);
		}
		for (int j = 0; j < markers.length; j++) {
			markers[j].setState(0);
		}
		Vector<Spell> spells = map.spells;
		Vector<SpellCard> temp1 = new Vector<SpellCard>();
		for (int j = 0; j < spells.size(); j++) {
			Spell spell = spells.get(j);
			SpellCard item = new SpellCard(bean);
			item.bind(spell);
			item.x = Layout.CARD_LAYOUT[0]+Layout.CARD_LAYOUT[2]*j;
			item.y = Layout.CARD_LAYOUT[1];
			item.scrollOffset = scrollOffset;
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
		progressBar.maxOffset = maxScroll;
		// Keeps the strip from staying scrolled past its end when the new turn has fewer cards.
		if (scrollOffset > maxScroll) {
			scrollOffset = maxScroll;
		}
		int mana = map.mana, persons = map.persons;
		scorePanel.setMana(mana);
		scorePanel.setPersons(persons);
		scorePanel.setPoints(map.points);
		int beetles = map.beetles;
		scorePanel.setBeetles(beetles);
		// only phases 1 and 7 show the caption
		if (caseIndex == 1) {
			 iconView.setState(11);
			caption.text = ""+mana;
			caption.setState(3);
		} else if (caseIndex == 2) {
			hintIcon.setState(26);
			bonusIcon.setState(27);
		} else if (caseIndex == 3) {
			for (int j = 0; j < tiles.length; j++) {
				// Each tile's state comes from the third value of its bounds entry.
				tiles[j].setState(Layout.TILE_BOUNDS[j][2]);
			}
			for (int j = 0; j < labels.length; j++) {
				labels[j].setState(3);
			}
			// Phases 3, 5 and 7 write the first two labels, so LABEL_BOUNDS needs at least two
			// entries.
			labels[0].text = ""+map.firstCount;
			labels[1].text = ""+map.secondCount;
		} else if (caseIndex == 4) {
			if (map.choiceMode == 1) {
				buttons[0].setState(29);
				buttons[1].setState(29);
			} else {
				buttons[0].setState(29);
				buttons[1].setState(30);
			}
		} else if (caseIndex == 5) {
			markers[0].setState(9);
			markers[1].setState(10);
			for (int j = 0; j < labels.length; j++) {
				labels[j].setState(3);
			}
			labels[0].text = ""+map.firstBonus;
			labels[1].text = ""+map.secondBonus;
		} else if (caseIndex == 6) {
			 hudA.setState(13);
		} else if (caseIndex == 7) {
			setHidden(false);
			hudB.setState(6);
			 hudC.setState(5);
			for (int j = 0; j < labels.length; j++) {
				labels[j].setState(3);
			}
			labels[0].text = ""+map.points;
			labels[1].text = ""+map.persons;
			iconView.setBounds(Layout.ICON_FINAL_BOUNDS);
			caption.setBounds(Layout.CAPTION_FINAL_BOUNDS);
			
			// State 0 takes the toggle out of use, because onTouch accepts it only in state 19 or
			// 20.
			toggleIcon.setState(0);
			iconView.setState(14);
			caption.setState(3);
		} else if (caseIndex == 8) {
			timer.setState(1);
			state = 9;
		}
	}
	
}
