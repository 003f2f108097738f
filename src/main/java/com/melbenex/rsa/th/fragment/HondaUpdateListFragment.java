/*
 * Lists Honda updates whose date range covers today and refreshes them from a web service.
 * Creating the view starts a background download. When the device is online and the server returns
 * rows, the download replaces every stored update. When it finishes, a second task reads the
 * database, keeps only rows valid for today and copies them into the list the adapter shows. A
 * connectivity receiver and the action bar refresh button both re-arm a one-shot flag and run the
 * download again, and tapping a row cancels both tasks and opens its detail screen.
 */
package com.melbenex.rsa.th.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.HondaUpdateAdapter;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.db.HondaUpdateDBAdapter;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.vo.HondaUpdateVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HondaUpdateListFragment extends SherlockFragment {

    public static final String TAG = "[RSA_TH]" + HondaUpdateListFragment.class.getSimpleName();

    private ListView lvHondaUpdate;
    private List<HondaUpdateVO> lstHondaUpdateVO;
    private HondaUpdateDBAdapter dbAdapHondaUpdate;
    private HondaUpdateAdapter lvAdapHondaUpdate;

    private ProgressDialog progLoadData;

    /**
     * Both task references are kept so the tasks can be cancelled when a row is opened, when the
     * view is destroyed, or before a replacement task starts.
     */
    AsyncTask<Void, Void, Void> loadHondaUpdateFromDBToListViewTask;
    AsyncTask<Void, Void, String> getHondaUpdateDataFromServToDBTask;

    /**
     * One-shot guard for getHondaUpdateDataFromServToDB: it is cleared when a download starts and
     * set again only by the refresh button or a reconnect. Because the field outlives the view,
     * returning to this screen from the back stack starts no download and shows the retained list
     * as it was.
     */
    private boolean isNeedToLoadHondaUpdate = true;

    MainActivity mainActivity;
    private ImageView btnRefresh;
    /**
     * Holds the last connectivity broadcast seen, so the receiver can act only when the connection
     * state changes.
     */
    private Intent intentNetworkState = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainActivity = (MainActivity) getActivity();
        // For Listen Connectivity Changing Event
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroyView, so the registration stays paired with
        // the lifetime of the view.
        getActivity().registerReceiver(networkStateReceiver, intentFilter);

        View view = inflater.inflate(R.layout.fragment_honda_update_list,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initActionBar();
        lvHondaUpdate = (ListView) view.findViewById(R.id.lvHondaUpdate);
        // The list object is kept across view recreation. The adapter wraps this same object, and
        // the load task copies its rows into it before notifyDataSetChanged.
        if (lstHondaUpdateVO == null) {
            lstHondaUpdateVO = new ArrayList<HondaUpdateVO>();
        }
        lvAdapHondaUpdate = new HondaUpdateAdapter(getActivity(),
                R.layout.adapter_honda_update_item, lstHondaUpdateVO);
        lvHondaUpdate.setAdapter(lvAdapHondaUpdate);

        lvHondaUpdate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    HondaUpdateVO h = (HondaUpdateVO) parent
                            .getItemAtPosition(position);

                    if (h != null) {
                        // Both tasks are cancelled before leaving, so a cancelled load task never
                        // reaches the onPostExecute that would switch the refresh button back on
                        // over the detail screen.
                        cancleGetHondaUpdateFromServToDBTask();
                        cancleLoadHondaUpdateFromDBToListViewTask();
                        mainActivity.setDisplayAbsProgressBar(false);
                        mainActivity.setDisplayAbsRefreshButton(false);
                        goToHondaUpdateDetailFragment(h);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Runs on every view creation, but downloads only when the guard flag allows it.
        getHondaUpdateDataFromServToDB();
    }

    private void initActionBar() {
        mainActivity.setActionBarTitle(mainActivity.getResources().getString(
                R.string.abs_honda_update));
        mainActivity.setDisplayAbsBackButton(true);

        mainActivity.setDisplayAbsSearchButton(false);
        mainActivity.setDisplayAbsCloseButton(false);
        // The refresh button is shown here. The download task swaps it for the progress bar in
        // onPreExecute, and the load task swaps it back when done.
        mainActivity.setDisplayAbsRefreshButton(true);
        mainActivity.setDisplayAbsProgressBar(false);

        btnRefresh = mainActivity.getAbsRefreshButton();
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-arms the guard so the call below always starts a new download, cancelling any
                // download still running.
                isNeedToLoadHondaUpdate = true;
                getHondaUpdateDataFromServToDB();
            }
        });
    }

    private void getHondaUpdateDataFromServToDB() {
        if (isNeedToLoadHondaUpdate) {
            isNeedToLoadHondaUpdate = false;
            // Cancelling the running download and replacing its reference stops its onPostExecute
            // from starting a second load.
            cancleGetHondaUpdateFromServToDBTask();
            getHondaUpdateDataFromServToDBTask = new GetHondaUpdateDataFromServToDBAsync();
            getHondaUpdateDataFromServToDBTask.execute();
        }
    }

    private void goToHondaUpdateDetailFragment(HondaUpdateVO h) {
        // The detail screen receives the row as a Parcelable under HondaUpdateVO.TAG. Because of
        // addToBackStack, pressing back returns to this fragment instance with its fields,
        // including the list, still in place.
        Bundle b = new Bundle();
        b.putParcelable(HondaUpdateVO.TAG, h);
        HondaUpdateDetailFragment honDetailFrg = new HondaUpdateDetailFragment();
        honDetailFrg.setArguments(b);

        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        ft.replace(R.id.frameContent, honDetailFrg,
                HondaUpdateDetailFragment.TAG);

        ft.addToBackStack(HondaUpdateDetailFragment.TAG);
        ft.commit();
    }

    private class LoadHondaUpdateFromDBToListViewAsync extends
            AsyncTask<Void, Void, Void> {

        /**
         * This list is filled on the background thread and reaches the adapter's list only in
         * onPostExecute, on the main thread.
         */
        private List<HondaUpdateVO> lstResult = new ArrayList<HondaUpdateVO>();

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The list is rebuilt from scratch on every load. It is copied into the adapter's
                // list in onPostExecute, before notifyDataSetChanged.
                List<HondaUpdateVO> lstTmp = new DBController()
                        .GetAllHondaUpdates(getActivity());
                if (lstTmp.size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                            new Locale("en"));
                    Calendar c = Calendar.getInstance(new Locale("en"));
                    // Today is formatted and then parsed back, so curDate is midnight like the
                    // time-less row dates. Without this, the time of day would make a row that
                    // ends today fail the end check.
                    String strCurDate = sdf.format(c.getTime());
                    Date curDate = sdf.parse(strCurDate);

                    for (HondaUpdateVO h : lstTmp) {

                        Date startDate = sdf.parse(h.getStartDate());
                        Date endDate = sdf.parse(h.getEndDate());

                        // Both bounds are inclusive: a row that starts and ends today is kept, and
                        // one that ended yesterday is not. An unparsable date throws and ends the
                        // loop, so only the rows kept before it are shown.
                        if (curDate.compareTo(startDate) >= 0
                                && curDate.compareTo(endDate) <= 0) {
                            lstResult.add(h);
                        }
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG
                                + " : LoadHondaUpdateFromDBToListViewAsync (doInBackground)",
                        ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                lstHondaUpdateVO.clear();
                lstHondaUpdateVO.addAll(lstResult);
                lvAdapHondaUpdate.notifyDataSetChanged();
                lvHondaUpdate.invalidate();
            } catch (Exception ex) {
                Log.e(TAG
                                + " : LoadHondaUpdateFromDBToListViewAsync (onPostExecute)",
                        ex.toString());
            }
            // These calls come after the try, so the refresh button returns and the progress bar
            // hides even when updating the list failed.
            mainActivity.setDisplayAbsRefreshButton(true);
            mainActivity.setDisplayAbsProgressBar(false);
        }
    }

    private class GetHondaUpdateDataFromServToDBAsync extends
            AsyncTask<Void, Void, String> {

        /**
         * Captured when the task is built on the main thread and used for the database writes. The
         * network check below calls getActivity() instead.
         */
        private Context _context = getActivity().getApplicationContext();
        private String SUCCESS = "SUCCESS";
        private String FAIL = "FAIL";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainActivity.setDisplayAbsRefreshButton(false);
            mainActivity.setDisplayAbsProgressBar(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // When the device is offline or the server returns an empty list, nothing is
                // written and SUCCESS is still returned, so the old stored rows remain.
                if (HelperUtil.IsNetworkAvailable(getActivity())) {


                    List<HondaUpdateVO> lstHondaUpdateVO_Serv = WSConnector.GetHondaUpdateList();
                    if (lstHondaUpdateVO_Serv.size() > 0) {
                        int id = 0;
                        // Clear all old honda updates from phone data store
                        new DBController().deleteHondaUpdateAll(_context);

                        for (HondaUpdateVO hInsert : lstHondaUpdateVO_Serv) {
                            // Rows get ids 1, 2, 3 and so on in the order the server returned
                            // them, overwriting any id they arrived with.
                            id = id + 1;
                            hInsert.setId(id);
                            new DBController().SaveHondaUpdate(_context, hInsert);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG + " : GetHondaUpdateFromServToDBAsync", ex.toString());
                // FAIL is returned only on an exception, and onPostExecute ignores the result
                // either way.
                return FAIL;
            }
            return SUCCESS;
        }

        @Override
        protected void onPostExecute(String result) {

            // The list is always reloaded from the database, so stored rows still appear after a
            // failed download.
            cancleLoadHondaUpdateFromDBToListViewTask();
            loadHondaUpdateFromDBToListViewTask = new LoadHondaUpdateFromDBToListViewAsync();
            loadHondaUpdateFromDBToListViewTask.execute();
        }
    }

    // Create a BroadcastReceiver for detecting changes in Connectivity
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // To know is network available or not?
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // The first broadcast received only records the state and never starts a download.
            if (intentNetworkState == null) {
                intentNetworkState = intent;
            } else {

                if (intentNetworkState
                        .getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) == noConnectivity) {
                    intentNetworkState = intent;
                } else {
                    // Example: if the stored broadcast had no connectivity and the new one has
                    // connectivity, a download starts. In the reverse case the new broadcast is
                    // only recorded.
                    intentNetworkState = intent;

                    // Reload only when the connection came back
                    if (!noConnectivity) {
                        isNeedToLoadHondaUpdate = true;
                        getHondaUpdateDataFromServToDB();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The tasks are cancelled so their onPostExecute does not touch a ListView that is going
        // away. The receiver is unregistered to match the registration made in onCreateView.
        cancleGetHondaUpdateFromServToDBTask();
        cancleLoadHondaUpdateFromDBToListViewTask();
        mainActivity.setDisplayAbsRefreshButton(false);
        mainActivity.unregisterReceiver(networkStateReceiver);

        super.onDestroyView();
    }

    /**
     * Only a task that has not finished is cancelled and its reference dropped. A finished task's
     * reference stays, and later calls pass over it through the null and status checks.
     */
    private void cancleLoadHondaUpdateFromDBToListViewTask() {

        if (loadHondaUpdateFromDBToListViewTask != null) {
            if (loadHondaUpdateFromDBToListViewTask.getStatus() != GetHondaUpdateDataFromServToDBAsync.Status.FINISHED) {
                loadHondaUpdateFromDBToListViewTask.cancel(true);
                loadHondaUpdateFromDBToListViewTask = null;
            }
        }

    }

    private void cancleGetHondaUpdateFromServToDBTask() {
        if (getHondaUpdateDataFromServToDBTask != null) {
            if (getHondaUpdateDataFromServToDBTask.getStatus() != GetHondaUpdateDataFromServToDBAsync.Status.FINISHED) {
                getHondaUpdateDataFromServToDBTask.cancel(true);
                getHondaUpdateDataFromServToDBTask = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
