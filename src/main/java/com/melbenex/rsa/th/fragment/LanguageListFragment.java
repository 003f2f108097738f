/*
 * Offers English and Thai. Picking one switches the app locale, saves the choice, resizes the
 * action bar title and then closes this screen. Each list entry pairs a display name read from the
 * current resources with a language code from ConstantsUtil. The click handler passes that code to
 * changeLocalizationOfApp and then calls goToSettingListFragment.
 */
package com.melbenex.rsa.th.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.LanguageAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.LanguageVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageListFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]"
			+ LanguageListFragment.class.getSimpleName();

	private ListView lvLanguage;
	private List<LanguageVO> languageList;
	private MainActivity mainAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_language_list,
				container, false);
		mainAct = (MainActivity) getActivity();
		initView(view);
		return view;
	}

	private void initActionBar() {
		mainAct.setActionBarTitle(mainAct.getResources().getString(
				R.string.abs_language));
		mainAct.setDisplayAbsBackButton(true);
	}

	private void initView(View view) {
		initActionBar();
		setUpLanguangList();
		lvLanguage = (ListView) view.findViewById(R.id.lvLanguage);
		LanguageAdapter languageAdapter = new LanguageAdapter(mainAct,
				R.layout.adapter_language_item, languageList);
		lvLanguage.setAdapter(languageAdapter);

		lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception here is ignored without logging. If one happens before
				// goToSettingListFragment runs, the screen stays open.
				try {
					LanguageVO langVO = (LanguageVO) parent
							.getItemAtPosition(position);
					if (langVO != null) {
						changeLocalizationOfApp(langVO.getValue());
						goToSettingListFragment();
					}

				} catch (Exception ex) {
				}
			}
		});
	}

	private void setUpLanguangList() {
		languageList = new ArrayList<LanguageVO>();
		// Names are read from resources in the current locale, so they appear in the language that
		// was active when the screen opened.
		languageList.add(new LanguageVO(mainAct.getResources().getString(
				R.string.english), ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()));
		languageList.add(new LanguageVO(mainAct.getResources().getString(
				R.string.thai), ConstantsUtil.LANGUAGE_CODE.THAI.toString()));
	}

	private void changeLocalizationOfApp(String langCode) {

		// Change Localization of the App
		Locale locale = new Locale(langCode);
		// Setting both the default Locale and the resource configuration makes strings loaded
		// after this point use the new language. Views already on screen keep their current text.
		Locale.setDefault(locale);
		Configuration config = mainAct.getResources().getConfiguration();
		config.locale = locale;
		mainAct.getResources().updateConfiguration(config,
				mainAct.getResources().getDisplayMetrics());

		// Save Selection
		SharedPreferencesUtil.saveSelectedLanguage(mainAct, langCode);

		// Adjust Action Bar Font Properties
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		TextView absTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.absTitle);
		// The size is chosen from the value just saved: the English code gives 16sp, and any other
		// code, here Thai, gives 25sp.
		String _langCode = SharedPreferencesUtil
				.getSelectedLanguage(getActivity());
		int fontSize = 16; // Default is English
		if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
			fontSize = 16;
		} else {
			fontSize = 25;
		}

		absTitle.setTypeface(FontManager
				.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.invalidate();
	}

    private void goToSettingListFragment() {
        FragmentManager fm = mainAct.getSupportFragmentManager();
        // Pops the back stack entry named TAG and every entry above it. This fragment must have
        // been added with addToBackStack(TAG) for the screen to close.
        fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }
}
