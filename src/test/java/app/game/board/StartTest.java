package app.game.board;

import org.junit.Test;

import app.GameTestBase;
import app.game.ui.ValueHolder;
import app.layout.ScaleFactors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app opens on the splash, whose logo fades in, holds and fades out, then the main
 * menu. Also the README's start command: it leaves pictures of both in target/screens.
 */
public class StartTest extends GameTestBase {

	@Test
	public void splashFadesInAndOutThenMenu() {
		assertEquals(1f, ScaleFactors.scaleX, 0.001f);
		assertTrue(scene() instanceof FadeSprite);
		ValueHolder logo = ((FadeSprite) scene()).logo;
		until("logo fully shown", () -> logo.value == 255);
		save(screen(), "splash.png");
		assertTrue(scene() instanceof FadeSprite);
		until("fade-out", () -> logo.index == 3);
		until("main menu", () -> scene() instanceof MenuScene);
		frames(40);
		save(screen(), "menu.png");
	}
}
