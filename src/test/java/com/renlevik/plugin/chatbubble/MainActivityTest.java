/*
 * Robolectric tests drive MainActivity through its bubble list: they add or omit the host package,
 * start the activity with or without an extra, tap rows, and check the dialog, store intent,
 * toast, result intent and drawn avatar shapes. Helpers idle the main looper after each tap or
 * button click, so posted work runs before the asserts. Avatar shape is read back by rendering the
 * drawable into a bitmap and sampling pixels.
 */
package com.renlevik.plugin.chatbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private static final String HOST = "com.unearby.sayhi";
	/**
	 * The exact view intent the activity must start when the host is absent, with a referrer
	 * naming this plugin's package.
	 */
	private static final Uri STORE_LINK = Uri.parse("https://play.google.com/store/apps/details?id=" + HOST
			+ "&referrer=utm_source%3Dcom.renlevik.plugin.chatbubble");

	/** Enters the host chat app into Robolectric's package manager: the stand-in for the installed host. */
	private static void installHost() {
		final PackageInfo info = new PackageInfo();
		info.packageName = HOST;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static MainActivity start(Intent intent) {
		// setup() runs create, start and resume and makes the window visible, so a dialog shown
		// during startup exists once this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void tap(MainActivity activity, int position) {
		final ListView lv = activity.getListView();
		// performItemClick calls the list's item click listener directly, without touch events, so
		// a freshly built row view is enough.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View bubble, int id) {
		return ((TextView) bubble.findViewById(id)).getText().toString();
	}

	/** Draws the bubble's avatar at 40 x 40 px and tells its shape from the corner pixels. */
	private static String avatarShape(View bubble) {
		final Drawable d = ((ImageView) bubble.findViewById(android.R.id.icon)).getDrawable();
		assertTrue(d instanceof RoundDrawable);
		final Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 40, 40);
		d.draw(new Canvas(b));
		if (Color.alpha(b.getPixel(20, 20)) != 255) {
			return "empty";
		} else if (Color.alpha(b.getPixel(4, 4)) == 0) {
			return "circle";
		}
		// The very corner pixel is transparent when the corners are rounded by a few pixels but
		// opaque with no rounding.
		return Color.alpha(b.getPixel(0, 0)) == 0 ? "round" : "square";
	}

	private static void assertStoreLinkOpened(Activity activity) {
		// getNextStartedActivity consumes the recorded intent, so a later call returns the next
		// launch or null.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(STORE_LINK, intent.getData());
	}

	@Test
	public void galleryShowsEachBubbleStyle() {
		installHost();
		final MainActivity a = start(new Intent());
		final ListView lv = a.getListView();
		assertEquals(15, lv.getAdapter().getCount());
		for (int p = 0; p < 15; p++) {
			final ViewGroup row = (ViewGroup) lv.getAdapter().getView(p, null, lv);
			// Each row holds the others bubble as its first child and the own bubble as its
			// second.
			final View others = row.getChildAt(0);
			final View me = row.getChildAt(1);
			// Row 0 uses the support texts and name on both sides; every later row uses the
			// ordinary sample messages and names.
			assertEquals(a.getString(p > 0 ? R.string.sample_msg_others : R.string.sample_msg_others_support),
					text(others, android.R.id.text1));
			assertEquals(a.getString(p > 0 ? R.string.sample_msg_me : R.string.sample_msg_me_support), text(me, android.R.id.text1));
			assertEquals(a.getString(p > 0 ? R.string.name_others : R.string.name_support), text(others, android.R.id.title));
			assertEquals(a.getString(p > 0 ? R.string.name_me : R.string.name_support), text(me, android.R.id.title));
			// Only the others bubble carries the style label, counted from 1, so row 0 shows
			// "Bubble 1".
			assertEquals("Bubble " + (p + 1), text(others, android.R.id.icon2));
			assertEquals(View.GONE, me.findViewById(android.R.id.icon2).getVisibility());
			assertEquals(a.getString(R.string.text_read), text(me, android.R.id.text2));
			// Rows 1, 3 and 6 draw circular avatars on both sides; the rest use rounded corners.
			final String shape = p == 1 || p == 3 || p == 6 ? "circle" : "round";
			assertEquals("row " + p, shape, avatarShape(others));
			assertEquals("row " + p, shape, avatarShape(me));
		}
	}

	@Test
	public void missingHostAtStartOffersTheStore() {
		// Without installHost the host is absent, so startup shows the not-installed dialog, which
		// cannot be cancelled.
		final MainActivity a = start(new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.sayhi_not_installed), shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		// The negative button only closes the dialog: nothing starts and the list stays open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		// A second launch shows a new dialog, and its positive button opens the store.
		final MainActivity b = start(new Intent());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStoreLinkOpened(b);
	}

	@Test
	public void missingHostTapOpensTheStore() {
		final MainActivity a = start(new Intent());
		tap(a, 4);
		assertStoreLinkOpened(a);
		// with nothing to open the link, the tap is ignored and the list stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Robolectric now throws when no activity resolves an intent, so this tap must survive the
		// failed launch without finishing.
		tap(a, 4);
		assertFalse(a.isFinishing());
	}

	@Test
	public void tapWithoutHostLaunchAsksForIt() {
		installHost();
		final MainActivity a = start(new Intent());
		// With the host installed but no extra in the launch intent, a tap shows a toast and
		// finishes with RESULT_CANCELED.
		tap(a, 2);
		assertEquals(a.getString(R.string.please_launch_from_sayhi), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void tapFromHostReturnsTheRowsLayouts() {
		installHost();
		for (int p = 0; p < 15; p++) {
			// A launch carrying the chrl.dt extra, here 0, is treated as coming from the host;
			// each row needs a fresh activity because the tap finishes it.
			final MainActivity a = start(new Intent().putExtra("chrl.dt", 0));
			tap(a, p);
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			final Intent data = shadowOf(a).getResultIntent();
			assertEquals(3, data.getIntExtra("com.ezroid.action", 0));
			assertEquals(a.getPackageName(), data.getStringExtra("chrl.dt3"));
			// the host inflates these ids from this package: each must name a packaged me/others pair
			final String me = a.getResources().getResourceEntryName(data.getIntExtra("chrl.dt", 0));
			// The regex accepts names such as chat_view_011_me, and chrl.dt2 must name the
			// matching layout, here chat_view_011_others.
			assertTrue(me, me.matches("chat_view_0\\d\\d_me"));
			assertEquals(me.replace("_me", "_others"), a.getResources().getResourceEntryName(data.getIntExtra("chrl.dt2", 0)));
			// Only row 1 is pinned to a specific layout; other rows just need a well-formed pair.
			assertEquals(p == 1 ? "chat_view_011_me" : me, me);
			// chrl.dt4 is 1 exactly for the circular-avatar rows and -1 otherwise, which is also
			// the default if the extra is missing.
			assertEquals(p == 1 || p == 3 || p == 6 ? 1 : -1, data.getIntExtra("chrl.dt4", -1));
		}
	}

	@Test
	public void optionsMenuHoldsSettings() {
		final MainActivity a = start(new Intent());
		// the window asks for the options panel this way
		final Menu menu = new RoboMenu(a);
		assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(a.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void rotationKeepsTheScreen() {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = controller.get();
		// Swapping the width and height dp along with the orientation mimics a real rotation.
		final Configuration config = new Configuration(a.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		config.screenWidthDp = config.screenHeightDp;
		config.screenHeightDp = a.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(config);
		// Getting the same instance back shows the activity handles the change itself instead of
		// being recreated.
		assertSame(a, controller.get());
	}
}
