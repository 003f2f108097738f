/*
 * Lists call-center contacts, each row showing a name chosen by the stored language setting, a
 * phone number and a fixed call icon. Rows are inflated and styled once, then recycled via a
 * ViewHolder tag. getView reads items through getItem, so a null item leaves the row untouched.
 * Only the CallCenterListVO constructor sets the list that getCount and getItem read.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.CallCenterListVO;
import com.melbenex.rsa.th.vo.CallCenterVO;

import java.util.Locale;

public class CallCenterAdapter extends BaseAdapter {

	private Context _context;
	private int _viewResourceId;
	private String[] _arrCallCenter;
	private LayoutInflater _inflater;
	private CallCenterListVO callCenterList;
	
	public CallCenterAdapter(Context context, int viewResourceId,
			String[] arrCallCenter) {

		this._context = context;
		this._viewResourceId = viewResourceId;
		// This constructor stores only the string array; callCenterList stays null, so getCount
		// returns 0 through its caught NullPointerException.
		this._arrCallCenter = arrCallCenter;
		this._inflater = LayoutInflater.from(context);
	}
	
	public CallCenterAdapter(Context context, int viewResourceId,
			CallCenterListVO callCenterList) {

		this._context = context;
		this._viewResourceId = viewResourceId;
		this.callCenterList = callCenterList;
		this._inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		int count = 0;
		
		try {
			// A null callCenterList or a null inner list is caught here, and the count stays 0.
			count = this.callCenterList.getCallCenterList().size();			
		} catch (NullPointerException e){
			
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;
		
		try {
			// Only an out-of-range position is caught, yielding null.
			obj = this.callCenterList.getCallCenterList().get(position);
		} catch (IndexOutOfBoundsException ex) {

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

			convertView = this._inflater.inflate(this._viewResourceId, null);

			holder = new ViewHolder();

			holder.tvContactName = (TextView) convertView
					.findViewById(R.id.tvContactName);
			holder.tvPhoneNumber = (TextView) convertView
					.findViewById(R.id.tvPhoneNumber);

			holder.imgRight = (ImageView) convertView
					.findViewById(R.id.imgRight);

			holder.tvContactName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this._context));
			FontManager.setFontSizeInfomationBlanksCallCenter(this._context ,holder.tvContactName);
			
			holder.tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this._context));
			FontManager.setFontSmallSizeInfomationCallCenter(this._context ,holder.tvPhoneNumber);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		CallCenterVO callCenter = (CallCenterVO) getItem(position);
		
		if (callCenter != null) {
			
			// The language is read from shared preferences on every bind, so a changed setting
			// shows on the next redraw without rebuilding the adapter.
			String language = SharedPreferencesUtil.getSelectedLanguage(this._context);
			
			// Only an exact match with Locale.ENGLISH's string "en" picks the English name; any
			// other stored value falls to the Thai name.
			if (language.equals(Locale.ENGLISH.toString())) {
				
				holder.tvContactName.setText(callCenter.getNameEN());	
			
			} else {
				
				holder.tvContactName.setText(callCenter.getNameTH());
			}			
			
			holder.tvPhoneNumber.setText(callCenter.getTel());			
			// The icon is set on each bind, though it never varies with the item.
			holder.imgRight.setImageResource(R.drawable.call_center_image);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tvContactName;
		TextView tvPhoneNumber;
		ImageView imgRight;
	}
}
