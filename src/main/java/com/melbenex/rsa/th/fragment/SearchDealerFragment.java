/*
 * Shows the dealers passed in the fragment arguments, narrows the list as the user types, and
 * hands the tapped dealer back. Each text change is passed to the adapter's filter, and the
 * keyboard's search action only hides the keyboard. Tapping an item stores it in ObjHolder and
 * pops the back stack through the entry named TAG.
 */
package com.melbenex.rsa.th.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.DealerAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;

import java.util.ArrayList;

public class SearchDealerFragment extends SherlockFragment {
	/**
	 * Used as the back-stack name in backToDealerFragment, so the transaction that shows this
	 * fragment has to be added under this name.
	 */
	public static String TAG = "[RSA_TH]" + SearchDealerFragment.class.getSimpleName();
	
	private MainActivity mainAct;
	EditText txtDealerFilter;
	private ListView lvDealer;
	private DealerAdapter dealerAdapter;
	/**
	 * Stays null when the fragment has no arguments and is passed to DealerAdapter as is.
	 */
	private ArrayList<DealerAnnotation> lstDealerAnnotation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		mainAct = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_search_dealer, container, false);
		initView(view);		
		return view;
	}

	private void initActionBar(){
		mainAct.setActionBarTitle("");
		mainAct.setDisplayAbsBackButton(true);
		mainAct.setDisplayAbsSearchButton(false);
	}
	
	private void initView(View view){
		initActionBar();
		
		// Get arguments
		Bundle b = this.getArguments();
		if(b != null){
			// The caller has to put the list under the DealerAnnotation.TAG key.
			lstDealerAnnotation = b.getParcelableArrayList(DealerAnnotation.TAG);
		}
		
		dealerAdapter = new DealerAdapter(getActivity(), R.layout.adapter_search_dealer_textsearch_item, lstDealerAnnotation);
		lvDealer = (ListView) view.findViewById(R.id.lvDealer);
		lvDealer.setAdapter(dealerAdapter);
		lvDealer.setTextFilterEnabled(true);
		lvDealer.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// hide keyboard
				HelperUtil.hideKeyboard(getActivity(), view);
				
				// The position refers to the adapter's current contents, so after filtering it
				// picks from the narrowed list.
				DealerAnnotation dealerAnno = (DealerAnnotation) lvDealer.getItemAtPosition(position);
				if(dealerAnno != null)
					backToDealerFragment(dealerAnno);
			}
			
		});
		txtDealerFilter = (EditText) view.findViewById(R.id.txtDealerFilter);
		
		txtDealerFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Called on each keystroke. Filter.filter works off the UI thread, so the list
				// updates shortly after the text changes.
				dealerAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
		txtDealerFilter.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// hide keyboard
					HelperUtil.hideKeyboard(getActivity(), v);
					// The search key only closes the keyboard, because the text watcher has
					// already filtered the list.
					handled = true;
				}
				return handled;
			}
		});
	}
	
	private void backToDealerFragment(DealerAnnotation dealerAnnotation){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		new DealerFragment();
		
		// The pop is queued rather than done at once. The chosen dealer reaches the fragment
		// underneath through the static ObjHolder field.
		fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ObjHolder.dealerAnnoFromSearchDealerFragment = dealerAnnotation;
		ft.commit();
	}
}
