/*
 * Drives a numbered state through update, touch, back and network callbacks, and shows a
 * horizontally scrolling row of card views with a scroll bar, counters, a dial and a fade. init
 * must run first: it builds the views and makes this scene the connection's callback. In state 0,
 * update either loads cards from the bean's ResultHistory when the connection already runs, or
 * registers the host as client 1, starts the server and sends a command-1 packet. Host packets
 * then refresh cards and counters, stop the connection, or store a result and fade. scrollOffset
 * is written by touches and pushed by tick.
 */
package app.game.board;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.core.BaseScene;
import app.layout.ScreenLayout;
import app.net.ClientInfo;
import app.net.ConnectionServer;
import app.net.GameListener;
import app.net.Packet;
import app.game.ui.CaptionView;
import app.game.ui.CardView;
import app.game.ui.DialView;
import app.game.ui.FadeOverlay;
import app.game.ui.IconView;
import app.game.ui.ProgressBar;
import app.game.ui.StateBadge;

import com.game.core.GameBean;

import common.util.codec.ByteUtil;

import java.util.Iterator;
import java.util.Vector;

public class GameScene extends BaseScene implements GameListener {
   public ConnectionServer connection;
   public StateBadge background;
   public DialView dial;
   public IconView[] sideIcons;
   public CaptionView[] counters;
   public ProgressBar scrollBar;
   public FadeOverlay fade;
   public String typeOneLabel;
   public String typeTwoLabel;
   public int scrollOffset;
   /**
    * Zero means no drag is active; during a drag it holds the x already added to scrollOffset,
    * while dragX holds the latest x.
    */
   public int dragStartX;
   public int dragX;
   public Vector<CardView> cardViews;
   public int maxScroll;
   public int frameCount;

   public GameScene(GameBean bean) {
      super(bean);
   }

   /**
    * Scrolling works only in state 2; in state 3 any press starts the fade and moves to state 5,
    * as onBack does.
    */
   @Override
   public void onTouch(float x, float y, MotionEvent event) {
      int touchX = (int)x;
      int touchY = (int)y;
      if(this.state == 2) {
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press off the bar starts a drag from that x; a press on the bar jumps the offset
            // to the bar's value at that x.
            if(!this.scrollBar.contains(touchX, touchY)) {
               this.dragStartX = touchX;
               this.dragX = touchX;
               return;
            }

            this.scrollOffset = this.scrollBar.scaledValue(touchX);
         } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(this.scrollBar.contains(touchX, touchY)) {
               this.scrollOffset = this.scrollBar.scaledValue(touchX);
               // Ends any drag so that later moves off the scroll bar do not resume it.
               this.dragStartX = 0;
               return;
            }

            if(this.dragStartX > 0) {
               this.dragX = touchX;
               // With offset 100, a move from 500 to 450 gives 150.
               this.scrollOffset = this.clampScroll();
               // The next move or the release adds only what it moved on from here.
               this.dragStartX = touchX;
               return;
            }
         } else if(event.getAction() == MotionEvent.ACTION_UP && this.dragStartX > 0) {
            this.dragX = touchX;
            this.scrollOffset = this.clampScroll();
            this.dragStartX = 0;
            this.dragX = 0;
            return;
         }
      } else if(this.state == 3 && event.getAction() == MotionEvent.ACTION_DOWN) {
         this.fade.setIndex(1);
         this.state = 5;
         return;
      }

   }

   @Override
   public void onBack() {
      // States 4 and 5 ignore back; any other state except 3 posts message 7 to the bean's
      // handler, and onMessage(int) acts on 7.
      if(this.state == 3) {
         this.fade.setIndex(1);
         this.state = 5;
      } else if(this.state != 4 && this.state != 5) {
         this.bean.handler.sendEmptyMessage(7);
      }
   }

   @Override
   public void onMessage(int what) {
      // Sends command 2 to client 1, then state 4 lets update count frames before fading.
      if(what == 7) {
         this.dial.setIndex(1);
         Packet packet = ByteUtil.newPacket(2);
         this.connection.send(packet);
         this.state = 4;
      }

   }

   /**
    * ConnectionServer.run calls this with 0 when it cannot open its listening socket; the scene
    * takes no action.
    */
   @Override
   public void onReset(int code) {}

   @Override
   public void draw(Canvas canvas) {
      // Drawn back to front, so the fade covers everything else.
      this.background.draw(canvas);
      Iterator<CardView> iterator = this.cardViews.iterator();

      while(iterator.hasNext()) {
         iterator.next().drawCard(canvas);
      }

      for(IconView icon : this.sideIcons) {
         icon.drawIcon(canvas);
      }

      for(CaptionView counter : this.counters) {
         counter.draw(canvas);
      }

      this.scrollBar.drawBar(canvas);
      this.dial.drawDial(canvas);
      this.fade.draw(canvas);
   }

   @Override
   public void init() {
      int[][] captionPositions = ScreenLayout.captionPositions;
      int[][] iconPositions = ScreenLayout.iconPositions;
      this.connection = this.bean.connection;
      // From here on, the server's accept thread calls onMessage(Packet) on this scene, so that
      // method runs off the drawing thread.
      this.connection.callback = this;
      this.background = new StateBadge(this.bean);
      this.background.setIndex(0);
      this.cardViews = new Vector<CardView>();
      this.dial = new DialView(this.bean);
      this.dial.setOffset(ScreenLayout.dialPosition);
      this.sideIcons = new IconView[iconPositions.length];

      int index;
      for(index = 0; index < this.sideIcons.length; ++index) {
         this.sideIcons[index] = new IconView(this.bean);
         this.sideIcons[index].setOffset(iconPositions[index]);
         // Column 2 of each iconPositions row sets the icon's index; the row also supplies its
         // offset.
         this.sideIcons[index].setIndex(iconPositions[index][2]);
      }

      this.counters = new CaptionView[captionPositions.length];

      for(index = 0; index < this.counters.length; ++index) {
         this.counters[index] = new CaptionView(this.bean);
         this.counters[index].setOffset(captionPositions[index]);
         this.counters[index].text = "0";
         this.counters[index].setIndex(3);
      }

      this.typeOneLabel = "0";
      this.typeTwoLabel = "0";
      this.scrollBar = new ProgressBar(this.bean);
      this.scrollBar.setOffset(ScreenLayout.scrollBarBounds);
      this.scrollBar.barWidth = ScreenLayout.scrollBarBounds[2];
      this.scrollBar.barHeight = ScreenLayout.scrollBarBounds[3];
      this.scrollBar.setFrame(ScreenLayout.scrollBarFrame);
      this.scrollBar.setIndex(1);
      this.fade = new FadeOverlay(this.bean);
      this.fade.setIndex(3);
   }

   @Override
   public void update() {
      if(this.state == 0) {
         if(this.connection.running) {
            ReplyBody current = this.bean.results.getCurrent();
            Vector<CardData> cards;
            if(current != null) {
               cards = current.cards;
            } else {
               cards = new Vector<CardData>();
            }

            this.loadCards(cards);
            this.counters[0].text = this.bean.typeOneLabel;
            this.counters[1].text = this.bean.typeTwoLabel;
            this.state = 2;
         } else {
            // The host goes in as id 1 before startServer and send. enqueue drops packets for ids
            // with no ClientInfo, and send needs the sender that startServer creates.
            this.connection.callback = this;
            ClientInfo host = new ClientInfo();
            host.address = this.bean.hostAddress;
            host.id = 1;
            this.connection.clientInfos.put(1, host);
            this.connection.startServer();
            Packet packet = ByteUtil.newPacket(1);
            packet.name = this.bean.playerName;
            packet.color = this.bean.playerColor;
            this.connection.send(packet);
            this.dial.setIndex(3);
            this.state = 1;
         }
      } else if(this.state == 4) {
         // frameCount rises from 0 to 5 over five calls, so the sixth call in state 4 starts the
         // fade.
         if(this.frameCount < 5) {
            ++this.frameCount;
         } else {
            this.fade.setIndex(1);
            this.state = 5;
         }
      } else if(this.state == 5) {
         // The scene changes only once the fade reports index 2.
         if(this.fade.index == 2) {
            this.connection.stop();
            this.bean.nextScene = 2;
            return;
         }
      } else if(this.state == 6 && this.fade.index == 2) {
         this.bean.nextScene = 7;
         return;
      }

   }

   @Override
   public void tick(long time) {
      // Only state 2 moves cards and bar; the dial and fade animate in every state.
      if(this.state == 2) {
         Iterator<CardView> iterator = this.cardViews.iterator();

         while(iterator.hasNext()) {
            iterator.next().horizontalOffset = this.scrollOffset;
         }

         this.scrollBar.setProgress(this.scrollOffset);
      }

      this.dial.updateAngles();
      this.fade.update(time);
   }

   @Override
   public void onMessage(Packet packet, int senderId) {
      int command = packet.command;
      // Only messages from the host (client id 1) are handled.
      boolean fromHost;
      // senderId comes from findOrAddClient, which matches by address; update stored the host
      // address under id 1, so its packets arrive with id 1.
      if(senderId == 1) {
         fromHost = true;
      } else {
         fromHost = false;
      }

      if(fromHost) {
         if(command == 3) {
            this.connection.peers = packet.peers;
            this.typeTwoLabel = "" + packet.typeTwoCount;
            this.typeOneLabel = "" + packet.typeOneCount;
            this.counters[0].text = this.typeOneLabel;
            this.counters[1].text = this.typeTwoLabel;
            this.loadCards(packet.entries);
            // Only the first command 3 leaves state 1; later ones just refresh.
            if(this.state == 1) {
               this.dial.setIndex(0);
               this.state = 2;
            }
         } else if(command == 2) {
            this.dial.setIndex(2);
            this.connection.stop();
            this.state = 3;
         } else if(command == 4) {
            this.connection.peers = packet.peers;
            ResultHistory history = this.bean.results;
            // Resets the history to one entry under key 0 holding packet.view, so getCurrent
            // returns it and count ends at 1.
            history.currentKey = 0;
            history.count = 0;
            history.extras.clear();
            history.extras.put(history.count, packet.view);
            ++history.count;
            this.fade.setIndex(1);
            this.state = 6;
         }
      }

   }

   /**
    * Views are placed cardLayout[2] apart, built in a new Vector and swapped into cardViews in one
    * assignment. maxScroll is size × 270 − 1280, floored at 0: 6 cards give 340, and 4 cards give
    * −200, so 0. The current offset is then cut down to fit.
    */
   public final void loadCards(Vector<CardData> cards) {
      Vector<CardView> views = new Vector<CardView>();

      for(int index = 0; index < cards.size(); ++index) {
         CardData card = cards.get(index);
         CardView view = new CardView(this.bean);
         view.bindData(card);
         view.offsetX = ScreenLayout.cardLayout[0] + index * ScreenLayout.cardLayout[2];
         view.offsetY = ScreenLayout.cardLayout[1];
         view.horizontalOffset = this.scrollOffset;
         views.add(view);
      }

      this.cardViews = views;
      this.maxScroll = views.size() * 270 - 1280;
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.scrollBar.maxValue = this.maxScroll;
      if(this.scrollOffset > this.maxScroll) {
         this.scrollOffset = this.maxScroll;
      }
   }

   /**
    * Shifts the offset by dragStartX minus dragX and bounds it to 0..maxScroll. For example,
    * offset 100, start 500 and last 400 give 200.
    */
   public int clampScroll() {
      // A drag to the right (dragX above dragStartX) lowers the offset.
      int offset = this.scrollOffset + this.dragStartX - this.dragX;
      if(offset > this.maxScroll) {
         offset = this.maxScroll;
      } else if(offset < 0) {
         offset = 0;
      }

      return offset;
   }
}
