package app.game.board;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import game.client.base.Scene;
import game.client.layout.Layout;
import game.client.widget.Background;
import game.client.widget.FadeTransition;
import game.client.widget.Sprite;
import game.client.widget.TextLabel;
import app.game.ui.Ticker;
import game.client.widget.TouchButton;

public class MenuScene extends Scene {
	public Background badge, banner;
	public Ticker ticker;
	
	public TextLabel versionLabel;
	public TouchButton playButton, exitButton;
	public Sprite optionsIcon, helpIcon;
	public FadeTransition fade;
	
	public MenuScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onInput(int delta) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		badge.render(canvas);
		versionLabel.render(canvas);
		banner.render(canvas);
		playButton.renderButton(canvas);
		ticker.drawGlyph(canvas, 84, ticker.x, ticker.y);
		// the scrolling glyph strip is clipped until restore()
		ticker.clipTo(canvas, ticker.x+Layout.TICKER_CLIP[0], ticker.y+Layout.TICKER_CLIP[1], Layout.TICKER_CLIP[2], Layout.TICKER_CLIP[3]);
		for (int j = 0; j < Layout.TICKER_GLYPHS.length; j++) {
			int letter = Layout.TICKER_GLYPHS[j];
			// Glyphs are spaced TICKER_LAYOUT[2] apart and all shifted left by the current offset.
			ticker.drawGlyph(canvas, letter, (ticker.x+Layout.TICKER_LAYOUT[0])+Layout.TICKER_LAYOUT[2]*j-ticker.offset, ticker.y+Layout.TICKER_LAYOUT[1]);
		}
		canvas.restore();
		exitButton.renderButton(canvas);
		optionsIcon.render(canvas);
		helpIcon.render(canvas);
		fade.render(canvas);
	}

	@Override
	public void init() {
		badge = new Background(bean);
		versionLabel = new TextLabel(bean);
		String versionName;
		try {
			versionName = bean.getPackageManager().getPackageInfo(bean.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup makes the label read "vnull".
			versionName = "null";
		}
		versionLabel.text = "v"+versionName;
		versionLabel.setBounds(Layout.VERSION_BOUNDS);
		versionLabel.setState(1);
		
		banner = new Background(bean);
		banner.setBounds(Layout.BANNER_BOUNDS);
		banner.setState(1);
		
		playButton = new TouchButton(bean);
		playButton.setBounds(Layout.PLAY_BOUNDS);
		playButton.setFrames(Layout.PLAY_FRAMES);
		playButton.setState(2);
		ticker = new Ticker(bean);
		ticker.setBounds(Layout.TICKER_BOUNDS);
		ticker.setFrames(Layout.TICKER_FRAMES);
		ticker.setState(1);
		// At the largest offset, the last glyph sits where the first began. With 5 glyphs spaced
		// 20 apart, that is 80.
		ticker.maxOffset = (Layout.TICKER_GLYPHS.length-1)*Layout.TICKER_LAYOUT[2];
		exitButton = new TouchButton(bean);
		exitButton.setBounds(Layout.EXIT_BOUNDS);
		exitButton.setFrames(Layout.EXIT_FRAMES);
		exitButton.setState(1);
		optionsIcon = new Sprite(bean);
		optionsIcon.setBounds(Layout.OPTIONS_BOUNDS);
		optionsIcon.setFrames(Layout.OPTIONS_FRAMES);
		optionsIcon.setState(1);
		helpIcon = new Sprite(bean);
		helpIcon.setBounds(Layout.HELP_BOUNDS);
		helpIcon.setFrames(Layout.HELP_FRAMES);
		helpIcon.setState(2);
		fade = new FadeTransition(bean);
		fade.setState(3);
	}

	@Override
	public void onBack() {
		// Back always requests scene -2, whatever the current state.
		bean.nextScene = -2;
	}

	@Override
	public void onTouch(float touchX, float touchY, MotionEvent event) {
		int x = (int) touchX;
		int y = (int) touchY;
		
		if ((state == 1) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			// Taps count only while the fade is idle, so a second tap cannot start another
			// transition.
			if (fade.state == 0) {
				if (playButton.contains(x, y)) {
					fade.setState(1);
					playButton.setPressed(true);
				} else if (exitButton.contains(x, y)) {
					fade.setState(1);
					exitButton.setPressed(true);
				} else if (ticker.contains(x, y)) {
					bean.handler.sendEmptyMessage(1);
				} else if (optionsIcon.contains(x, y)) {
					bean.handler.sendEmptyMessage(2);
				} else if (helpIcon.contains(x, y)) {
					bean.handler.sendEmptyMessage(3);
				}
			}
		}
		
	}
	
	@Override
	public void update() {
		if (state == 0) {
			// Sent once, on the first update, before input is accepted.
			bean.handler.sendEmptyMessage(5);
			state = 1;
		} else if (state == 1) {
			// The scene changes only after the fade reports state 2, and the pressed button picks
			// the target.
			if (fade.state == 2) {
				if (playButton.pressed) {
					bean.nextScene = 3;
					playButton.setPressed(false);
				} else if (exitButton.pressed) {
					bean.nextScene = 1;
					exitButton.setPressed(true);
				}
				fade.setState(3);
			}
		}
	}

	@Override
	public void tick(long deltaTime) {
		fade.step(deltaTime);
		// ticker cycle: pause, scroll forward, pause, scroll back
		int[] localGap = Layout.TICKER_LAYOUT;
		int tickerState = ticker.state;
		if (tickerState == 1) {
			// A pause lasts until ticks reaches TICKER_LAYOUT[3]. Ticks are zeroed when each
			// scroll ends, so every later pause starts from 0.
			if (ticker.ticks < localGap[3]) {
				ticker.ticks++;
			} else {
				ticker.state = 2;
			}
		} else if (tickerState == 2) {
			// Moves one unit per tick and clamps at the end before turning round.
			ticker.offset++;
			if (ticker.offset > ticker.maxOffset) {
				ticker.offset = ticker.maxOffset;
				ticker.ticks = 0;
				ticker.state = 3;
			}
		} else if (tickerState == 3) {
			if (ticker.ticks < localGap[3]) {
				ticker.ticks++;
			} else {
				ticker.state = 4;
			}
		} else if (tickerState == 4) {
			ticker.offset--;
			if (ticker.offset < 0) {
				ticker.offset = 0;
				ticker.ticks = 0;
				ticker.state = 1;
			}
		}
	}
		
}
