package com.melbenex.rsa.pushcampaign.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbenex.rsa.pushcampaign.utils.SkipCampaign;
import com.melbenex.rsa.th.ford.R;

/**
 * One page of the campaign pager: the campaign's page ("arguments_campaign", its link) in a
 * WebView, and "skip for a while", which hides campaigns for SKIP_DAYS and closes the pager.
 */
public class CampaignFragment extends Fragment {

    private static final String ARGUMENTS_CAMPAIGN = "arguments_campaign";
    private static final int SKIP_DAYS = 7;

    public static CampaignFragment newInstance(Bundle args) {
        CampaignFragment fragment = new CampaignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webCampaign);
        // Links open inside the page instead of in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String link = getArguments() == null ? null : getArguments().getString(ARGUMENTS_CAMPAIGN);
        if (link != null) {
            webView.loadUrl(link);
        }

        view.findViewById(R.id.btnSkipCampaign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipCampaign.saveTimeForShowCampaignAgain(getActivity(), SKIP_DAYS);
                // The pager that holds this page is a dialog (RsaPushCampaign.CampaignPagerDialog).
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismiss();
                }
            }
        });
        return view;
    }
}
