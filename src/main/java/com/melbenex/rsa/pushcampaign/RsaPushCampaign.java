package com.melbenex.rsa.pushcampaign;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbenex.rsa.pushcampaign.adapters.CampaignPagerAdapter;
import com.melbenex.rsa.pushcampaign.models.Authenticate;
import com.melbenex.rsa.pushcampaign.models.Campaign;
import com.melbenex.rsa.pushcampaign.network.AddCustomerData;
import com.melbenex.rsa.pushcampaign.network.AuthenticateApi;
import com.melbenex.rsa.pushcampaign.network.GetCampaignList;
import com.melbenex.rsa.pushcampaign.utils.SkipCampaign;
import com.melbenex.rsa.th.ford.R;

import java.util.ArrayList;

/**
 * Entry point of the campaign module: every call authenticates first and passes the token on.
 */
public class RsaPushCampaign {

    private static final String TAG = "[RSA_TH]" + RsaPushCampaign.class.getSimpleName();

    private static final String USER_NAME = "api_account";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    /** Brand whose campaigns GetCampaignList asks for. */
    public static int brandId = 1;
    /** Campaign results are delivered only while this is true (see GetCampaignList). */
    public static boolean isSubscribe = true;

    /**
     * Sends one customer record (SaveCustomerData). The listener is called once on the UI thread,
     * with false when authentication or the call fails.
     */
    public static void addCustomerData(String carBrand, String carModel, String checkWithPVE, String color, String email,
            String firstName, String lastName, String licensePlate, String mobileNo, String modelYear,
            String province, String vinNo, final AddCustomerData.OnAddCustomerListener listener) {
        final AddCustomerData task = new AddCustomerData(carBrand, carModel, checkWithPVE, color, email,
                firstName, lastName, licensePlate, mobileNo, modelYear, province, vinNo);
        task.setListener(listener);
        authenticate(new AuthenticateApi.OnAuthenticateListener() {
            @Override
            public void onAuthenticateSuccess(Authenticate authenticate) {
                task.setToken(authenticate.getToken());
                task.execute();
            }

            @Override
            public void onAuthenticateFail(String message) {
                Log.e(TAG, "addCustomerData: " + message);
                if (listener != null) {
                    listener.onAddCustomerFinish(false);
                }
            }
        });
    }

    /**
     * Loads the current campaigns and shows them in a pager on top of the activity, opened on the
     * campaign whose id is campaignId (the first one when none has it). Nothing is shown while the
     * user's "skip for a while" lasts, or when there are no campaigns.
     */
    public static void showCampaigns(final FragmentActivity activity, final int campaignId) {
        if (SkipCampaign.isCustomerSkipCampaign(activity)) {
            return;
        }
        authenticate(new AuthenticateApi.OnAuthenticateListener() {
            @Override
            public void onAuthenticateSuccess(Authenticate authenticate) {
                GetCampaignList task = new GetCampaignList(authenticate.getToken());
                task.setListener(new GetCampaignList.OnGetCampaignListListener() {
                    @Override
                    public void onLoadCampaignFinish(ArrayList<Campaign> campaigns) {
                        if (!campaigns.isEmpty() && !activity.isFinishing()) {
                            activity.getSupportFragmentManager().beginTransaction()
                                    .add(CampaignPagerDialog.newInstance(campaigns, campaignId), CampaignPagerDialog.TAG)
                                    .commitAllowingStateLoss();
                        }
                    }
                });
                task.execute();
            }

            @Override
            public void onAuthenticateFail(String message) {
                Log.e(TAG, "showCampaigns: " + message);
            }
        });
    }

    private static void authenticate(AuthenticateApi.OnAuthenticateListener listener) {
        AuthenticateApi api = new AuthenticateApi(USER_NAME, PASSWORD);
        api.setListener(listener);
        api.execute();
    }

    /**
     * Full-screen pager of CampaignFragment pages with a close button; back also closes it.
     */
    public static class CampaignPagerDialog extends DialogFragment {

        public static final String TAG = "[RSA_TH]CampaignPagerDialog";
        private static final String ARG_CAMPAIGNS = "arg_campaigns";
        private static final String ARG_CAMPAIGN_ID = "arg_campaign_id";

        public static CampaignPagerDialog newInstance(ArrayList<Campaign> campaigns, int campaignId) {
            CampaignPagerDialog dialog = new CampaignPagerDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_CAMPAIGNS, campaigns);
            args.putInt(ARG_CAMPAIGN_ID, campaignId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        }

        @Override
        @SuppressWarnings("unchecked")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.campaign_pager, container, false);
            ArrayList<Campaign> campaigns = (ArrayList<Campaign>) getArguments().getSerializable(ARG_CAMPAIGNS);

            // Pages are child fragments, so they live and are restored inside this dialog.
            CampaignPagerAdapter adapter = new CampaignPagerAdapter(getChildFragmentManager());
            adapter.setCampaign(campaigns);
            ViewPager pager = (ViewPager) view.findViewById(R.id.campaignPager);
            pager.setAdapter(adapter);
            if (savedInstanceState == null) {
                int campaignId = getArguments().getInt(ARG_CAMPAIGN_ID);
                for (int i = 0; i < campaigns.size(); i++) {
                    if (campaigns.get(i).getId() == campaignId) {
                        pager.setCurrentItem(i, false);
                        break;
                    }
                }
            }

            view.findViewById(R.id.btnCampaignClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }
}
