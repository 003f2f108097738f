/*
 * Feeds a view pager with one CampaignFragment per campaign. The pages are rebuilt from whatever
 * list setCampaign last handed in.
 */
package com.melbenex.rsa.pushcampaign.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melbenex.rsa.pushcampaign.fragments.CampaignFragment;
import com.melbenex.rsa.pushcampaign.models.Campaign;

import java.util.ArrayList;

public class CampaignPagerAdapter extends FragmentStatePagerAdapter{

    private ArrayList<Campaign> campaigns;

    public CampaignPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list itself, not a copy, and notifies the pager so that it asks getCount
     * and getItem again.
     */
    public void setCampaign(ArrayList<Campaign> campaign){
        campaigns = campaign;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("arguments_campaign", campaigns.get(position).getLink());
        return CampaignFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        // Before any list is set, the pager simply has no pages.
        return campaigns == null ? 0 : campaigns.size();
    }
}
