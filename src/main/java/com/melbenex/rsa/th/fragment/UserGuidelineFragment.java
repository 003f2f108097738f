/*
 * Shows one page of a user guideline, choosing its title, description and picture from a page key
 * string from "1" to "8". The key is set by newInstance, written to the saved-state bundle and
 * read back in onCreate, so it survives the fragment being recreated by the system. onCreateView
 * inflates the layout and hands it to initView, which finds the views, applies fonts and fills in
 * the page content.
 */
package com.melbenex.rsa.th.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.FontManager;

public class UserGuidelineFragment extends SherlockFragment {

	/**
	 * Bundle key for mContent; onSaveInstanceState writes it and onCreate reads it back after
	 * recreation.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	/**
	 * Page key; "???" matches no branch in initView, so a fragment made without newInstance keeps
	 * the layout's own text and image.
	 */
	private String mContent = "???";

	private TextView tvTitle, tvDesc;
	private ImageView imgView;

	/**
	 * The key goes straight into the field, not into fragment arguments, so after recreation it is
	 * only kept by the save and restore pair below.
	 */
	public static UserGuidelineFragment newInstance(String content) {
		UserGuidelineFragment fragment = new UserGuidelineFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the bundle is null and the key from newInstance stays; after
		// recreation the default constructor resets the field to "???", so the saved key is
		// restored here.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_user_guideline,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View v) {
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);

		tvTitle.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		FontManager.setFontSizeInfomationBlanksCallCenter(getActivity(),
				tvTitle);
		tvDesc.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		FontManager.setFontSmallSizeInfomationCallCenter(getActivity(), tvDesc);

		imgView = (ImageView) v.findViewById(R.id.imgView);

		// Exact string match, so "3" selects header 3, guide 3 and picture p3, while "03" or any
		// other value leaves the views untouched.
		if (mContent.equals("1")) {
			tvTitle.setText(R.string.wGeneralGuideHeader1);
			tvDesc.setText(R.string.wGeneralGuide1);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p1));
		} else if (mContent.equals("2")) {
			tvTitle.setText(R.string.wGeneralGuideHeader2);
			tvDesc.setText(R.string.wGeneralGuide2);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p2));
		} else if (mContent.equals("3")) {
			tvTitle.setText(R.string.wGeneralGuideHeader3);
			tvDesc.setText(R.string.wGeneralGuide3);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p3));
		} else if (mContent.equals("4")) {
			tvTitle.setText(R.string.wGeneralGuideHeader4);
			tvDesc.setText(R.string.wGeneralGuide4);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p4));
		} else if (mContent.equals("5")) {
			tvTitle.setText(R.string.wGeneralGuideHeader5);
			tvDesc.setText(R.string.wGeneralGuide5);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p5));
		} else if (mContent.equals("6")) {
			tvTitle.setText(R.string.wGeneralGuideHeader6);
			tvDesc.setText(R.string.wGeneralGuide6);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p6));
		} else if (mContent.equals("7")) {
			tvTitle.setText(R.string.wGeneralGuideHeader7);
			tvDesc.setText(R.string.wGeneralGuide7);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p7));
		} else if (mContent.equals("8")) {
			tvTitle.setText(R.string.wGeneralGuideHeader8);
			tvDesc.setText(R.string.wGeneralGuide8);
			imgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.user_guideline_p8));
		}
	}

}
