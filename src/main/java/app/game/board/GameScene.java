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

/**
 * States: 0 start, 1 waiting for the host's list, 2 browsing cards, 3 host ended the session, 4
 * leave requested, 5 fading out to scene 2, 6 fading to scene 7.
 */
public class GameScene extends BaseScene implements GameListener {
   public ConnectionServer connection;
   public StateBadge backdrop;
   public DialView toolbar;
   public IconView[] tiles;
   public CaptionView[] buttons;
   public ProgressBar wheel;
   public FadeOverlay overlay;
   public String typeOneLabel;
   public String typeTwoLabel;
   public int scrollOffset;
   public int dragStart;
   public int dragLast;
   public Vector<CardView> items;
   public int maxScroll;
   public int frameCount;

   public GameScene(GameBean bean) {
      super(bean);
   }

   @Override
   public void onTouch(float x, float y, MotionEvent event) {
      int touchX = (int)x;
      int touchY = (int)y;
      if(this.state == 2) {
         if(event.getAction() == 0) {
            if(!this.wheel.contains(touchX, touchY)) {
               this.dragStart = touchX;
               this.dragLast = touchX;
               return;
            }

            this.scrollOffset = this.wheel.scaledValue(touchX);
         } else if(event.getAction() == 2) {
            if(this.wheel.contains(touchX, touchY)) {
               this.scrollOffset = this.wheel.scaledValue(touchX);
               // Ends any drag so that later moves off the wheel do not resume it.
               this.dragStart = 0;
               return;
            }

            if(this.dragStart > 0) {
               this.dragLast = touchX;
               this.scrollOffset = this.clampScroll();
               // The next move or the release adds only what it moved on from here.
               this.dragStart = touchX;
               return;
            }
         } else if(event.getAction() == 1 && this.dragStart > 0) {
            this.dragLast = touchX;
            this.scrollOffset = this.clampScroll();
            this.dragStart = 0;
            this.dragLast = 0;
            return;
         }
      } else if(this.state == 3 && event.getAction() == 0) {
         this.overlay.setIndex(1);
         this.state = 5;
         return;
      }

   }

   @Override
   public void onBack() {
      if(this.state == 3) {
         this.overlay.setIndex(1);
         this.state = 5;
      } else if(this.state != 4 && this.state != 5) {
         this.bean.handler.sendEmptyMessage(7);
      }
   }

   @Override
   public void onMessage(int event) {
      if(event == 7) {
         this.toolbar.setIndex(1);
         Packet packet = ByteUtil.newPacket(2);
         this.connection.send(packet);
         this.state = 4;
      }

   }

   @Override
   public void onReset(int code) {}

   @Override
   public void draw(Canvas canvas) {
      this.backdrop.draw(canvas);
      Iterator<CardView> iterator = this.items.iterator();

      while(iterator.hasNext()) {
         iterator.next().drawCard(canvas);
      }

      IconView[] icons = this.tiles;
      int length = icons.length;

      int index;
      for(index = 0; index < length; ++index) {
         IconView icon = icons[index];
         icon.drawIcon(canvas);
      }

      CaptionView[] captions = this.buttons;
      length = captions.length;

      for(index = 0; index < length; ++index) {
         CaptionView caption = captions[index];
         caption.draw(canvas);
      }

      this.wheel.drawBar(canvas);
      this.toolbar.drawDial(canvas);
      this.overlay.draw(canvas);
   }

   @Override
   public void init() {
      int[][] captionPositions = ScreenLayout.captionPositions;
      int[][] iconPositions = ScreenLayout.iconPositions;
      this.connection = this.bean.connection;
      // Registers this scene so the server thread delivers messages to onMessage.
      this.connection.callback = this;
      this.backdrop = new StateBadge(this.bean);
      this.backdrop.setIndex(0);
      this.items = new Vector<CardView>();
      this.toolbar = new DialView(this.bean);
      this.toolbar.setOffset(ScreenLayout.dialPosition);
      this.tiles = new IconView[iconPositions.length];

      int index;
      for(index = 0; index < this.tiles.length; ++index) {
         this.tiles[index] = new IconView(this.bean);
         this.tiles[index].setOffset(iconPositions[index]);
         // The third value of each icon position selects the icon image.
         this.tiles[index].setIndex(iconPositions[index][2]);
      }

      this.buttons = new CaptionView[captionPositions.length];

      for(index = 0; index < this.buttons.length; ++index) {
         this.buttons[index] = new CaptionView(this.bean);
         this.buttons[index].setOffset(captionPositions[index]);
         this.buttons[index].text = "0";
         this.buttons[index].setIndex(3);
      }

      this.typeOneLabel = "0";
      this.typeTwoLabel = "0";
      this.wheel = new ProgressBar(this.bean);
      this.wheel.setOffset(ScreenLayout.scrollBarBounds);
      this.wheel.barWidth = ScreenLayout.scrollBarBounds[2];
      this.wheel.barHeight = ScreenLayout.scrollBarBounds[3];
      this.wheel.setFrame(ScreenLayout.scrollBarFrame);
      this.wheel.setIndex(1);
      this.overlay = new FadeOverlay(this.bean);
      this.overlay.setIndex(3);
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

            this.loadItems(cards);
            this.buttons[0].text = this.bean.typeOneLabel;
            this.buttons[1].text = this.bean.typeTwoLabel;
            this.state = 2;
         } else {
            String hostAddress = this.bean.hostAddress;
            this.connection.callback = this;
            // The host must be registered under id 1 before send, because enqueue drops packets
            // for unknown ids.
            ClientInfo host = new ClientInfo();
            host.address = hostAddress;
            host.id = 1;
            this.connection.clientInfos.put(1, host);
            this.connection.startServer();
            Packet packet = ByteUtil.newPacket(1);
            packet.name = this.bean.playerName;
            packet.color = this.bean.playerColor;
            this.connection.send(packet);
            this.toolbar.setIndex(3);
            this.state = 1;
         }
      } else if(this.state == 4) {
         // frameCount is never reset here. From 0, five calls increment it and the sixth starts
         // the fade.
         if(this.frameCount < 5) {
            ++this.frameCount;
         } else {
            this.overlay.setIndex(1);
            this.state = 5;
         }
      } else if(this.state == 5) {
         // The scene changes only once the overlay reports index 2.
         if(this.overlay.index == 2) {
            this.connection.stop();
            this.bean.nextScene = 2;
            return;
         }
      } else if(this.state == 6 && this.overlay.index == 2) {
         this.bean.nextScene = 7;
         return;
      }

   }

   @Override
   public void tick(long time) {
      if(this.state == 2) {
         Iterator<CardView> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            iterator.next().horizontalOffset = this.scrollOffset;
         }

         this.wheel.setProgress(this.scrollOffset);
      }

      this.toolbar.updateAngles();
      this.overlay.update(time);
   }

   @Override
   public void onMessage(Packet packet, int senderId) {
      int command = packet.command;
      // Only messages from the host (client id 1) are handled.
      boolean fromHost;
      if(senderId == 1) {
         fromHost = true;
      } else {
         fromHost = false;
      }

      if(fromHost) {
         if(command == 3) {
            // The peer table is replaced, not merged.
            this.connection.peers = packet.peers;
            this.typeTwoLabel = "" + packet.typeTwoCount;
            this.typeOneLabel = "" + packet.typeOneCount;
            CaptionView[] captions = this.buttons;
            captions[0].text = this.typeOneLabel;
            captions[1].text = this.typeTwoLabel;
            this.loadItems(packet.entries);
            // Only the first list moves out of waiting. Later lists just refresh labels and cards.
            if(this.state == 1) {
               this.toolbar.setIndex(0);
               this.state = 2;
            }
         } else if(command == 2) {
            this.toolbar.setIndex(2);
            this.connection.stop();
            this.state = 3;
         } else if(command == 4) {
            this.connection.peers = packet.peers;
            ReplyBody stats = packet.view;
            ResultHistory history = this.bean.results;
            // History is reset so the single result sits at key 0 with count 1, which is what
            // getCurrent returns.
            history.currentKey = 0;
            history.count = 0;
            history.extras.clear();
            history.extras.put(history.count, stats);
            ++history.count;
            this.overlay.setIndex(1);
            this.state = 6;
         }
      }

   }

   /**
    * Cards are spaced by cardLayout[2]. maxScroll is the card count times 270 minus 1280, floored
    * at 0. For example, 6 cards give 340, and 4 cards give 0. The current offset is pulled back if
    * the list shrank.
    */
   public final void loadItems(Vector<CardData> cards) {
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

      this.items = views;
      this.maxScroll = views.size() * 270 - 1280;
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.wheel.maxValue = this.maxScroll;
      if(this.scrollOffset > this.maxScroll) {
         this.scrollOffset = this.maxScroll;
      }
   }

   /**
    * Shifts the offset by dragStart minus dragLast and bounds it to 0..maxScroll. For example,
    * offset 100, start 500 and last 400 give 200.
    */
   public int clampScroll() {
      int offset = this.scrollOffset + this.dragStart - this.dragLast;
      if(offset > this.maxScroll) {
         offset = this.maxScroll;
      } else if(offset < 0) {
         offset = 0;
      }

      return offset;
   }
}
