/*
 * Shows one dealer, passed in the fragment arguments as a DealerAnnotation. It fills in the name,
 * address and remark in the selected language and the phone number, and places a pin on a small
 * map. The Call button lists the dealer's numbers in a dialog and dials the one chosen. The
 * Direction button opens a maps URL built from the dealer's point. The map is one PolarisMapView
 * shared through the static MapViewExchanger.pMapView field. This fragment detaches it from any
 * earlier parent before adding it to its own container, and clears its annotations and overlays in
 * onDestroy so the next user starts empty.
 */
package com.melbenex.rsa.th.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.util.ArrayList;
import java.util.Locale;

public class DealerDetailFragment extends SherlockFragment {

	public static final String TAG = "[RSA_TH]" + DealerDetailFragment.class.getSimpleName();
	
	private TextView tvCompanyName;
	private TextView tvAddress;
	private TextView tvRemark;
	private TextView tvPhoneNumber;
	
	private Button btnCall;
	private Button btnDirection;
	
	private DealerAnnotation dealerAnnotation;
	private View rootView;
	
	private PolarisMapView pMapView;
	private MapController mc;
	private ArrayList<Annotation> annotations;
	private ViewGroup mapContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
		rootView = inflater.inflate(R.layout.fragment_dealer_detail, container, false);
		initView();
		return rootView;
	}
	
	private void initView() {
		
		tvCompanyName = (TextView) rootView.findViewById(R.id.tvCompanyName);
		tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
		tvRemark = (TextView) rootView.findViewById(R.id.tvRemark);
		tvPhoneNumber = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
		
		btnCall = (Button) rootView.findViewById(R.id.btnCall);
		btnDirection = (Button) rootView.findViewById(R.id.btnDirection);
		
		tvCompanyName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		tvAddress.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		tvRemark.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		tvPhoneNumber.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(getActivity()));
		btnCall.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		btnDirection.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(getActivity()));
		
		FontManager.setFontSizeInfomationLabel(getActivity(), tvCompanyName);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvAddress);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvRemark);
		FontManager.setFontSizeInfomationLabel(getActivity(), tvPhoneNumber);
		FontManager.setBigFontSizeButton(getActivity(), btnCall);
		FontManager.setBigFontSizeButton(getActivity(), btnDirection);
		
		// The dealer is read under the DealerAnnotation.TAG key. If the arguments or that key are
		// missing, dealerAnnotation stays null: the text views keep their layout defaults, both
		// buttons return early, and the map gets no pin.
		Bundle b = getArguments();
		if(b != null) {
			dealerAnnotation = (DealerAnnotation) b.get(DealerAnnotation.TAG);
		}
		
		if(dealerAnnotation != null) {
			String strLangCode = SharedPreferencesUtil.getSelectedLanguage(getActivity());
			// A language code other than English or Thai leaves name, address and remark unset,
			// while the phone number below is still shown.
			if(strLangCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
				tvCompanyName.setText(HelperUtil.ParseNull(dealerAnnotation.getCompanyNameEn()));
				tvAddress.setText(HelperUtil.ParseNull(dealerAnnotation.getAddressEn()));
				tvRemark.setText(HelperUtil.ParseNull(dealerAnnotation.getRemarkEn()));
			} else if(strLangCode.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString())) {
				tvCompanyName.setText(HelperUtil.ParseNull(dealerAnnotation.getCompanyNameTh()));
				tvAddress.setText(HelperUtil.ParseNull(dealerAnnotation.getAddressTh()));
				tvRemark.setText(HelperUtil.ParseNull(dealerAnnotation.getRemarkTh()));
			}
			
			tvPhoneNumber.setText(HelperUtil.ParseNull(dealerAnnotation.getPhone()));
		}
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmCall();
			}
		});
		
		btnDirection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dealerAnnotation == null) {
					return;
				}
				// The point is stored in integer micro-degrees, so dividing by 1e6 gives degrees;
				// for example, 13756300 becomes 13.756300 with %f's six decimals. Locale.US keeps
				// the decimal separator a period, because a comma from another locale would
				// corrupt the URL.
				String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", dealerAnnotation.getPoint().getLatitudeE6()/1e6,dealerAnnotation.getPoint().getLongitudeE6()/1e6);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				getActivity().startActivity(intent);
			}
		});
		
		initActionBar();
		initPolarisMapView();
	}
	
	private void initActionBar() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.setActionBarTitle(getActivity().getResources().getString(R.string.abs_dealer_detail));
		mainActivity.setDisplayAbsBackButton(true);
		mainActivity.hideAllButtonOnActionBar();
	}
	
	/**
	 * Initialize the PolarisMapView.
	 */
	private void initPolarisMapView() {
		mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);	
		
		// The shared map view is created once and reused by every later showing of this fragment.
		if(MapViewExchanger.pMapView == null){
			MapViewExchanger.CreatePolarisMapView(getActivity());
		}	
		//The map view is shared. Check and remove pMapView in previous parent to avoid conflict.
		removePolarisMapViewInPreviousParent();
		
		// pMapView is only a local alias of the shared instance, so changes made here persist into
		// the next fragment that uses it.
		pMapView = MapViewExchanger.pMapView;

		try {
			mc = pMapView.getController();
			// Zoom and clickability are set on every showing because the shared view keeps
			// whatever state its previous user left.
			mc.setZoom(17);
			pMapView.setClickable(false);

			if(dealerAnnotation != null) {
				// The latitude and longitude strings must be whole numbers already in
				// micro-degrees, which the int GeoPoint constructor expects. A non-integer value
				// throws and jumps to the catch block, which also skips addView, so the map is not
				// shown at all.
				int lat = Integer.parseInt(dealerAnnotation.getLat());
				int lng = Integer.parseInt(dealerAnnotation.getLon());
				GeoPoint point = new GeoPoint(lat, lng);
				
				annotations = new ArrayList<Annotation>();
				annotations.add(new Annotation(point, ""));
				
				pMapView.setAnnotations(annotations, R.drawable.map_pin_dealer);
				mc.animateTo(point);
			}
			// Adding a view that still has a parent throws, which is why the detach step has to
			// run before this line.
			mapContainer.addView(pMapView);
		} catch (Exception ex) {
			Log.e(TAG, "PolarisMapView Error", ex);
		}
				
	}
	
	/**
	 * Remove PolarisMapView in previous parent. 
	 */
	private void removePolarisMapViewInPreviousParent() {
		// getParent is null when the shared view is not attached anywhere, so nothing is removed
		// in that case.
		ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
		if(parent != null) {
			parent.removeView(MapViewExchanger.pMapView);
		}
	}
	
	private void confirmCall() {
		
		if(dealerAnnotation == null) {
			return;
		}
		// These numbers become the dialog items, and the tapped index `which` picks the number to
		// dial.
		final CharSequence[] strPhoneNumbers = dealerAnnotation.getPhones();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Call")
		.setItems(strPhoneNumbers, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When the permission is missing, the tap only requests it and places no call, so
				// the user has to pick the number again after granting.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    int MY_PERMISSION_CALL = 2;
                    getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_CALL);
                } else {
                	// ACTION_CALL dials at once without showing the dialer, which is why it needs
                	// the CALL_PHONE permission checked above.
                	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+strPhoneNumbers[which]));
					startActivity(intent);
                }
			}
		})
		.setCancelable(true)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void clearStateOfMapView() {
		// Resets the shared view by dropping overlays and child views and replacing the
		// annotations with an empty list, so the next fragment does not inherit this dealer's pin.
		pMapView.setClickable(false);
		pMapView.removeAllOverlays();
		pMapView.removeAllViews();
		pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_dealer);
		pMapView.invalidate();
	}
	
	
	@Override
	public void onDestroy() {
		// The shared map is cleared before the superclass teardown runs.
		clearStateOfMapView();
		super.onDestroy();
	}
}
