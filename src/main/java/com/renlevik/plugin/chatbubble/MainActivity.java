/*
 * Shows the bubble styles from MyAdapter as a list and hands the tapped style back to the activity
 * that started it. On create it checks whether the package named in isSayHiInstalled exists. If it
 * does not, a dialog offers its store page. If it does, the launch counts as coming from that host
 * only when the starting intent carries a "chrl.dt" extra. A tap then returns the row's pair of
 * layout IDs as the result and finishes, while a tap after any other launch shows a toast and
 * closes.
 */
package com.renlevik.plugin.chatbubble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class MainActivity extends ListActivity {
	private MyAdapter mAdapter;

	/**
	 * Set only in onCreate's installed branch; it stays false when the package is missing or the
	 * intent lacks the extra.
	 */
	private boolean mLaunchFromSayHi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAdapter = new MyAdapter(this);
		final ListView lv = getListView();
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!isSayHiInstalled(MainActivity.this)) {
					gotoInstallSayHi(MainActivity.this);
				} else {
					// Checked on every tap rather than at start, so the list still displays after
					// a plain launch.
					if (!mLaunchFromSayHi) {
						Toast.makeText(MainActivity.this, R.string.please_launch_from_sayhi, Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					// Position indexes both parallel arrays in MyAdapter, so row 3 returns the
					// fourth me layout and the fourth others layout.
					final int layoutMe = MyAdapter.LAYOUT_LIST_ME[position];
					final int layoutOthers = MyAdapter.LAYOUT_LIST_OTHERS[position];

					
					final Intent data = new Intent();
					data.putExtra("com.ezroid.action", 3);
					data.putExtra("chrl.dt", layoutMe);
					data.putExtra("chrl.dt2", layoutOthers);
					data.putExtra("chrl.dt3", getPackageName());
                    // Only rows 1, 3 and 6 carry a radius extra; other rows leave it out.
                    if (MyAdapter.ROUND_RADIUS.containsKey(position)) {
                        data.putExtra("chrl.dt4", MyAdapter.ROUND_RADIUS.get(position));
                    }
					MainActivity.this.setResult(RESULT_OK, data);
					MainActivity.this.finish();
				}
			}
		});

		if (!isSayHiInstalled(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.sayhi_not_installed))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoInstallSayHi(MainActivity.this);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(false).create().show();
		} else {
			final Intent intent = getIntent();
			if (intent != null) {
				mLaunchFromSayHi = intent.hasExtra("chrl.dt");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static boolean isSayHiInstalled(Activity a) {
		boolean rc = true;
		try {
			// Throws NameNotFoundException when the package is absent, which is the only way a
			// false result arises.
			a.getPackageManager().getApplicationInfo("com.unearby.sayhi", 0);
		} catch (PackageManager.NameNotFoundException e) {
			rc = false;
		}
		return rc;
	}

	private static void gotoInstallSayHi(final Activity a) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(generateSayHiLink(a)));
			// If no app handles the view intent, the exception is swallowed and nothing happens.
			a.startActivity(intent);
		} catch (ActivityNotFoundException ane) {

		}
	}

	private static String generateSayHiLink(Activity a) {
		return "https://play.google.com/store/apps/details?id=com.unearby.sayhi&referrer=utm_source%3D" + a.getPackageName();
	}

}
