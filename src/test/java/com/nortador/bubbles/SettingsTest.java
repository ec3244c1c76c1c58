/*
 * Tests the settings screen's sound checkbox against the stored sound flag. A fresh database shows
 * the box checked, and each click writes 0 or 1 at once. Any stored value but 1 shows the box
 * unchecked, and Back reopens the menu.
 */
package com.nortador.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortador.bubbles.database.BubblesDbAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each call opens a new adapter, and callers close it after one read or write.
	 */
	private static BubblesDbAdapter db() {
		return new BubblesDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void checkboxShowsAndStoresTheSoundFlagAndBackReopensTheMenu() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.game_sounds);
		assertTrue(sound.isChecked());

		// The click writes through straight away: a new adapter reads 0 while the screen is still
		// open, and 1 after the second click.
		sound.performClick();
		BubblesDbAdapter db = db();
		assertEquals(0, db.getSound());
		db.close();
		sound.performClick();
		db = db();
		assertEquals(1, db.getSound());
		db.close();

		// Back does more than finish: it explicitly starts BubblesActivity and then finishes.
		settings.onBackPressed();
		assertEquals(BubblesActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void anyStoredValueButOneShowsSoundOff() {
		BubblesDbAdapter db = db();
		// 2 is neither the on nor the off value, and the checkbox treats it as off, so only 1
		// counts as on.
		db.updateSound(2);
		db.close();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.game_sounds)).isChecked());
	}
}
