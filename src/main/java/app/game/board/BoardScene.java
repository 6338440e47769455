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
	public FadingIcon skipButton;
	public DialView dial;
	public FadeOverlay fade;
	public ResultPanel resultPanel;
	public FadingIcon rulesButton;
	public int maxScroll;
	/**
	 * The x last taken into scrollOffset by the current drag; 0 or less means no drag is running.
	 */
	public int dragStartX;
	public int dragX;
	/**
	 * Applied to every card view in tick; kept within 0..maxScroll.
	 */
	public int scrollOffset;
	public boolean cardsHidden;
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
	public ConnectionServer connection;
	public SparseArray<PeerInfo> peers;
	/**
	 * Calls spent counting in state 15; never reset.
	 */
	public int waitTicks;
	public SlotModel board;
	public Vector<Integer> cardTypes;
	public Vector<CardView> cardViews;
	public StateBadge background;
	public FadingIcon eyeButton;
	public FadingIcon infoButton;
	public FadingIcon actionButton;
	public FadingIcon redWinButton;
	public FadingIcon blueWinButton;
	public IconView[] countIcons;
	public ScorePanel scorePanel;
	public FadingIcon voteYesButton;
	public FadingIcon voteNoButton;
	public CaptionView[] counters;
	public FadingIcon[] questButtons;
	public ProgressBar scrollBar;
	public FadingIcon cancelButton;
	public IconView roundIcon;
	public CaptionView roundLabel;
	public FadingIcon endButton;
	public FadingIcon editScoreButton;
	public IconView redIcon;
	public IconView blueIcon;
	public FadingIcon clearButton;

	public BoardScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onMessage(Packet packet, int peerId) {
		int command = packet.command;

		Object player = connection.peers.get(peerId);
		int i = 0;

		if (player == null) {
			// Packets from an unknown peer are ignored unless they are command 1, which registers
			// the peer.
			if (command != 1) {
				return;
			}
			// New peer: register it and seat it in the first free entry
			PeerInfo info = new PeerInfo();
			info.peerId = peerId;
			info.name = packet.name;
			info.color = packet.color;
			connection.peers.put(peerId, info);

			PeerInfo peer = peers.get(peerId);
			// Only the first entry with ownerId -1 is taken. If none is free, the peer stays
			// registered without a seat.
			for (; i < board.items.size(); i++) {
				CardData card = board.items.get(i);
				if (card.ownerId == -1) {
					board.seatPeer(card, peer, i);
					break;
				}
			}

			rebuildCardViews();

			// In state 0 the newcomer is sent nothing here. update seats the registered peers and
			// sends every view when it leaves state 0. In other states the peer falls through to
			// sendView.
			if (this.state == 0) {
				return;
			}
		} else if (command != 1) {
			int action;
			// Command 5 stores the peer's vote and command 6 its quest card, and both then
			// refresh every peer. Any command other than 1, 2, 5 and 6 from a known peer is
			// ignored.
			if (command == 5) {
				int slotIndex = this.board.findSlotByOwner(peerId);
				board.votes[slotIndex] = packet.vote;
				board.markVoted();
				action = 4;
			} else {
				if (command != 6) {
					if (command == 2) {
						// Peer left: forget it and free its entry
						// The peer is dropped from all three server maps and its entry is reset.
						// No view is sent; only the local card views are rebuilt.
						connection.peers.remove(peerId);
						connection.clientInfos.remove(peerId);
						connection.sessions.remove(peerId);

						for (; i < board.items.size(); i++) {
							CardData card = board.items.get(i);
							if (card.ownerId == peerId) {
								board.seatAi(card, i);
								break;
							}
						}
						rebuildCardViews();
						return;
					}
					return;
				}
				int slotIndex = this.board.findSlotByOwner(peerId);
				this.board.setQuestCard(slotIndex, packet.questCard);
				action = 8;
			}
			sendViews(action);
			return;
		}

		// Command 1 from a known peer, or a join after state 0, resends only that peer's view.
		sendView(peerId);
	}

	@Override
	public void init() {
		connection = bean.connection;
		// From here peers and connection.peers are the same map, so a peer stored through one
		// is visible through the other. The join path in onMessage relies on this when it reads the
		// new peer back from peers right after storing it.
		peers = connection.peers;
		connection.callback = this;

		background = new StateBadge(bean);
		background.setIndex(0);

		cardTypes = this.bean.cardTypes;
		board = new SlotModel();

		cardViews = new Vector<CardView>();

		// Shows or hides the cards
		eyeButton = new FadingIcon(this.bean);
		eyeButton.setOffset(ScreenLayout.eyeButtonPos);
		eyeButton.setFrame(ScreenLayout.eyeButtonFrame);
		eyeButton.setIndex(19);

		infoButton = new FadingIcon(this.bean);
		infoButton.setFrame(ScreenLayout.infoButtonFrame);
		infoButton.setOffset(ScreenLayout.infoButtonPos);
		infoButton.setIndex(21);

		clearButton = new FadingIcon(this.bean);
		clearButton.setOffset(ScreenLayout.clearButtonPos);
		clearButton.setFrame(ScreenLayout.clearButtonFrame);

		scrollBar = new ProgressBar(this.bean);
		scrollBar.setOffset(ScreenLayout.scrollBarBounds);
		scrollBar.barWidth = ScreenLayout.scrollBarBounds[2];
		scrollBar.barHeight = ScreenLayout.scrollBarBounds[3];
		scrollBar.setFrame(ScreenLayout.scrollBarFrame);
		scrollBar.setIndex(1);

		actionButton = new FadingIcon(this.bean);
		actionButton.setFrame(ScreenLayout.actionButtonFrame);

		scorePanel = new ScorePanel(this.bean);
		scorePanel.countRoles(this.cardTypes);

		// These counts set the odds in pickAiVote. Cards whose group is neither 1 nor 2 count
		// toward neither.
		typeOneCount = 0;
		typeTwoCount = 0;

		for (int i = 0; i < cardTypes.size(); i++) {
			int group = ScreenLayout.typeGroups[cardTypes.get(i)];
			if (group == 1)      typeOneCount++;
			else if (group == 2) typeTwoCount++;
		}

		voteYesButton = new FadingIcon(this.bean);
		voteNoButton = new FadingIcon(this.bean);
		voteYesButton.setOffset(ScreenLayout.voteYesButtonPos);
		voteNoButton.setOffset(ScreenLayout.voteNoButtonPos);

		voteYesButton.setFrame(ScreenLayout.voteButtonFrame);
		voteNoButton.setFrame(ScreenLayout.voteButtonFrame);

		countIcons = new IconView[ScreenLayout.countIconPositions.length];
		for (int i = 0; i < countIcons.length; i++) {
			countIcons[i] = new IconView(this.bean);
			countIcons[i].setOffset(ScreenLayout.countIconPositions[i]);
		}

		counters = new CaptionView[ScreenLayout.countLabelPositions.length];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = new CaptionView(this.bean);
			counters[i].setOffset(ScreenLayout.countLabelPositions[i]);
			counters[i].text = "0";
		}

		questButtons = new FadingIcon[ScreenLayout.questButtonPositions.length];
		for (int i = 0; i < questButtons.length; i++) {
			questButtons[i] = new FadingIcon(this.bean);
			questButtons[i].setFrame(ScreenLayout.questButtonFrame);
			questButtons[i].setOffset(ScreenLayout.questButtonPositions[i]);
		}

		blueWinButton = new FadingIcon(this.bean);
		blueWinButton.setOffset(ScreenLayout.blueWinButtonPos);
		blueWinButton.setFrame(ScreenLayout.blueWinButtonFrame);

		redWinButton = new FadingIcon(this.bean);
		redWinButton.setOffset(ScreenLayout.redWinButtonPos);
		redWinButton.setFrame(ScreenLayout.redWinButtonFrame);

		cancelButton = new FadingIcon(this.bean);
		cancelButton.setFrame(ScreenLayout.cancelButtonFrame);

		roundIcon = new IconView(this.bean);
		roundIcon.setOffset(ScreenLayout.roundIconPos);
		roundLabel = new CaptionView(this.bean);
		roundLabel.setOffset(ScreenLayout.roundLabelPos);

		endButton = new FadingIcon(this.bean);
		endButton.setOffset(ScreenLayout.endButtonPos);
		endButton.setFrame(ScreenLayout.endButtonFrame);
		editScoreButton = new FadingIcon(this.bean);
		editScoreButton.setOffset(ScreenLayout.editScoreButtonPos);
		editScoreButton.setFrame(ScreenLayout.editScoreButtonFrame);

		redIcon = new IconView(this.bean);
		redIcon.setOffset(ScreenLayout.counterIconPositions[1]);
		blueIcon = new IconView(this.bean);
		blueIcon.setOffset(ScreenLayout.counterIconPositions[0]);

		skipButton = new FadingIcon(this.bean);
		skipButton.setOffset(ScreenLayout.skipButtonPos);
		skipButton.setFrame(ScreenLayout.skipButtonFrame);

		dial = new DialView(this.bean);
		dial.setOffset(ScreenLayout.dialPosition);

		random = new Random();

		rulesButton = new FadingIcon(this.bean);
		rulesButton.setFrame(ScreenLayout.gameRulesButtonFrame);

		resultPanel = new ResultPanel(this.bean);
		resultPanel.setOffset(ScreenLayout.resultPanelPos);

		fade = new FadeOverlay(this.bean);
		fade.setIndex(3);
	}

	@Override
	public void onBack() {
		// With the score panel open at index 1 or 2, back acts as its close button, and update handles
		// the close on its next call.
		if (scorePanel.index == 1 || scorePanel.index == 2) {
			scorePanel.closeButton.setActive(true);
		} else {
			// No exit request while the scene is already closing
			if (state != 15 && state != 16) {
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
			if (scorePanel.index != 1) {
				// The info button reacts only at index 21. resetButtons sets it to 0, so callers
				// set 21 again to keep it usable.
				if (infoButton.index == 21 && infoButton.contains(touchX, touchY)) {
					infoButton.setActive(true);
					scrollable = false;
				} else {
					if (eyeButton.index != 19 && eyeButton.index != 20 || !eyeButton.contains(touchX, touchY)) {
						scrollable = true;
					} else {
						eyeButton.setActive(true);
						scrollable = false;
					}
				}
			} else {
				// While the score panel is open, only touches outside it may scroll, and the state
				// buttons below are skipped.
				scrollable = !scorePanel.contains(touchX, touchY);
			}

			// Widgets react only while fade.index is 0. Presses that call fade.setIndex(1) start a
			// fade and are handled in update once fade reaches 2. Other presses are handled at the
			// next update.
			if (fade.index == 0) {
				if (scorePanel.index != 1) {
					// Widget to activate for this state; a fade is started for confirming presses
					FadingIcon pressed = null;
					boolean consumed = false;

					if (state == 1) {
						if (actionButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = actionButton;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						}
					} else if (state == 2) {
						if (clearButton.contains(touchX, touchY) && clearButton.index == 25) {
							clearButton.setActive(true);
							consumed = true;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						} else if (actionButton.contains(touchX, touchY) && actionButton.index == 11) {
							fade.setIndex(1);
							pressed = actionButton;
						} else if (cancelButton.contains(touchX, touchY) && cancelButton.index == 12) {
							fade.setIndex(1);
							pressed = cancelButton;
						} else {
							// Toggle the team pick of the touched card
							for (int i = 0; i < this.board.size(); i++) {
								// The touch x is shifted by the card's horizontalOffset so the hit test
								// uses unscrolled card positions.
								int cardX = cardViews.get(i).horizontalOffset + touchX;
								if (cardViews.get(i).contains(cardX, touchY)) {
									// A touch on a picked card clears its pick, and any other
									// touch sets it to 2. The buttons below depend on whether any
									// card still holds 2.
									if (this.board.isPicked(i)) {
										this.board.picks[i] = 0;
									} else {
										this.board.picks[i] = 2;
									}
									this.board.showPicks();

									boolean anyPicked = false;
									for (int pick : this.board.picks) {
										if (pick == 2) {
											anyPicked = true;
											break;
										}
									}
									if (anyPicked) {
										clearButton.setIndex(25);
										actionButton.setOffset(ScreenLayout.pickActionButtonPos);
										actionButton.setIndex(11);
									} else {
										clearButton.setIndex(0);
										actionButton.setIndex(0);
									}
									sendViews(1);
									consumed = true;
									break;
								}
							}
						}
					} else if (state == 3 || state == 7) {
						if (cancelButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = cancelButton;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						} else if (actionButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = actionButton;
						}
					} else if (state == 4) {
						if (voteYesButton.contains(touchX, touchY)) {
							pressed = voteYesButton;
						} else if (voteNoButton.contains(touchX, touchY)) {
							pressed = voteNoButton;
						}
					} else if (state == 5 || state == 9) {
						if (skipButton.contains(touchX, touchY)) {
							pressed = skipButton;
						}
					} else if (state == 6) {
						if (actionButton.contains(touchX, touchY)) {
							pressed = actionButton;
						}
					} else if (state == 8) {
						for (int i = 0; i < this.questButtons.length; i++) {
							if (this.questButtons[i].contains(touchX, touchY)) {
								pressed = this.questButtons[i];
								break;
							}
						}
					} else if (state == 10) {
						if (redWinButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = redWinButton;
						} else if (blueWinButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = blueWinButton;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						}
					} else if (state == 11) {
						if (scorePanel.index == 2) {
							if (scorePanel.contains(touchX, touchY)) {
								consumed = true;
							}
						} else if (actionButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = actionButton;
						} else if (editScoreButton.contains(touchX, touchY)) {
							pressed = editScoreButton;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						} else if (endButton.contains(touchX, touchY)) {
							pressed = endButton;
						}
					} else if (state == 12) {
						if (actionButton.contains(touchX, touchY)) {
							fade.setIndex(1);
							pressed = actionButton;
						} else if (rulesButton.contains(touchX, touchY)) {
							pressed = rulesButton;
						}
					} else if (state == 13) {
						if (actionButton.contains(touchX, touchY)) {
							fade.setIndex(1);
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
					dragStartX = touchX;
					dragX = touchX;
					return;
				}
				offset = scrollBar.scaledValue(touchX);
			} else {
				if (action != MotionEvent.ACTION_MOVE) {
					if (action == MotionEvent.ACTION_UP && dragStartX > 0) {
						dragX = touchX;
						scrollOffset = clampScroll();
						dragStartX = 0;
						dragX = 0;
					}
					return;
				}
				// Moving over the bar jumps the offset and ends any drag.
				if (scrollBar.contains(touchX, touchY)) {
					scrollOffset = scrollBar.scaledValue(touchX);
					dragStartX = 0;
					return;
				}
				// No drag is running, either because the touch began on the scroll bar or because
				// it already ended.
				if (dragStartX <= 0) {
					return;
				}
				dragX = touchX;
				offset = clampScroll();
				// The next move or the release adds only what it moved on from here.
				dragStartX = touchX;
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
			scorePanel.setIndex(0);

			boolean hasEndRoundCard = false;
			for (int i = 0; i < board.cardTypes.size(); i++) {
				if (board.cardTypes.get(i) == 13) {
					hasEndRoundCard = true;
					break;
				}
			}
			// Message 10 comes from the end button or the score panel's exit button. Without a card of
			// type 13 in the deck the game goes straight to the results; otherwise the round in
			// state 12 comes first.
			if (!hasEndRoundCard) {
				showResults();
				state = 13;
				return;
			}

			resetButtons();
			infoButton.setIndex(21);
			actionButton.setOffset(ScreenLayout.endRoundActionButtonPos);
			actionButton.setIndex(11);
			for (int i = 0; i < this.board.size(); i++) {
				CardData item = this.board.getItem(i);
				// Only items at positions holding a type 13 card have cardType set; all others
				// keep their current value.
				if (cardTypes.get(i) == 13) {
					item.cardType = 13;
				}
			}
			this.board.clearPicks();
			resultPanel.setIndex(7);
			rulesButton.setOffset(ScreenLayout.endRoundRulesButtonPos);
			rulesButton.setIndex(23);
			next = 12;
			sendViews(12);
		} else {
			dial.setIndex(1);
			connection.broadcast(2);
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
		if (state == 0) {
			// Shuffle the deck and seat the connected peers
			stage = 1;
			blueScore = 0;
			redScore = 0;

			Random rng = new Random();
			int size = cardTypes.size();
			// Each position is swapped with one drawn from itself and those before it. The Vector is
			// bean.cardTypes itself, so the bean holds the new order too.
			for (int i = 0; i < size; i++) {
				int j = rng.nextInt(i + 1);
				int tmp = cardTypes.get(i);
				cardTypes.set(i, cardTypes.get(j));
				cardTypes.set(j, tmp);
			}

			// From here board.cardTypes and this.cardTypes are one Vector. The shuffled order is
			// what peers receive as cardTypes and what showResults reveals.
			board.cardTypes = cardTypes;

			int count = cardTypes.size();
			// picks and votes hold one entry per card, indexed like board.cardTypes.
			board.picks = new int[count];
			board.votes = new int[count];

			for (int i = 0; i < cardTypes.size(); i++) {
				CardData card = new CardData();
				board.items.add(card);
			}

			for (int i = 0; i < board.items.size(); i++) {
				CardData card = board.items.get(i);
				// Connected peers take the first entries in SparseArray order, which is ascending
				// peer id. The remaining entries get seatAi, the same call used when a peer
				// leaves. Peers beyond the card count get no entry.
				if (i < peers.size()) {
					board.seatPeer(card, peers.valueAt(i), i);
				} else {
					board.seatAi(card, i);
				}
			}

			board.computeKnownTypes(board.items, 0);

			rebuildCardViews();
			startNextRound();
			state = 1;
		} else if (state == 1) {
			// rulesButton at 23 means the result panel shows this state's page, 8 here. A press
			// hides it and sets 24, and the next press shows it again. Later states repeat this
			// toggle with their own page.
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(8);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			}
			// A deferred press is handled only when the fade reports index 2. Index 3 is set
			// afterwards even if no button was active, so this branch runs once per fade.
			if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					infoButton.setIndex(21);
					cancelButton.setOffset(ScreenLayout.pickCancelButtonPos);
					cancelButton.setIndex(12);
					rulesButton.setIndex(23);
					rulesButton.setOffset(ScreenLayout.pickRulesButtonPos);
					// stage is at least 1 here, so only upper bounds are checked. With 7 cards in
					// stage 2 the label is teamSizes[2][1]; decks under 5 cards show "?".
					int stageLevel = stage - 1;
					int deckType = cardViews.size() - 5;
					String teamSize;
					if (deckType >= 0 && deckType < ScreenLayout.teamSizes.length
							&& stageLevel < ScreenLayout.teamSizes[deckType].length) {
						teamSize = "" + ScreenLayout.teamSizes[deckType][stageLevel];
					} else {
						teamSize = "?";
					}
					resultPanel.teamSizeText = teamSize;
					resultPanel.showTwoFailRule = needsTwoFails();
					resultPanel.setIndex(2);
					this.board.showPicks();
					state = 2;
				}
				fade.setIndex(3);
			}
		} else if (state == 2) {
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(2);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			} else if (clearButton.active) {
				this.board.clearPicks();
				this.board.showPicks();
				sendViews(1);
				clearButton.setIndex(0);
				actionButton.setIndex(0);
				cancelButton.setIndex(12);
				clearButton.setActive(false);
			}
			if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					infoButton.setIndex(21);
					cancelButton.setOffset(ScreenLayout.teamCancelButtonPos);
					cancelButton.setIndex(13);
					actionButton.setOffset(ScreenLayout.teamActionButtonPos);
					actionButton.setIndex(11);
					resultPanel.setIndex(4);
					rulesButton.setIndex(23);
					rulesButton.setOffset(ScreenLayout.teamRulesButtonPos);
					for (int i = 0; i < board.items.size(); i++) {
						if (board.isPicked(i)) {
							board.items.get(i).teamPick = 2;
						} else {
							board.items.get(i).teamPick = 0;
						}
					}
					this.board.clearQuestCards();
					sendViews(1);
					state = 3;
				} else if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				}
				fade.setIndex(3);
			}
		} else if (state == 3) {
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(4);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			}
			if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					infoButton.setIndex(21);
					voteYesButton.setIndex(26);
					voteNoButton.setIndex(27);
					// A.I. seats (kind 3) vote now, before the peers are asked in state 5.
					for (int i = 0; i < this.board.size(); i++) {
						if (this.board.getItem(i).kind == 3) {
							board.votes[i] = pickAiVote(i);
						}
					}
					this.board.markVoted();
					sendViews(4);
					state = 4;
				} else if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				}
				fade.setIndex(3);
			}
		} else if (state == 4) {
			// These buttons set entry 0 of votes, the host's own: 2 yes and 3 no, counted in
			// state 5.
			if (voteYesButton.active) {
				this.board.votes[0] = 2;
				startVote();
				voteYesButton.setActive(false);
			} else if (voteNoButton.active) {
				this.board.votes[0] = 3;
				startVote();
				voteNoButton.setActive(false);
			}
		} else if (state == 5) {
			// This check runs on every call, so a skip press that fills the missing votes leads
			// to state 6 on the following call.
			boolean allVoted = true;
			for (int vote : this.board.votes) {
				if (vote == 0) {
					allVoted = false;
					break;
				}
			}
			if (allVoted) {
				resetButtons();
				yesCount = 0;
				noCount = 0;
				for (int i = 0; i < this.board.size(); i++) {
					int vote = this.board.votes[i];
					if (vote == 2) {
						yesCount++;
					} else if (vote == 3) {
						noCount++;
					}
				}
				for (int i = 0; i < board.items.size(); i++) {
					board.items.get(i).vote = board.votes[i];
				}
				for (int i = 0; i < countIcons.length; i++) {
					countIcons[i].setIndex(ScreenLayout.countIconPositions[i][2]);
				}
				for (int i = 0; i < counters.length; i++) {
					counters[i].setIndex(3);
				}
				counters[0].text = "" + yesCount;
				counters[1].text = "" + noCount;
				actionButton.setOffset(ScreenLayout.votesActionButtonPos);
				actionButton.setIndex(11);
				sendViews(6);
				state = 6;
			} else if (skipButton.active) {
				// Cast a vote for every seat that has not voted yet
				for (int i = 0; i < this.board.size(); i++) {
					if (board.votes[i] == 0) {
						board.votes[i] = pickAiVote(i);
					}
				}
				skipButton.setActive(false);
			}
		} else if (state == 6) {
			if (actionButton.active) {
				actionButton.setActive(false);
				cancelButton.setOffset(ScreenLayout.voteResultCancelButtonPos);
				cancelButton.setIndex(13);
				actionButton.setOffset(ScreenLayout.voteResultActionButtonPos);
				actionButton.setIndex(11);
				roundIcon.setIndex(0);
				roundLabel.setIndex(0);
				resultPanel.yesCountText = "" + yesCount;
				resultPanel.noCountText = "" + noCount;
				resultPanel.setIndex(5);
				rulesButton.setIndex(23);
				infoButton.setIndex(21);
				for (int i = 0; i < countIcons.length; i++) {
					countIcons[i].setIndex(0);
				}
				counters[0].setIndex(0);
				counters[1].setIndex(0);
				this.board.clearQuestCards();
				sendViews(1);
				state = 7;
			}
		} else if (state == 7) {
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(5);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			}
			if (fade.index == 2) {
				if (cancelButton.active) {
					cancelButton.setActive(false);
					startNextRound();
					state = 1;
				} else if (actionButton.active) {
					actionButton.setActive(false);
					resetButtons();
					this.board.clearVotes();
					// When entry 0 is picked, its quest card is chosen in state 8 first. With side
					// 1 both quest buttons carry 29; otherwise they offer 29 and 30. When entry 0
					// is not picked, the round goes straight to state 9.
					if (this.board.isPicked(0)) {
						if (this.board.getSide(0) == 1) {
							questButtons[0].setIndex(29);
							questButtons[1].setIndex(29);
						} else {
							questButtons[0].setIndex(29);
							questButtons[1].setIndex(30);
						}
					}
					for (int i = 0; i < this.board.size(); i++) {
						if (this.board.getItem(i).kind == 3 && this.board.isPicked(i)) {
							this.board.setQuestCardBySide(i);
						}
					}
					sendViews(8);
					if (this.board.isPicked(0)) {
						state = 8;
					} else {
						resetButtons();
						skipButton.setIndex(28);
						sendViews(8);
						state = 9;
					}
				}
				fade.setIndex(3);
			}
		} else if (state == 8) {
			for (int i = 0; i < this.questButtons.length; i++) {
				if (this.questButtons[i].active) {
					// Index 29 plays quest card 1 and 30 plays quest card 2, both for entry 0.
					if (this.questButtons[i].index == 29) {
						this.board.setQuestCard(0, 1);
					} else if (this.questButtons[i].index == 30) {
						this.board.setQuestCard(0, 2);
					}
					resetButtons();
					skipButton.setIndex(28);
					sendViews(8);
					state = 9;
					this.questButtons[i].setActive(false);
				}
			}
		} else if (state == 9) {
			// State 9 ends once every picked seat has a quest card. A skip press calls
			// setQuestCardBySide on the seats still missing, and the next call moves on.
			boolean allPlayed = true;
			for (int i = 0; i < this.board.size(); i++) {
				if (this.board.isPicked(i) && !this.board.hasQuestCard(i)) {
					allPlayed = false;
					break;
				}
			}
			if (allPlayed) {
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
				redWinButton.setIndex(14);
				blueWinButton.setIndex(15);
				eyeButton.setIndex(0);
				resultPanel.failCountText = "" + failCount;
				resultPanel.successCountText = "" + successCount;
				resultPanel.setIndex(3);

				// Unless two fails are needed, winner is 0 for decks outside 5..10 cards or past
				// stage 5, 1 when no quest card is a fail, else 2. For example, 8 cards in stage 3
				// with failCount 0 give 1. When two fails are needed it is 1 below two fail cards,
				// else 2.
				int winner = 2;
				if (needsTwoFails()) {
					if (failCount < 2) {
						winner = 1;
					}
				} else {
					int cardCount = cardViews.size();
					if (cardCount < 5 || cardCount > 10 || stage > 5) {
						winner = 0;
					} else if (failCount < 1) {
						winner = 1;
					}
				}
				resultPanel.questWinner = winner;

				rulesButton.setIndex(23);
				rulesButton.setOffset(ScreenLayout.questRulesButtonPos);
				sendViews(10);
				state = 10;
			} else if (skipButton.active) {
				for (int i = 0; i < this.board.size(); i++) {
					if (this.board.isPicked(i) && !this.board.hasQuestCard(i)) {
						this.board.setQuestCardBySide(i);
					}
				}
				skipButton.setActive(false);
			}
		} else if (state == 10) {
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(3);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			}
			if (fade.index == 2) {
				// redWinButton adds to redScore and blueWinButton to blueScore.
				if (redWinButton.active) {
					redScore++;
					updateScoreDisplay();
					prepareRetry();
					redWinButton.setActive(false);
					state = 11;
				} else if (blueWinButton.active) {
					blueScore++;
					updateScoreDisplay();
					prepareRetry();
					blueWinButton.setActive(false);
					state = 11;
				}
				fade.setIndex(3);
			}
		} else if (state == 11) {
			if (scorePanel.index == 2) {
				// Score adjustment buttons of the score panel
				if (scorePanel.redPlusButton.active) {
					redScore++;
					updateScoreDisplay();
					scorePanel.redPlusButton.setActive(false);
				} else if (scorePanel.bluePlusButton.active) {
					blueScore++;
					updateScoreDisplay();
					scorePanel.bluePlusButton.setActive(false);
				} else if (scorePanel.redMinusButton.active) {
					// No lower bound is applied, so repeated minus presses can take a score below
					// zero.
					redScore--;
					updateScoreDisplay();
					scorePanel.redMinusButton.setActive(false);
				} else if (scorePanel.blueMinusButton.active) {
					blueScore--;
					updateScoreDisplay();
					scorePanel.blueMinusButton.setActive(false);
				} else if (scorePanel.closeButton.active) {
					scorePanel.setIndex(0);
					scorePanel.closeButton.setActive(false);
				}
			} else if (endButton.active) {
				endButton.setActive(false);
				bean.handler.sendEmptyMessage(10);
			} else if (editScoreButton.active) {
				editScoreButton.setActive(false);
				scorePanel.setStage(stage);
				scorePanel.moveToScoreLayout();
				scorePanel.setIndex(2);
			} else if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(6);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			} else if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					// Only this path raises stage; the cancel paths back to state 1 replay the
					// same stage.
					stage++;
					startNextRound();
					state = 1;
				}
				fade.setIndex(3);
			}
		} else if (state == 12) {
			if (rulesButton.active) {
				if (rulesButton.index == 23) {
					resultPanel.setIndex(0);
					rulesButton.setIndex(24);
				} else if (rulesButton.index == 24) {
					resultPanel.setIndex(7);
					rulesButton.setIndex(23);
				}
				rulesButton.setActive(false);
			}
			if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					showResults();
					state = 13;
				}
				fade.setIndex(3);
			}
		} else if (state == 13) {
			if (fade.index == 2) {
				if (actionButton.active) {
					actionButton.setActive(false);
					sendViews(14);
					// Peers get phase 8 before the next scene is set to 4.
					bean.nextScene = 4;
				}
				fade.setIndex(3);
			}
		} else if (state == 15) {
			// Five calls count waitTicks up to 5, and the sixth starts the fade. Since waitTicks
			// is not reset, the count only runs once per scene.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				fade.setIndex(1);
				state = 16;
			}
		} else if (state == 16 && fade.index == 2) {
			// Reached only after the fade started in state 15 has finished.
			bean.multicastServer.stop();
			connection.stop();
			bean.nextScene = 2;
		}

		// Eye, info and score panel presses are handled in every state, after the state step.
		if (eyeButton.active) {
			if (cardsHidden) {
				setCardsHidden(false);
				cardsHidden = false;
			} else {
				setCardsHidden(true);
				cardsHidden = true;
			}
			updateEyeButton();
			eyeButton.setActive(false);
		}

		if (infoButton.active) {
			scorePanel.setRedScore(redScore);
			scorePanel.setBlueScore(blueScore);
			scorePanel.setStage(stage);
			scorePanel.exitButton.setIndex(16);
			scorePanel.stageIcon.setIndex(0);
			scorePanel.stageLabel.setIndex(0);
			scorePanel.redScoreLabel.setOffset(ScreenLayout.redScoreLabelPos);
			scorePanel.blueScoreLabel.setOffset(ScreenLayout.blueScoreLabelPos);
			scorePanel.redIcon.setOffset(ScreenLayout.redIconPos);
			scorePanel.blueIcon.setOffset(ScreenLayout.blueIconPos);
			scorePanel.closeButton.setOffset(ScreenLayout.closeButtonPos);
			scorePanel.setIndex(1);
			infoButton.setActive(false);
		}

		// In the score panel's first layout (index 1), close hides it and exit sends message 10,
		// the same as the end button.
		if (scorePanel.index == 1) {
			if (scorePanel.closeButton.active) {
				scorePanel.setIndex(0);
				scorePanel.closeButton.setActive(false);
			} else if (scorePanel.exitButton.active) {
				bean.handler.sendEmptyMessage(10);
				scorePanel.exitButton.setActive(false);
			}
		}
	}

	@Override
	public void tick(long time) {
		Iterator<CardView> iterator = cardViews.iterator();
		while (iterator.hasNext()) {
			iterator.next().horizontalOffset = scrollOffset;
		}
		scrollBar.setProgress(scrollOffset);
		dial.updateAngles();
		fade.update(time);
	}

	/**
	 * Sends every connected peer its view of the board for the given action.
	 */
	public final void sendViews(int action) {
		// One reply per connected peer. Scores and counts are the same for all; items, side and
		// phase depend on the peer's slot.
		for (int clientIndex = 0; clientIndex < this.peers.size(); clientIndex++) {
			int id = this.peers.valueAt(clientIndex).peerId;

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
			reply.cardTypes = board.cardTypes;

			Vector<CardData> items = board.buildView(slotIndex);

			// Action to phase: 1 gives 1, 4 gives 1 or 2, 6 gives 3, 8 gives 4 or 1, 10 gives 5,
			// 12 gives 6, 13 gives 7, 14 gives 8. Any other action sets no phase.
			// A peer past the last seat (slotIndex -1) is never asked to vote or play: phase 1.
			if (action != 1) {
				if (action == 4) {
					// For action 4, every cast vote in this peer's item list is reported as 1.
					// Peers who have not voted yet get phase 2.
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
			packet.peers = connection.peers;
			packet.view = reply;
			packet.targetId = id;
			connection.enqueue(packet);
		}
	}

	/**
	 * Picks a vote (2 yes or 3 no) for the seat at the given index.
	 */
	public final int pickAiVote(int index) {
		int[] groups = ScreenLayout.typeGroups;
		int[] roles = CardView.roles;
		int type = this.cardTypes.get(index);
		int role = roles[type];
		int j = 0;

		// Role 5: 3 if any picked card is in group 2 and not role 6, else 2.
		if (role == 5) {
			for (; j < this.board.size(); j++) {
				if (this.board.isPicked(j) && groups[this.cardTypes.get(j)] == 2
						&& roles[this.cardTypes.get(j)] != 6) {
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

		// Group 1 cards vote 2 with probability typeOneCount / (typeOneCount + typeTwoCount).
		if (groups[type] == 1) {
			if (this.random.nextInt(this.typeOneCount + this.typeTwoCount) < this.typeOneCount) {
				return 2;
			}
			return 3;
		}

		// Remaining cards: 2 if some picked card is in group 2 and not role 4, else 3.
		for (; j < this.board.size(); j++) {
			if (this.board.isPicked(j) && groups[this.cardTypes.get(j)] == 2
					&& roles[this.cardTypes.get(j)] != 4) {
				return 2;
			}
		}
		return 3;
	}

	/**
	 * Starts a new round of the current stage.
	 */
	public final void startNextRound() {
		updateEyeButton();
		resetButtons();

		this.infoButton.setIndex(21);
		this.actionButton.setOffset(ScreenLayout.roundActionButtonPos);
		this.actionButton.setIndex(10);

		this.board.clearVotes();
		this.board.clearQuestCards();
		this.board.clearPicks();

		this.resultPanel.stageText = "" + this.stage;
		this.resultPanel.setIndex(8);
		this.rulesButton.setIndex(23);
		this.rulesButton.setOffset(ScreenLayout.roundRulesButtonPos);

		for (int i = 0; i < this.countIcons.length; i++) {
			this.countIcons[i].setIndex(0);
		}
		for (int i = 0; i < this.counters.length; i++) {
			this.counters[i].setIndex(0);
		}

		this.sendViews(1);
	}

	/**
	 * Sends one peer its view of the board for the current state.
	 */
	public final void sendView(int targetId) {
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
		reply.cardTypes = board.cardTypes;

		Vector<CardData> items = board.buildView(slotIndex);

		// The phase chosen from state must match the phase sendViews gives for the action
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
		packet.peers = connection.peers;
		packet.view = reply;
		packet.targetId = targetId;
		connection.enqueue(packet);
	}

	/**
	 * Reveals all cards and shows the final scores.
	 */
	public final void showResults() {
		resetButtons();
		this.board.clearQuestCards();
		this.board.clearPicks();
		for (int i = 0; i < board.items.size(); i++) {
			board.items.get(i).cardType = board.cardTypes.get(i);
		}
		for (int i = 0; i < cardViews.size(); i++) {
			cardViews.get(i).hidden = false;
		}
		// Index 0 disables the eye button, so all cards stay shown.
		eyeButton.setIndex(0);
		actionButton.setOffset(ScreenLayout.resultsActionButtonPos);
		actionButton.setIndex(17);
		roundIcon.setOffset(ScreenLayout.roundIconEndPos);
		roundLabel.text = "" + stage;
		roundLabel.setOffset(ScreenLayout.roundLabelEndPos);
		roundIcon.setIndex(14);
		roundLabel.setIndex(3);
		redIcon.setIndex(6);
		blueIcon.setIndex(5);
		counters[0].setIndex(3);
		counters[1].setIndex(3);
		counters[0].text = "" + blueScore;
		counters[1].text = "" + redScore;
		sendViews(13);
	}

	/**
	 * Pushes both scores to the score and result panels and resends every peer's view with phase
	 * 1.
	 */
	public final void updateScoreDisplay() {
		scorePanel.setRedScore(redScore);
		scorePanel.setBlueScore(blueScore);
		resultPanel.redScoreText = "" + redScore;
		resultPanel.blueScoreText = "" + blueScore;
		sendViews(1);
	}

	/**
	 * Rebuilds the card views from the current SlotModel state.
	 */
	public final void rebuildCardViews() {
		Vector<CardView> newViews = new Vector<CardView>();

		for (int i = 0; i < this.board.items.size(); i++) {
			CardView cardView = new CardView(this.bean);
			cardView.bindData(this.board.items.get(i));
			cardView.setFrame(ScreenLayout.cardPickFrame);

			// Cards sit cardLayout[2] apart from x cardLayout[0]; card 3 lands at cardLayout[0]
			// + 3 * cardLayout[2].
			cardView.offsetX = ScreenLayout.cardLayout[2] * i + ScreenLayout.cardLayout[0];
			cardView.offsetY = ScreenLayout.cardLayout[1];
			cardView.horizontalOffset = this.scrollOffset;

			newViews.add(cardView);
		}

		this.cardViews = newViews;

		// New views are created on every call, so the current hidden state is applied again.
		setCardsHidden(this.cardsHidden);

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

	/** Hides or shows all cards. */
	public final void setCardsHidden(boolean hide) {
		for (int i = 0; i < this.cardViews.size(); i++) {
			this.cardViews.get(i).hidden = hide;
		}
	}

	@Override
	public void onReset(int code) {
	}

	@Override
	public void draw(Canvas canvas) {
		// Draw order is stacking order: the score panel covers the result panel, and the fade overlay
		// covers everything.
		background.draw(canvas);
		for (CardView tile : this.cardViews) {
			tile.drawCard(canvas);
		}
		scrollBar.drawBar(canvas);
		eyeButton.drawByState(canvas);
		infoButton.drawByState(canvas);
		actionButton.drawByState(canvas);
		clearButton.drawByState(canvas);
		rulesButton.drawByState(canvas);
		voteYesButton.drawByState(canvas);
		voteNoButton.drawByState(canvas);
		for (IconView cell : this.countIcons) {
			cell.drawIcon(canvas);
		}
		for (CaptionView counter : this.counters) {
			counter.draw(canvas);
		}
		for (FadingIcon slot : this.questButtons) {
			slot.drawByState(canvas);
		}
		redWinButton.drawByState(canvas);
		blueWinButton.drawByState(canvas);
		cancelButton.drawByState(canvas);
		roundIcon.drawIcon(canvas);
		roundLabel.draw(canvas);
		endButton.drawByState(canvas);
		editScoreButton.drawByState(canvas);
		redIcon.drawIcon(canvas);
		blueIcon.drawIcon(canvas);
		skipButton.drawByState(canvas);
		resultPanel.draw(canvas);
		scorePanel.drawPanel(canvas);
		dial.drawDial(canvas);
		fade.draw(canvas);
	}

	/**
	 * Reset all buttons and labels to their hidden index.
	 */
	public final void resetButtons() {
		// eyeButton, countIcons, counters, the red and blue icons and dial are left alone; callers
		// set those themselves.
		for (FadingIcon slot : this.questButtons) {
			slot.setIndex(0);
		}
		skipButton.setIndex(0);
		infoButton.setIndex(0);
		actionButton.setIndex(0);
		cancelButton.setIndex(0);
		roundIcon.setIndex(0);
		roundLabel.setIndex(0);
		clearButton.setIndex(0);
		voteYesButton.setIndex(0);
		voteNoButton.setIndex(0);
		blueWinButton.setIndex(0);
		redWinButton.setIndex(0);
		resultPanel.setIndex(0);
		rulesButton.setIndex(0);
		endButton.setIndex(0);
		editScoreButton.setIndex(0);
	}

	/**
	 * Calculate scroll offset from touch drag.
	 */
	public int clampScroll() {
		// Dragging left makes the offset grow: scrollOffset 100, start 500 and current 420 give
		// 180. The result is then held within 0..maxScroll.
		int newScroll = scrollOffset + dragStartX - dragX;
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

		this.updateEyeButton();
		this.endButton.setIndex(16);
		this.editScoreButton.setIndex(18);

		this.actionButton.setOffset(ScreenLayout.retryActionButtonPos);
		this.actionButton.setIndex(11);

		this.board.clearVotes();
		this.board.clearQuestCards();
		this.board.clearPicks();

		this.resultPanel.setIndex(6);
		this.rulesButton.setOffset(ScreenLayout.retryRulesButtonPos);
		this.rulesButton.setIndex(23);

		this.infoButton.setIndex(21);

		this.sendViews(1);
	}

	/**
	 * True in stage 4 when the card count is one of twoFailSizes: that quest fails only on two
	 * fail cards.
	 */
	public final boolean needsTwoFails() {
		int cardCount = this.cardViews.size();

		// Only stage 4 can need two fails, and only when the card count equals one of
		// twoFailSizes.
		if (this.stage == 4) {
			for (int i = 0; i < ScreenLayout.twoFailSizes.length; i++) {
				if (cardCount == ScreenLayout.twoFailSizes[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Shows on eyeButton whether the cards are hidden (20) or shown (19).
	 */
	public final void updateEyeButton() {
		// onTouch accepts the eye button only at index 19 or 20, so an index of 0 set elsewhere
		// disables it until this runs again.
		if (this.cardsHidden) {
			this.eyeButton.setIndex(20);
		} else {
			this.eyeButton.setIndex(19);
		}
	}

	/**
	 * Waits for every peer to vote.
	 */
	public final void startVote() {
		resetButtons();
		skipButton.setIndex(28);
		this.board.markVoted();
		sendViews(4);
		state = 5;
	}
}
