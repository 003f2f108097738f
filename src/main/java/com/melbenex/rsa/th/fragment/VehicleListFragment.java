/*
 * Lists the vehicles stored in the local database and routes a tapped vehicle according to the
 * menu state of the host MainActivity. onCreateView casts the host and calls initView, which sets
 * the action bar and wires the add row and list listeners. It then decides whether the add row
 * shows, based on saved HondaLink data or, failing that, the arguments and menu state. Finally it
 * fills vehicleVoList from DBController and refreshes the adapter built over that same list
 * instance. Long-press deletion is wired only when no HondaLink data is saved and the settings
 * flag is true in the arguments; a confirmed delete reloads the list.
 */
package com.melbenex.rsa.th.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.adapter.VehicleAdapter;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.db.VehicleDBAdapter;
import com.melbenex.rsa.th.external.honda.HondaLinkData;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.List;

public class VehicleListFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + VehicleListFragment.class.getSimpleName();
	
	/**
	 * Argument key; when its boolean is true and no HondaLink data is saved, long-pressing a row
	 * offers deletion.
	 */
	public static final String KEY_ARGUMENT_SHOW_FROM_SETTING = "com.melbenex.rsa.th.fragment.VehicleListFragment.KEY_ARGUMENT_SHOW_FROM_SETTING";
	
	private ListView lvVehicle;
	private TextView txtAddVehicle;
	private LinearLayout layoutAddVehicle;
	/**
	 * The list instance handed to the adapter; loadVehicleFromDB clears and refills it in place
	 * rather than replacing it.
	 */
	private List<VehicleVO> vehicleVoList;
	
	/**
	 * Set in onCreateView and read by every navigation and menu check in this fragment.
	 */
	MainActivity mainActivity;
	private VehicleDBAdapter vehicleDBAdapter;
	private VehicleAdapter vehicleListAdapter;
	
	public VehicleListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);
		
		// Must run before initView, because initActionBar and the listeners read mainActivity; the
		// cast throws ClassCastException if the host is not a MainActivity.
		mainActivity = (MainActivity) getActivity();
		
		initView(view);
		
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	private void initView(View view)
	{
		initActionBar();
		
		txtAddVehicle = (TextView) view.findViewById(R.id.txtAddVehicle);
		layoutAddVehicle = (LinearLayout) view.findViewById(R.id.layoutAddVehicle);
		// Opens VehicleDetailFragment with no arguments, unlike the row tap, which passes the
		// vehicle and an EDIT action; the transaction is added to the back stack so Back returns
		// here.
		layoutAddVehicle.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				VehicleDetailFragment vDetailFrg = new VehicleDetailFragment();
				FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.frameContent, vDetailFrg, VehicleDetailFragment.TAG);
				ft.addToBackStack(VehicleDetailFragment.TAG);
				ft.commit();
			}
		});
		
		lvVehicle = (ListView) view.findViewById(R.id.lvVehicle);
		// Created before the adapter so the adapter and loadVehicleFromDB work on the same list.
		vehicleVoList = new ArrayList<VehicleVO>();
		vehicleListAdapter = new VehicleAdapter(getActivity(), R.layout.adapter_vehicle_item, vehicleVoList);
		lvVehicle.setAdapter(vehicleListAdapter);
		lvVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				try 
				{
					Log.d("DEBUG_D", "VehicleListFragment -> onItemClick");
					VehicleVO v = (VehicleVO) parent.getItemAtPosition(position);
					if (v != null) 
					{
						// The request-problem flow takes precedence: the vehicle is stored on the
						// shared ObjHolder.creatFileRequest and the problem list opens. Otherwise
						// a tap opens the edit screen only when the Vehicle sub menu is selected;
						// in any other menu state it does nothing.
						if (mainActivity.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem)
						{
							ProblemListFragment problemListFragment = new ProblemListFragment();
							ObjHolder.creatFileRequest.setVehicle(v);
							FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.frameContent, problemListFragment, ProblemListFragment.TAG);
							ft.addToBackStack(ProblemListFragment.TAG);
							ft.commit();
						}
						else if (mainActivity.getSubMenuItemSelected() == ConstantsUtil.SubMenuItem.Vehicle)
						{
							Bundle b = new Bundle();
							// The detail screen gets the vehicle under VehicleVO.TAG plus the key
							// VehicleVO.TAG + "[ACTION]" set to "EDIT".
							b.putParcelable(VehicleVO.TAG, v);
							b.putString(VehicleVO.TAG + "[ACTION]", "EDIT");
							VehicleDetailFragment vDetail = new VehicleDetailFragment();
							vDetail.setArguments(b);
							FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.frameContent, vDetail, VehicleDetailFragment.TAG);
							ft.addToBackStack(VehicleDetailFragment.TAG);
							ft.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// With saved HondaLink data, the add row is hidden if a car was just added, else shown
		// with the HondaLink text; in this branch no long-press delete is wired.
		HondaLinkData hondaLinkData  = SharedPreferencesUtil.getHondaLinkObj(getActivity());
		if (hondaLinkData != null)
		{
			if (hondaLinkData.isJustAddedNewCar())
			{
				layoutAddVehicle.setVisibility(View.GONE);
			}
			else
			{
				// This local has the same name as the field and is looked up inside
				// layoutAddVehicle.
				TextView txtAddVehicle = (TextView)layoutAddVehicle.findViewById(R.id.txtAddVehicle);
				txtAddVehicle.setText(R.string.text_btn_add_new_vehicle_from_hondalink);
				layoutAddVehicle.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			Bundle bArgument = getArguments();
			if (bArgument != null ) {
				// getBoolean yields false when the key is absent, so deletion stays off unless the
				// caller sets it.
				boolean bShownFromSetting = bArgument.getBoolean(KEY_ARGUMENT_SHOW_FROM_SETTING);
				if (bShownFromSetting) {
					// If view vehicle profiles from Setting, would allow user to delete vehicles
					lvVehicle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {						
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								VehicleVO vDelete = (VehicleVO) parent.getItemAtPosition(position);
								if (vDelete != null) {
									confirmDeletionVehicle(vDelete);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Returning false leaves the long press unconsumed; true below
								// marks it handled.
								return false;
							}
							return true;
						}
					});
				}
			}
			// The request-problem flow only picks an existing vehicle, so the add row is hidden.
			if (mainActivity.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem)
			{
				layoutAddVehicle.setVisibility(View.GONE);
			}
		}
				
		// Loading must come before the refresh so the adapter sees the new rows.
		loadVehicleFromDB();
		updateVehicleListView();
	}
	
	private void initActionBar()
	{
		// Both branches show the back button; only the title differs.
		if (mainActivity.getBottomMenuItemSelected() == ConstantsUtil.BottomMenuItem.RequestProblem)
		{
			mainActivity.setActionBarTitle(mainActivity.getResources().getString(R.string.abs_select_vehicle));
			mainActivity.setDisplayAbsBackButton(true);
		}
		else
		{
			mainActivity.setActionBarTitle(mainActivity.getResources().getString(R.string.abs_vehicles));
			mainActivity.setDisplayAbsBackButton(true);
		}
	}
	
	private void loadVehicleFromDB() {
		try 
		{
			if (vehicleVoList == null) {
				vehicleVoList = new ArrayList<VehicleVO>();				
			} else {
				vehicleVoList.clear();
			}
			
			// If the query throws, the exception is printed and the list stays empty after the
			// clear.
			vehicleVoList.addAll(new DBController().GetAllVehicles(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog cannot be dismissed with Back; "Yes" calls deleteVehicle directly, "No" just
	 * cancels.
	 */
	private void confirmDeletionVehicle(final VehicleVO vDelete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.vehicle_detele_description)
				.setTitle(R.string.vehicle_detele_title)
				.setCancelable(false)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Do delete vehicle
						deleteVehicle(vDelete);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The DeleteVehicle task calls deleteVehicle in doInBackground and refreshes the list in
	 * onPostExecute.
	 */
	private void deleteVehicleInBackground(VehicleVO vDelete) {
		new DeleteVehicle().execute(vDelete);
	}
	
	/**
	 * Delete vehicle from vehicle local database.
	 * @param vDelete
	 */
	public void deleteVehicle(VehicleVO vDelete) {
		// On a true result the list is reloaded from the database and redrawn with a success
		// toast; on false or an exception only the failure toast shows and the list is unchanged.
		try {
			boolean bRes = new DBController().deleteVehicle(getActivity(), vDelete);
			if (bRes) {
				// Delete vehicle in local database successfully
				// Update vehicle list view
				loadVehicleFromDB();
				updateVehicleListView();
				showToastMessage(R.string.vehicle_deleted);
			} else {
				showToastMessage(R.string.vehicle_cannot_delete);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToastMessage(R.string.vehicle_cannot_delete);
		}
		
	}
	
	private void updateVehicleListView() {
		// Tells the adapter that its backing list changed so the rows rebind.
		vehicleListAdapter.notifyDataSetChanged();
		lvVehicle.invalidate();
		
		if (vehicleVoList != null && vehicleVoList.size() >0) {
		}
	}
	
	private void showToastMessage(int string_id) {
		Toast.makeText(getActivity(), string_id, Toast.LENGTH_SHORT).show();
	}
	
	private class DeleteVehicle extends AsyncTask<VehicleVO, String, String> {
		private boolean isCancel = false;

		@Override
		protected String doInBackground(VehicleVO... params) {
			try {
				// Only the first vehicle passed to execute is deleted.
				deleteVehicle(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return "FAIL";
			}
			return "SUCCESS";
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancel) {
				updateVehicleListView();
			}
		}
	}

}
