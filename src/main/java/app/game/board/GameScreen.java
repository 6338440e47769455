/*
 * Runs the hosting side of a multiplayer lobby: it starts the connection and multicast servers,
 * tracks joined peers and a list of card types (roles), and shows one scrollable card per role or
 * player. An integer `state` drives the screen: 0 sets up the network, 1 is normal browsing, 3 has
 * the role panel open, and 4 and 5 shut down and leave. onTouch only marks buttons active, and
 * update() reacts to those flags on the next frame. Peer joins and leaves from onMessage(Packet),
 * and role edits from touch or the panel, all go through refreshCards. refreshCards rebuilds the
 * card views, recomputes the scroll range and queues one packet per peer. cardTypes and peers are
 * the same objects as bean.cardTypes and connection.peers, so changes made here are shared.
 */
package app.game.board;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.core.BaseScene;
import app.game.ui.CaptionView;
import app.game.ui.CardView;
import app.game.ui.CounterPanel;
import app.game.ui.DialView;
import app.game.ui.FadeOverlay;
import app.game.ui.FadingIcon;
import app.game.ui.IconView;
import app.game.ui.ProgressBar;
import app.game.ui.ResultPanel;
import app.game.ui.SlotView;
import app.game.ui.StateBadge;
import app.layout.ScreenLayout;
import app.net.ConnectionServer;
import app.net.GameListener;
import app.net.MulticastServer;
import app.net.Packet;
import app.net.PeerInfo;
import app.net.UdpReceiver;
import common.util.codec.ByteUtil;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Vector;

public class GameScreen extends BaseScene implements GameListener {
    /**
     * Horizontal scroll in pixels. refreshCards and draggedScrollOffset keep it within [0,
     * maxScroll], and tick copies it into every card view and the scroll bar.
     */
    public int scrollOffset;
    /**
     * Computed in refreshCards as board.size() * 270 - 1280 and floored at 0. For example, 6 cards
     * give 1620 - 1280 = 340, and 4 cards give -200, which becomes 0.
     */
    public int maxScroll;
    public Vector<CardView> cardViews;
    public DialView dial;
    public FadeOverlay fade;
    /**
     * typeOneCount and typeTwoCount are rebuilt from scratch by recountTypes and are also sent to
     * every peer in refreshCards.
     */
    public int typeOneCount;
    public int typeTwoCount;
    public FadingIcon rulesButton;
    public ResultPanel rulesPanel;
    public CounterPanel rolePanel;
    public StateBadge background;
    /**
     * Index i holds the role of the i-th card, so a card's `order` is a position in this list.
     */
    public Vector<Integer> cardTypes;
    public int selectedSlot;
    public ConnectionServer connection;
    /**
     * Alias of connection.peers, so entries that onMessage puts through connection.peers show up
     * here on the next refreshCards.
     */
    public SparseArray<PeerInfo> peers;
    public FadingIcon roleButton;
    public FadingIcon startButton;
    public IconView[] sideIcons;
    public CaptionView[] counters;
    public SlotModel board;
    public ProgressBar scrollBar;
    /**
     * A value of 0 or less means no finger drag is in progress, and moves are then ignored. Down
     * sets it, and each move or the release moves it forward or clears it.
     */
    public int dragStartX;
    public int dragX;
    /**
     * Counts update() calls made in state 4 before the fade-out starts.
     */
    public int waitTicks;

    public GameScreen(GameBean bean) {
        super(bean);
    }

    /**
     * Command 1 adds or replaces the sender's entry, keyed by senderId. Command 2 removes the
     * sender from all three connection maps. Each change rebuilds the cards so peers get the new
     * list.
     */
    @Override
    public void onMessage(Packet packet, int senderId) {
        int command = packet.command;
        if (command == 1) {
            PeerInfo peer = new PeerInfo();
            peer.peerId = senderId;
            peer.name = packet.name;
            peer.color = packet.color;
            connection.peers.put(senderId, peer);
            refreshCards();
        }
        // The lookup runs after a possible command-1 insert. A command 2 from a sender that is not
        // in peers is ignored and causes no refresh.
        boolean known = connection.peers.get(senderId) != null;
        if (known && command == 2) {
            connection.peers.remove(senderId);
            connection.clientInfos.remove(senderId);
            connection.sessions.remove(senderId);
            refreshCards();
        }
    }

    /**
     * Only code 0 is acted on; it posts message 9 to bean.handler, and any other code does
     * nothing.
     */
    @Override
    public void onReset(int code) {
        if (code == 0) {
            bean.handler.sendEmptyMessage(9);
        }
    }

    /**
     * Layers are painted back to front, so the role panel covers the cards and buttons, and the
     * dial and fade overlay are painted last over everything.
     */
    @Override
    public void draw(Canvas gc) {
        background.draw(gc);
        for (CardView card : cardViews) {
            card.drawCard(gc);
        }
        for (IconView icon : sideIcons) {
            icon.drawIcon(gc);
        }
        for (CaptionView cap : counters) {
            cap.draw(gc);
        }
        rulesButton.drawByState(gc);
        roleButton.drawByState(gc);
        startButton.drawByState(gc);
        scrollBar.drawBar(gc);
        rulesPanel.draw(gc);
        // Index 1 means the role panel is open.
        if (rolePanel.index == 1) {
            rolePanel.drawImage(gc, 1, rolePanel.offsetX, rolePanel.offsetY);
            for (SlotView slot : rolePanel.slots) {
                slot.drawSlot(gc);
            }
            // selectedRole is 1-based, and 0 means nothing is selected, so
            // slotPositions[selectedRole - 1] is only read when it is not 0.
            if (rolePanel.selectedRole != 0) {
                rolePanel.drawImageScaled(gc, 60, rolePanel.offsetX + ScreenLayout.slotPositions[rolePanel.selectedRole - 1][0], rolePanel.offsetY + ScreenLayout.slotPositions[rolePanel.selectedRole - 1][1], 180, 280);
            }
            for (int k = 0; k < rolePanel.roleCountTexts.length; k++) {
                // Roles with a count of "0" show no number. Non-zero counts are drawn twice at the
                // same point, with style 11 and then style 12 on top of it.
                if (!rolePanel.roleCountTexts[k].equals("0")) {
                    rolePanel.drawText(gc, rolePanel.roleCountTexts[k], rolePanel.slots[k].offsetX + ScreenLayout.roleCountOffset[0], rolePanel.slots[k].offsetY + ScreenLayout.roleCountOffset[1], rolePanel.getStyle(11));
                    rolePanel.drawText(gc, rolePanel.roleCountTexts[k], rolePanel.slots[k].offsetX + ScreenLayout.roleCountOffset[0], rolePanel.slots[k].offsetY + ScreenLayout.roleCountOffset[1], rolePanel.getStyle(12));
                }
            }
            for (IconView iv : rolePanel.sideIcons) {
                iv.drawIcon(gc);
            }
            for (CaptionView cv : rolePanel.sideCountLabels) {
                cv.draw(gc);
            }
            rolePanel.addButton.drawByState(gc);
            rolePanel.closeButton.drawByState(gc);
        }
        dial.drawDial(gc);
        fade.draw(gc);
    }

    /**
     * Builds every view the other methods read and binds cardTypes, connection and peers from the
     * bean. cardViews starts empty and is filled when update() in state 0 calls refreshCards.
     */
    @Override
    public void init() {
        background = new StateBadge(bean);
        background.setIndex(0);
        rolePanel = new CounterPanel(bean);
        cardTypes = bean.cardTypes;
        board = new SlotModel();
        connection = bean.connection;
        peers = connection.peers;
        roleButton = new FadingIcon(bean);
        roleButton.setOffset(ScreenLayout.roleButtonPos);
        roleButton.setFrame(ScreenLayout.roleButtonFrame);
        roleButton.setIndex(22);
        startButton = new FadingIcon(bean);
        startButton.setOffset(ScreenLayout.startButtonPos);
        startButton.setFrame(ScreenLayout.startButtonFrame);
        startButton.setIndex(9);
        // One icon per row of iconPositions; the first columns of each row give its offset.
        sideIcons = new IconView[ScreenLayout.iconPositions.length];
        for (int i = 0; i < sideIcons.length; i++) {
            sideIcons[i] = new IconView(bean);
            sideIcons[i].setOffset(ScreenLayout.iconPositions[i]);
            // The third column of each row gives the icon's image index.
            sideIcons[i].setIndex(ScreenLayout.iconPositions[i][2]);
        }
        counters = new CaptionView[ScreenLayout.captionPositions.length];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = new CaptionView(bean);
            counters[i].setOffset(ScreenLayout.captionPositions[i]);
            // Placeholder only; recountTypes below replaces the first two texts with the real
            // counts.
            counters[i].text = "0";
            counters[i].setIndex(3);
        }
        scrollBar = new ProgressBar(bean);
        scrollBar.setOffset(ScreenLayout.scrollBarBounds);
        scrollBar.barWidth = ScreenLayout.scrollBarBounds[2];
        scrollBar.barHeight = ScreenLayout.scrollBarBounds[3];
        scrollBar.setFrame(ScreenLayout.scrollBarFrame);
        scrollBar.setIndex(1);
        // Must run after counters and cardTypes are set, since it writes counter texts and reads
        // cardTypes.
        recountTypes();
        cardViews = new Vector<>();
        dial = new DialView(bean);
        dial.setOffset(ScreenLayout.dialPosition);
        fade = new FadeOverlay(bean);
        fade.setIndex(3);
        rulesButton = new FadingIcon(bean);
        rulesButton.setOffset(ScreenLayout.rulesButtonPos);
        rulesButton.setFrame(ScreenLayout.rulesButtonFrame);
        rulesButton.setIndex(24);
        rulesPanel = new ResultPanel(bean);
        rulesPanel.setOffset(ScreenLayout.resultPanelPos);
    }

    /**
     * Any state other than 3, 4 or 5 posts message 7 to bean.handler instead.
     */
    @Override
    public void onBack() {
        // In state 3 Back only closes the role panel. In states 4 and 5 the screen is already
        // leaving, so it does nothing.
        if (state == 3) {
            rolePanel.setIndex(0);
            state = 1;
            return;
        }
        if (state != 4 && state != 5) {
            bean.handler.sendEmptyMessage(7);
        }
    }

    /**
     * In state 1 a touch-down on a button only sets its active flag, and update() acts on it
     * later. A touch that hits no button, and every move or release, goes to scrolling. In state 3
     * touches go to the role panel.
     */
    @Override
    public void onTouch(float px, float py, MotionEvent evt) {
        int tx = (int) px;
        int ty = (int) py;
        boolean doScroll = false;
        if (state == 1) {
            doScroll = true;
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                if (roleButton.contains(tx, ty)) {
                    roleButton.setActive(true);
                    doScroll = false;
                } else if (rulesButton.contains(tx, ty)) {
                    rulesButton.setActive(true);
                    doScroll = false;
                } else if (startButton.contains(tx, ty) && fade.index == 0) {
                    fade.setIndex(1);
                    startButton.setActive(true);
                    doScroll = false;
                } else if (cardViews.size() > 5) {
                    // Tapping a card removes its role
                    for (CardView card : cardViews) {
                        // Adding horizontalOffset (the current scroll) to tx tests the touch
                        // against the card's unscrolled layout position. The order check skips
                        // player cards that have no role entry, since their order is past the end
                        // of cardTypes.
                        if (card.contains(card.horizontalOffset + tx, ty)
                                && card.cardData.order < cardTypes.size()) {
                            selectedSlot = card.cardData.order;
                            // selectedSlot is an int, so Vector.remove(int) removes by index, not
                            // by value; order is the card's index in cardTypes.
                            cardTypes.remove(selectedSlot);
                            recountTypes();
                            // refreshCards assigns a new Vector to cardViews rather than changing the
                            // old one, so this loop keeps walking the old list without a
                            // concurrent modification error.
                            refreshCards();
                        }
                    }
                }
            }
            if (doScroll) {
                if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollBar.contains(tx, ty)) {
                        // A touch on the bar jumps straight to the matching offset instead of
                        // starting a drag.
                        scrollOffset = scrollBar.scaledValue(tx);
                    } else {
                        dragStartX = tx;
                        dragX = tx;
                    }
                }
                if (evt.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollBar.contains(tx, ty)) {
                        scrollOffset = scrollBar.scaledValue(tx);
                        // Clearing the drag start means that, after the finger slides off the bar,
                        // the next move is ignored instead of jumping from a stale start point.
                        dragStartX = 0;
                    } else {
                        if (dragStartX <= 0) {
                            return;
                        }
                        dragX = tx;
                        // Example: scrollOffset 100, dragStartX 500, moved to 450 gives 100 + 500
                        // - 450 = 150, so dragging left scrolls the row right.
                        scrollOffset = draggedScrollOffset();
                        // The next move or the release adds only what it moved on from here.
                        dragStartX = tx;
                    }
                }
                // The release applies the last stretch of the drag and then clears both drag
                // fields, so the next gesture starts fresh.
                if (evt.getAction() == MotionEvent.ACTION_UP && dragStartX > 0) {
                    dragX = tx;
                    scrollOffset = draggedScrollOffset();
                    dragStartX = 0;
                    dragX = 0;
                }
            }
        } else if (state == 3) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                // Add is accepted only while the button shows index 31, which choosing a slot sets
                // below. Because this check runs before the slot loop, the same tap that picks a
                // slot cannot also press add.
                if (rolePanel.addButton.index == 31 && rolePanel.addButton.contains(tx, ty)) {
                    rolePanel.addButton.setActive(true);
                }
                for (SlotView slot : rolePanel.slots) {
                    if (slot.contains(tx, ty)) {
                        rolePanel.selectedRole = slot.imageIndex;
                        // The chosen slot's imageIndex becomes the selection, and addButton is moved
                        // next to it at the same slotPositions position that draw() highlights.
                        rolePanel.addButton.offsetX = rolePanel.offsetX + ScreenLayout.slotPositions[rolePanel.selectedRole - 1][0] + ScreenLayout.roleTickOffset[0];
                        rolePanel.addButton.offsetY = rolePanel.offsetY + ScreenLayout.slotPositions[rolePanel.selectedRole - 1][1] + ScreenLayout.roleTickOffset[1];
                        rolePanel.addButton.setIndex(31);
                    }
                }
                if (rolePanel.closeButton.contains(tx, ty)) {
                    rolePanel.closeButton.setActive(true);
                }
            }
        }
    }

    /**
     * Message 7 starts leaving the lobby. It tells peers with broadcast code 2, posts 3 to the
     * multicast server's handler, and moves to state 4, where update() counts ticks before fading.
     */
    @Override
    public void onMessage(int what) {
        if (what == 7) {
            dial.setIndex(1);
            connection.broadcast(2);
            bean.multicastServer.handler.sendEmptyMessage(3);
            state = 4;
        }
    }

    @Override
    public void update() {
        // When the server is already running, for example on returning to this screen, only the
        // callback is pointed back here. Otherwise the host's own entry is added and both servers
        // are started.
        if (state == 0) {
            if (!connection.running) {
                connection.callback = this;
                PeerInfo selfEntry = new PeerInfo();
                // The host is always peer 1, and refreshCards gives that id card kind 1.
                selfEntry.peerId = 1;
                selfEntry.name = bean.playerName;
                selfEntry.color = bean.playerColor;
                connection.peers.put(1, selfEntry);
                connection.startServer();
                MulticastServer multicastServer = bean.multicastServer;
                try {
                    // UDP port 19907, opened with address reuse and broadcast enabled before
                    // initBroadcast. Socket errors are only logged.
                    multicastServer.socket = new MulticastSocket(19907);
                    multicastServer.socket.setReuseAddress(true);
                    multicastServer.socket.setBroadcast(true);
                    multicastServer.initBroadcast();
                } catch (SocketException e) {
                    Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
                    e.printStackTrace();
                }
                // Two background threads: the multicast server itself, and a UdpReceiver given the
                // multicast server as both of its arguments.
                new Thread(multicastServer).start();
                new Thread(new UdpReceiver(multicastServer, multicastServer)).start();
            } else {
                connection.callback = this;
            }
            // The screen opens with the rules panel shown, matching the button's index 23 state.
            rulesPanel.setIndex(1);
            rulesButton.setIndex(23);
            refreshCards();
            state = 1;
        } else if (state == 1) {
            if (this.roleButton.active) {
                // The panel's counts are refreshed from the current roles before it opens, so it
                // never shows stale numbers.
                rolePanel.updateCounts(ByteUtil.toIntArray(cardTypes), typeOneCount, typeTwoCount);
                rolePanel.setIndex(1);
                state = 3;
                roleButton.setActive(false);
            } else if (rulesButton.active) {
                // Index 24 and 23 are the two states of the rules button, and rulesPanel is switched
                // to match.
                if (rulesButton.index == 24) {
                    rulesPanel.setIndex(1);
                    rulesButton.setIndex(23);
                } else if (rulesButton.index == 23) {
                    rulesPanel.setIndex(0);
                    rulesButton.setIndex(24);
                }
                rulesButton.setActive(false);
            }
            // fade index 2 is the end of the fade started by a tap on the start button.
            if (fade.index == 2 && startButton.active) {
                // Scene 6 is requested only once the fade has finished and the start button is
                // still active. The flag is then cleared so the request is not repeated.
                bean.nextScene = 6;
                startButton.setActive(false);
            }
        } else if (state == 3) {
            if (rolePanel.closeButton.active) {
                rolePanel.setIndex(0);
                state = 1;
                rolePanel.closeButton.setActive(false);
            } else if (rolePanel.addButton.active) {
                // rolePanel.selectedRole is the choice made in the panel. Adding it appends a card, so
                // the view scrolls to the end to show it.
                cardTypes.add(rolePanel.selectedRole);
                recountTypes();
                refreshCards();
                // refreshCards has already recomputed maxScroll for the longer list, so this lands
                // on the end of the row.
                scrollOffset = maxScroll;
                rolePanel.updateCounts(ByteUtil.toIntArray(cardTypes), typeOneCount, typeTwoCount);
                rolePanel.addButton.setActive(false);
            }
        } else if (state == 4) {
            // Wait a few ticks before starting the fade-out
            if (waitTicks < 5) {
                // Five calls increment the counter, and the sixth starts the fade and moves to
                // state 5.
                waitTicks = waitTicks + 1;
            } else {
                fade.setIndex(1);
                state = 5;
            }
        } else if (state == 5 && fade.index == 2) {
            bean.multicastServer.stop();
            connection.stop();
            bean.nextScene = 2;
        }
    }

    /**
     * Runs every frame. Card views, scroll bar, dial and fade take their values from the fields
     * here, which is how scroll changes made in onTouch become visible.
     */
    @Override
    public void tick(long dt) {
        for (CardView card : cardViews) {
            card.horizontalOffset = scrollOffset;
        }
        scrollBar.setProgress(scrollOffset);
        dial.updateAngles();
        fade.update(dt);
    }

    /**
     * Example: with 2 peers and 4 roles, the player cards get roles 0 and 1, and two AI cards get
     * roles 2 and 3, with orders 0 to 3. With 3 peers and 1 role, the second and third player
     * cards get type 0.
     */
    public final void refreshCards() {
        board.cardTypes = cardTypes;
        // The items are rebuilt from scratch each call, so repeated calls never duplicate cards.
        board.items.clear();
        // Connected players come first, in SparseArray key order. Card i gives player i's role,
        // or 0 if there are fewer roles than players.
        for (int i = 0; i < peers.size(); i++) {
            PeerInfo peer = peers.valueAt(i);
            CardData card = new CardData();
            card.label = peer.name;
            card.ownerId = peer.peerId;
            card.setColor(peer.color);
            // Kind 1 marks the host's own card and kind 2 any other player, as seen from the host.
            if (peer.peerId == 1) {
                card.kind = 1;
            } else {
                card.kind = 2;
            }
            if (i < cardTypes.size()) {
                card.cardType = cardTypes.get(i);
            } else {
                card.cardType = 0;
            }
            // order is the index into cardTypes that a tap on this card removes.
            card.order = i;
            board.items.add(card);
        }
        // Roles beyond the connected players are filled by AI cards
        if (cardTypes.size() > peers.size()) {
            for (int j = peers.size(); j < cardTypes.size(); j++) {
                CardData aiCard = new CardData();
                aiCard.label = "A.I";
                aiCard.setColor(-12500671);
                aiCard.kind = 3;
                aiCard.cardType = cardTypes.get(j);
                aiCard.order = j;
                board.items.add(aiCard);
            }
        }
        // A new Vector is built and swapped in at the end, so a caller iterating the old
        // cardViews, as onTouch does, is not disturbed.
        Vector<CardView> newViews = new Vector<>();
        for (int i = 0; i < board.items.size(); i++) {
            CardView cardView = new CardView(bean);
            cardView.bindData(board.items.get(i));
            cardView.setFrame(ScreenLayout.cardRemoveFrame);
            // Cards are laid out in one row, stepped by cardLayout[2] from cardLayout[0].
            cardView.offsetX = ScreenLayout.cardLayout[0] + (ScreenLayout.cardLayout[2] * i);
            cardView.offsetY = ScreenLayout.cardLayout[1];
            cardView.horizontalOffset = scrollOffset;
            newViews.add(cardView);
        }
        if (newViews.size() > 5) {
            for (int k = 0; k < newViews.size(); k++) {
                newViews.get(k).removable = true;
            }
        }
        cardViews = newViews;
        // Each card adds 270 to the range: 5 cards give 1350 - 1280 = 70, and 4 or fewer give 0.
        maxScroll = (board.size() * 270) - 1280;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollBar.maxValue = maxScroll;
        // Keeps the offset in range when the list shrinks, for example after a player leaves or a
        // role is removed.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        // Send each player the card list as seen from their own side
        for (int m = 0; m < peers.size(); m++) {
            int targetId = peers.valueAt(m).peerId;
            Vector<CardData> cards = new Vector<>();
            for (int t = 0; t < board.items.size(); t++) {
                CardData src = board.items.get(t);
                CardData packed = new CardData();
                packed.ownerId = src.ownerId;
                packed.setColor(src.color);
                packed.cardType = src.cardType;
                packed.label = src.label;
                if (src.kind == 3) {
                    packed.kind = 3;
                } else if (targetId == src.ownerId) {
                    packed.kind = 1;
                } else {
                    packed.kind = 2;
                }
                cards.add(packed);
            }
            // Packets of command 3 are queued through connection.enqueue and addressed by
            // targetId, one per peer, each carrying the shared counts and peer map.
            Packet packet = ByteUtil.newPacket(3);
            // The packet carries both type counts.
            packet.typeTwoCount = typeTwoCount;
            packet.typeOneCount = typeOneCount;
            packet.peers = connection.peers;
            packet.entries = cards;
            packet.targetId = targetId;
            connection.enqueue(packet);
        }
    }

    /**
     * Example: if cardTypes holds three types whose typeGroups values are 1, 2 and 0, the counts
     * become 1 and 1. Groups other than 1 or 2 count toward neither.
     */
    public final void recountTypes() {
        typeOneCount = 0;
        typeTwoCount = 0;
        for (int i = 0; i < cardTypes.size(); i++) {
            // typeGroups maps a card type to its group; every value in cardTypes must be a valid
            // index into it.
            int group = ScreenLayout.typeGroups[cardTypes.get(i)];
            if (group == 1) {
                typeOneCount++;
            } else if (group == 2) {
                typeTwoCount++;
            }
        }
        // Needs counters to hold at least two entries, so captionPositions needs at least two rows.
        counters[0].text = "" + typeOneCount;
        counters[1].text = "" + typeTwoCount;
    }

    // Scroll offset after the current drag, clamped to [0, maxScroll]
    public int draggedScrollOffset() {
        // The drag delta is measured from the last saved start point. Example: scrollOffset 340
        // with maxScroll 340 and a rightward-to-leftward delta of 60 gives 400, which is clamped
        // to 340.
        int offset = scrollOffset + dragStartX - dragX;
        if (offset > maxScroll) {
            offset = maxScroll;
        } else if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
}
