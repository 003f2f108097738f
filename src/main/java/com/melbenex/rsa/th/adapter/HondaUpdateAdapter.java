/*
 * Binds update entries to list rows, each showing a title and a date period. getView reads each
 * entry through getItem and formats it with the static getTitle and getPeriod, which other code
 * can call for the same text. Row views are recycled through a ViewHolder stored in the tag, and
 * fonts are applied only when a row is inflated.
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
import com.melbenex.rsa.th.vo.HondaUpdateVO;

import java.util.List;

/**
 * Rows of the updates list: title (or name) in tvTitle, start and end date in tvDesc. Shows the
 * caller's list itself, so changes to it appear after notifyDataSetChanged.
 */
public class HondaUpdateAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
    }

    private Context _context;
    private LayoutInflater _inflater;
    private List<HondaUpdateVO> _list;
    private int _viewResourceId;

    public HondaUpdateAdapter(Context context, int viewResourceId, List<HondaUpdateVO> list) {
        _context = context;
        _viewResourceId = viewResourceId;
        _list = list;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _list == null ? 0 : _list.size();
    }

    @Override
    public Object getItem(int position) {
        if (_list == null || position < 0 || position >= _list.size()) {
            return null;
        }
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        HondaUpdateVO h = (HondaUpdateVO) getItem(position);
        // Uses the entry's own id when an entry exists at this position, and falls back to the
        // position otherwise.
        return h == null ? position : h.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(_viewResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            holder.tvTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
            holder.tvDesc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(_context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HondaUpdateVO h = (HondaUpdateVO) getItem(position);
        // A null entry leaves the recycled row's previous text in place.
        if (h != null) {
            holder.tvTitle.setText(getTitle(h));
            holder.tvDesc.setText(getPeriod(_context, h));
        }
        return convertView;
    }

    public static String getTitle(HondaUpdateVO h) {
        // A null, empty or all-blank title such as " " falls back to the name, which may itself be
        // null.
        return h.getTitle() != null && h.getTitle().trim().length() > 0 ? h.getTitle() : h.getName();
    }

    /**
     * "start – end" with the yyyy-MM-dd part of each date.
     */
    public static String getPeriod(Context context, HondaUpdateVO h) {
        return context.getString(R.string.honda_update_period, datePart(h.getStartDate()), datePart(h.getEndDate()));
    }

    private static String datePart(String date) {
        // A missing date shows as an empty string instead of failing.
        if (date == null) {
            return "";
        }
        // A value with a time part keeps only its first ten characters, so a 19-character
        // date-time gives its 10-character date; values of ten characters or fewer are kept whole.
        return date.length() > 10 ? date.substring(0, 10) : date;
    }
}
