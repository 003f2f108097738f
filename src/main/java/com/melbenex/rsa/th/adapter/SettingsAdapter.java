/*
 * Lists SettingVO entries, each as a bold title with a right-arrow image in the given row layout.
 * Rows are inflated only when the list supplies no recycled view. The holder cached in the view's
 * tag keeps the looked-up title and image views, and the title font is set only once, when the row
 * is inflated. getItem returns null for an out-of-range position, and getView then leaves that row
 * as it was.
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
import com.melbenex.rsa.th.vo.SettingVO;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView tvSetting;
		/**
		 * Filled on every bind with the same arrow drawable.
		 */
		ImageView imgArrowRight;
	}

	private Context _context;
	private LayoutInflater _inflater;
	private List<SettingVO> _list;
	private int _viewResourceId;

	public SettingsAdapter(final Context context, final int viewResourceId,
			final List<SettingVO> settingList) {
		super();
		_context = context;
		_viewResourceId = viewResourceId;
		_list = settingList;
		_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Needs a non-null list, unlike getItem, which tolerates null.
		return _list.size();
	}

	@Override
	public Object getItem(final int position) {
		// An out-of-range position yields null instead of an exception.
		Object item = null;
		if (_list != null) {
			try {
				item = _list.get(position);
			} catch (final IndexOutOfBoundsException e) {
			}
		}
		return item;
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
			holder.tvSetting = (TextView) convertView
					.findViewById(R.id.tvSetting);
			holder.tvSetting.setTypeface(FontManager
					.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			// Styling happens only at inflation; recycled rows keep these settings.
			FontManager.setFontSizeSubMenu(_context, holder.tvSetting, true);
			holder.imgArrowRight = (ImageView) convertView
					.findViewById(R.id.imgArrowRight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SettingVO setting = (SettingVO) getItem(position);

		if (setting != null) {
			holder.tvSetting.setText(setting.getName());
			holder.imgArrowRight.setImageResource(R.drawable.ve_cell_acc_2x);

		}

		return convertView;
	}

}
