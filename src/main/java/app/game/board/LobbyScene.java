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
    
    public CaptionView menu;
    
    public ColorPaint textPaint;
    
    public FadingIcon readyButton;
    public FadingIcon hostButton;
    public ScrollList playerList;
    public FadingIcon kickButton;
    public FadingIcon leaveButton;
    public IconView readyToggle;
    public FadingIcon chatButton;
    public FadingIcon inviteButton;
    public IconView hostToggle;
    
    public FadeOverlay hostTimer;
    
    public StateBadge background;
    
    public MulticastClient network;
    
    public boolean joined;
    
    public LobbyScene(GameBean gb) {
        super(gb);
    }
    
    @Override
    public void init() {
        menu = new CaptionView(bean);
        menu.text = bean.playerName;
        menu.setOffset(ScreenLayout.nameCaptionPos);
        menu.setIndex(2);
        
        hostButton = new FadingIcon(bean);
        textPaint = new ColorPaint(bean.playerColor);
        hostButton.icon = textPaint;
        hostButton.setOffset(ScreenLayout.colorBoxPos);
        hostButton.setFrame(ScreenLayout.colorBoxFrame);
        hostButton.setIndex(4);
        
        readyButton = new FadingIcon(bean);
        readyButton.setOffset(ScreenLayout.nameButtonPos);
        readyButton.setFrame(ScreenLayout.nameButtonFrame);
        readyButton.setIndex(3);
        
        kickButton = new FadingIcon(bean);
        kickButton.setOffset(ScreenLayout.createButtonPos);
        kickButton.setFrame(ScreenLayout.createButtonFrame);
        kickButton.setIndex(5);
        
        leaveButton = new FadingIcon(bean);
        leaveButton.setOffset(ScreenLayout.helpButtonPos);
        leaveButton.setFrame(ScreenLayout.helpButtonFrame);
        leaveButton.setIndex(6);
        
        chatButton = new FadingIcon(bean);
        chatButton.setOffset(ScreenLayout.searchButtonPos);
        chatButton.setFrame(ScreenLayout.searchButtonFrame);
        chatButton.setIndex(7);
        
        inviteButton = new FadingIcon(bean);
        inviteButton.setOffset(ScreenLayout.bookButtonPos);
        inviteButton.setFrame(ScreenLayout.bookButtonFrame);
        inviteButton.setIndex(8);
        joined = false;
        
        hostToggle = new IconView(bean);
        hostToggle.setOffset(ScreenLayout.bookIconPos);
        
        readyToggle = new IconView(bean);
        readyToggle.setOffset(ScreenLayout.joinIconPos);
        readyToggle.setIndex(3);
        
        background = new StateBadge(bean);
        
        hostTimer = new FadeOverlay(bean);
        hostTimer.setIndex(3);
        
        playerList = new ScrollList(bean);
        playerList.offsetX = ScreenLayout.hostListRect[0];
        playerList.offsetY = ScreenLayout.hostListRect[1];
        playerList.viewX = ScreenLayout.hostListRect[2];
        playerList.scrollPos = ScreenLayout.hostListRect[3];
        playerList.itemHeight = 100;
        // Half the width and half the height. viewY and touchStartX become the list centre; for
        // example, x 100 and width 600 give touchStartY 300 and viewY 400.
        playerList.touchStartY = playerList.viewX / 2;
        playerList.touchStartPos = playerList.scrollPos / 2;
        playerList.viewY = playerList.offsetX + playerList.touchStartY;
        playerList.touchStartX = playerList.offsetY + playerList.touchStartPos;
        
        playerList.upButton = new ColorPaint(255, 255, 255, 255);
        playerList.upButton.state = 1;
        playerList.downButton = new ColorPaint(255, 0, 0, 0, 0);
        playerList.downButton.state = 1;
        playerList.trackButton = new ColorPaint(255, 0, 0, 0, 0);
        playerList.trackButton.state = 1;
        playerList.entries = new SparseArray<PeerInfo>();
        playerList.setFrame(new int[] { 0, 0, playerList.viewX,
                playerList.scrollPos });
        playerList.closeButton = new ColorPaint(255, 0, 0, 0, 70);
        playerList.closeButton.setTextAlign(Paint.Align.CENTER);
        playerList.confirmButton = new ColorPaint(255, 0, 0, 0, 70);
        playerList.confirmButton.setTextAlign(Paint.Align.CENTER);
        playerList.confirmButton.setARGB(255, 255, 255, 255);
        playerList.confirmButton.setStyle(Paint.Style.STROKE);
        playerList.confirmButton.setStrokeWidth(15);
        playerList.setIndex(1);
        
        network = bean.client;
    }
    
    @Override
    public void onBack() {
        // Back is taken only while the overlay is idle; state 2 then leaves for scene 2 when the
        // overlay reaches index 2.
        if (hostTimer.index == 0) {
            hostTimer.setIndex(1);
            state = 2;
        }
    }
    
    // Draws the lobby buttons and, while it is shown, the scrollable player list.
    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        hostButton.drawByState(canvas);
        readyButton.drawByState(canvas);
        menu.draw(canvas);
        kickButton.drawByState(canvas);
        leaveButton.drawByState(canvas);
        readyToggle.drawIcon(canvas);
        
        if (playerList.index == 1) {
            ScrollList list = playerList;
            
            // This frame is filled before the clip with half-sizes 5 larger, so a 5 px border
            // stays visible around the list.
            list.fillRect(canvas, list.viewY, list.touchStartX, list.touchStartY + 5,
                    list.touchStartPos + 5, list.downButton);
            
            list.clipRect(canvas, list.offsetX, list.offsetY, list.viewX, list.scrollPos);
            list.fillRect(canvas, list.viewY, list.touchStartX, list.touchStartY,
                    list.touchStartPos, list.upButton);
            
            // One row per peer: coloured background, outlined name, divider.
            for (int i = 0; i < list.entries.size(); i++) {
                PeerInfo item = list.entries.valueAt(i);
                String text = item.name;
                // The row paint is built once from the peer's port value and cached on the entry.
                if (item.request == null) {
                    item.request = new ColorPaint(item.port);
                    item.request.state = 1;
                }
                ColorPaint paint = item.request;
                int x = list.viewY;
                // Centre of row i, shifted by the scroll. With offsetY 200, itemHeight 100 and
                // scroll 0, row 2 is centred at 450.
                int y = list.offsetY + list.itemHeight * i + list.itemHeight / 2 -
                        list.computeScrollOffset();
                
                paint.setAlpha((list.selectedId == i) ? 125 : 255);
                list.fillRect(canvas, x, y, list.touchStartY, list.itemHeight / 2, paint);
                // The stroked outline is drawn first and the fill on top of it; swapping them
                // would hide the fill under the outline.
                list.drawText(canvas, text, x, y, list.confirmButton);
                list.drawText(canvas, text, x, y, list.closeButton);
                list.fillRect(canvas, x, y + list.itemHeight / 2,
                        list.touchStartY, 1, list.trackButton);
            }
            
            // Ends the clip set by list.clipRect; everything drawn after this must not be limited
            // to the list area.
            canvas.restore();
        }
        
        chatButton.drawByState(canvas);
        inviteButton.drawByState(canvas);
        hostToggle.drawIcon(canvas);
        hostTimer.draw(canvas);
    }
    
    // Handles presses on the buttons and selection and scrolling in the
    // player list.
    @Override
    public void onTouch(float touchX, float touchY, MotionEvent event) {
        int x = (int)touchX;
        int y = (int)touchY;
        
        if (state == 1) {
            boolean pressedButton = false;
            
            // Action 0 is ACTION_DOWN. Buttons react only while the overlay is idle, and only the
            // first button hit is activated.
            if (event.getAction() == 0 && hostTimer.index == 0) {
                
                if (readyButton.contains(x, y)) {
                    readyButton.setActive(true);
                    
                } else if (hostButton.contains(x, y)) {
                    hostButton.setActive(true);
                    
                } else if (kickButton.contains(x, y)) {
                    // Kick also starts the overlay. update() sends the kick only once the overlay
                    // reaches index 2.
                    hostTimer.setIndex(1);
                    kickButton.setActive(true);
                    
                } else if (leaveButton.contains(x, y)) {
                    leaveButton.setActive(true);
                    
                } else if (chatButton.contains(x, y)) {
                    chatButton.setActive(true);
                    // Only a chat or book press skips list handling; any other press still
                    // reaches the list.
                    pressedButton = true;
                } else if (!joined && inviteButton.contains(x, y)) {
                    inviteButton.setActive(true);
                    pressedButton = true;
                }
            }
            
            if (!pressedButton) {
                ScrollList sprite = playerList;
                PeerInfo item = null;
                
                switch (event.getAction()) {
                case 0:
                    if (sprite.contains(x, y)) {
                        sprite.anchorY = y;
                        sprite.anchorStart = y;
                        // Converts y to a position inside the scrolled content and picks the first
                        // row whose bottom lies below it. With itemHeight 100, 250 selects row 2;
                        // past the last row, nothing is selected.
                        int row = y - sprite.offsetY + sprite.dragOffset;
                        sprite.selectedId = -1;
                        for (int i = 0; i < sprite.entries.size(); i++) {
                            if (row < sprite.itemHeight * (i + 1)) {
                                sprite.selectedId = i;
                                break;
                            }
                        }
                    }
                    
                    break;
                case 1:
                    // On release, the current scroll becomes the stored drag offset and the drag
                    // anchors are cleared.
                    if (sprite.anchorY > 0) {
                        sprite.anchorStart = y;
                        sprite.dragOffset = sprite.computeScrollOffset();
                        sprite.anchorY = 0;
                        sprite.anchorStart = 0;
                    }
                    
                    if (sprite.selectedId != -1) {
                        item = sprite.entries.valueAt(sprite.selectedId);
                    }
                    
                    break;
                case 2:
                    if (sprite.anchorY > 0) {
                        // A move of more than half a row, 50 px at itemHeight 100, while
                        // a row is held drops the selection so that a drag does
                        // not join.
                        if (Math.abs(sprite.anchorY - y) > sprite.itemHeight / 2) {
                            sprite.selectedId = -1;
                        }
                        
                        if (sprite.selectedId != -1) {
                            // A held row is joined on release, not here. The break skips the
                            // anchor update.
                            break;
                        }
                        sprite.anchorStart = y;
                    }
                    
                    break;
                }
                
                // Remembers the chosen host; update() in state 3 moves to scene 5 once the overlay
                // reaches index 2.
                if (item != null) {
                    hostTimer.setIndex(1);
                    bean.hostAddress = item.address;
                    state = 3;
                }
            }
        }
    }
    
    @Override
    public void tick(long time) {
        hostTimer.update(time);
    }
    
    @Override
    public void onMessage(int index) {
        // Index 8 re-reads the player colour and index 6 the player name, matching the messages
        // sent for the host and ready buttons in update().
        if (index == 8) {
            textPaint.setColor(bean.playerColor);
        } else if (index == 6) {
            menu.text = bean.playerName;
        }
    }
    
    @Override
    public void update() {
        
        if (state == 0) {
            network.listener = this;
            try {
                // Socket errors are only logged; both threads still start and the scene moves to
                // state 1 regardless.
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
            new Thread(network).start();
            new Thread(new UdpReceiver(network, network)).start();
            state = 1;
            
        } else if (state == 1) {
            
            if (readyButton.active) {
                bean.handler.sendEmptyMessage(6);
                readyButton.setActive(false);
                
            } else if (hostButton.active) {
                bean.handler.sendEmptyMessage(8);
                hostButton.setActive(false);
                
            } else if (leaveButton.active) {
                bean.handler.sendEmptyMessage(11);
                leaveButton.setActive(false);
                
            } else if (chatButton.active) {
                if (joined) {
                    inviteButton.setIndex(8);
                    hostToggle.setIndex(0);
                    joined = false;
                }
                // Chat leaves joined mode, empties the list, resets the scroll and sends message 1
                // to the network handler.
                playerList.entries = new SparseArray<PeerInfo>();
                playerList.maxScroll = 0;
                network.handler.sendEmptyMessage(1);
                chatButton.setActive(false);
                
            } else if (inviteButton.active) {
                // The list now shares the bean.peers instance, so later announcements put into
                // bean.peers show up without copying.
                playerList.entries = bean.peers;
                playerList.updateMaxScroll();
                joined = true;
                inviteButton.setIndex(0);
                hostToggle.setIndex(4);
                inviteButton.setActive(false);
            }
            
            if (hostTimer.index == 2) {
                if (kickButton.active) {
                    bean.handler.sendEmptyMessage(5);
                    network.stop();
                    bean.nextScene = 4;
                    kickButton.setActive(false);
                }
            }
            
        } else if (state == 2) {
            if (hostTimer.index == 2) {
                network.stop();
                bean.nextScene = 2;
            }
            
        } else if (state == 3) {
            if (hostTimer.index == 2) {
                network.stop();
                bean.nextScene = 5;
                bean.handler.sendEmptyMessage(5);
            }
        }
    }
    
    public void handlePacket(Packet packet, String host) {
        int code = packet.command;
        
        if (code == 8) {
            PeerInfo player = new PeerInfo();
            player.address = host;
            player.name = packet.name;
            player.port = packet.number;
            
            String address = player.address;
            // Any earlier peer with the same address is dropped first, so bean.peers holds one
            // entry per address.
            for (int i = 0; i < bean.peers.size(); i++) {
                PeerInfo tmp = bean.peers.valueAt(i);
                if (address.equals(tmp.address)) {
                    bean.peers.remove(bean.peers.keyAt(i));
                    break;
                }
            }
            // Stored peers get the first free key at or below zero.
            SparseArray<PeerInfo> items = bean.peers;
            // Searches for a free key downward from zero. With keys 0 and -1 taken, the new peer
            // gets -2. The loop only ends through the break.
            int index = 0;
            while (index <= 0) {
                if (items.get(index) != null) {
                    index--;
                } else {
                    break;
                }
            }
            
            player.peerId = index;
            bean.peers.put(index, player);
            
            if (joined) {
                playerList.entries = bean.peers;
                playerList.updateMaxScroll();
            } else {
                
                // When not joined, the list keeps its own entries, updated in place by address.
                // New addresses get the first free key counting up from 0.
                int pos = playerList.findKeyByName(address);
                PeerInfo oldValue = playerList.entries.get(pos);
                
                // A missing key, including pos -1, gives null here, so a fresh entry is made.
                if (oldValue == null) {
                    oldValue = new PeerInfo();
                }
                oldValue.port = packet.number;
                oldValue.request = null;
                oldValue.name = packet.name;
                oldValue.address = address;
                
                if (pos == -1) {
                    SparseArray<PeerInfo> entries = playerList.entries;
                    index = 0;
                    while (index >= 0) {
                        if (entries.get(index) != null) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    pos = index;
                }
                
                playerList.entries.put(pos, oldValue);
                playerList.updateMaxScroll();
            }
        } else if (code == 10 && !joined) {
            int pos = playerList.findKeyByName(host);
            if (pos != -1) {
                playerList.entries.remove(pos);
            }
            playerList.updateMaxScroll();
        }
    }
    
}
