package app.game.board;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import common.util.codec.ByteUtil;
import app.core.BaseScene;
import app.game.ui.CaptionView;
import app.game.ui.CardView;
import app.game.ui.DialView;
import app.game.ui.FadeOverlay;
import app.game.ui.FadingIcon;
import app.game.ui.IconView;
import app.game.ui.ProgressBar;
import app.game.ui.ResultPanel;
import app.game.ui.ScorePanel;
import app.game.ui.StateBadge;
import app.layout.ScreenLayout;
import app.net.ConnectionServer;
import app.net.GameListener;
import app.net.Packet;
import app.net.PeerInfo;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Board scene: runs the round state machine and sends every connected
 * peer its own view of the board.
 */
public class BoardScene extends BaseScene implements GameListener {
	public FadingIcon confirmButton;
	public DialView spinner;
	public FadeOverlay flow;
	public ResultPanel scorePanel;
	public FadingIcon modeButton;
	public int maxScroll;
	/**
	 * The x last taken into scrollOffset by the current drag; 0 or less means no drag is running.
	 */
	public int touchStartValue;
	public int touchCurrentValue;
	/**
	 * Applied to every card view in tick; kept within 0..maxScroll.
	 */
	public int scrollOffset;
	public boolean flipped;
	public Random random;
	public int typeTwoCount;
	public int typeOneCount;
	public int stage;
	public int redScore;
	public int blueScore;
	public int yesCount;
	public int noCount;
	public int successCount;
	public int failCount;
	public ConnectionServer messageQueue;
	public SparseArray<PeerInfo> sprites;
	/**
	 * Calls spent counting in state 15; never reset.
	 */
	public int waitTicks;
	public SlotModel board;
	public Vector<Integer> tileTypes;
	public Vector<CardView> tiles;
	public StateBadge background;
	public FadingIcon toggleButton;
	public FadingIcon hintButton;
	public FadingIcon actionButton;
	public FadingIcon leftCounterButton;
	public FadingIcon rightCounterButton;
	public IconView[] cells;
	public ScorePanel dialogPanel;
	public FadingIcon choiceA;
	public FadingIcon choiceB;
	public CaptionView[] counters;
	public FadingIcon[] slots;
	public ProgressBar scrollBar;
	public FadingIcon cancelButton;
	public IconView labelTop;
	public CaptionView labelBottom;
	public FadingIcon undoButton;
	public FadingIcon restartButton;
	public IconView statusLeft;
	public IconView statusRight;
	public FadingIcon clearButton;

	public BoardScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onMessage(Packet packet, int peerId) {
		int eventType = packet.command;

		Object player = messageQueue.peers.get(peerId);
		int i = 0;

		if (player == null) {
			// Packets from an unknown peer are ignored unless they are command 1, which registers
			// the peer.
			if (eventType != 1) {
				return;
			}
			// New peer: register it and seat it in the first free entry
			ConnectionServer server = messageQueue;
			String name = packet.name;
			int number = packet.color;
			PeerInfo info = new PeerInfo();
			info.peerId = peerId;
			info.name = name;
			info.color = number;
			server.peers.put(peerId, info);

			SlotModel board = this.board;
			PeerInfo peer = sprites.get(peerId);
			// Only the first entry with ownerId -1 is taken. If none is free, the peer stays
			// registered without a seat.
			for (; i < board.items.size(); i++) {
				CardData tile = board.items.get(i);
				if (tile.ownerId == -1) {
					board.seatPeer(tile, peer, i);
					break;
				}
			}

			rebuildTiles();

			// In state 0 the newcomer is sent nothing here. update seats the registered peers and
			// sends every view when it leaves state 0. In other states the peer falls through to
			// dispatchSprite.
			if (this.state == 0) {
				return;
			}
		} else if (eventType != 1) {
			int action;
			// Command 5 stores the peer's side choice and command 6 its region code, and both then
			// refresh every peer. Any command other than 1, 2, 5 and 6 from a known peer is
			// ignored.
			if (eventType == 5) {
				int slotIndex = this.board.findSlotByOwner(peerId);
				SlotModel board = this.board;
				board.votes[slotIndex] = packet.vote;
				board.markVoted();
				action = 4;
			} else {
				if (eventType != 6) {
					if (eventType == 2) {
						// Peer left: forget it and free its entry
						ConnectionServer server = messageQueue;
						// The peer is dropped from all three server maps and its entry is reset.
						// No view is sent; only the local card views are rebuilt.
						server.peers.remove(peerId);
						server.clientInfos.remove(peerId);
						server.sessions.remove(peerId);

						SlotModel board = this.board;
						for (; i < board.items.size(); i++) {
							CardData tile = board.items.get(i);
							if (tile.ownerId == peerId) {
								board.seatAi(tile, i);
								break;
							}
						}
						rebuildTiles();
						return;
					}
					return;
				}
				int slotIndex = this.board.findSlotByOwner(peerId);
				this.board.setQuestCard(slotIndex, packet.questCard);
				action = 8;
			}
			dispatchSprites(action);
			return;
		}

		// Command 1 from a known peer, or a join after state 0, resends only that peer's view.
		dispatchSprite(peerId);
	}

	@Override
	public void init() {
		int[][] layout = ScreenLayout.questButtonPositions;
		int[][] blank = ScreenLayout.countLabelPositions;
		int[][] counts = ScreenLayout.countIconPositions;

		GameBean bean = this.bean;
		ConnectionServer server = bean.connection;
		messageQueue = server;
		// From here sprites and messageQueue.peers are the same map, so a peer stored through one
		// is visible through the other. The join path in onMessage relies on this when it reads the
		// new peer back from sprites right after storing it.
		sprites = server.peers;
		server.callback = this;

		background = new StateBadge(bean);
		background.setIndex(0);

		tileTypes = this.bean.tileTypes;
		board = new SlotModel();

		tiles = new Vector<CardView>();

		// Transparency button
		toggleButton = new FadingIcon(this.bean);
		toggleButton.setOffset(ScreenLayout.eyeButtonPos);
		toggleButton.setFrame(ScreenLayout.eyeButtonFrame);
		toggleButton.setIndex(19);

		hintButton = new FadingIcon(this.bean);
		hintButton.setFrame(ScreenLayout.infoButtonFrame);
		hintButton.setOffset(ScreenLayout.infoButtonPos);
		hintButton.setIndex(21);

		clearButton = new FadingIcon(this.bean);
		clearButton.setOffset(ScreenLayout.clearButtonPos);
		clearButton.setFrame(ScreenLayout.clearButtonFrame);

		scrollBar = new ProgressBar(this.bean);
		int[] r = ScreenLayout.scrollBarBounds;
		scrollBar.setOffset(r);
		scrollBar.barWidth = r[2];
		scrollBar.barHeight = r[3];
		scrollBar.setFrame(ScreenLayout.scrollBarFrame);
		scrollBar.setIndex(1);

		actionButton = new FadingIcon(this.bean);
		actionButton.setFrame(ScreenLayout.actionButtonFrame);

		dialogPanel = new ScorePanel(this.bean);
		dialogPanel.countRoles(this.tileTypes);

		Vector<Integer> types = this.tileTypes;
		// These counts set the odds in pickTileGroup. Cards whose group is neither 1 nor 2 count
		// toward neither.
		typeOneCount = 0;
		typeTwoCount = 0;

		for (int i = 0; i < types.size(); i++) {
			int group = ScreenLayout.typeGroups[types.get(i).intValue()];
			if (group == 1)      typeOneCount++;
			else if (group == 2) typeTwoCount++;
		}

		choiceA = new FadingIcon(this.bean);
		choiceB = new FadingIcon(this.bean);
		choiceA.setOffset(ScreenLayout.voteYesButtonPos);
		choiceB.setOffset(ScreenLayout.voteNoButtonPos);

		int[] scaleData = ScreenLayout.voteButtonFrame;
		choiceA.setFrame(scaleData);
		choiceB.setFrame(scaleData);

		cells = new IconView[counts.length];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new IconView(this.bean);
			cells[i].setOffset(counts[i]);
		}

		counters = new CaptionView[blank.length];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = new CaptionView(this.bean);
			counters[i].setOffset(blank[i]);
			counters[i].text = "0";
		}

		slots = new FadingIcon[layout.length];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new FadingIcon(this.bean);
			slots[i].setFrame(ScreenLayout.questButtonFrame);
			slots[i].setOffset(layout[i]);
		}

		rightCounterButton = new FadingIcon(this.bean);
		rightCounterButton.setOffset(ScreenLayout.rightCounterButtonPos);
		rightCounterButton.setFrame(ScreenLayout.rightCounterButtonFrame);

		leftCounterButton = new FadingIcon(this.bean);
		leftCounterButton.setOffset(ScreenLayout.leftCounterButtonPos);
		leftCounterButton.setFrame(ScreenLayout.leftCounterButtonFrame);

		cancelButton = new FadingIcon(this.bean);
		cancelButton.setFrame(ScreenLayout.cancelButtonFrame);

		labelTop = new IconView(this.bean);
		labelTop.setOffset(ScreenLayout.roundIconPos);
		labelBottom = new CaptionView(this.bean);
		labelBottom.setOffset(ScreenLayout.roundLabelPos);

		undoButton = new FadingIcon(this.bean);
		undoButton.setOffset(ScreenLayout.undoButtonPos);
		undoButton.setFrame(ScreenLayout.undoButtonFrame);
		restartButton = new FadingIcon(this.bean);
		restartButton.setOffset(ScreenLayout.restartButtonPos);
		restartButton.setFrame(ScreenLayout.restartButtonFrame);

		int[][] statusFrames = ScreenLayout.counterIconPositions;
		statusLeft = new IconView(this.bean);
		statusLeft.setOffset(statusFrames[1]);
		statusRight = new IconView(this.bean);
		statusRight.setOffset(statusFrames[0]);

		confirmButton = new FadingIcon(this.bean);
		confirmButton.setOffset(ScreenLayout.confirmButtonPos);
		confirmButton.setFrame(ScreenLayout.confirmButtonFrame);

		spinner = new DialView(this.bean);
		spinner.setOffset(ScreenLayout.dialPosition);

		random = new Random();

		modeButton = new FadingIcon(this.bean);
		modeButton.setFrame(ScreenLayout.modeButtonFrame);

		scorePanel = new ResultPanel(this.bean);
		scorePanel.setOffset(ScreenLayout.resultPanelPos);

		flow = new FadeOverlay(this.bean);
		flow.setIndex(3);
	}

	@Override
	public void onBack() {
		ScorePanel panel = dialogPanel;
		int panelIndex = panel.index;
		// With the dialog open at index 1 or 2, back acts as its close button, and update handles
		// the close on its next call.
		if (panelIndex == 1 || panelIndex == 2) {
			panel.closeButton.setActive(true);
		} else {
			int current = state;
			// No exit request while the scene is already closing
			if (current != 15 && current != 16) {
				// Message 7 starts the shutdown in onMessage, which moves to state 15. States 15
				// and 16 are that shutdown, so it is not requested a second time.
				bean.handler.sendEmptyMessage(7);
			}
		}
	}

	@Override
	public void onTouch(float x, float y, MotionEvent event) {
		int touchX = (int) x;
		int touchY = (int) y;
		int action = event.getAction();
		boolean scrollable;

		if (action == MotionEvent.ACTION_DOWN) {
			ScorePanel panel = dialogPanel;
			if (panel.index != 1) {
				FadingIcon hint = hintButton;
				// The hint button reacts only at index 21. resetButtons sets it to 0, so callers
				// set 21 again to keep it usable.
				if (hint.index == 21 && hint.contains(touchX, touchY)) {
					hintButton.setActive(true);
					scrollable = false;
				} else {
					FadingIcon toggle = toggleButton;
					int toggleIndex = toggle.index;
					if (toggleIndex != 19 && toggleIndex != 20 || !toggle.contains(touchX, touchY)) {
						scrollable = true;
					} else {
						toggleButton.setActive(true);
						scrollable = false;
					}
				}
			} else {
				// While the hint dialog is open, only touches outside it may scroll, and the state
				// buttons below are skipped.
				scrollable = !panel.contains(touchX, touchY);
			}

			// Widgets react only while flow.index is 0. Presses that call flow.setIndex(1) start a
			// fade and are handled in update once flow reaches 2. Other presses are handled at the
			// next update.
			if (flow.index == 0) {
				int panelIndex = dialogPanel.index;
				if (panelIndex != 1) {
					// Widget to activate for this state; a fade is started for confirming presses
					FadingIcon pressed = null;
					boolean consumed = false;
					int current = state;

					if (current == 1) {
						if (actionButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = actionButton;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						}
					} else if (current == 2) {
						if (clearButton.contains(touchX, touchY) && clearButton.index == 25) {
							clearButton.setActive(true);
							consumed = true;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						} else if (actionButton.contains(touchX, touchY) && actionButton.index == 11) {
							flow.setIndex(1);
							pressed = actionButton;
						} else if (cancelButton.contains(touchX, touchY) && cancelButton.index == 12) {
							flow.setIndex(1);
							pressed = cancelButton;
						} else {
							// Toggle the mark of the touched card
							for (int i = 0; i < this.board.size(); i++) {
								// The touch x is shifted by the card's horizontalOffset so the hit test
								// uses unscrolled card positions.
								int tileX = tiles.get(i).horizontalOffset + touchX;
								if (tiles.get(i).contains(tileX, touchY)) {
									// A touch on an active card clears its mark, and any other
									// touch sets it to 2. The buttons below depend on whether any
									// card still holds 2.
									if (this.board.isPicked(i)) {
										this.board.picks[i] = 0;
									} else {
										this.board.picks[i] = 2;
									}
									this.board.showPicks();

									boolean anyMarked = false;
									for (int mark : this.board.picks) {
										if (mark == 2) {
											anyMarked = true;
											break;
										}
									}
									if (anyMarked) {
										clearButton.setIndex(25);
										actionButton.setOffset(ScreenLayout.pickActionButtonPos);
										actionButton.setIndex(11);
									} else {
										clearButton.setIndex(0);
										actionButton.setIndex(0);
									}
									dispatchSprites(1);
									consumed = true;
									break;
								}
							}
						}
					} else if (current == 3 || current == 7) {
						if (cancelButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = cancelButton;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						} else if (actionButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = actionButton;
						}
					} else if (current == 4) {
						if (choiceA.contains(touchX, touchY)) {
							pressed = choiceA;
						} else if (choiceB.contains(touchX, touchY)) {
							pressed = choiceB;
						}
					} else if (current == 5 || current == 9) {
						if (confirmButton.contains(touchX, touchY)) {
							pressed = confirmButton;
						}
					} else if (current == 6) {
						if (actionButton.contains(touchX, touchY)) {
							pressed = actionButton;
						}
					} else if (current == 8) {
						for (int i = 0; i < this.slots.length; i++) {
							if (this.slots[i].contains(touchX, touchY)) {
								pressed = this.slots[i];
								break;
							}
						}
					} else if (current == 10) {
						if (leftCounterButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = leftCounterButton;
						} else if (rightCounterButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = rightCounterButton;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						}
					} else if (current == 11) {
						if (panelIndex == 2) {
							if (dialogPanel.contains(touchX, touchY)) {
								consumed = true;
							}
						} else if (actionButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = actionButton;
						} else if (restartButton.contains(touchX, touchY)) {
							pressed = restartButton;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						} else if (undoButton.contains(touchX, touchY)) {
							pressed = undoButton;
						}
					} else if (current == 12) {
						if (actionButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = actionButton;
						} else if (modeButton.contains(touchX, touchY)) {
							pressed = modeButton;
						}
					} else if (current == 13) {
						if (actionButton.contains(touchX, touchY)) {
							flow.setIndex(1);
							pressed = actionButton;
						}
					}

					if (pressed != null) {
						pressed.setActive(true);
						consumed = true;
					}
					if (consumed) {
						scrollable = false;
					}
				}
			}
		} else {
			scrollable = true;
		}

		if (scrollable) {
			int offset;
			if (action == MotionEvent.ACTION_DOWN) {
				// A press off the bar starts a drag anchored at touchX. A press on the bar jumps
				// straight to the offset under the finger.
				if (!scrollBar.contains(touchX, touchY)) {
					touchStartValue = touchX;
					touchCurrentValue = touchX;
					return;
				}
				offset = scrollBar.scaledValue(touchX);
			} else {
				if (action != MotionEvent.ACTION_MOVE) {
					if (action == MotionEvent.ACTION_UP && touchStartValue > 0) {
						touchCurrentValue = touchX;
						scrollOffset = clampScroll();
						touchStartValue = 0;
						touchCurrentValue = 0;
					}
					return;
				}
				// Moving over the bar jumps the offset and ends any drag.
				if (scrollBar.contains(touchX, touchY)) {
					scrollOffset = scrollBar.scaledValue(touchX);
					touchStartValue = 0;
					return;
				}
				// No drag is running, either because the touch began on the scroll bar or because
				// it already ended.
				if (touchStartValue <= 0) {
					return;
				}
				touchCurrentValue = touchX;
				offset = clampScroll();
				// The next move or the release adds only what it moved on from here.
				touchStartValue = touchX;
			}
			scrollOffset = offset;
		}
	}

	@Override
	public void onMessage(int message) {
		int next;
		if (message != 7) {
			if (message != 10) {
				return;
			}
			dialogPanel.setIndex(0);

			SlotModel model = this.board;
			boolean hasBonusCard = false;
			for (int i = 0; i < model.cardTypes.size(); i++) {
				if (model.cardTypes.get(i).intValue() == 13) {
					hasBonusCard = true;
					break;
				}
			}
			// Message 10 comes from the undo button or the dialog's exit button. Without a card of
			// type 13 in the deck the game goes straight to the results; otherwise the round in
			// state 12 comes first.
			if (!hasBonusCard) {
				showResults();
				state = 13;
				return;
			}

			resetButtons();
			hintButton.setIndex(21);
			actionButton.setOffset(ScreenLayout.endRoundActionButtonPos);
			actionButton.setIndex(11);
			for (int i = 0; i < this.board.size(); i++) {
				CardData item = this.board.getItem(i);
				// Only items at positions holding a type 13 card have cardType set; all others
				// keep their current value.
				if (tileTypes.get(i).intValue() == 13) {
					item.cardType = 13;
				}
			}
			this.board.clearPicks();
			scorePanel.setIndex(7);
			modeButton.setOffset(ScreenLayout.endRoundModeButtonPos);
			modeButton.setIndex(23);
			next = 12;
			dispatchSprites(12);
		} else {
			spinner.setIndex(1);
			messageQueue.broadcast(2);
			bean.multicastServer.handler.sendEmptyMessage(3);
			next = 15;
		}
		state = next;
	}

	/**
	 * Advances the round one step per call. 0 sets up and moves to 1, then 1 through 7 in order,
	 * then 8 or straight to 9, then 9, 10 and 11, and 11 back to 1 with stage raised. Cancel in 2,
	 * 3 and 7 returns to 1 at the same stage. Message 10 leads to 12 or 13. 13 ends with next
	 * scene 4, and 15 then 16 close the connection with next scene 2.
	 */
	@Override
	public void update() {
		int current = state;
		if (current == 0) {
			// Shuffle the deck and seat the connected peers
			stage = 1;
			blueScore = 0;
			redScore = 0;

			Vector<Integer> cards = this.tileTypes;
			Random rng = new Random();
			int size = cards.size();
			// Each position is swapped with one drawn from itself and those before it. The Vector is
			// bean.tileTypes itself, so the bean holds the new order too.
			for (int i = 0; i < size; i++) {
				int j = rng.nextInt(i + 1);
				int tmp = cards.get(i);
				cards.set(i, cards.get(j));
				cards.set(j, tmp);
			}

			SlotModel board = this.board;
			Vector<Integer> types = this.tileTypes;
			// From here board.cardTypes and this.tileTypes are one Vector. The shuffled order is
			// what peers receive as cardTypes and what showResults reveals.
			board.cardTypes = types;

			int count = types.size();
			// marks and slotStates hold one entry per card, indexed like board.tileTypes.
			board.picks = new int[count];
			board.votes = new int[count];

			for (int i = 0; i < types.size(); i++) {
				CardData tile = new CardData();
				board.items.add(tile);
			}

			SlotModel boardRef = this.board;
			SparseArray<PeerInfo> players = this.sprites;
			for (int i = 0; i < boardRef.items.size(); i++) {
				CardData tile = boardRef.items.get(i);
				// Connected peers take the first entries in SparseArray order, which is ascending
				// peer id. The remaining entries get setInfoItem, the same call used when a peer
				// leaves. Peers beyond the card count get no entry.
				if (i < players.size()) {
					boardRef.seatPeer(tile, players.valueAt(i), i);
				} else {
					boardRef.seatAi(tile, i);
				}
			}

			boardRef.computeKnownTypes(boardRef.items, 0);

			rebuildTiles();
			startNextRound();
			state = 1;
		} else if (current == 1) {
			// modeButton at 23 means the score panel shows this state's page, 8 here. A press
			// hides it and sets 24, and the next press shows it again. Later states repeat this
			// toggle with their own page.
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(8);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			}
			// A deferred press is handled only when the fade reports index 2. Index 3 is set
			// afterwards even if no button was active, so this branch runs once per fade.
			if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					hintButton.setIndex(21);
					cancelButton.setOffset(ScreenLayout.pickCancelButtonPos);
					cancelButton.setIndex(12);
					modeButton.setIndex(23);
					modeButton.setOffset(ScreenLayout.pickModeButtonPos);
					ResultPanel panel = scorePanel;
					// stage is at least 1 here, so only upper bounds are checked. With 7 cards in
					// stage 2 the label is TARGET_TABLE[2][1]; decks under 5 cards show "?".
					int stageLevel = stage - 1;
					int deckType = tiles.size() - 5;
					String deckLabel;
					if (deckType >= 0 && deckType < ScreenLayout.TARGET_TABLE.length
							&& stageLevel < ScreenLayout.TARGET_TABLE[deckType].length) {
						deckLabel = "" + ScreenLayout.TARGET_TABLE[deckType][stageLevel];
					} else {
						deckLabel = "?";
					}
					panel.teamSizeText = deckLabel;
					scorePanel.showTwoFailRule = isBonusLayout();
					scorePanel.setIndex(2);
					this.board.showPicks();
					state = 2;
				}
				flow.setIndex(3);
			}
		} else if (current == 2) {
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(2);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			} else if (clearButton.active) {
				this.board.clearPicks();
				this.board.showPicks();
				dispatchSprites(1);
				clearButton.setIndex(0);
				actionButton.setIndex(0);
				cancelButton.setIndex(12);
				clearButton.setActive(false);
			}
			if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					hintButton.setIndex(21);
					cancelButton.setOffset(ScreenLayout.teamCancelButtonPos);
					cancelButton.setIndex(13);
					actionButton.setOffset(ScreenLayout.teamActionButtonPos);
					actionButton.setIndex(11);
					scorePanel.setIndex(4);
					modeButton.setIndex(23);
					modeButton.setOffset(ScreenLayout.teamModeButtonPos);
					SlotModel slotModel = this.board;
					for (int i = 0; i < slotModel.items.size(); i++) {
						if (slotModel.isPicked(i)) {
							slotModel.items.get(i).teamPick = 2;
						} else {
							slotModel.items.get(i).teamPick = 0;
						}
					}
					this.board.clearQuestCards();
					dispatchSprites(1);
					state = 3;
				} else if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				}
				flow.setIndex(3);
			}
		} else if (current == 3) {
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(4);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			}
			if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					hintButton.setIndex(21);
					choiceA.setIndex(26);
					choiceB.setIndex(27);
					// Cards with role 3 get a side picked now, before the peers are asked in state
					// 5.
					for (int i = 0; i < this.board.size(); i++) {
						if (this.board.getItem(i).kind == 3) {
							SlotModel board = this.board;
							int groupId = pickTileGroup(i);
							board.votes[i] = groupId;
						}
					}
					this.board.markVoted();
					dispatchSprites(4);
					state = 4;
				} else if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				}
				flow.setIndex(3);
			}
		} else if (current == 4) {
			// Entry 0 of slotStates is set by these buttons. 2 and 3 are the two sides counted in
			// state 5.
			if (choiceA.active) {
				this.board.votes[0] = 2;
				startSolvePhase();
				choiceA.setActive(false);
			} else if (choiceB.active) {
				this.board.votes[0] = 3;
				startSolvePhase();
				choiceB.setActive(false);
			}
		} else if (current == 5) {
			// This check runs on every call, so a confirm press that fills the missing sides leads
			// to state 6 on the following call.
			boolean allDeclared = true;
			for (int slotState : this.board.votes) {
				if (slotState == 0) {
					allDeclared = false;
					break;
				}
			}
			if (allDeclared) {
				resetButtons();
				yesCount = 0;
				noCount = 0;
				for (int i = 0; i < this.board.size(); i++) {
					int slotState = this.board.votes[i];
					if (slotState == 2) {
						yesCount++;
					} else if (slotState == 3) {
						noCount++;
					}
				}
				SlotModel board = this.board;
				for (int i = 0; i < board.items.size(); i++) {
					board.items.get(i).vote = board.votes[i];
				}
				for (int i = 0; i < cells.length; i++) {
					cells[i].setIndex(ScreenLayout.countIconPositions[i][2]);
				}
				for (int i = 0; i < counters.length; i++) {
					counters[i].setIndex(3);
				}
				counters[0].text = "" + yesCount;
				counters[1].text = "" + noCount;
				actionButton.setOffset(ScreenLayout.votesActionButtonPos);
				actionButton.setIndex(11);
				dispatchSprites(6);
				state = 6;
			} else if (confirmButton.active) {
				// Assign a side to every slot that has not chosen one
				for (int i = 0; i < this.board.size(); i++) {
					SlotModel board = this.board;
					if (board.votes[i] == 0) {
						int groupId = pickTileGroup(i);
						board.votes[i] = groupId;
					}
				}
				confirmButton.setActive(false);
			}
		} else if (current == 6) {
			if (actionButton.active) {
				actionButton.setActive(false);
				cancelButton.setOffset(ScreenLayout.voteResultCancelButtonPos);
				cancelButton.setIndex(13);
				actionButton.setOffset(ScreenLayout.voteResultActionButtonPos);
				actionButton.setIndex(11);
				labelTop.setIndex(0);
				labelBottom.setIndex(0);
				scorePanel.yesCountText = "" + yesCount;
				scorePanel.noCountText = "" + noCount;
				scorePanel.setIndex(5);
				modeButton.setIndex(23);
				hintButton.setIndex(21);
				for (int i = 0; i < cells.length; i++) {
					cells[i].setIndex(0);
				}
				counters[0].setIndex(0);
				counters[1].setIndex(0);
				this.board.clearQuestCards();
				dispatchSprites(1);
				state = 7;
			}
		} else if (current == 7) {
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(5);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			}
			if (flow.index == 2) {
				if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				} else if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					this.board.clearVotes();
					// When entry 0 is active, a region is picked in state 8 first. With type code
					// 1 both slot buttons carry 29; otherwise they offer 29 and 30. When entry 0
					// is not active, the round goes straight to state 9.
					if (this.board.isPicked(0)) {
						if (this.board.getSide(0) == 1) {
							slots[0].setIndex(29);
							slots[1].setIndex(29);
						} else {
							slots[0].setIndex(29);
							slots[1].setIndex(30);
						}
					}
					for (int i = 0; i < this.board.size(); i++) {
						if (this.board.getItem(i).kind == 3 && this.board.isPicked(i)) {
							this.board.setQuestCardBySide(i);
						}
					}
					dispatchSprites(8);
					if (this.board.isPicked(0)) {
						state = 8;
					} else {
						resetButtons();
						confirmButton.setIndex(28);
						dispatchSprites(8);
						state = 9;
					}
				}
				flow.setIndex(3);
			}
		} else if (current == 8) {
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i].active) {
					// Index 29 selects region 1 and 30 selects region 2, both for entry 0.
					if (this.slots[i].index == 29) {
						this.board.setQuestCard(0, 1);
					} else if (this.slots[i].index == 30) {
						this.board.setQuestCard(0, 2);
					}
					resetButtons();
					confirmButton.setIndex(28);
					dispatchSprites(8);
					state = 9;
					this.slots[i].setActive(false);
				}
			}
		} else if (current == 9) {
			// State 9 ends once every active slot is highlighted. A confirm press calls
			// setTypeStatus on the slots still missing, and the next call moves on.
			boolean allUpdated = true;
			for (int i = 0; i < this.board.size(); i++) {
				if (this.board.isPicked(i) && !this.board.hasQuestCard(i)) {
					allUpdated = false;
					break;
				}
			}
			if (allUpdated) {
				resetButtons();
				successCount = 0;
				failCount = 0;
				for (int i = 0; i < this.board.size(); i++) {
					if (this.board.items.get(i).questCard == 1) {
						successCount++;
					} else if (this.board.items.get(i).questCard == 2) {
						failCount++;
					}
				}
				leftCounterButton.setIndex(14);
				rightCounterButton.setIndex(15);
				toggleButton.setIndex(0);
				scorePanel.failCountText = "" + failCount;
				scorePanel.successCountText = "" + successCount;
				scorePanel.setIndex(3);

				ResultPanel panel = scorePanel;
				// Outside the bonus layout, chance is 0 for decks outside 5..10 cards or past
				// stage 5, 1 when no quest card is a fail, else 2. For example, 8 cards in stage 3
				// with failCount 0 give 1. In the bonus layout it is 1 below two fail cards,
				// else 2.
				int chance = 2;
				if (isBonusLayout()) {
					if (failCount < 2) {
						chance = 1;
					}
				} else {
					int tileCount = tiles.size();
					if (tileCount < 5 || tileCount > 10 || stage > 5) {
						chance = 0;
					} else if (failCount < 1) {
						chance = 1;
					}
				}
				panel.questWinner = chance;

				modeButton.setIndex(23);
				modeButton.setOffset(ScreenLayout.questModeButtonPos);
				dispatchSprites(10);
				state = 10;
			} else if (confirmButton.active) {
				for (int i = 0; i < this.board.size(); i++) {
					if (this.board.isPicked(i) && !this.board.hasQuestCard(i)) {
						this.board.setQuestCardBySide(i);
					}
				}
				confirmButton.setActive(false);
			}
		} else if (current == 10) {
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(3);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			}
			if (flow.index == 2) {
				// leftCounterButton adds to redScore and rightCounterButton adds to blueScore.
				if (leftCounterButton.active) {
					redScore++;
					updateScoreDisplay();
					prepareRetry();
					leftCounterButton.setActive(false);
					state = 11;
				} else if (rightCounterButton.active) {
					blueScore++;
					updateScoreDisplay();
					prepareRetry();
					rightCounterButton.setActive(false);
					state = 11;
				}
				flow.setIndex(3);
			}
		} else if (current == 11) {
			ScorePanel panel = dialogPanel;
			if (panel.index == 2) {
				// Score adjustment buttons of the score panel
				FadingIcon rightPlus = panel.redPlusButton;
				FadingIcon leftPlus = panel.bluePlusButton;
				FadingIcon rightMinus = panel.redMinusButton;
				FadingIcon leftMinus = panel.blueMinusButton;
				FadingIcon close = panel.closeButton;
				if (rightPlus.active) {
					redScore++;
					updateScoreDisplay();
					rightPlus.setActive(false);
				} else if (leftPlus.active) {
					blueScore++;
					updateScoreDisplay();
					leftPlus.setActive(false);
				} else if (rightMinus.active) {
					// No lower bound is applied, so repeated minus presses can take a score below
					// zero.
					redScore--;
					updateScoreDisplay();
					rightMinus.setActive(false);
				} else if (leftMinus.active) {
					blueScore--;
					updateScoreDisplay();
					leftMinus.setActive(false);
				} else if (close.active) {
					panel.setIndex(0);
					close.setActive(false);
				}
			} else if (undoButton.active) {
				undoButton.setActive(false);
				bean.handler.sendEmptyMessage(10);
			} else if (restartButton.active) {
				restartButton.setActive(false);
				dialogPanel.setStage(stage);
				dialogPanel.moveToScoreLayout();
				dialogPanel.setIndex(2);
			} else if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(6);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			} else if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					// Only this path raises stage; the cancel paths back to state 1 replay the
					// same stage.
					stage++;
					startNextRound();
					state = 1;
				}
				flow.setIndex(3);
			}
		} else if (current == 12) {
			if (modeButton.active) {
				int index = modeButton.index;
				if (index == 23) {
					scorePanel.setIndex(0);
					modeButton.setIndex(24);
				} else if (index == 24) {
					scorePanel.setIndex(7);
					modeButton.setIndex(23);
				}
				modeButton.setActive(false);
			}
			if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					showResults();
					state = 13;
				}
				flow.setIndex(3);
			}
		} else if (current == 13) {
			if (flow.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					dispatchSprites(14);
					// Peers get phase 8 before the next scene is set to 4.
					bean.nextScene = 4;
				}
				flow.setIndex(3);
			}
		} else if (current == 15) {
			// Five calls count waitTicks up to 5, and the sixth starts the fade. Since waitTicks
			// is not reset, the count only runs once per scene.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				flow.setIndex(1);
				state = 16;
			}
		} else if (current == 16 && flow.index == 2) {
			// Reached only after the fade started in state 15 has finished.
			bean.multicastServer.stop();
			messageQueue.stop();
			bean.nextScene = 2;
		}

		// Toggle, hint and dialog presses are handled in every state, after the state step.
		if (toggleButton.active) {
			if (flipped) {
				setTilesFlipped(false);
				flipped = false;
			} else {
				setTilesFlipped(true);
				flipped = true;
			}
			updateSortIcon();
			toggleButton.setActive(false);
		}

		if (hintButton.active) {
			dialogPanel.setRedScore(redScore);
			dialogPanel.setBlueScore(blueScore);
			dialogPanel.setStage(stage);
			ScorePanel panel = dialogPanel;
			panel.exitButton.setIndex(16);
			panel.stageIcon.setIndex(0);
			panel.stageLabel.setIndex(0);
			panel.redScoreLabel.setOffset(ScreenLayout.redScoreLabelPos);
			panel.blueScoreLabel.setOffset(ScreenLayout.blueScoreLabelPos);
			panel.redIcon.setOffset(ScreenLayout.redIconPos);
			panel.blueIcon.setOffset(ScreenLayout.blueIconPos);
			panel.closeButton.setOffset(ScreenLayout.closeButtonPos);
			dialogPanel.setIndex(1);
			hintButton.setActive(false);
		}

		// In the hint dialog (index 1), close hides it and exit sends message 10, the same as
		// undo.
		ScorePanel panel = dialogPanel;
		if (panel.index == 1) {
			FadingIcon close = panel.closeButton;
			FadingIcon exit = panel.exitButton;
			if (close.active) {
				panel.setIndex(0);
				close.setActive(false);
			} else if (exit.active) {
				bean.handler.sendEmptyMessage(10);
				exit.setActive(false);
			}
		}
	}

	@Override
	public void tick(long time) {
		Iterator<CardView> iterator = tiles.iterator();
		while (iterator.hasNext()) {
			iterator.next().horizontalOffset = scrollOffset;
		}
		scrollBar.setProgress(scrollOffset);
		spinner.updateAngles();
		flow.update(time);
	}

	/**
	 * Sends every connected peer its view of the board for the given action.
	 */
	public final void dispatchSprites(int action) {
		// One reply per connected peer. Scores and counts are the same for all; items, type code
		// and phase depend on the peer's slot.
		for (int clientIndex = 0; clientIndex < this.sprites.size(); clientIndex++) {
			int id = this.sprites.valueAt(clientIndex).peerId;

			ReplyBody reply = new ReplyBody();

			int slotIndex = this.board.findSlotByOwner(id);

			reply.stage = this.stage;
			reply.blueScore = this.blueScore;
			reply.redScore = this.redScore;
			reply.yesCount = this.yesCount;
			reply.noCount = this.noCount;
			reply.side = this.board.getSide(slotIndex);
			reply.successCount = this.successCount;
			reply.failCount = this.failCount;
			SlotModel model = this.board;
			reply.cardTypes = model.cardTypes;

			Vector<CardData> items = model.buildView(slotIndex);

			// Action to phase: 1 gives 1, 4 gives 1 or 2, 6 gives 3, 8 gives 4 or 1, 10 gives 5,
			// 12 gives 6, 13 gives 7, 14 gives 8. Any other action sets no phase.
			// A peer past the last seat (slotIndex -1) is never asked to vote or play: phase 1.
			if (action != 1) {
				if (action == 4) {
					// For action 4, every non-zero side in this peer's item list is reported as 1.
					// Peers whose slot state is still 0 get phase 2.
					for (int j = 0; j < items.size(); j++) {
						if (items.get(j).vote != 0) {
							items.get(j).vote = 1;
						}
					}
					if (slotIndex == -1 || this.board.votes[slotIndex] != 0) {
						reply.phase = 1;
					} else {
						reply.phase = 2;
					}
				} else if (action == 6) {
					reply.phase = 3;
				} else if (action == 8) {
					if (slotIndex != -1 && this.board.isPicked(slotIndex)
							&& !this.board.hasQuestCard(slotIndex)) {
						reply.phase = 4;
					} else {
						reply.phase = 1;
					}
				} else if (action == 10) {
					reply.phase = 5;
				} else if (action == 12) {
					reply.phase = 6;
				} else if (action == 13) {
					reply.phase = 7;
				} else if (action == 14) {
					reply.phase = 8;
				}
			} else {
				reply.phase = 1;
			}

			reply.cards = items;

			Packet packet = ByteUtil.newPacket(4);
			ConnectionServer server = messageQueue;
			packet.peers = server.peers;
			packet.view = reply;
			packet.targetId = id;
			server.enqueue(packet);
		}
	}

	/**
	 * Picks a side (2 or 3) for the slot at the given index.
	 */
	public final int pickTileGroup(int index) {
		int[] typeFilter = ScreenLayout.typeGroups;
		int[] roles = CardView.roles;
		int type = this.tileTypes.get(index).intValue();
		int role = roles[type];
		int j = 0;

		// Role 5: side 3 if any active card is in group 2 and not role 6, else 2.
		if (role == 5) {
			for (; j < this.board.size(); j++) {
				if (this.board.isPicked(j) && typeFilter[this.tileTypes.get(j).intValue()] == 2
						&& roles[this.tileTypes.get(j).intValue()] != 6) {
					return 3;
				}
			}
			return 2;
		}

		if (this.board.isPicked(index)) {
			return 2;
		}

		if (roles[type] == 4) {
			// Returns 2 with probability typeTwoCount / (typeOneCount + typeTwoCount). With 6 and
			// 4 the draw is 0..9, and 0..3 gives 2, so 4 in 10. The sum must be positive, since
			// Random.nextInt rejects a bound of 0.
			if (this.random.nextInt(this.typeOneCount + this.typeTwoCount) < this.typeTwoCount) {
				return 2;
			}
			return 3;
		}

		// Group 1 cards get side 2 with probability typeOneCount / (typeOneCount + typeTwoCount).
		if (typeFilter[type] == 1) {
			if (this.random.nextInt(this.typeOneCount + this.typeTwoCount) < this.typeOneCount) {
				return 2;
			}
			return 3;
		}

		// Remaining cards: side 2 if some active card is in group 2 and not role 4, else 3.
		for (; j < this.board.size(); j++) {
			if (this.board.isPicked(j) && typeFilter[this.tileTypes.get(j).intValue()] == 2
					&& roles[this.tileTypes.get(j).intValue()] != 4) {
				return 2;
			}
		}
		return 3;
	}

	/**
	 * Starts a new round of the current stage.
	 */
	public final void startNextRound() {
		updateSortIcon();
		resetButtons();

		this.hintButton.setIndex(21);
		this.actionButton.setOffset(ScreenLayout.roundActionButtonPos);
		this.actionButton.setIndex(10);

		this.board.clearVotes();
		this.board.clearQuestCards();
		this.board.clearPicks();

		this.scorePanel.stageText = "" + this.stage;
		this.scorePanel.setIndex(8);
		this.modeButton.setIndex(23);
		this.modeButton.setOffset(ScreenLayout.roundModeButtonPos);

		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i].setIndex(0);
		}
		for (int i = 0; i < this.counters.length; i++) {
			this.counters[i].setIndex(0);
		}

		this.dispatchSprites(1);
	}

	/**
	 * Sends one peer its view of the board for the current state.
	 */
	public final void dispatchSprite(int targetId) {
		ReplyBody reply = new ReplyBody();

		int slotIndex = this.board.findSlotByOwner(targetId);

		reply.stage = this.stage;
		reply.blueScore = this.blueScore;
		reply.redScore = this.redScore;
		reply.yesCount = this.yesCount;
		reply.noCount = this.noCount;
		reply.side = this.board.getSide(slotIndex);
		reply.successCount = this.successCount;
		reply.failCount = this.failCount;
		SlotModel model = this.board;
		reply.cardTypes = model.cardTypes;

		Vector<CardData> items = model.buildView(slotIndex);

		int state = this.state;
		// The phase chosen from state must match the phase dispatchSprites gives for the action
		// that led into that state: 4 or 5 with action 4, 8 or 9 with 8, 6 with 6, 10 with 10, 12
		// with 12, 13 with 13. A peer asking on its own then sees what the others were sent.
		if (state == 4 || state == 5) {
			if (slotIndex != -1 && this.board.votes[slotIndex] == 0) {
				reply.phase = 2;
			} else {
				reply.phase = 1;
			}
		} else if (state == 8 || state == 9) {
			if (slotIndex != -1 && this.board.isPicked(slotIndex)
					&& !this.board.hasQuestCard(slotIndex)) {
				reply.phase = 4;
			} else {
				reply.phase = 1;
			}
		} else if (state == 6) {
			reply.phase = 3;
		} else if (state == 10) {
			reply.phase = 5;
		} else if (state == 12) {
			reply.phase = 6;
		} else if (state == 13) {
			reply.phase = 7;
		} else if (state == 14) {
			reply.phase = 8;
		} else {
			reply.phase = 1;
		}

		reply.cards = items;

		Packet packet = ByteUtil.newPacket(4);
		ConnectionServer server = messageQueue;
		packet.peers = server.peers;
		packet.view = reply;
		packet.targetId = targetId;
		server.enqueue(packet);
	}

	/**
	 * Reveals all cards and shows the final scores.
	 */
	public final void showResults() {
		resetButtons();
		this.board.clearQuestCards();
		this.board.clearPicks();
		SlotModel model = this.board;
		for (int i = 0; i < model.items.size(); i++) {
			model.items.get(i).cardType = model.cardTypes.get(i).intValue();
		}
		for (int i = 0; i < tiles.size(); i++) {
			tiles.get(i).hidden = false;
		}
		// Index 0 disables the flip toggle, so all cards stay shown.
		toggleButton.setIndex(0);
		actionButton.setOffset(ScreenLayout.resultsActionButtonPos);
		actionButton.setIndex(17);
		labelTop.setOffset(ScreenLayout.roundIconEndPos);
		labelBottom.text = "" + stage;
		labelBottom.setOffset(ScreenLayout.roundLabelEndPos);
		labelTop.setIndex(14);
		labelBottom.setIndex(3);
		statusLeft.setIndex(6);
		statusRight.setIndex(5);
		counters[0].setIndex(3);
		counters[1].setIndex(3);
		counters[0].text = "" + blueScore;
		counters[1].text = "" + redScore;
		dispatchSprites(13);
	}

	/**
	 * Pushes both scores to the dialog and score panels and resends every peer's view with phase
	 * 1.
	 */
	public final void updateScoreDisplay() {
		dialogPanel.setRedScore(redScore);
		dialogPanel.setBlueScore(blueScore);
		scorePanel.redScoreText = "" + redScore;
		scorePanel.blueScoreText = "" + blueScore;
		dispatchSprites(1);
	}

	/**
	 * Rebuild tile layout from current SlotModel state.
	 */
	public final void rebuildTiles() {
		Vector<CardData> tileList = this.board.items;
		Vector<CardView> newTiles = new Vector<CardView>();

		for (int i = 0; i < tileList.size(); i++) {
			CardData tileData = tileList.get(i);
			CardView cardView = new CardView(this.bean);
			cardView.bindData(tileData);
			cardView.setFrame(ScreenLayout.outer81);

			int[] cardLayout = ScreenLayout.cardLayout;
			int startX = cardLayout[0];
			// Cards sit cardLayout[2] apart from x cardLayout[0]; card 3 lands at cardLayout[0]
			// + 3 * cardLayout[2].
			cardView.offsetX = cardLayout[2] * i + startX;
			cardView.offsetY = cardLayout[1];
			cardView.horizontalOffset = this.scrollOffset;

			newTiles.add(cardView);
		}

		this.tiles = newTiles;

		// New views are created on every call, so the current flip state is applied again.
		setTilesFlipped(this.flipped);

		// Scroll range over all cards
		this.maxScroll = this.board.size() * 270 - 1280;
		// Seven cards give 7 * 270 - 1280 = 610. Four give a negative value, which becomes 0, so
		// the deck cannot scroll.
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		this.scrollBar.maxValue = this.maxScroll;
		// A smaller deck could leave the offset past the new end, so it is pulled back.
		if (this.scrollOffset > this.maxScroll) {
			this.scrollOffset = this.maxScroll;
		}
	}

	/** Toggle flipped state for all tiles. */
	public final void setTilesFlipped(boolean hide) {
		for (int i = 0; i < this.tiles.size(); i++) {
			this.tiles.get(i).hidden = hide;
		}
	}

	@Override
	public void onReset(int deltaTime) {
	}

	@Override
	public void draw(Canvas canvas) {
		// Draw order is stacking order: the dialog covers the score panel, and the fade overlay
		// covers everything.
		background.draw(canvas);
		for (CardView tile : this.tiles) {
			tile.drawCard(canvas);
		}
		scrollBar.drawBar(canvas);
		toggleButton.drawByState(canvas);
		hintButton.drawByState(canvas);
		actionButton.drawByState(canvas);
		clearButton.drawByState(canvas);
		modeButton.drawByState(canvas);
		choiceA.drawByState(canvas);
		choiceB.drawByState(canvas);
		for (IconView cell : this.cells) {
			cell.drawIcon(canvas);
		}
		for (CaptionView counter : this.counters) {
			counter.draw(canvas);
		}
		for (FadingIcon slot : this.slots) {
			slot.drawByState(canvas);
		}
		leftCounterButton.drawByState(canvas);
		rightCounterButton.drawByState(canvas);
		cancelButton.drawByState(canvas);
		labelTop.drawIcon(canvas);
		labelBottom.draw(canvas);
		undoButton.drawByState(canvas);
		restartButton.drawByState(canvas);
		statusLeft.drawIcon(canvas);
		statusRight.drawIcon(canvas);
		confirmButton.drawByState(canvas);
		scorePanel.draw(canvas);
		dialogPanel.drawPanel(canvas);
		spinner.drawDial(canvas);
		flow.draw(canvas);
	}

	/**
	 * Reset all buttons and labels to their hidden index.
	 */
	public final void resetButtons() {
		// toggleButton, cells, counters, status icons and spinner are left alone; callers set
		// those themselves.
		for (FadingIcon slot : this.slots) {
			slot.setIndex(0);
		}
		confirmButton.setIndex(0);
		hintButton.setIndex(0);
		actionButton.setIndex(0);
		cancelButton.setIndex(0);
		labelTop.setIndex(0);
		labelBottom.setIndex(0);
		clearButton.setIndex(0);
		choiceA.setIndex(0);
		choiceB.setIndex(0);
		rightCounterButton.setIndex(0);
		leftCounterButton.setIndex(0);
		scorePanel.setIndex(0);
		modeButton.setIndex(0);
		undoButton.setIndex(0);
		restartButton.setIndex(0);
	}

	/**
	 * Calculate scroll offset from touch drag.
	 */
	public int clampScroll() {
		// Dragging left makes the offset grow: scrollOffset 100, start 500 and current 420 give
		// 180. The result is then held within 0..maxScroll.
		int newScroll = scrollOffset + touchStartValue - touchCurrentValue;
		if (newScroll > maxScroll) {
			newScroll = maxScroll;
		} else if (newScroll < 0) {
			newScroll = 0;
		}
		return newScroll;
	}

	/**
	 * Shows the round result with the retry and exit options.
	 */
	public final void prepareRetry() {
		this.resetButtons();

		this.updateSortIcon();
		this.undoButton.setIndex(16);
		this.restartButton.setIndex(18);

		this.actionButton.setOffset(ScreenLayout.retryActionButtonPos);
		this.actionButton.setIndex(11);

		this.board.clearVotes();
		this.board.clearQuestCards();
		this.board.clearPicks();

		this.scorePanel.setIndex(6);
		this.modeButton.setOffset(ScreenLayout.retryModeButtonPos);
		this.modeButton.setIndex(23);

		this.hintButton.setIndex(21);

		this.dispatchSprites(1);
	}

	/**
	 * True in stage 4 when the card count is one of the bonus sizes.
	 */
	public final boolean isBonusLayout() {
		int tileCount = this.tiles.size();

		// Only stage 4 can be a bonus layout, and only when the card count equals one of
		// BONUS_SIZES.
		if (this.stage == 4) {
			int[] bonusSizes = ScreenLayout.BONUS_SIZES;
			for (int i = 0; i < bonusSizes.length; i++) {
				if (tileCount == bonusSizes[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Update sort icon on toggleButton.
	 */
	public final void updateSortIcon() {
		// onTouch accepts the toggle only at index 19 or 20, so an index of 0 set elsewhere
		// disables it until this runs again.
		if (this.flipped) {
			this.toggleButton.setIndex(20);
		} else {
			this.toggleButton.setIndex(19);
		}
	}

	/**
	 * Waits for every peer to pick a side.
	 */
	public final void startSolvePhase() {
		resetButtons();
		confirmButton.setIndex(28);
		this.board.markVoted();
		dispatchSprites(4);
		state = 5;
	}
}
