/*
 * Feeds the style list with one preview row per bubble design, each row holding a sample others
 * bubble followed by a sample me bubble. LAYOUT_LIST_ME and LAYOUT_LIST_OTHERS are parallel arrays
 * indexed by row position, and MainActivity reads the same arrays and ROUND_RADIUS to return the
 * chosen style. The two avatar bitmaps are decoded once in the constructor and shared by every
 * row.
 */
package com.renlevik.plugin.chatbubble;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class MyAdapter extends BaseAdapter {

	private static final String TAG = "SelectBudyAdapter";
	static final int ROUND_CORNER_DPI_CIRCLE = 1;

	private final LayoutInflater mInflater;
	/**
	 * Both arrays hold 15 entries. getCount uses this one's length and getView indexes the other
	 * by the same position, so the two must keep the same length and order.
	 */
	public static final int[] LAYOUT_LIST_ME = new int[] { R.layout.chat_view_001_me, R.layout.chat_view_011_me, R.layout.chat_view_010_me, R.layout.chat_view_012_me,
			R.layout.chat_view_009_me, R.layout.chat_view_002_me, R.layout.chat_view_013_me, R.layout.chat_view_014_me, R.layout.chat_view_015_me,
			R.layout.chat_view_003_me, R.layout.chat_view_004_me, R.layout.chat_view_005_me, R.layout.chat_view_006_me, R.layout.chat_view_007_me,
			R.layout.chat_view_008_me };

	public static final int[] LAYOUT_LIST_OTHERS = new int[] { R.layout.chat_view_001_others, R.layout.chat_view_011_others, R.layout.chat_view_010_others,
			R.layout.chat_view_012_others, R.layout.chat_view_009_others, R.layout.chat_view_002_others, R.layout.chat_view_013_others,
			R.layout.chat_view_014_others, R.layout.chat_view_015_others, R.layout.chat_view_003_others, R.layout.chat_view_004_others,
			R.layout.chat_view_005_others, R.layout.chat_view_006_others, R.layout.chat_view_007_others, R.layout.chat_view_008_others };

	private final Activity mContext;
	private Bitmap iconMale = null;
	private Bitmap iconFemale = null;

	/**
	 * Keys are zero-based row positions: rows 1, 3 and 6 map to ROUND_CORNER_DPI_CIRCLE, and every
	 * other row falls back to 5 in getView.
	 */
	static final HashMap<Integer, Integer> ROUND_RADIUS = new HashMap<>();
	static {
		ROUND_RADIUS.put(1, ROUND_CORNER_DPI_CIRCLE);
		ROUND_RADIUS.put(3, ROUND_CORNER_DPI_CIRCLE);
		ROUND_RADIUS.put(6, ROUND_CORNER_DPI_CIRCLE);
	}

	public MyAdapter(Activity activity) {
		mContext = activity;
		mInflater = mContext.getLayoutInflater();

		// Decoded once; every getView call wraps these same bitmaps in new RoundDrawable objects.
		iconMale = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_unknown_male);
		iconFemale = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_unknown_female);
	}

	@Override
	public int getCount() {
		return LAYOUT_LIST_ME.length;
	}

	/**
	 * Returns no item and a zero id; the click handler in MainActivity works from the position
	 * alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTotal vh;
		ViewHolder holderMe;
		ViewHolder holderOthers;
		// A recycled view is reused without re-inflating its bubbles. That is correct only because
		// getItemViewType returns the position, so the list hands back views built for the same
		// row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_sub_layout, null);
			// add chat bubble views to the composite chat view
			final View bubbleMe = mInflater.inflate(LAYOUT_LIST_ME[position], null);
			final View bubbleOthers = mInflater.inflate(LAYOUT_LIST_OTHERS[position], null);
			// add them to the view holder
			holderMe = new ViewHolder();
			holderOthers = new ViewHolder();
			// add views to viewgroup
			ViewGroup vg = (ViewGroup) convertView;
			// Others is added before me, so it comes first among the container's children.
			vg.addView(bubbleOthers);
			vg.addView(bubbleMe);
			vh = new ViewHolderTotal(holderMe, holderOthers);
			convertView.setTag(vh);
			// populate stuff into these two views
			// me
			// A title view is optional in these layouts. Content, status, timeline and icon views
			// must exist in every layout.
			holderMe.name = (TextView) bubbleMe.findViewById(android.R.id.title);
			holderMe.content = (TextView) bubbleMe.findViewById(android.R.id.text1);
			holderMe.timeline = (TextView) bubbleMe.findViewById(android.R.id.icon2);
			holderMe.msgstat = (TextView) bubbleMe.findViewById(android.R.id.text2);
			holderMe.iv = (ImageView) bubbleMe.findViewById(android.R.id.icon);
			// The me bubble hides its timeline, while the others timeline shows the style number:
			// position 0 shows 1 through the bubble_type format.
			holderMe.timeline.setVisibility(View.GONE);
			// others
			holderOthers.name = (TextView) bubbleOthers.findViewById(android.R.id.title);
			holderOthers.content = (TextView) bubbleOthers.findViewById(android.R.id.text1);
			holderOthers.timeline = (TextView) bubbleOthers.findViewById(android.R.id.icon2);
			holderOthers.msgstat = (TextView) bubbleOthers.findViewById(android.R.id.text2);
			holderOthers.iv = (ImageView) bubbleOthers.findViewById(android.R.id.icon);
		} else {
			vh = (ViewHolderTotal) convertView.getTag();
		}

		holderMe = vh.holderMe;
		holderOthers = vh.holderOthers;

		// supporters at the first position
		holderMe.content.setText(position > 0 ? R.string.sample_msg_me : R.string.sample_msg_me_support);
		holderOthers.content.setText(position > 0 ? R.string.sample_msg_others : R.string.sample_msg_others_support);
		holderOthers.timeline.setText(mContext.getString(R.string.bubble_type, String.valueOf(position + 1)));

		if (holderMe.name != null) {
			// name text, supporters at the first position
			holderMe.name.setText(position > 0 ? R.string.name_me : R.string.name_support);
			// The others name is set only when the me layout also has a title view.
			if (holderOthers.name != null) {
				holderOthers.name.setText(position > 0 ? R.string.name_others : R.string.name_support);
			}
		}

		// corner
		final int radius = (ROUND_RADIUS.containsKey(position)) ? ROUND_RADIUS.get(position) : 5;

		// avatar
		holderMe.iv.setImageDrawable(new RoundDrawable(mContext, iconFemale, radius));
		// Both avatars use the radius picked above: row 3 gets 1 from ROUND_RADIUS and row 2 gets
		// the default 5. Me shows the female icon and others the male one.
		holderOthers.iv.setImageDrawable(new RoundDrawable(mContext, iconMale, radius));

		// Only the me bubble gets a read status; the others status view keeps its layout text.
		holderMe.msgstat.setText(R.string.text_read);

		return convertView;
	}

	/**
	 * One view type per row, matching getViewTypeCount of 15, so a recycled row is not bound to a
	 * different style.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUT_LIST_ME.length;
	}

	static class ViewHolder {
		public TextView content;
		public ImageView iv;
		public TextView name;
		public TextView msgstat;
		public TextView timeline;
	}

	/**
	 * Stored as the row view's tag so a recycled row skips findViewById for both bubbles.
	 */
	static class ViewHolderTotal {
		final ViewHolder holderMe;
		final ViewHolder holderOthers;

		public ViewHolderTotal(ViewHolder me, ViewHolder others) {
			this.holderMe = me;
			this.holderOthers = others;
		}
	}

}
