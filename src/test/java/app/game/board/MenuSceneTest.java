package app.game.board;

import android.graphics.Bitmap;

import com.game.wifiavalon.R;

import org.junit.Test;

import app.layout.ScreenLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu. Start opens the lobby, the logo button replays the splash and comes back,
 * the strip of apps scrolls by itself, the strip and the two icons open their pages, Back quits.
 */
public class MenuSceneTest extends MenuTestBase {

	@Test
	public void menuButtonsWork() {
		MenuScene menu = toMenu();

		// The strip, the Facebook icon and the YouTube icon: handler codes 1, 2, 3.
		tapCentre(menu.ticker);
		assertOpened(R.string.page_apps);
		tapCentre(menu.facebookIcon);
		assertOpened(R.string.page_facebook);
		tapCentre(menu.youtubeIcon);
		assertOpened(R.string.page_video);

		// The strip scrolls by itself.
		int offset = menu.ticker.offset;
		Bitmap before = screen();
		frames(40);
		assertTrue(menu.ticker.offset > offset);
		assertFalse("the strip is drawn where it now is", stripOf(before).sameAs(stripOf(screen())));

		// The logo button replays the splash, which hands back to the menu.
		FadeSprite splash = (FadeSprite) bean.factory.getComponent(1);
		tapCentre(menu.logoButton);
		within(60, "splash again", () -> scene() == splash);
		within(SPLASH_FRAMES, "menu after the second splash", () -> scene() instanceof MenuScene);

		// Start opens the lobby.
		toLobby();

		// Back in the lobby returns to the menu; Back in the menu quits.
		pressBack();
		within(60, "menu", () -> scene() instanceof MenuScene);
		pressBack();
		frames(1);
		assertTrue(bean.isFinishing());
	}

	@Test
	public void tapsWaitForTheMenuToFadeIn() {
		within(SPLASH_FRAMES, "menu", () -> scene() instanceof MenuScene);
		MenuScene menu = (MenuScene) scene();
		frames(1);
		assertNotEquals("the menu's cover is still fading", 0, menu.fade.index);
		tapCentre(menu.ticker);
		tapCentre(menu.playButton);
		frames(1);
		assertNull(shadowOf(bean).getNextStartedActivity());
		assertFalse(menu.playButton.active);
		within(60, "cover gone", () -> menu.fade.index == 0);
		tapCentre(menu.ticker);
		assertOpened(R.string.page_apps);
	}

	@Test
	public void theStripPausesScrollsPausesAndScrollsBack() {
		MenuScene menu = toMenu();
		menu.init();
		int pause = ScreenLayout.tickerLayout[3];
		int end = (ScreenLayout.tickerIcons.length - 1) * ScreenLayout.tickerLayout[2];
		assertEquals(end, menu.ticker.maxOffset);
		for (int i = 0; i <= pause; i++) {
			assertEquals(0, menu.ticker.offset);
			menu.tick(33);
		}
		for (int i = 1; i <= end; i++) {
			menu.tick(33);
			assertEquals("one unit a tick", i, menu.ticker.offset);
		}
		menu.tick(33);
		assertEquals("held at the end", end, menu.ticker.offset);
		for (int i = 0; i <= pause; i++) {
			menu.tick(33);
			assertEquals(end, menu.ticker.offset);
		}
		for (int i = end - 1; i >= 0; i--) {
			menu.tick(33);
			assertEquals(i, menu.ticker.offset);
		}
		menu.tick(33);
		assertEquals(0, menu.ticker.offset);
		assertEquals("pausing again", 1, menu.ticker.index);
		for (int i = 0; i <= pause; i++) {
			menu.tick(33);
		}
		menu.tick(33);
		assertEquals("and scrolling again", 1, menu.ticker.offset);
	}

	/** The strip's clip rectangle, as MenuScene.draw sets it. */
	Bitmap stripOf(Bitmap screen) {
		int[] clip = ScreenLayout.tickerClip;
		return Bitmap.createBitmap(screen, ScreenLayout.tickerPos[0] + clip[0], ScreenLayout.tickerPos[1] + clip[1],
				clip[2], clip[3]);
	}
}
