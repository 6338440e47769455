/*
 * Drives the lobby screen: init() builds the buttons, caption, overlay and a scrollable host list,
 * draw() renders them, onTouch() turns touches into button activations, row selection or
 * scrolling, and update() acts on those activations. In state 0, update() opens a multicast socket
 * on port 19907 and starts the shared client and a UdpReceiver thread. handlePacket then adds or
 * refreshes a host on command 8 and removes it on command 10. State 1 is the idle lobby, 2 is
 * leaving by back and 3 is joining a chosen host. Each exit sets the overlay to index 1 and waits
 * in update() for index 2 before stopping the network and setting bean.nextScene.
 */
package app.game.board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.core.ColorPaint;
import app.game.ui.CaptionView;
import app.game.ui.FadeOverlay;
import app.game.ui.FadingIcon;
import app.game.ui.IconView;
import app.game.ui.ScrollList;
import app.game.ui.StateBadge;
import app.layout.ScreenLayout;
import app.net.MulticastClient;
import app.net.Packet;
import app.net.PeerInfo;
import app.net.UdpReceiver;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * Scene handling the lobby UI.
 */
public class LobbyScene extends BaseScene {
    
    public CaptionView nameCaption;
    
    /**
     * colorButton uses this object as its box paint, so recolouring it in onMessage(8) changes the
     * button's box too.
     */
    public ColorPaint colorPaint;
    
    public FadingIcon nameButton;
    public FadingIcon colorButton;
    public ScrollList hostList;
    public FadingIcon createButton;
    public FadingIcon helpButton;
    public IconView joinIcon;
    public FadingIcon searchButton;
    public FadingIcon bookButton;
    public IconView bookIcon;
    
    /**
     * Sequences every exit: leaving actions set index 1 and update() finishes the exit at index 2.
     * Back and button presses respond only at index 0.
     */
    public FadeOverlay fade;
    
    public StateBadge background;
    
    /**
     * Shared client taken from bean. This scene registers itself as its listener in update() state
     * 0 and stops it on every exit.
     */
    public MulticastClient network;
    
    /**
     * True while the list shows bean.peers, the stored peers, rather than the hosts found by the
     * current search; handlePacket and the search and book buttons branch on it.
     */
    public boolean bookOpen;
    
    public LobbyScene(GameBean gb) {
        super(gb);
    }
    
    @Override
    public void init() {
        nameCaption = new CaptionView(bean);
        nameCaption.text = bean.playerName;
        nameCaption.setOffset(ScreenLayout.nameCaptionPos);
        nameCaption.setIndex(2);
        
        colorButton = new FadingIcon(bean);
        colorPaint = new ColorPaint(bean.playerColor);
        colorButton.boxPaint = colorPaint;
        colorButton.setOffset(ScreenLayout.colorBoxPos);
        colorButton.setFrame(ScreenLayout.colorBoxFrame);
        colorButton.setIndex(4);
        
        nameButton = new FadingIcon(bean);
        nameButton.setOffset(ScreenLayout.nameButtonPos);
        nameButton.setFrame(ScreenLayout.nameButtonFrame);
        nameButton.setIndex(3);
        
        createButton = new FadingIcon(bean);
        createButton.setOffset(ScreenLayout.createButtonPos);
        createButton.setFrame(ScreenLayout.createButtonFrame);
        createButton.setIndex(5);
        
        helpButton = new FadingIcon(bean);
        helpButton.setOffset(ScreenLayout.helpButtonPos);
        helpButton.setFrame(ScreenLayout.helpButtonFrame);
        helpButton.setIndex(6);
        
        searchButton = new FadingIcon(bean);
        searchButton.setOffset(ScreenLayout.searchButtonPos);
        searchButton.setFrame(ScreenLayout.searchButtonFrame);
        searchButton.setIndex(7);
        
        bookButton = new FadingIcon(bean);
        bookButton.setOffset(ScreenLayout.bookButtonPos);
        bookButton.setFrame(ScreenLayout.bookButtonFrame);
        bookButton.setIndex(8);
        bookOpen = false;
        
        bookIcon = new IconView(bean);
        bookIcon.setOffset(ScreenLayout.bookIconPos);
        
        joinIcon = new IconView(bean);
        joinIcon.setOffset(ScreenLayout.joinIconPos);
        joinIcon.setIndex(3);
        
        background = new StateBadge(bean);
        
        fade = new FadeOverlay(bean);
        // Starts at 3, not 0, so back and button presses are ignored until the overlay reaches
        // index 0.
        fade.setIndex(3);
        
        hostList = new ScrollList(bean);
        hostList.offsetX = ScreenLayout.hostListRect[0];
        hostList.offsetY = ScreenLayout.hostListRect[1];
        hostList.width = ScreenLayout.hostListRect[2];
        hostList.height = ScreenLayout.hostListRect[3];
        // Row height in pixels; it sets row positions in draw(), the hit test in onTouch() and the
        // 50 px drag threshold.
        hostList.itemHeight = 100;
        // Half the width and half the height. centerX and centerY become the list centre; for
        // example, x 100 and width 600 give halfWidth 300 and centerX 400.
        hostList.halfWidth = hostList.width / 2;
        hostList.halfHeight = hostList.height / 2;
        hostList.centerX = hostList.offsetX + hostList.halfWidth;
        hostList.centerY = hostList.offsetY + hostList.halfHeight;
        
        hostList.backgroundPaint = new ColorPaint(255, 255, 255, 255);
        hostList.backgroundPaint.shape = 1;
        hostList.borderPaint = new ColorPaint(255, 0, 0, 0, 0);
        hostList.borderPaint.shape = 1;
        hostList.dividerPaint = new ColorPaint(255, 0, 0, 0, 0);
        hostList.dividerPaint.shape = 1;
        // Starts empty; handlePacket fills it from received packets, keyed by slot.
        hostList.entries = new SparseArray<PeerInfo>();
        hostList.setFrame(new int[] { 0, 0, hostList.width,
                hostList.height });
        hostList.textPaint = new ColorPaint(255, 0, 0, 0, 70);
        hostList.textPaint.setTextAlign(Paint.Align.CENTER);
        hostList.outlinePaint = new ColorPaint(255, 0, 0, 0, 70);
        hostList.outlinePaint.setTextAlign(Paint.Align.CENTER);
        // The white 15 px stroke is drawn under the black text in draw() to give each name a halo.
        hostList.outlinePaint.setARGB(255, 255, 255, 255);
        hostList.outlinePaint.setStyle(Paint.Style.STROKE);
        hostList.outlinePaint.setStrokeWidth(15);
        hostList.setIndex(1);
        
        // Only a reference is taken here; the socket and threads are set up in update() state 0.
        network = bean.client;
    }
    
    @Override
    public void onBack() {
        // Back works only while the overlay is idle. State 2 makes update() stop the network and
        // go to scene 2 once the overlay reaches index 2.
        if (fade.index == 0) {
            fade.setIndex(1);
            state = 2;
        }
    }
    
    // Draws the lobby buttons and, while it is shown, the scrollable host list.
    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        colorButton.drawByState(canvas);
        nameButton.drawByState(canvas);
        nameCaption.draw(canvas);
        createButton.drawByState(canvas);
        helpButton.drawByState(canvas);
        joinIcon.drawIcon(canvas);
        
        if (hostList.index == 1) {
            // fillRect takes a centre and half sizes, so adding 5 to each half leaves a 5 px frame
            // around the list; width 600 gives a 610 px fill. It is drawn before the clip so the
            // frame is not cut off.
            hostList.fillRect(canvas, hostList.centerX, hostList.centerY, hostList.halfWidth + 5,
                    hostList.halfHeight + 5, hostList.borderPaint);
            
            hostList.clipRect(canvas, hostList.offsetX, hostList.offsetY, hostList.width, hostList.height);
            hostList.fillRect(canvas, hostList.centerX, hostList.centerY, hostList.halfWidth,
                    hostList.halfHeight, hostList.backgroundPaint);
            
            // One row per peer: coloured background, outlined name, divider.
            for (int i = 0; i < hostList.entries.size(); i++) {
                PeerInfo item = hostList.entries.valueAt(i);
                String text = item.name;
                // The row paint is built once from the peer's colour and cached on the entry.
                if (item.rowPaint == null) {
                    item.rowPaint = new ColorPaint(item.color);
                    item.rowPaint.shape = 1;
                }
                ColorPaint paint = item.rowPaint;
                int x = hostList.centerX;
                // Row centre in screen space: with offsetY 200, row 2 and a scroll of 30, y is 200
                // + 200 + 50 - 30 = 420.
                int y = hostList.offsetY + hostList.itemHeight * i + hostList.itemHeight / 2 -
                        hostList.computeScrollOffset();
                
                // The cached paint is shared across frames, so its alpha must be set on every
                // draw: half transparent for the selected row, opaque otherwise.
                paint.setAlpha((hostList.selectedRow == i) ? 125 : 255);
                hostList.fillRect(canvas, x, y, hostList.halfWidth, hostList.itemHeight / 2, paint);
                // The outline goes first so the filled text lands on top of it.
                hostList.drawText(canvas, text, x, y, hostList.outlinePaint);
                hostList.drawText(canvas, text, x, y, hostList.textPaint);
                // A strip two pixels tall, centred on the row's bottom edge.
                hostList.fillRect(canvas, x, y + hostList.itemHeight / 2,
                        hostList.halfWidth, 1, hostList.dividerPaint);
            }
            
            // Ends the clip set by hostList.clipRect; everything drawn after this must not be
            // limited to the list area.
            canvas.restore();
        }
        
        searchButton.drawByState(canvas);
        bookButton.drawByState(canvas);
        bookIcon.drawIcon(canvas);
        fade.draw(canvas);
    }
    
    // Handles presses on the buttons and selection and scrolling in the
    // host list.
    @Override
    public void onTouch(float touchX, float touchY, MotionEvent event) {
        int x = (int)touchX;
        int y = (int)touchY;
        
        // Touches are ignored outside state 1, so no input acts while an exit is running.
        if (state == 1) {
            boolean pressedButton = false;
            
            // Buttons react only while the overlay is idle, and only the first button hit is
            // activated.
            if (event.getAction() == MotionEvent.ACTION_DOWN && fade.index == 0) {
                
                if (nameButton.contains(x, y)) {
                    nameButton.setActive(true);
                    
                } else if (colorButton.contains(x, y)) {
                    colorButton.setActive(true);
                    
                } else if (createButton.contains(x, y)) {
                    // Create also starts the overlay. update() opens the room only once the overlay
                    // reaches index 2.
                    fade.setIndex(1);
                    createButton.setActive(true);
                    
                } else if (helpButton.contains(x, y)) {
                    helpButton.setActive(true);
                    
                } else if (searchButton.contains(x, y)) {
                    searchButton.setActive(true);
                    // Only a search or book press skips list handling; any other press still
                    // reaches the list.
                    pressedButton = true;
                } else if (!bookOpen && bookButton.contains(x, y)) {
                    bookButton.setActive(true);
                    pressedButton = true;
                }
            }
            
            if (!pressedButton) {
                PeerInfo item = null;
                
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (hostList.contains(x, y)) {
                        // The anchor marks a press that began inside the list. ACTION_UP and
                        // ACTION_MOVE test dragStartY > 0, so a press at y 0 does not count.
                        hostList.dragStartY = y;
                        hostList.dragY = y;
                        // Converts the touch to content space. With offsetY 200, y 430 and
                        // scrollOffset 50, row is 280, and the first i with 280 < 100 * (i + 1) is
                        // 2. A touch below the last row leaves the selection at -1.
                        int row = y - hostList.offsetY + hostList.scrollOffset;
                        hostList.selectedRow = -1;
                        for (int i = 0; i < hostList.entries.size(); i++) {
                            if (row < hostList.itemHeight * (i + 1)) {
                                hostList.selectedRow = i;
                                break;
                            }
                        }
                    }
                    
                    break;
                case MotionEvent.ACTION_UP:
                    // Fixes the scroll computed from the final position as the new base offset,
                    // then clears the anchor so later moves are ignored until the next press.
                    if (hostList.dragStartY > 0) {
                        hostList.dragY = y;
                        hostList.scrollOffset = hostList.computeScrollOffset();
                        hostList.dragStartY = 0;
                        hostList.dragY = 0;
                    }
                    
                    // A row that stayed held through the move threshold is joined on release.
                    if (hostList.selectedRow != -1) {
                        item = hostList.entries.valueAt(hostList.selectedRow);
                    }
                    
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (hostList.dragStartY > 0) {
                        // A move of more than half a row, 50 px at itemHeight 100, while
                        // a row is held drops the selection so that a drag does
                        // not join.
                        if (Math.abs(hostList.dragStartY - y) > hostList.itemHeight / 2) {
                            hostList.selectedRow = -1;
                        }
                        
                        if (hostList.selectedRow != -1) {
                            // A held row is joined on release, not here. The break skips the
                            // anchor update.
                            break;
                        }
                        // dragY moves only once no row is held, so the list scrolls only after the
                        // selection has been dropped.
                        hostList.dragY = y;
                    }
                    
                    break;
                }
                
                // Joining starts the overlay and stores the peer's address. update() state 3 then
                // goes to scene 5 once the overlay reaches index 2.
                if (item != null) {
                    fade.setIndex(1);
                    bean.hostAddress = item.address;
                    state = 3;
                }
            }
        }
    }
    
    @Override
    public void tick(long time) {
        // The overlay is the only element animated by elapsed time in this scene.
        fade.update(time);
    }
    
    @Override
    public void onMessage(int what) {
        // Code 8 re-reads the player colour and code 6 the player name, matching the messages
        // sent for the colour and name buttons in update().
        if (what == 8) {
            colorPaint.setColor(bean.playerColor);
        } else if (what == 6) {
            nameCaption.text = bean.playerName;
        }
    }
    
    @Override
    public void update() {
        
        if (state == 0) {
            // The listener is set before the threads start, so any packet they deliver finds this
            // scene.
            network.listener = this;
            try {
                network.socket = new MulticastSocket(19907);
                network.socket.setReuseAddress(true);
                network.socket.setBroadcast(true);
                network.initBroadcast();
            } catch (SocketException e) {
                Log.v("TEST", "Client initUdpSocket SocketException:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "Client initUdpSocket IOException:" + e.toString());
                e.printStackTrace();
            }
            // Two threads: the client itself and a receiver that hands incoming packets to the
            // client.
            new Thread(network).start();
            new Thread(new UdpReceiver(network, network)).start();
            state = 1;
            
        } else if (state == 1) {
            
            // Only one activated button is handled per update(), checked in this order; any other
            // stays active until a later call.
            if (nameButton.active) {
                bean.handler.sendEmptyMessage(6);
                nameButton.setActive(false);
                
            } else if (colorButton.active) {
                bean.handler.sendEmptyMessage(8);
                colorButton.setActive(false);
                
            } else if (helpButton.active) {
                bean.handler.sendEmptyMessage(11);
                helpButton.setActive(false);
                
            } else if (searchButton.active) {
                if (bookOpen) {
                    bookButton.setIndex(8);
                    bookIcon.setIndex(0);
                    bookOpen = false;
                }
                // Search closes the book, empties the list, resets the scroll and sends message 1
                // to the network handler.
                hostList.entries = new SparseArray<PeerInfo>();
                hostList.maxScroll = 0;
                network.handler.sendEmptyMessage(1);
                searchButton.setActive(false);
                
            } else if (bookButton.active) {
                // The list now shares the bean.peers object, so later changes made by handlePacket
                // show without copying.
                hostList.entries = bean.peers;
                hostList.updateMaxScroll();
                bookOpen = true;
                bookButton.setIndex(0);
                bookIcon.setIndex(4);
                bookButton.setActive(false);
            }
            
            // Create waits until the overlay, started when the button was pressed, reaches index
            // 2. It then sends message 5, stops the network and moves to scene 4.
            if (fade.index == 2) {
                if (createButton.active) {
                    bean.handler.sendEmptyMessage(5);
                    network.stop();
                    bean.nextScene = 4;
                    createButton.setActive(false);
                }
            }
            
        } else if (state == 2) {
            // Finishes the back exit started in onBack().
            if (fade.index == 2) {
                network.stop();
                bean.nextScene = 2;
            }
            
        } else if (state == 3) {
            if (fade.index == 2) {
                network.stop();
                bean.nextScene = 5;
                bean.handler.sendEmptyMessage(5);
            }
        }
    }
    
    /**
     * On command 8 the peer is always stored in bean.peers and also shown in the list. On command
     * 10 it is removed only from the search list, and only while the book is closed.
     */
    public void handlePacket(Packet packet, String host) {
        int code = packet.command;
        
        if (code == 8) {
            PeerInfo peer = new PeerInfo();
            peer.address = host;
            peer.name = packet.name;
            peer.color = packet.color;
            
            // Drops an earlier stored peer with the same address, so each address is stored once
            // before it is re-added under a new key.
            for (int i = 0; i < bean.peers.size(); i++) {
                PeerInfo known = bean.peers.valueAt(i);
                if (host.equals(known.address)) {
                    bean.peers.remove(bean.peers.keyAt(i));
                    break;
                }
            }
            // Stored peers get the first free key at or below zero.
            // Searches for a free key downward from zero. With keys 0 and -1 taken, the new peer
            // gets -2. The loop only ends through the break.
            int index = 0;
            while (index <= 0) {
                if (bean.peers.get(index) != null) {
                    index--;
                } else {
                    break;
                }
            }
            
            // peerId is the peer's key in bean.peers, which keeps it usable as a lookup key.
            peer.peerId = index;
            bean.peers.put(index, peer);
            
            // The open book shows bean.peers itself, so only the list reference and its scroll
            // limit need refreshing.
            if (bookOpen) {
                hostList.entries = bean.peers;
                hostList.updateMaxScroll();
            } else {
                
                // With the book closed, the list keeps its own entries, updated in place by address.
                // New addresses get the first free key counting up from 0.
                int pos = hostList.findKeyByAddress(host);
                PeerInfo entry = hostList.entries.get(pos);
                
                if (entry == null) {
                    entry = new PeerInfo();
                }
                entry.color = packet.color;
                // Clearing the cached paint makes draw() rebuild it from the new colour.
                entry.rowPaint = null;
                entry.name = packet.name;
                entry.address = host;
                
                // -1 means the address is not listed yet. The new entry takes the first free key
                // counting up; with keys 0 and 1 taken it gets 2.
                if (pos == -1) {
                    index = 0;
                    while (index >= 0) {
                        if (hostList.entries.get(index) != null) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    pos = index;
                }
                
                hostList.entries.put(pos, entry);
                hostList.updateMaxScroll();
            }
        } else if (code == 10 && !bookOpen) {
            int pos = hostList.findKeyByAddress(host);
            if (pos != -1) {
                hostList.entries.remove(pos);
            }
            hostList.updateMaxScroll();
        }
    }
    
}
