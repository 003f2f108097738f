/*
 * Onto MainActivity's action bar and a view holding one update: onAttach keeps the host when it is
 * a MainActivity, then onCreateView sets the action bar through it before inflating the layout. It
 * then gives the two text views their fonts and fills them, and the WebView, from the
 * HondaUpdateVO argument. The title and period text come from HondaUpdateAdapter, so they read as
 * they do in the list.
 */
package com.melbenex.rsa.th.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.HondaUpdateAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.vo.HondaUpdateVO;

/**
 * One update from the updates list (Parcelable HondaUpdateVO under HondaUpdateVO.TAG): title,
 * period and its web page.
 */
public class HondaUpdateDetailFragment extends SherlockFragment {

    public static final String TAG = "[RSA_TH]" + HondaUpdateDetailFragment.class.getSimpleName();

    private MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host is kept; with any other host mainActivity stays null and
        // initActionBar leaves the action bar alone.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Can run before inflation because onAttach always comes before onCreateView, so
        // mainActivity is already set when the host is a MainActivity.
        initActionBar();
        View view = inflater.inflate(R.layout.fragment_honda_update_detail, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
        tvDesc.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
        WebView webView = (WebView) view.findViewById(R.id.webHondaUpdate);
        // Links open inside this WebView instead of in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // With no arguments or no value under the tag, the text views and page are left empty
        // instead of failing.
        HondaUpdateVO h = getArguments() == null ? null : (HondaUpdateVO) getArguments().getParcelable(HondaUpdateVO.TAG);
        if (h != null) {
            tvTitle.setText(HondaUpdateAdapter.getTitle(h));
            tvDesc.setText(HondaUpdateAdapter.getPeriod(getActivity(), h));
            // A null, empty or blank URL such as "  " loads nothing; otherwise the trimmed URL is
            // loaded.
            if (h.getUrl() != null && h.getUrl().trim().length() > 0) {
                webView.loadUrl(h.getUrl().trim());
            }
        }
        return view;
    }

    private void initActionBar() {
        if (mainActivity != null) {
            mainActivity.setActionBarTitle(getResources().getString(R.string.abs_honda_update));
            mainActivity.setDisplayAbsBackButton(true);
            mainActivity.hideAllButtonOnActionBar();
        }
    }
}
