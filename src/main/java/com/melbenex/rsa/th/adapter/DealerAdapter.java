/*
 * Shows dealers as rows of company name and address in the language saved when the adapter was
 * built, and filters them by a search term. The filter keeps a backup of the full list in mItems,
 * taken on its first run, and matches the term against English and Thai company names and
 * provinces. performFiltering builds a new list on a worker thread. publishResults swaps it in as
 * the displayed list that getCount, getItem and getView all read, and an empty term publishes the
 * backup again.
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
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import java.util.ArrayList;

public class DealerAdapter extends BaseAdapter implements Filterable {

	private Context _context;
	private int _viewResourceId;
	private ArrayList<DealerAnnotation> _arrDealerAnnotation;
	private LayoutInflater _inflater;
	private String _langCode;

	public DealerAdapter(Context context, int viewResourceId,
			ArrayList<DealerAnnotation> arrDealerAnnotation) {

		this._context = context;
		this._viewResourceId = viewResourceId;
		

		// The caller's list is copied, so later changes to it do not reach the adapter, and the
		// filter swaps only this copy.
		this._arrDealerAnnotation = new ArrayList<DealerAnnotation>(
				arrDealerAnnotation);
		
		this._inflater = LayoutInflater.from(context);
		// The language is read once here, so a later change to the preference is not seen by this
		// adapter.
		this._langCode = SharedPreferencesUtil.getSelectedLanguage(this._context);
	}

	@Override
	public int getCount() {
		return _arrDealerAnnotation.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;

		if (this._arrDealerAnnotation != null
				&& this._arrDealerAnnotation.size() != 0) {

			try {

				obj = this._arrDealerAnnotation.get(position);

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
	 * with the dealer's name and address in the selected language.
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = this._inflater.inflate(this._viewResourceId, null);


			holder = new ViewHolder();

			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tvCompanyName);

			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);

			holder.tvCompanyName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this._context));
			FontManager.setFontSizeInfomationBlanks(this._context ,holder.tvCompanyName, true);
			holder.tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this._context));
			FontManager.setFontSmallSizeInfomationBlanks(this._context ,holder.tvAddress, true);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// This reads the current, possibly filtered, list directly, so the position must fall
		// inside it.
		DealerAnnotation dealerAnnotation = this._arrDealerAnnotation.get(position);

		if (dealerAnnotation != null) {

			// Codes other than English and Thai set no text on the row.
			if (this._langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
				
				holder.tvCompanyName.setText(HelperUtil.ParseNull(dealerAnnotation.getCompanyNameEn()));
				holder.tvAddress.setText(HelperUtil.ParseNull(dealerAnnotation.getAddressEn()));
				
			} else if (this._langCode.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString())) {
				
				holder.tvCompanyName.setText(HelperUtil.ParseNull(dealerAnnotation.getCompanyNameTh()));
				holder.tvAddress.setText(HelperUtil.ParseNull(dealerAnnotation.getAddressTh()));
			}			
		}

		return convertView;
	}

	/**
	 * Holder for the row views, kept as the row's tag for reuse.
	 */

	static class ViewHolder {
		
		TextView tvCompanyName;
		TextView tvAddress;		

	}

	/**
	 * Guards the creation and reading of the backup list mItems during filtering.
	 */
	private final Object mLock = new Object();
	/**
	 * The full, unfiltered list, null until the first filtering run, then kept so every search
	 * starts from the same items.
	 */
	private ArrayList<DealerAnnotation> mItems;
	private ItemsFilter mFilter;

	/**
	 * Lowercasing uses the default locale, as the search term does, so both sides fold case the
	 * same way.
	 */
	private static String lowerOrEmpty(String value) {
		return value == null ? "" : value.toLowerCase();
	}

	@Override
	public Filter getFilter() {
		// The filter is created lazily and reused, so its backup list persists across searches.
		if(mFilter == null){
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}

	private class ItemsFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// if null, assign the initial state items to the backup items	
			if(mItems == null){
				synchronized (mLock) {
					// The first run happens before any results are published, so this copies the
					// full list built in the constructor.
					mItems = new ArrayList<DealerAnnotation>(DealerAdapter.this._arrDealerAnnotation);
				}
			}

			// if null or zero length, assign the backup items back to the items
			if(prefix == null || prefix.length() == 0){
				synchronized (mLock) {
					// The backup list object itself is published, so after an empty term the
					// displayed list and mItems are the same object.
					results.values = mItems;
					results.count = mItems.size();
				}
			}else{
				// the search term is lower cased for case-insensitive matching
				String prefixString = prefix.toString().toLowerCase();
				final ArrayList<DealerAnnotation> items = mItems;
				final int count = mItems.size();
				final ArrayList<DealerAnnotation> newItems = 
						new ArrayList<DealerAnnotation>(count);
				String strCompanyNameEN ="";
				String strCompanyNameTH ="";
				String strProvinceEN ="";
				String strProvinceTH ="";
				DealerAnnotation item =null;
				for (int i = 0; i < count; i++) {
					item = items.get(i);

					// A null field is treated as empty text and matches nothing.
					strCompanyNameEN = lowerOrEmpty(item.getCompanyNameEn());
					strCompanyNameTH = lowerOrEmpty(item.getCompanyNameTh());
					strProvinceEN = lowerOrEmpty(item.getProvinceEn());
					strProvinceTH = lowerOrEmpty(item.getProvinceTh());
					

					// the checking happens against the item's lowered case to resemble 
                    // the search term which is already lowered case
					if(strCompanyNameEN.contains(prefixString) || strCompanyNameTH.contains(prefixString)
							|| strProvinceEN.contains(prefixString) || strProvinceTH.contains(prefixString)){
						// For example, the term "Chiang" becomes "chiang" and keeps a dealer whose
						// province is "Chiang Mai" even if its name lacks it; a match in any one
						// of the four fields is enough.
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
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and replaces the displayed list with the filter's result.
			DealerAdapter.this._arrDealerAnnotation = (ArrayList<DealerAnnotation>)results.values;
			// A non-empty result refreshes the rows. Zero matches invalidates the data set
			// instead, and getCount then returns 0.
			if(results.count > 0){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	}
}
