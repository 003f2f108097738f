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
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Traffic item list that can be narrowed by a search term. The term is matched against the English
 * and Thai names.
 */
public class LiveTrafficSearchTextAdapter extends BaseAdapter implements Filterable {

	private Context _context;
	private int _viewResourceId;
	private ArrayList<TraffyAnnotation> _arrTraffyAnnotation;
	private LayoutInflater _inflater;
	private String _langCode;

	public LiveTrafficSearchTextAdapter(Context context, int viewResourceId,
			ArrayList<TraffyAnnotation> arrTraffyAnnotation) {

		this._context = context;
		this._viewResourceId = viewResourceId;

		// The adapter keeps its own copy, so the caller's list is not shared with the filter,
		// which replaces this field.
		this._arrTraffyAnnotation = new ArrayList<TraffyAnnotation>(
				arrTraffyAnnotation);

		this._inflater = LayoutInflater.from(context);
		// The language is read once, here. A later language change needs a new adapter to take
		// effect.
		this._langCode = SharedPreferencesUtil
				.getSelectedLanguage(this._context);
	}

	@Override
	public int getCount() {
		return _arrTraffyAnnotation.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;

		if (this._arrTraffyAnnotation != null
				&& this._arrTraffyAnnotation.size() != 0) {

			try {

				obj = this._arrTraffyAnnotation.get(position);

			} catch (IndexOutOfBoundsException ex) {

			}
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/*
	 * Builds or recycles the row view for the given position and fills it
	 * with the item's name in the selected language and its type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = this._inflater.inflate(this._viewResourceId, null);

			holder = new ViewHolder();

			// holder.tvAddress is the view with id tvCompanyName and shows the item's name.
			// holder.tvType is the view with id tvAddress.
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvCompanyName);

			holder.tvType = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this._context));
			holder.tvType.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this._context));
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		TraffyAnnotation traffyAnnotation = this._arrTraffyAnnotation
				.get(position);

		if (traffyAnnotation != null) {

			// A language code other than English or Thai leaves the name text unchanged on a
			// recycled row.
			if (this._langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {

				holder.tvAddress.setText(HelperUtil.ParseNull(traffyAnnotation.getName()));

			} else if (this._langCode.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString())) {

				holder.tvAddress.setText(HelperUtil.ParseNull(traffyAnnotation
						.getNameTH()));
			}
			
			// ParseNull's result is upper-cased, so the type always shows in capitals.
			holder.tvType.setText(HelperUtil.ParseNull(traffyAnnotation.getType()).toUpperCase());
			
		}

		return convertView;
	}

	/**
	 * Holder for the row views, kept as the row's tag for reuse.
	 */
	static class ViewHolder {

		TextView tvAddress;
		TextView tvType;
	}

	private final Object mLock = new Object();
	/**
	 * mItems is the full, unfiltered list. It is taken on the first filter run and used as the
	 * source for every later run.
	 */
	private ArrayList<TraffyAnnotation> mItems;
	private ItemsFilter mFilter;

	@Override
	public Filter getFilter() {
		// Created on first request and then reused, so all filtering goes through one Filter and
		// one snapshot.
		if (mFilter == null) {
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	private class ItemsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// if null, assign the initial state items to the backup items
			if (mItems == null) {
				// The snapshot is taken before any filtered result has replaced
				// _arrTraffyAnnotation, so it holds every item.
				synchronized (mLock) {
					mItems = new ArrayList<TraffyAnnotation>(
							LiveTrafficSearchTextAdapter.this._arrTraffyAnnotation);
				}
			}

			// if null or zero length, assign the backup items back to the items
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = mItems;
					results.count = mItems.size();
				}
			} else {
				// the search term is lower cased for case-insensitive matching
				String prefixString = prefix.toString().toLowerCase();
				final ArrayList<TraffyAnnotation> items = mItems;
				final int count = mItems.size();
				final ArrayList<TraffyAnnotation> newItems = new ArrayList<TraffyAnnotation>(
						count);
				String strAddressEN = "";
				String strAddressTH = "";
				String strType ="";
				
				TraffyAnnotation item = null;
				for (int i = 0; i < count; i++) {
					item = items.get(i);

					// A null getName, getNameTH or getType is read through ParseNull, as the row
					// code does.
					strAddressEN = HelperUtil.ParseNull(item.getName()).toLowerCase();
					strAddressTH = HelperUtil.ParseNull(item.getNameTH()).toLowerCase();
					strType = HelperUtil.ParseNull(item.getType()).toLowerCase();
					

					// the checking happens against the item's lowered case to
					// resemble
					// the search term which is already lowered case
					if (strAddressEN.contains(prefixString)
							|| strAddressTH.contains(prefixString)) {
						newItems.add(item);
					}
				}
				// set and return the new items
				results.values = newItems;
				results.count = newItems.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// An empty term hands back mItems itself, so the adapter then shares the snapshot
			// list.
			LiveTrafficSearchTextAdapter.this._arrTraffyAnnotation = (ArrayList<TraffyAnnotation>) results.values;
			// No matches invalidates the list view. Any match only refreshes it.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
