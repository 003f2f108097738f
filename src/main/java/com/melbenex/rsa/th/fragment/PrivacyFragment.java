/*
 * Shows a privacy statement from a bundled HTML page and lets the user either close it or accept
 * it. The isCanBack argument, fixed at creation, picks the mode. When true, the button reads close
 * and pops the back stack, and the action bar back button is shown. When false, the button reads
 * accept and replaces the content frame with RegisterProfileFragment, and the back button follows
 * the page's web history. The host can call handlerWebViewCanBack to step back within the page
 * before leaving it.
 */
package com.melbenex.rsa.th.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

public class PrivacyFragment extends SherlockFragment implements View.OnClickListener {

	private WebView webView;

	private Button btnAccept;
	private MainActivity activity;

	private static final String AGRS_IS_CAN_BACK = "AGRS_IS_CAN_BACK";
	private boolean isCanBack;

	/**
	 * The flag is kept in the arguments bundle, which Android restores when it re-creates the
	 * fragment.
	 */
	public static PrivacyFragment newInstance(boolean isCanBack) {
		PrivacyFragment privacyFragment = new PrivacyFragment();
		Bundle args = new Bundle();
		args.putBoolean(AGRS_IS_CAN_BACK, isCanBack);
		privacyFragment.setArguments(args);
		return privacyFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set, as newInstance does; a missing key reads as false, which
		// means accept mode.
		isCanBack = getArguments().getBoolean(AGRS_IS_CAN_BACK, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null for any other host, and then initActionBar leaves the action bar untouched.
		if (activity instanceof MainActivity) {
			this.activity = (MainActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initActionBar();
		View v = inflater.inflate(R.layout.fragment_privacy, container, false);
		webView = (WebView) v.findViewById(R.id.privacy_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebView());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		btnAccept = (Button) v.findViewById(R.id.button_accept);
		btnAccept.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String strLangCode = SharedPreferencesUtil.getSelectedLanguageOfCurrentDevice(getActivity());
		// Any stored code other than the English one loads the Thai page.
		if (strLangCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()))
			webView.loadUrl("file:///android_asset/privacy_en/privacy_en.html");
		else
			webView.loadUrl("file:///android_asset/privacy_th/privacy_th.html");
		btnAccept.setText(isCanBack ? getString(R.string.close) : getString(R.string.accept));
	}

	@Override
	public void onClick(View v) {
		if (v == btnAccept) {
			if (isCanBack) {
				// Close mode only returns to whatever fragment sits below this one on the back
				// stack.
				getFragmentManager().popBackStack();
			} else {
				goToRegisterProfile();
			}
		}
	}

	private void initActionBar() {
		if (activity != null) {
			activity.setActionBarTitle(getResources().getString(R.string.privacy_statement));
			activity.setDisplayAbsBackButton(isCanBack);
		}
	}

	private void goToRegisterProfile() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// There is no addToBackStack here, so back from the registration screen does not return to
		// this statement.
		ft.replace(R.id.frameContent, new RegisterProfileFragment(), RegisterProfileFragment.TAG);
		ft.commit();
	}

	private class CustomWebView extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// In accept mode the back button appears only after a link inside the page has been
			// followed, so there is an earlier page to go back to.
			if (!isCanBack)
				activity.setDisplayAbsBackButton(view.canGoBack());
		}

	}

	/**
	 * Returns true when it used a back step to go back one page in the web view; false means there
	 * is no web history and the caller should handle back itself.
	 */
	public boolean handlerWebViewCanBack() {
		boolean isCanBack = webView.canGoBack();
		if (isCanBack) {
			webView.goBack();
		}
		return isCanBack;
	}
}
