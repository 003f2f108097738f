/*
 * Shows place types as check boxes, each labelled with the type name and checked from the item's
 * selected flag. Rows are recycled through a ViewHolder tag, and each check box is rebound to its
 * current item on every call to getView.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.vo.TypesOfPlaceVO;

import java.util.ArrayList;

public class LiveTrafficSearchFilterAdapter extends BaseAdapter {

	private Context _context;
	private int _viewResourceId;
	private LayoutInflater _inflater;
	/**
	 * The list is held directly, not copied, so changes to the items' selected flags made through
	 * it show on the next redraw.
	 */
	private ArrayList<TypesOfPlaceVO> _arrlstTypeOfPlaceVO;

	public LiveTrafficSearchFilterAdapter(Context context,
			int viewResourceId, ArrayList<TypesOfPlaceVO> arrlstTypesOfPlaceVO) {

		this._context = context;
		this._viewResourceId = viewResourceId;
		this._arrlstTypeOfPlaceVO = arrlstTypesOfPlaceVO;

		this._inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return this._arrlstTypeOfPlaceVO.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;

		if (this._arrlstTypeOfPlaceVO != null
				&& this._arrlstTypeOfPlaceVO.size() != 0) {

			try {
				// A position past the end is caught and gives null.
				obj = this._arrlstTypeOfPlaceVO.get(position);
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

			convertView = this._inflater.inflate(this._viewResourceId, null);

			holder = new ViewHolder();
			holder.chkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
			// The typeface is set once at inflation, while the label and checked state are set on
			// every bind.
			holder.chkBox.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(this._context));

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// the check box carries its item as tag for the click handler
		TypesOfPlaceVO typesObj = this._arrlstTypeOfPlaceVO.get(position);

		if (typesObj != null) {

			holder.chkBox.setText(typesObj.getTypeName());
			// The checked state is set on each bind because a recycled check box would otherwise
			// show the state of the item it last held.
			holder.chkBox.setChecked(typesObj.isSelected());

			holder.chkBox.setTag(typesObj);
		}

		return convertView;
	}

	static class ViewHolder {

		CheckBox chkBox;
	}
}
