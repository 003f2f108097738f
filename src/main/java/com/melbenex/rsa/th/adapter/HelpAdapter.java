/*
 * Supplies one row per help topic title to a list view, inflating the caller's row layout and
 * showing each title in its tvTitle view. Rows are recycled through a ViewHolder kept in the
 * view's tag, so a recycled row needs no new lookup.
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

import java.util.List;

/**
 * Rows of the help list: one topic title per row (row layout with tvTitle), items are the titles.
 */
public class HelpAdapter extends BaseAdapter {

    /**
     * Holds the row's title view so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tvTitle;
    }

    private Context _context;
    private LayoutInflater _inflater;
    private List<String> _list;
    private int _viewResourceId;

    public HelpAdapter(final Context context, final int viewResourceId, final List<String> helpList) {
        super();
        _context = context;
        _viewResourceId = viewResourceId;
        _list = helpList;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an exception.
        return _list == null ? 0 : _list.size();
    }

    @Override
    public Object getItem(final int position) {
        // An out-of-range position or a null list gives null, which getView skips.
        if (_list == null || position < 0 || position >= _list.size()) {
            return null;
        }
        return _list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Titles carry no id of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(_viewResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            // Typeface and size are set only when a row is inflated; recycled rows keep them, so
            // binding only changes the text.
            holder.tvTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(_context));
            FontManager.setFontSizeSubMenu(_context, holder.tvTitle, true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String help = (String) getItem(position);
        // On a null title the row keeps whatever text it showed before it was recycled.
        if (help != null) {
            holder.tvTitle.setText(help);
        }
        return convertView;
    }
}
