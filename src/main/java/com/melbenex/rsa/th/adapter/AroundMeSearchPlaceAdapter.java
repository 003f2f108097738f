/*
 * Shows a list of Place results as rows with a name line and an address line, recycling row views
 * through a ViewHolder stored as each row's tag. The list passed to the constructor is held
 * directly, so the count and rows follow that same list object.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.utilities.FontManager;

import java.util.ArrayList;

public class AroundMeSearchPlaceAdapter extends BaseAdapter {
	
	private Context _context;
	private int _viewResourceId;
	private ArrayList<Place> _arrlstPlace;
	private LayoutInflater _inflater;

	public AroundMeSearchPlaceAdapter(Context context,int viewResourceId,ArrayList<Place> arrPlace) {
		
        this._context = context;
        this._viewResourceId = viewResourceId;
        this._arrlstPlace = arrPlace;		
		this._inflater = LayoutInflater.from(context);		
	}

	@Override
	public int getCount() {
		
		int count = 0;		
		// The count is the current size of the held list, which must be non-null here.
		count = _arrlstPlace.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		Object obj = null;		
		if (_arrlstPlace != null && _arrlstPlace.size() != 0) {
			try {
				// A position past the end is caught and yields null instead of throwing; an empty
				// list also yields null.
				obj = _arrlstPlace.get(position);
			} catch (IndexOutOfBoundsException ex) {
				
			}
		}		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;		
		if (convertView == null) {
			// Fonts and text sizes are applied only when a row is first inflated; recycled rows
			// keep them, so later calls only rebind the text.
			convertView = _inflater.inflate(_viewResourceId, null);
		
			holder = new ViewHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			
			holder.tvName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));			
			FontManager.setFontSizeInfomationBlanks(_context, holder.tvName, true);
			
			holder.tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(_context));
			FontManager.setFontSmallSizeInfomationBlanks(_context, holder.tvAddress, true);
			

			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike getItem, this reads the list directly, so the position must fall within the
		// list's size.
		Place place = _arrlstPlace.get(position);
		
		// A null entry sets no text, so a recycled view keeps the text it showed before.
		if (place != null) {
			
			holder.tvName.setText(place.name);	
			holder.tvAddress.setText(place.formatted_address);
		}
		
		
		return convertView;
	}
	
	static class ViewHolder {
		
		TextView tvName;
		TextView tvAddress;		
	}
}
