/*
 * Shows LanguageVO names as rows, each with a right-arrow image, using a ViewHolder kept as each
 * row's tag so fonts and sizes are set only when a row is first inflated. getView reads items
 * through getItem, which returns null for positions outside the list.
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
import com.melbenex.rsa.th.vo.LanguageVO;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

	private Context _context;
	private int _viewResourceId;
	private List<LanguageVO> _list;
	private LayoutInflater _inflater;

	public LanguageAdapter(Context context, int viewResourceId,
			List<LanguageVO> List) {

		this._context = context;
		this._viewResourceId = viewResourceId;
		this._list = List;

		this._inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// The list must be non-null here, while getItem checks for null.
		return this._list.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;

		if (this._list != null) {

			try {

				// An out-of-range position is caught and gives null.
				obj = this._list.get(position);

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

			holder.tvLanguage = (TextView) convertView
					.findViewById(R.id.tvLanguage);
			holder.tvLanguage.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			
			FontManager.setFontSizeSubMenu(this._context ,holder.tvLanguage, true);
			
			holder.imgArrowRight = (ImageView) convertView
					.findViewById(R.id.imgArrowRight);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		LanguageVO v = (LanguageVO) getItem(position);

		// A null item from getItem leaves the row as it was, including text left over in a
		// recycled view.
		if (v != null) {

			holder.tvLanguage.setText(v.getName());

			// The arrow image is set on every bind, though it is the same for each item.
			holder.imgArrowRight
					.setImageResource(R.drawable.ve_cell_acc_2x);
		}

		return convertView;
	}

	/**
	 * Holder for the row views, kept as the row's tag for reuse.
	 */

	static class ViewHolder {

		TextView tvLanguage;
		ImageView imgArrowRight;
	}
}
