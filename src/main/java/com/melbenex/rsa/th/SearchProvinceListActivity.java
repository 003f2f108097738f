/*
 * Hosts SearchProvinceFragment under a custom action bar whose only visible control is a back
 * arrow. onCreate sets a layout with a frameContent container. initView then configures the bar
 * and replaces the container's content with a new fragment tagged SearchProvinceFragment.TAG.
 */
package com.melbenex.rsa.th;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.SearchProvinceFragment;

public class SearchProvinceListActivity extends SherlockFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);
        initView();
    }

    private void initView() {
        initActionBar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Runs on every onCreate, including recreation after a configuration change, so a fresh
        // fragment replaces whatever was restored; the tag lets it be found later.
        ft.replace(R.id.frameContent, new SearchProvinceFragment(), SearchProvinceFragment.TAG);
        ft.commit();
    }

    private View actionBarView;
    private TextView absTitle;
    private ImageView absBack;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.abs_layout);

        actionBarView = actionBar.getCustomView();
        absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
        // The title is hidden entirely here, unlike a blank text, leaving only the back arrow.
        absTitle.setVisibility(View.GONE);
        absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
        absBack.setVisibility(View.VISIBLE);

        //click
        absBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow behaves like the system back key.
                onBackPressed();
            }
        });

    }

}
