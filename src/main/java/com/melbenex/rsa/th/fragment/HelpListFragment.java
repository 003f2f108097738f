/*
 * Shows a help screen whose list holds a single "General" entry, and tapping that entry only shows
 * a short "coming soon.." toast. onCreateView stores the host activity before initView runs.
 * onResume uses that stored reference to blank the action bar title and show the back button each
 * time the screen comes back.
 */
package com.melbenex.rsa.th.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.HelpAdapter;
import com.melbenex.rsa.th.ford.R;

import java.util.ArrayList;
import java.util.List;

public class HelpListFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]"
			+ HelpListFragment.class.getSimpleName();
	private MainActivity mainActivity;
	private ListView lvHelp;
	private List<String> helpList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help_list, container,
				false);
		mainActivity = (MainActivity) getActivity();
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.setActionBarTitle("");
		mainActivity.setDisplayAbsBackButton(true);
	}

	/**
	 * setUpHelpList must run before the adapter is built, because the adapter is given the
	 * helpList that it creates.
	 */
	private void initView(View view) {
		setUpHelpList();
		lvHelp = (ListView) view.findViewById(R.id.lvHelp);
		HelpAdapter helpListAdapter = new HelpAdapter(getActivity(),
				R.layout.adapter_help_item, helpList);
		lvHelp.setAdapter(helpListAdapter);

		lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					String b = (String) parent.getItemAtPosition(position);

					if (b != null) {
						// Only the "General" entry reacts, and any other item text is ignored.
						if (b.equals("General"))
							Toast.makeText(getActivity(), "coming soon..",
									Toast.LENGTH_SHORT).show();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	private void setUpHelpList() {
		helpList = new ArrayList<String>();
		helpList.add("General");
	}
}
