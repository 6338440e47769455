/*
 * Drives the lobby's profile controls through Robolectric: once the lobby has faded in, it taps
 * the name, colour and help buttons, then fills or cancels the name dialog and touches the
 * ColorPickerDialog wheel through helpers borrowed from ColorPickerDialogTest. Results are read
 * back from the bean, from the strings the scene draws and from a pixel of the colour box. The
 * first test then destroys the activity and builds a new one to check that name and colour come
 * back. The dialog helpers fail at once unless the latest dialog is present and showing.
 */
package app.game.board;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.EditText;

import com.game.core.GameBean;
import com.game.wifiavalon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.layout.ScreenLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lobby's profile. The name button asks for a name that the caption then shows, the
 * colour box takes the colour picked in ColorPickerDialog, the question button opens help, and
 * name and colour are kept for the next start.
 */
public class LobbyProfileTest extends MenuTestBase {
	/**
	 * The colour a fresh lobby starts with; the cancel test expects both the wheel's indicator and
	 * the bean to still hold it.
	 */
	static final int DEFAULT_COLOUR = 0xFF2196F3;

	@Test
	public void nameColourAndHelpAreKeptForTheNextStart() {
		LobbyScene lobby = toLobby();

		tapCentre(lobby.nameButton);
		nameDialog().setText("Merlin");
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(1);
		assertEquals("Merlin", bean.playerName);
		assertTrue(textsDrawn().contains("Merlin"));

		tapCentre(lobby.colorButton);
		ColorPickerDialog.ColorWheelView wheel = colourWheel();
		// On the ring straight left of the centre: cyan. Then the centre confirms.
		touchWheel(wheel, -ColorPickerDialogTest.ringRadius(wheel), 0);
		touchWheel(wheel, 0, 0);
		// The centre touch confirms and closes the picker before any frame runs; the following
		// frame lets the lobby take up the new colour.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		frames(1);
		assertEquals(Color.CYAN, bean.playerColor);
		assertEquals(Color.CYAN, boxPixel(lobby));

		tapCentre(lobby.helpButton);
		assertOpened(R.string.page_help);

		// Back to the menu, which sends code 5, then a new start.
		pressBack();
		within(60, "menu", () -> scene() instanceof MenuScene);
		frames(2);
		// The name and colour asserted next are read from the new bean, so they must have been
		// stored outside the destroyed activity.
		restart();
		assertEquals("Merlin", bean.playerName);
		assertEquals(Color.CYAN, bean.playerColor);
		LobbyScene next = toLobby();
		assertEquals("Merlin", next.nameCaption.text);
		assertTrue(textsDrawn().contains("Merlin"));
		assertEquals(Color.CYAN, boxPixel(next));
	}

	@Test
	public void theNameDialogStartsFromTheCurrentNameAndCancelKeepsIt() {
		LobbyScene lobby = toLobby();
		tapCentre(lobby.nameButton);
		EditText input = nameDialog();
		assertEquals(bean.playerName, input.getText().toString());
		assertEquals(ScreenLayout.nameText, shadowOf(latestAlert()).getTitle().toString());
		input.setText("Mordred");
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(1);
		// The typed "Mordred" is dropped: both the bean and the caption keep the default name
		// resource.
		assertEquals(bean.getString(R.string.default_name), bean.playerName);
		assertEquals(bean.getString(R.string.default_name), lobby.nameCaption.text);
	}

	@Test
	public void closingThePickerWithoutConfirmingKeepsTheColour() {
		LobbyScene lobby = toLobby();
		tapCentre(lobby.colorButton);
		ColorPickerDialog.ColorWheelView wheel = colourWheel();
		assertEquals("the picker starts at the current colour", DEFAULT_COLOUR, wheel.indicatorPaint.getColor());
		// A ring touch moves the selection without the confirming centre touch, so the cancel
		// below must leave the colour unchanged.
		touchWheel(wheel, ColorPickerDialogTest.ringRadius(wheel), 0);
		ShadowDialog.getLatestDialog().cancel();
		frames(1);
		assertEquals(DEFAULT_COLOUR, bean.playerColor);
		assertEquals(DEFAULT_COLOUR, boxPixel(lobby));
	}

	@Test
	public void buttonsWaitForTheLobbyToFadeIn() {
		LobbyScene lobby = enterLobby();
		// enterLobby returns while the cover is still fading, so these taps must open neither an
		// alert nor an activity.
		assertTrue("the cover is still fading", lobby.fade.index != 0);
		tapCentre(lobby.nameButton);
		tapCentre(lobby.helpButton);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(bean).getNextStartedActivity());
		// Waits for the UDP threads so that ending the activity after the test stops them.
		awaitLobbyThreads();
	}

	/** Ends this GameBean and starts a new one, as the next start of the app would. */
	void restart() {
		// setup() on the new controller runs create, start and resume, so the new bean is live
		// like a fresh launch.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(GameBean.class).setup();
		bean = controller.get();
	}

	AlertDialog latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog is shown", dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	EditText nameDialog() {
		return (EditText) shadowOf(latestAlert()).getView();
	}

	ColorPickerDialog.ColorWheelView colourWheel() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the colour picker is shown", dialog instanceof ColorPickerDialog && dialog.isShowing());
		frames(1);
		ColorPickerDialog.ColorWheelView wheel = ColorPickerDialogTest.findWheel(dialog.getWindow().getDecorView());
		assertNotNull(wheel);
		return wheel;
	}

	void touchWheel(ColorPickerDialog.ColorWheelView wheel, float dx, float dy) {
		// The offsets are measured from the wheel's centre, so (0, 0) is the confirming centre and
		// a ring radius to either side lands on the ring.
		ColorPickerDialogTest.touch(wheel, MotionEvent.ACTION_DOWN, dx, dy);
		ColorPickerDialogTest.touch(wheel, MotionEvent.ACTION_UP, dx, dy);
	}

	/** The middle of the colour box, once its fade-in after a tap is over. */
	int boxPixel(LobbyScene lobby) {
		Bitmap screen = null;
		// Six frames are rendered so that the box's fade-in after the tap is over; only the last
		// bitmap is sampled.
		for (int i = 0; i < 6; i++) {
			screen = screen();
		}
		int[] frame = lobby.colorButton.frame;
		// Samples the box at its offset plus half of frame[2] and frame[3].
		return screen.getPixel(lobby.colorButton.offsetX + frame[2] / 2, lobby.colorButton.offsetY + frame[3] / 2);
	}

	/** Every string the scene draws in one frame. */
	List<String> textsDrawn() {
		List<String> texts = new ArrayList<>();
		// Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
		// through other overloads is not collected.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		scene().draw(canvas);
		return texts;
	}
}
