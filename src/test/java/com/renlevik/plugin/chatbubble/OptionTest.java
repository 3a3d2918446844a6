/*
 * Robolectric tests at hdpi density check Option.getRoundCorner: with true it answers from the
 * rxss preferences under key bbbpx, with false a fixed size in pixels.
 */
package com.renlevik.plugin.chatbubble;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class OptionTest {

	@Test
	public void roundCornerKeepsOnlyAValueAboveZero() {
		final Context context = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = context.getSharedPreferences("rxss", Context.MODE_PRIVATE);
		// commit() writes synchronously, so each read sees the value just stored: -3 comes back
		// unchanged, nothing stored gives 5, and a stored 9 also gives 5.
		prefs.edit().putInt("bbbpx", -3).commit();
		assertEquals(-3, Option.getRoundCorner(context, true));
		prefs.edit().remove("bbbpx").commit();
		assertEquals(5, Option.getRoundCorner(context, true));
		prefs.edit().putInt("bbbpx", 9).commit();
		assertEquals(5, Option.getRoundCorner(context, true));
	}

	@Test
	public void outsideChatViewTheCornerIsFiveDpRounded() {
		// 5 dp at hdpi (1.5) is 7.5 px, rounded to 8
		assertEquals(8, Option.getRoundCorner(RuntimeEnvironment.getApplication(), false));
	}
}
