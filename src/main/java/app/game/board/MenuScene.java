/*
 * Shows the title menu with a play button, a logo button, link icons and a scrolling glyph ticker.
 * update sends handler message 5 once on entry, then moves to state 1, the only state in which
 * touches count. Pressing play or the logo marks that button active and starts the fade; when the
 * fade reports index 2, update picks scene 3 or 1 and resets the overlay. tick drives the ticker
 * through a pause, a forward scroll, a pause and a scroll back, one step per call. Back requests
 * scene -2.
 */
package app.game.board;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.layout.ScreenLayout;
import app.game.ui.StateBadge;
import app.game.ui.FadeOverlay;
import app.game.ui.IconView;
import app.game.ui.CaptionView;
import app.game.ui.Ticker;
import app.game.ui.FadingIcon;

public class MenuScene extends BaseScene {
	public StateBadge background, title;
	public Ticker ticker;
	
	public CaptionView versionLabel;
	public FadingIcon playButton, logoButton;
	public IconView facebookIcon, youtubeIcon;
	public FadeOverlay fade;
	
	public MenuScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void onReset(int delta) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		background.draw(canvas);
		versionLabel.draw(canvas);
		title.draw(canvas);
		playButton.drawByState(canvas);
		// The ticker's frame image 84 is drawn before clipping, so only the glyph strip is cut to
		// the clip area.
		ticker.drawImage(canvas, 84, ticker.offsetX, ticker.offsetY);
		// the scrolling glyph strip is clipped until restore()
		ticker.clipRect(canvas, ticker.offsetX+ScreenLayout.tickerClip[0], ticker.offsetY+ScreenLayout.tickerClip[1], ScreenLayout.tickerClip[2], ScreenLayout.tickerClip[3]);
		for (int j = 0; j < ScreenLayout.tickerIcons.length; j++) {
			int icon = ScreenLayout.tickerIcons[j];
			// Glyphs are spaced tickerLayout[2] apart and all shifted left by the current offset.
			ticker.drawImage(canvas, icon, (ticker.offsetX+ScreenLayout.tickerLayout[0])+ScreenLayout.tickerLayout[2]*j-ticker.offset, ticker.offsetY+ScreenLayout.tickerLayout[1]);
		}
		// The logo, icons and fade drawn after this are not clipped.
		canvas.restore();
		logoButton.drawByState(canvas);
		facebookIcon.drawIcon(canvas);
		youtubeIcon.drawIcon(canvas);
		fade.draw(canvas);
	}

	@Override
	public void init() {
		background = new StateBadge(bean);
		versionLabel = new CaptionView(bean);
		String versionName;
		try {
			versionName = bean.getPackageManager().getPackageInfo(bean.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the label reads "vnull".
			versionName = "null";
		}
		versionLabel.text = "v"+versionName;
		versionLabel.setOffset(ScreenLayout.versionLabelPos);
		versionLabel.setIndex(1);
		
		title = new StateBadge(bean);
		title.setOffset(ScreenLayout.titlePos);
		title.setIndex(1);
		
		playButton = new FadingIcon(bean);
		playButton.setOffset(ScreenLayout.playButtonPos);
		playButton.setFrame(ScreenLayout.playButtonFrame);
		playButton.setIndex(2);
		ticker = new Ticker(bean);
		ticker.setOffset(ScreenLayout.tickerPos);
		ticker.setFrame(ScreenLayout.tickerFrame);
		ticker.setIndex(1);
		// With n glyphs spaced s apart, the largest offset (n-1)*s slides the last glyph onto the
		// first glyph's position; for example, 5 glyphs at 100 give 400.
		ticker.maxOffset = (ScreenLayout.tickerIcons.length-1)*ScreenLayout.tickerLayout[2];
		logoButton = new FadingIcon(bean);
		logoButton.setOffset(ScreenLayout.logoButtonPos);
		logoButton.setFrame(ScreenLayout.logoButtonFrame);
		logoButton.setIndex(1);
		facebookIcon = new IconView(bean);
		facebookIcon.setOffset(ScreenLayout.facebookIconPos);
		facebookIcon.setFrame(ScreenLayout.facebookIconFrame);
		facebookIcon.setIndex(1);
		youtubeIcon = new IconView(bean);
		youtubeIcon.setOffset(ScreenLayout.youtubeIconPos);
		youtubeIcon.setFrame(ScreenLayout.youtubeIconFrame);
		youtubeIcon.setIndex(2);
		fade = new FadeOverlay(bean);
		fade.setIndex(3);
	}

	@Override
	public void onBack() {
		bean.nextScene = -2;
	}

	@Override
	public void onTouch(float touchX, float touchY, MotionEvent event) {
		int x = (int) touchX;
		int y = (int) touchY;
		
		if ((state == 1) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			// Taps are ignored once a fade has started, until update resets the overlay.
			if (fade.index == 0) {
				if (playButton.contains(x, y)) {
					fade.setIndex(1);
					playButton.setActive(true);
				} else if (logoButton.contains(x, y)) {
					fade.setIndex(1);
					logoButton.setActive(true);
				} else if (ticker.contains(x, y)) {
					// The ticker and the two icons only post handler messages 1, 2 and 3; the
					// scene itself does not change.
					bean.handler.sendEmptyMessage(1);
				} else if (facebookIcon.contains(x, y)) {
					bean.handler.sendEmptyMessage(2);
				} else if (youtubeIcon.contains(x, y)) {
					bean.handler.sendEmptyMessage(3);
				}
			}
		}
		
	}
	
	@Override
	public void update() {
		if (state == 0) {
			bean.handler.sendEmptyMessage(5);
			state = 1;
		} else if (state == 1) {
			if (fade.index == 2) {
				if (playButton.active) {
					bean.nextScene = 3;
					playButton.setActive(false);
				} else if (logoButton.active) {
					bean.nextScene = 1;
					logoButton.setActive(false);
				}
				// The overlay is reset whichever button was pressed, so the menu accepts taps
				// again.
				fade.setIndex(3);
			}
		}
	}

	@Override
	public void tick(long deltaTime) {
		fade.update(deltaTime);
		// ticker cycle: pause, scroll forward, pause, scroll back
		int[] layout = ScreenLayout.tickerLayout;
		int tickerState = ticker.index;
		if (tickerState == 1) {
			// A pause lasts until ticks reaches tickerLayout[3]. Ticks are zeroed when each
			// scroll ends, so every later pause starts from 0.
			if (ticker.ticks < layout[3]) {
				ticker.ticks++;
			} else {
				ticker.index = 2;
			}
		} else if (tickerState == 2) {
			// Moves one unit per tick call, whatever deltaTime is.
			ticker.offset++;
			if (ticker.offset > ticker.maxOffset) {
				ticker.offset = ticker.maxOffset;
				ticker.ticks = 0;
				ticker.index = 3;
			}
		} else if (tickerState == 3) {
			if (ticker.ticks < layout[3]) {
				ticker.ticks++;
			} else {
				ticker.index = 4;
			}
		} else if (tickerState == 4) {
			// Scrolls back one unit per call; reaching 0 zeroes ticks and restarts the first
			// pause.
			ticker.offset--;
			if (ticker.offset < 0) {
				ticker.offset = 0;
				ticker.ticks = 0;
				ticker.index = 1;
			}
		}
	}
		
}
