/*
 * Shows a filterable list of dealers passed in as JSON and returns the one the user taps. onCreate
 * inflates the layout and calls initView. initView first sets up a custom action bar with a back
 * arrow, then parses the intent extra into a dealer map and copies its values into the list behind
 * DealerAdapter. It also wires the filter box to the adapter's filter. A tap on a row stores the
 * chosen dealer in ObjHolder and finishes the activity.
 */
package com.melbenex.rsa.th;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.melbenex.rsa.th.adapter.DealerAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SearchDealerActivity extends SherlockActivity {
    public static String TAG = "[RSA_TH]" + SearchDealerActivity.class.getSimpleName();

    /**
     * Backing list handed to DealerAdapter, filled once in initView from the parsed map's values.
     */
    private ArrayList<DealerAnnotation> lstDealerAnnotation = new ArrayList<DealerAnnotation>();

    private HashMap<String, DealerAnnotation> hashDealerAnnotations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_search_dealer);

        initView();
    }

    private View actionBarView;
    private TextView absTitle;
    private ImageView absBack;
    private ImageButton absSearch;

    /**
     * Replaces the stock action bar with abs_layout and clears icons, logos and backgrounds so
     * only the custom view shows; the title is blanked, the back arrow shown and the search button
     * removed.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(null);
        actionBar.setLogo(null);
        actionBar.setStackedBackgroundDrawable(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.abs_layout);

        actionBarView = actionBar.getCustomView();
        absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);

        absTitle.setText("");
        absBack.setVisibility(View.VISIBLE);

        //click
        absBack.setOnTouchListener(new View.OnTouchListener() {
            // Tints the arrow gray on ACTION_DOWN and clears the tint on any other action,
            // including moves; returning false lets the click listener below still receive the
            // tap.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    absBack.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    absBack.setColorFilter(null);
                }
                return false;
            }
        });
        absBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before going back.
                HelperUtil.hideKeyboard(SearchDealerActivity.this, view);
                onBackPressed();
            }
        });

        absSearch.setVisibility(View.GONE);

    }


    private ListView lvDealer;

    private DealerAdapter dealerAdapter;

    private EditText txtDealerFilter;

    private void initView() {
        initActionBar();

        // Any failure here, such as a null extras bundle or unparsable JSON, is only logged;
        // dealerAdapter then stays null, the list gets no adapter and shows nothing, and the
        // filter watcher skips filtering.
        try {
            Bundle bundle = getIntent().getExtras();
            String dealerJsonStr = bundle.getString(DealerAnnotation.TAG);
            hashDealerAnnotations = Utils.getDealerListFromJson(dealerJsonStr);

            // List order follows the map's key iteration, which need not match the order in the
            // JSON.
            Iterator<String> iterator = hashDealerAnnotations.keySet().iterator();
            while (iterator.hasNext()) {
                String dealername = iterator.next();
                DealerAnnotation da = hashDealerAnnotations.get(dealername);

                lstDealerAnnotation.add(da);
            }

            dealerAdapter = new DealerAdapter(getApplicationContext(), R.layout.adapter_search_dealer_textsearch_item, lstDealerAnnotation);

        } catch (Exception ex) {
            Log.e("lstDealerAnnotation", ex.toString());
        }


        lvDealer = (ListView) findViewById(R.id.lvDealer);
        lvDealer.setAdapter(dealerAdapter);
        // Enables the ListView's own type-to-filter; the visible filter box drives the adapter's
        // filter separately below.
        lvDealer.setTextFilterEnabled(true);
        lvDealer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HelperUtil.hideKeyboard(SearchDealerActivity.this, view);
                // The item is read through the ListView, so the position maps to what the adapter
                // currently shows, which may be a filtered subset.
                DealerAnnotation dealerAnno = (DealerAnnotation) lvDealer.getItemAtPosition(i);
                if (dealerAnno != null) {
                    backToDealerFragment(dealerAnno);
                }
            }
        });

        txtDealerFilter = ((EditText) findViewById(R.id.txtDealerFilter));
        txtDealerFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Filters on every keystroke; the null check covers the case where initView failed
                // to build the adapter.
                if (dealerAdapter != null) {
                    dealerAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        txtDealerFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action is consumed, and it just closes the keyboard because
                // filtering has already happened while typing; other actions return false and get
                // default handling.
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    HelperUtil.hideKeyboard(SearchDealerActivity.this);
                    handled = true;
                }
                return handled;
            }
        });


    }

    /**
     * Passes the selection back through the static ObjHolder field rather than an activity result,
     * then finish returns to the previous screen.
     */
    private void backToDealerFragment(DealerAnnotation dealerAnno) {
        ObjHolder.dealerAnnoFromSearchDealerFragment = dealerAnno;
        finish();
    }


}
