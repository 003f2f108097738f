/*
 * Hosts the vehicle model picker that VehicleDetailActivity starts with requestModelCode. onCreate
 * sets the content layout, then initView sets up the action bar and puts a
 * VehicleModelListFragment into frameContent. The action bar shows only a back arrow that triggers
 * the normal back behavior.
 */
package com.melbenex.rsa.th;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.VehicleModelListFragment;

public class VehicleModelListActivity extends SherlockFragmentActivity
{	
	private View actionBarView;
	private TextView absTitle;
	private ImageView absBack;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		this.initView();
	}

	private void initView()
	{
		this.initActionBar();

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft;
		ft = fm.beginTransaction();		
		// replace rather than add, under the fragment's TAG, so frameContent holds a single
		// fragment instance.
		ft.replace(R.id.frameContent, new VehicleModelListFragment(), VehicleModelListFragment.TAG);
		ft.commit();	
	}

	private void initActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);

		actionBarView = actionBar.getCustomView();
		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		// The title is hidden, so the bar shows only the back arrow.
		absTitle.setVisibility(View.GONE);
		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		absBack.setVisibility(View.VISIBLE);
		absBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				VehicleModelListActivity.this.onBackPressed();
			}
		});
	}
}
