/*
 * Lists ProblemVO entries, showing each one's English or Thai name according to the language saved
 * in preferences. That language is read when the adapter is built, so changing it later has no
 * effect on an existing adapter. Rows are inflated from the given layout only when none is
 * recycled. The title font is set once at inflation, and the holder is kept in the view's plain
 * tag.
 */
package com.melbenex.rsa.th.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.ProblemVO;

import java.util.List;

public class ProblemAdapter extends BaseAdapter {

	static class ViewHolder {
		LinearLayout root;
		TextView tvTitle;
	}

	private Context _context;
	private LayoutInflater _inflater;
	private List<ProblemVO> _list;
	private int _viewResourceId;
	/**
	 * Any value other than the English code makes rows show the Thai name.
	 */
	private String _langCode;

	public ProblemAdapter(final Context context, final int viewResourceId,
			final List<ProblemVO> problemList) {
		super();
		_context = context;
		_viewResourceId = viewResourceId;
		_list = problemList;
		_langCode = SharedPreferencesUtil.getSelectedLanguage(context);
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
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			
			holder.tvTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
			FontManager.setFontSizeSubMenu(_context, holder.tvTitle, true);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProblemVO problem = (ProblemVO) getItem(position);

		// With a null item the recycled row keeps the text from its previous use.
		if (problem != null) {
			if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
				holder.tvTitle.setText(problem.getNameEn());
			} else {
				holder.tvTitle.setText(problem.getNameTh());
			}
		}

		return convertView;
	}

}
