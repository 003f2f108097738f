/*
 * Lists provinces given as "name,code" strings: each row shows the part before the first comma,
 * while getItem returns the part after it. Filtering works through the Filterable interface. On
 * first use the filter snapshots the full list into mItems, then matches the typed text
 * case-insensitively anywhere in each name. publishResults swaps the result into _arrProvince,
 * which getCount, getItem and getView all read. An empty query brings back the whole snapshot.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter implements Filterable {

	static class ViewHolder {
		TextView tvProvinceName;
	}

	private Context _context;
	private LayoutInflater _inflater;
	private ArrayList<String> _arrProvince;
	private int _viewResourceId;

	public ProvinceAdapter(Context context, int viewResourceId,
			List<String> arrProvince) {
		super();
		_context = context;
		_viewResourceId = viewResourceId;
		// Copied so that the filter replacing this field never touches the caller's list; the
		// argument must not be null.
		_arrProvince = new ArrayList<String>(arrProvince);
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return _arrProvince.size();
	}

	@Override
	public Object getItem(final int position) {
		String str = null;
		if (_arrProvince != null) {
			if (_arrProvince.size() != 0) {
				try {
					// For "Chiang Mai,50" this returns "50". An entry with no comma gives a
					// one-element array, and the ArrayIndexOutOfBoundsException is caught as an
					// IndexOutOfBoundsException, so null is returned.
					str = _arrProvince.get(position).split(",")[1];
				} catch (final IndexOutOfBoundsException e) {
				}
			}
		}
		return str;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _inflater.inflate(_viewResourceId, null);
			holder = new ViewHolder();
			holder.tvProvinceName = (TextView) convertView
					.findViewById(R.id.tvProvince);
			holder.tvProvinceName.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			FontManager.setFontSizeInfomationBlanks(_context,holder.tvProvinceName,true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No range check here; the list view asks only for positions below getCount.
		String strProvinceAndCode = _arrProvince.get(position);

		if (strProvinceAndCode != null) {
			String[] splitedStrings = strProvinceAndCode.split(",");
			// Element 0 always exists after split, so an entry with no comma shows whole.
			String provinceName = splitedStrings[0];
			holder.tvProvinceName.setText(provinceName);
		}
		return convertView;
	}

	/**
	 * Snapshot of the unfiltered list taken on the first filtering. Every later query searches
	 * this snapshot, not the current filtered list.
	 */
	private ArrayList<String> mItems;

	private ItemsFilter mFilter;

	/**
	 * Guards creating and reading mItems, since performFiltering runs on a worker thread.
	 */
	private final Object mLock = new Object();

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	private class ItemsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {
			final FilterResults results = new FilterResults();

			if (mItems == null) {
				synchronized (mLock) {
					// Make constructor ArrayList to avoid a reference(item
					// value change) modification.
					mItems = new ArrayList<String>(_arrProvince);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					// The snapshot itself is returned, so after publishing, _arrProvince refers to
					// the same list as mItems.
					results.values = mItems;
					results.count = mItems.size();
				}
			} else {
				// Typing "chi" matches "Chiang Mai,50" because the lowercased name contains it;
				// this is a substring match, not only a prefix match.
				final String prefixString = prefix.toString().toLowerCase();

				final ArrayList<String> items = mItems;
				final int count = items.size();

				final ArrayList<String> newItems = new ArrayList<String>(count);

				for (int i = 0; i < count; i++) {
					final String province = items.get(i);

					// Match the province name (before the comma) anywhere in the text
					String[] splitedStr = province.split(",");
					String itemName = splitedStr[0];
					itemName = itemName.toString().toLowerCase();

					if (itemName.contains(prefixString)) {
						newItems.add(province);
					}
				}
				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		@Override
		protected void publishResults(final CharSequence constraint,
				final FilterResults results) {
			// Replacing the field is what changes the count and the rows. With zero matches the
			// list is empty and the view is invalidated instead of refreshed.
			_arrProvince = (ArrayList<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
