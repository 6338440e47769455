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
    public int scrollOffset;
    public int maxScroll;
    public Vector<CardView> cards;
    public DialView titleBar;
    public FadeOverlay statusBar;
    public int typeOneCount;
    public int typeTwoCount;
    public FadingIcon musicButton;
    public ResultPanel infoBar;
    public CounterPanel detailPanel;
    public StateBadge backdrop;
    public Vector<Integer> slots;
    public int selectedSlot;
    public ConnectionServer playerRoom;
    public SparseArray<PeerInfo> players;
    public FadingIcon playButton;
    public FadingIcon upgradeButton;
    public IconView[] tiles;
    public CaptionView[] counters;
    public SlotModel handList;
    public ProgressBar scrollBar;
    public int touchStartY;
    public int touchY;
    public int waitTicks;

    public GameScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public void onMessage(Packet packet, int sourceId) {
        int msgType = packet.command;
        // Command 1 adds a peer. An entry with the same id is replaced, not duplicated.
        if (msgType == 1) {
            ConnectionServer srv = playerRoom;
            String playerName = packet.name;
            int colorVal = packet.color;
            PeerInfo peer = new PeerInfo();
            peer.peerId = sourceId;
            peer.name = playerName;
            peer.color = colorVal;
            srv.peers.put(sourceId, peer);
            refreshCards();
        }
        boolean known = playerRoom.peers.get(sourceId) != null;
        // Command 2 removes a peer only if it is known, and clears it from peers, clientInfos and
        // sessions together.
        if (known && msgType == 2) {
            ConnectionServer srv = playerRoom;
            srv.peers.remove(sourceId);
            srv.clientInfos.remove(sourceId);
            srv.sessions.remove(sourceId);
            refreshCards();
        }
    }

    @Override
    public void onReset(int newState) {
        if (newState == 0) {
            bean.handler.sendEmptyMessage(9);
        }
    }

    @Override
    public void draw(Canvas gc) {
        backdrop.draw(gc);
        for (CardView card : cards) {
            card.drawCard(gc);
        }
        for (IconView icon : tiles) {
            icon.drawIcon(gc);
        }
        for (CaptionView cap : counters) {
            cap.draw(gc);
        }
        musicButton.drawByState(gc);
        playButton.drawByState(gc);
        upgradeButton.drawByState(gc);
        scrollBar.drawBar(gc);
        infoBar.draw(gc);
        // Index 1 means the detail panel is open.
        if (detailPanel.index == 1) {
            detailPanel.drawImage(gc, 1, detailPanel.offsetX, detailPanel.offsetY);
            for (SlotView slot : detailPanel.slots) {
                slot.drawSlot(gc);
            }
            // count is 1-based, and 0 means nothing is selected, so slotPositions[count - 1] is only read
            // when count is not 0.
            if (detailPanel.selectedRole != 0) {
                detailPanel.drawImageScaled(gc, 60, detailPanel.offsetX + ScreenLayout.slotPositions[detailPanel.selectedRole - 1][0], detailPanel.offsetY + ScreenLayout.slotPositions[detailPanel.selectedRole - 1][1], 180, 280);
            }
            for (int k = 0; k < detailPanel.roleCountTexts.length; k++) {
                if (!detailPanel.roleCountTexts[k].equals("0")) {
                    // Each non-zero count is drawn twice at the same spot with paints 11 and 12,
                    // the second pass over the first.
                    detailPanel.drawText(gc, detailPanel.roleCountTexts[k], detailPanel.slots[k].offsetX + ScreenLayout.roleCountOffset[0], detailPanel.slots[k].offsetY + ScreenLayout.roleCountOffset[1], detailPanel.getStyle(11));
                    detailPanel.drawText(gc, detailPanel.roleCountTexts[k], detailPanel.slots[k].offsetX + ScreenLayout.roleCountOffset[0], detailPanel.slots[k].offsetY + ScreenLayout.roleCountOffset[1], detailPanel.getStyle(12));
                }
            }
            for (IconView iv : detailPanel.sideIcons) {
                iv.drawIcon(gc);
            }
            for (CaptionView cv : detailPanel.sideCountLabels) {
                cv.draw(gc);
            }
            detailPanel.addButton.drawByState(gc);
            detailPanel.closeButton.drawByState(gc);
        }
        titleBar.drawDial(gc);
        statusBar.draw(gc);
    }

    @Override
    public void init() {
        int[][] rows4i = ScreenLayout.captionPositions;
        int[][] rows4m1 = ScreenLayout.iconPositions;
        backdrop = new StateBadge(bean);
        backdrop.setIndex(0);
        detailPanel = new CounterPanel(bean);
        slots = bean.cardTypes;
        handList = new SlotModel();
        playerRoom = bean.connection;
        players = playerRoom.peers;
        playButton = new FadingIcon(bean);
        playButton.setOffset(ScreenLayout.roleButtonPos);
        playButton.setFrame(ScreenLayout.roleButtonFrame);
        playButton.setIndex(22);
        upgradeButton = new FadingIcon(bean);
        upgradeButton.setOffset(ScreenLayout.startButtonPos);
        upgradeButton.setFrame(ScreenLayout.startButtonFrame);
        upgradeButton.setIndex(9);
        tiles = new IconView[rows4m1.length];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new IconView(bean);
            tiles[i].setOffset(rows4m1[i]);
            // The third column of each row gives the tile's image index.
            tiles[i].setIndex(rows4m1[i][2]);
        }
        counters = new CaptionView[rows4i.length];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = new CaptionView(bean);
            counters[i].setOffset(rows4i[i]);
            counters[i].text = "0";
            counters[i].setIndex(3);
        }
        scrollBar = new ProgressBar(bean);
        scrollBar.setOffset(ScreenLayout.scrollBarBounds);
        scrollBar.barWidth = ScreenLayout.scrollBarBounds[2];
        scrollBar.barHeight = ScreenLayout.scrollBarBounds[3];
        scrollBar.setFrame(ScreenLayout.scrollBarFrame);
        scrollBar.setIndex(1);
        // Must run after counters and slots are set, since it writes counter texts and reads
        // slots.
        recountTypes();
        cards = new Vector<>();
        titleBar = new DialView(bean);
        titleBar.setOffset(ScreenLayout.dialPosition);
        statusBar = new FadeOverlay(bean);
        statusBar.setIndex(3);
        musicButton = new FadingIcon(bean);
        musicButton.setOffset(ScreenLayout.rulesButtonPos);
        musicButton.setFrame(ScreenLayout.rulesButtonFrame);
        musicButton.setIndex(24);
        infoBar = new ResultPanel(bean);
        infoBar.setOffset(ScreenLayout.resultPanelPos);
    }

    @Override
    public void onBack() {
        // In state 3 a retry only closes the detail panel. In states 4 and 5 the screen is already
        // leaving, so it does nothing.
        if (state == 3) {
            detailPanel.setIndex(0);
            state = 1;
            return;
        }
        if (state != 4 && state != 5) {
            // Code 7 is the code onMessage handles to announce leaving and start the exit.
            bean.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onTouch(float px, float py, MotionEvent evt) {
        int tx = (int) px;
        int ty = (int) py;
        boolean doScroll = false;
        if (state == 1) {
            doScroll = true;
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                if (playButton.contains(tx, ty)) {
                    playButton.setActive(true);
                    doScroll = false;
                } else if (musicButton.contains(tx, ty)) {
                    musicButton.setActive(true);
                    doScroll = false;
                } else if (upgradeButton.contains(tx, ty) && statusBar.index == 0) {
                    statusBar.setIndex(1);
                    upgradeButton.setActive(true);
                    doScroll = false;
                } else if (cards.size() > 5) {
                    // Tapping a card removes its slot
                    for (CardView card : cards) {
                        // Adding the scroll offset turns the screen x into a position in the
                        // scrolled card row.
                        if (card.contains(card.horizontalOffset + tx, ty)
                                && card.cardData.order < slots.size()) {
                            selectedSlot = card.cardData.order;
                            // selectedSlot is an int, so Vector.remove(int) removes by index, not
                            // by value; order is the card's index in slots.
                            slots.remove(selectedSlot);
                            recountTypes();
                            // refreshCards assigns a new Vector to cards rather than changing the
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
                        scrollOffset = scrollBar.scaledValue(tx);
                    } else {
                        // The drag start and current position both come from the x coordinate,
                        // since the card row scrolls sideways.
                        touchStartY = tx;
                        touchY = tx;
                    }
                }
                if (evt.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollBar.contains(tx, ty)) {
                        scrollOffset = scrollBar.scaledValue(tx);
                        // Moving onto the scroll bar ends any drag in progress.
                        touchStartY = 0;
                    } else {
                        // A start value of 0 or less means no drag is in progress, so moves are
                        // ignored until a DOWN outside the scroll bar sets it.
                        if (touchStartY <= 0) {
                            return;
                        }
                        touchY = tx;
                        scrollOffset = draggedScrollOffset();
                        // The next move or the release adds only what it moved on from here.
                        touchStartY = tx;
                    }
                }
                if (evt.getAction() == MotionEvent.ACTION_UP && touchStartY > 0) {
                    touchY = tx;
                    scrollOffset = draggedScrollOffset();
                    touchStartY = 0;
                    touchY = 0;
                }
            }
        } else if (state == 3) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                CounterPanel dp = detailPanel;
                if (dp.addButton.index == 31 && dp.addButton.contains(tx, ty)) {
                    dp.addButton.setActive(true);
                }
                for (SlotView slot : dp.slots) {
                    if (slot.contains(tx, ty)) {
                        dp.selectedRole = slot.imageIndex;
                        // The chosen slot's imageIndex becomes the selection, and addButton is moved
                        // next to it at the same slotPositions position that draw() highlights.
                        dp.addButton.offsetX = dp.offsetX + ScreenLayout.slotPositions[dp.selectedRole - 1][0] + ScreenLayout.roleTickOffset[0];
                        dp.addButton.offsetY = dp.offsetY + ScreenLayout.slotPositions[dp.selectedRole - 1][1] + ScreenLayout.roleTickOffset[1];
                        dp.addButton.setIndex(31);
                    }
                }
                if (dp.closeButton.contains(tx, ty)) {
                    dp.closeButton.setActive(true);
                }
            }
        }
    }

    @Override
    public void onMessage(int msgCode) {
        if (msgCode == 7) {
            titleBar.setIndex(1);
            // Tells peers this host is leaving, then moves to state 4 so update() runs the exit
            // fade.
            playerRoom.broadcast(2);
            bean.multicastServer.handler.sendEmptyMessage(3);
            state = 4;
        }
    }

    @Override
    public void update() {
        if (state == 0) {
            // On the first entry this starts the server and multicast. On later entries the
            // running server only gets this screen as its callback again.
            if (!playerRoom.running) {
                String myName = bean.playerName;
                int listenPort = bean.playerColor;
                playerRoom.callback = this;
                PeerInfo selfEntry = new PeerInfo();
                selfEntry.peerId = 1;
                selfEntry.name = myName;
                selfEntry.color = listenPort;
                // The host always registers itself under peer id 1.
                playerRoom.peers.put(1, selfEntry);
                playerRoom.startServer();
                MulticastServer bc = bean.multicastServer;
                try {
                    bc.socket = new MulticastSocket(19907);
                    bc.socket.setReuseAddress(true);
                    bc.socket.setBroadcast(true);
                    bc.initBroadcast();
                } catch (SocketException e) {
                    Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
                    e.printStackTrace();
                }
                new Thread(bc).start();
                new Thread(new UdpReceiver(bc, bc)).start();
            } else {
                playerRoom.callback = this;
            }
            infoBar.setIndex(1);
            musicButton.setIndex(23);
            refreshCards();
            state = 1;
        } else if (state == 1) {
            if (this.playButton.active) {
                detailPanel.updateCounts(ByteUtil.toIntArray(slots), typeOneCount, typeTwoCount);
                detailPanel.setIndex(1);
                state = 3;
                playButton.setActive(false);
            } else if (musicButton.active) {
                // Index 24 and 23 are the two states of the music button, and infoBar is switched
                // to match.
                if (musicButton.index == 24) {
                    infoBar.setIndex(1);
                    musicButton.setIndex(23);
                } else if (musicButton.index == 23) {
                    infoBar.setIndex(0);
                    musicButton.setIndex(24);
                }
                musicButton.setActive(false);
            }
            // statusBar index 2 is the end of the fade started by a tap on the upgrade button.
            if (statusBar.index == 2 && upgradeButton.active) {
                bean.nextScene = 6;
                upgradeButton.setActive(false);
            }
        } else if (state == 3) {
            CounterPanel dp = detailPanel;
            FadingIcon sp = dp.closeButton;
            FadingIcon ip = dp.addButton;
            if (sp.active) {
                dp.setIndex(0);
                state = 1;
                sp.setActive(false);
            } else if (ip.active) {
                // detailPanel.count is the choice made in the panel. Adding it appends a card, so
                // the view scrolls to the end to show it.
                slots.add(detailPanel.selectedRole);
                recountTypes();
                refreshCards();
                scrollOffset = maxScroll;
                detailPanel.updateCounts(ByteUtil.toIntArray(slots), typeOneCount, typeTwoCount);
                ip.setActive(false);
            }
        } else if (state == 4) {
            // Wait a few ticks before starting the fade-out
            if (waitTicks < 5) {
                waitTicks = waitTicks + 1;
            } else {
                statusBar.setIndex(1);
                state = 5;
            }
        } else if (state == 5 && statusBar.index == 2) {
            bean.multicastServer.stop();
            playerRoom.stop();
            bean.nextScene = 2;
        }
    }

    @Override
    public void tick(long dt) {
        for (CardView card : cards) {
            // The current offset is pushed to every card each tick, so changes made by touch show
            // on the next frame.
            card.horizontalOffset = scrollOffset;
        }
        scrollBar.setProgress(scrollOffset);
        titleBar.updateAngles();
        statusBar.update(dt);
    }

    public final void refreshCards() {
        SlotModel model = handList;
        SparseArray<PeerInfo> peerList = players;
        Vector<Integer> slotSnap = slots;
        model.cardTypes = slotSnap;
        model.items.clear();
        // Connected players come first, in SparseArray key order. Slot i gives player i's value,
        // or 0 if there are fewer slots than players.
        for (int i = 0; i < peerList.size(); i++) {
            PeerInfo pi = peerList.valueAt(i);
            CardData data = new CardData();
            data.label = pi.name;
            data.ownerId = pi.peerId;
            data.setColor(pi.color);
            // Peer id 1 is the local entry added in update(), so it is the only card of kind 1
            // here.
            if (pi.peerId == 1) {
                data.kind = 1;
            } else {
                data.kind = 2;
            }
            if (i < slotSnap.size()) {
                data.cardType = slotSnap.get(i).intValue();
            } else {
                data.cardType = 0;
            }
            // order is the index into slots that a tap on this card removes.
            data.order = i;
            model.items.add(data);
        }
        // Slots beyond the connected players are filled by AI cards
        if (slotSnap.size() > peerList.size()) {
            for (int j = peerList.size(); j < slotSnap.size(); j++) {
                CardData aiCard = new CardData();
                aiCard.label = "A.I";
                aiCard.setColor(-12500671);
                aiCard.kind = 3;
                aiCard.cardType = slotSnap.get(j).intValue();
                aiCard.order = j;
                model.items.add(aiCard);
            }
        }
        Vector<CardData> data = handList.items;
        Vector<CardView> newCards = new Vector<>();
        for (int i2 = 0; i2 < data.size(); i2++) {
            CardData cd = data.get(i2);
            CardView cv = new CardView(bean);
            cv.bindData(cd);
            cv.setFrame(ScreenLayout.cardRemoveFrame);
            // Cards are laid out in one row, stepped by cardLayout[2] from cardLayout[0].
            cv.offsetX = ScreenLayout.cardLayout[0] + (ScreenLayout.cardLayout[2] * i2);
            cv.offsetY = ScreenLayout.cardLayout[1];
            cv.horizontalOffset = scrollOffset;
            newCards.add(cv);
        }
        if (newCards.size() > 5) {
            for (int k = 0; k < newCards.size(); k++) {
                CardView wc = newCards.get(k);
                wc.isWild = true;
            }
        }
        cards = newCards;
        // Each card takes 270 of scroll width and 1280 is visible. Example: 6 cards give 1620 -
        // 1280 = 340; 4 cards give -200, clamped to 0.
        maxScroll = (handList.size() * 270) - 1280;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollBar.maxValue = maxScroll;
        // Keeps the offset in range when the list shrinks, for example after a player leaves or a
        // slot is removed.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        // Send each player the card list as seen from their own side
        for (int m = 0; m < players.size(); m++) {
            int targetId = players.valueAt(m).peerId;
            Vector<CardData> packetItems = new Vector<>();
            Vector<CardData> allItems = handList.items;
            for (int t = 0; t < allItems.size(); t++) {
                CardData src = allItems.get(t);
                int pid = src.ownerId;
                int colorVal = src.color;
                int val = src.cardType;
                String nameVal = src.label;
                CardData packed = new CardData();
                packed.ownerId = pid;
                packed.setColor(colorVal);
                packed.cardType = val;
                packed.label = nameVal;
                // kind is worked out again for each receiver: AI cards stay 3, the receiver's own
                // card becomes 1 and all others 2.
                if (src.kind == 3) {
                    packed.kind = 3;
                } else if (targetId == pid) {
                    packed.kind = 1;
                } else {
                    packed.kind = 2;
                }
                packetItems.add(packed);
            }
            Packet pkt = ByteUtil.newPacket(3);
            // The packet carries both type counts, with the type two count in typeTwoCount and the type
            // one count in count.
            pkt.typeTwoCount = typeTwoCount;
            pkt.typeOneCount = typeOneCount;
            pkt.peers = playerRoom.peers;
            pkt.entries = packetItems;
            pkt.targetId = targetId;
            playerRoom.enqueue(pkt);
        }
    }

    public final void recountTypes() {
        typeOneCount = 0;
        typeTwoCount = 0;
        for (int i = 0; i < slots.size(); i++) {
            // typeGroups maps a slot value to its type; every value in slots must be a valid index
            // into it.
            int tid = ScreenLayout.typeGroups[slots.get(i).intValue()];
            if (tid == 1) {
                typeOneCount++;
            } else if (tid == 2) {
                typeTwoCount++;
            }
        }
        // Needs counters to hold at least two entries, so captionPositions must have at least two rows.
        counters[0].text = "" + typeOneCount;
        counters[1].text = "" + typeTwoCount;
    }

    // Scroll offset after the current drag, clamped to [0, maxScroll]
    public int draggedScrollOffset() {
        // Example: scrollOffset 100, drag from 600 to 450 gives 100 + 600 - 450 = 250, then
        // clamped to [0, maxScroll].
        int offset = scrollOffset + touchStartY - touchY;
        if (offset > maxScroll) {
            offset = maxScroll;
        } else if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
}
