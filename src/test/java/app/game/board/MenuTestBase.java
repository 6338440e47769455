package app.game.board;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import app.GameTestBase;
import app.core.CanvasDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the menu and lobby tests: reach the menu or the lobby the way a player does,
 * tap a widget, press Back, wait a bounded number of frames, check the page a tap opened.
 */
public abstract class MenuTestBase extends GameTestBase {
	/** The splash takes about 140 frames of 33 ms; a visit that needs far more has hung. */
	static final int SPLASH_FRAMES = 400;

	/** Runs frames until the main menu has faded in and takes taps. */
	MenuScene toMenu() {
		within(SPLASH_FRAMES, "main menu", () -> scene() instanceof MenuScene);
		MenuScene menu = (MenuScene) scene();
		within(60, "menu faded in", () -> menu.state == 1 && menu.fade.index == 0);
		return menu;
	}

	/**
	 * Taps Start in the menu and runs frames until the lobby has had its first update, then points
	 * the broadcast at loopback. The lobby's cover is still fading out.
	 */
	LobbyScene enterLobby() {
		tapCentre(toMenu().playButton);
		within(60, "lobby", () -> scene() instanceof LobbyScene && scene().state == 1);
		bean.client.broadcastAddr = InetAddress.getLoopbackAddress();
		return (LobbyScene) scene();
	}

	/** The lobby with its threads running and its cover gone, ready for taps. */
	LobbyScene toLobby() {
		LobbyScene lobby = enterLobby();
		awaitLobbyThreads();
		within(60, "lobby faded in", () -> lobby.fade.index == 0);
		return lobby;
	}

	/** The lobby's UDP threads, so that leaving or ending the activity stops them. */
	void awaitLobbyThreads() {
		until("lobby threads", () -> bean.client.running && bean.client.handler != null);
	}

	/** Runs at most max frames for the condition, so a scene that hangs fails here. */
	void within(int max, String what, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("no " + what + " after " + max + " frames", i < max);
			frames(1);
		}
	}

	/** Taps the middle of a widget's hit frame and runs the frames that carry out its code. */
	void tapCentre(CanvasDrawer widget) {
		int[] f = widget.frame;
		tap(widget.offsetX + (f[0] + f[2]) / 2f, widget.offsetY + (f[1] + f[3]) / 2f);
		frames(2);
	}

	void pressBack() {
		bean.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bean.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The next activity started is a view of the address in the string resource page. */
	void assertOpened(int page) {
		Intent intent = shadowOf(bean).getNextStartedActivity();
		assertNotNull("a page was opened", intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(bean.getString(page)), intent.getData());
	}
}
