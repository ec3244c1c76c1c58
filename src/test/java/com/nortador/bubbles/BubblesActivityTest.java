/*
 * Robolectric test of the main menu. It launches the menu the way the system does and checks the
 * three button labels. It then clicks Instructions and then Settings, reading which activity each
 * click started and whether the menu finishes.
 */
package com.nortador.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortador.bubbles.howto.Instructions;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BubblesActivityTest {

	/** Starts the menu as Android does: through the manifest's launcher intent. */
	private static BubblesActivity launch() {
		// getLaunchIntentForPackage resolves the launcher component that the manifest declares for
		// this package, so the test depends on the manifest as well as on the class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.nortador.bubbles");
		// setup() runs create, start, postCreate, resume and visible, so the inflated layout
		// exists before findViewById is called.
		return Robolectric.buildActivity(BubblesActivity.class, launcher).setup().get();
	}

	@Test
	public void menuShowsItsButtonsAndOpensSettingsAndInstructions() {
		BubblesActivity menu = launch();
		assertEquals("Start Game", ((Button) menu.findViewById(R.id.start_game)).getText().toString());
		assertEquals("Instructions", ((Button) menu.findViewById(R.id.instructions)).getText().toString());
		Button settings = (Button) menu.findViewById(R.id.settings);
		assertEquals("Settings", settings.getText().toString());

		// getNextStartedActivity pops started intents in order, so each assertion reads the intent
		// from the click just before it.
		menu.findViewById(R.id.instructions).performClick();
		assertEquals(Instructions.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		settings.performClick();
		assertEquals(Settings.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// isFinishing is checked only after the Settings click, so opening Settings must finish
		// the menu.
		assertTrue(menu.isFinishing());
	}
}
