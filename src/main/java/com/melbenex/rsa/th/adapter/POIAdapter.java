/*
 * Feeds a list view with Annotation items, showing each one's title and snippet in the
 * android.R.id.text1 and text2 views of the given row layout. getView inflates a row only when no
 * recycled view is passed in. It caches the two TextViews in a ViewHolder stored under a keyed tag
 * and styles them once at that point. It also tags each row with its Annotation under a second
 * key, so code holding the row view can read the item back. A null list counts as empty.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.sybevo.polaris.Annotation;

import java.util.List;

/**
 * The Class POIAdapter show in List view.
 */
public class POIAdapter extends BaseAdapter {

	/**
	 * Keeps the row's two TextViews so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvAddress;
	}

	private Context _context;
	private List<? extends Annotation> _list;
	private int _viewResourceId;

	public POIAdapter(final Context context, final int viewResourceId,
			final List<? extends Annotation> list) {
		super();
		this._context = context;
		this._viewResourceId = viewResourceId;
		this._list = list;
	}

	@Override
	public int getCount() {

		return _list == null ? 0 : _list.size();

	}

	@Override
	public Object getItem(final int i) {
		// Returns null instead of throwing for a position outside the list, e.g. position 5 on a
		// 3-item list.
		Object item = null;
		if (_list != null) {
			try {
				item = _list.get(i);
			} catch (IndexOutOfBoundsException e) {

			}
		}
		return item;
	}

	@Override
	public long getItemId(final int i) {
		// The id is just the position, so it does not follow an item when the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater _inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = _inflater.inflate(_viewResourceId, null);
			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.tvAddress = (TextView) convertView
					.findViewById(android.R.id.text2);

			// Typeface and size are set only on a freshly inflated row; recycled rows keep them.
			holder.tvTitle.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			FontManager.setFontSizeInfomationBlanks(_context, holder.tvTitle);
			holder.tvAddress.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_57_CONDENSED(_context));
			FontManager.setFontSmallSizeInfomationBlanks(_context,
					holder.tvAddress);

			// A keyed tag is needed because the same view also carries the item under a second
			// key.
			convertView.setTag(R.id.id_adpter_view, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.id_adpter_view);
		}
		final Annotation poi = (Annotation) getItem(position);
		if (poi != null) {
			holder.tvTitle.setText(poi.getTitle());
			holder.tvAddress.setText(poi.getSnippet());
		}
		// Set even when poi is null, which clears the tag while the row keeps its old text.
		convertView.setTag(R.id.id_adpter_object, poi);
		return convertView;
	}

}
