/*
 * Shows the details of one place chosen on the around-me map. onCreateView reads the
 * AroundMeAnnotation from the arguments and, when it has a reference, starts LoadPlaceDetailAsync
 * to fetch PlaceDetails from Google Places off the main thread. onPostExecute stores the reply and
 * calls initView, which fills the labels, wires the call and directions buttons, and borrows the
 * app-wide map view from MapViewExchanger to show a pin. onDestroyView cancels an unfinished load,
 * hides the progress bar and hands the map view back cleared.
 */
package com.melbenex.rsa.th.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.googleplaces.GooglePlacesManager;
import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.googleplaces.PlaceDetails;
import com.melbenex.rsa.th.polaris.AroundMeAnnotation;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Detail of a place picked on the around-me map: name, address, phone, website, a map pin, and
 * call / directions buttons. The place comes as the AroundMeAnnotation argument; its details are
 * loaded from Google Places by reference.
 */
public class AroundMeDetailFragment extends SherlockFragment {

    public static final String TAG = "[RSA_TH]" + AroundMeDetailFragment.class.getSimpleName();

    /**
     * Host activity; the cast in onCreateView means this fragment only works inside MainActivity.
     */
    private MainActivity mainAct;
    private View rootView;
    private AroundMeAnnotation place;
    /**
     * Set only by onPostExecute; initView reads it only on the success path, where it is known to
     * be non-null.
     */
    private PlaceDetails placeDetails;
    /**
     * Kept so onDestroyView can cancel a load that is still running; cleared when the load
     * completes.
     */
    private LoadPlaceDetailAsync loadTask;

    private PolarisMapView pMapView;
    private ViewGroup mapContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainAct = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_around_me_detail, container, false);
        initActionBar();

        Bundle b = getArguments();
        if (b != null) {
            place = (AroundMeAnnotation) b.getParcelable(AroundMeAnnotation.TAG);
        }
        // Without a place or a reference there is nothing to fetch, so the not-loaded layout shows
        // at once.
        if (place != null && !TextUtils.isEmpty(place.getReference())) {
            loadTask = new LoadPlaceDetailAsync();
            loadTask.execute(place.getReference());
        } else {
            initView(false);
        }
        return rootView;
    }

    private void initActionBar() {
        mainAct.setActionBarTitle(mainAct.getResources().getString(R.string.abs_place_detail));
        mainAct.setDisplayAbsBackButton(true);
        mainAct.hideAllButtonOnActionBar();
    }

    /** Shows the detail layout (only after a reply with status "OK") or the not-loaded layout. */
    private void initView(boolean isSuccess) {
        if (!isSuccess) {
            rootView.findViewById(R.id.rootPlaceUnload).setVisibility(View.VISIBLE);
            return;
        }
        rootView.findViewById(R.id.rootPlaceDetail).setVisibility(View.VISIBLE);

        TextView tvName = (TextView) rootView.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
        final TextView tvPhoneNumber = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
        TextView tvWebsite = (TextView) rootView.findViewById(R.id.tvWebsite);
        Button btnCall = (Button) rootView.findViewById(R.id.btnCall);
        Button btnDirection = (Button) rootView.findViewById(R.id.btnDirection);

        tvName.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(mainAct));
        // Loop variables typed TextView also cover the two buttons, since Button extends TextView.
        for (TextView tv : new TextView[] { tvAddress, tvPhoneNumber, tvWebsite, btnCall, btnDirection }) {
            tv.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(mainAct));
        }
        for (TextView tv : new TextView[] { tvName, tvAddress, tvPhoneNumber, tvWebsite }) {
            FontManager.setFontSizeInfomationLabel(mainAct, tv);
        }
        FontManager.setBigFontSizeButton(mainAct, btnCall);
        FontManager.setBigFontSizeButton(mainAct, btnDirection);
        btnCall.setVisibility(View.VISIBLE);
        btnDirection.setVisibility(View.VISIBLE);

        Place result = placeDetails.result;
        showIfNotEmpty(tvName, result.name);
        showIfNotEmpty(tvAddress, result.formatted_address);
        // The call button works only when a phone number is shown; otherwise it stays visible but
        // disabled.
        if (showIfNotEmpty(tvPhoneNumber, result.formatted_phone_number)) {
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the text shown in the label, which is the formatted number from the
                    // place details.
                    HelperUtil.confirmCall(mainAct, tvPhoneNumber.getText().toString());
                }
            });
        } else {
            btnCall.setEnabled(false);
        }
        // LinkMovementMethod is what makes the anchor in the HTML respond to taps.
        if (!TextUtils.isEmpty(result.website)) {
            tvWebsite.setText(Html.fromHtml("<a href='" + result.website + "'>" + result.website + "</a>"));
            tvWebsite.setClickable(true);
            tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
            tvWebsite.setVisibility(View.VISIBLE);
        }

        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint point = place.getPoint();
                // Converts microdegrees to degrees, e.g. 13756331 becomes 13.756331. Locale.US
                // keeps a dot as the decimal separator, which a comma-using locale would otherwise
                // replace, breaking the coordinates in the query.
                String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f",
                        point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });

        // The map is set up last, after the labels and buttons are filled.
        initPolarisMapView();
    }

    private static boolean showIfNotEmpty(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        return true;
    }

    /** Borrows the shared map view and shows one pin on the place. */
    private void initPolarisMapView() {
        mapContainer = (ViewGroup) rootView.findViewById(R.id.lvMap);
        // The map view is shared across the app and created on first use.
        if (MapViewExchanger.pMapView == null) {
            MapViewExchanger.CreatePolarisMapView(mainAct);
        }
        ViewGroup parent = (ViewGroup) MapViewExchanger.pMapView.getParent();
        // A View can have only one parent, so it is detached from wherever it last sat; addView
        // would otherwise throw.
        if (parent != null) {
            parent.removeView(MapViewExchanger.pMapView);
        }
        pMapView = MapViewExchanger.pMapView;
        try {
            MapController mc = pMapView.getController();
            // Fixed zoom 17 centred on the pin; setClickable(false) keeps the embedded map from
            // taking clicks.
            mc.setZoom(17);
            pMapView.setClickable(false);

            ArrayList<Annotation> annotations = new ArrayList<Annotation>();
            annotations.add(new Annotation(place.getPoint(), ""));
            pMapView.setAnnotations(annotations, R.drawable.map_pin_poi);
            mc.animateTo(place.getPoint());
            mapContainer.addView(pMapView);
        } catch (Exception ex) {
            Log.e(TAG, "Error in initPolarisMapView()", ex);
        }
    }

    /** Hands the shared map view back empty, so the next screen does not show this pin. */
    private void clearStateOfMapView() {
        // There is nothing to clear when initPolarisMapView never ran, for example after a failed
        // load.
        if (pMapView == null) {
            return;
        }
        pMapView.removeAllOverlays();
        pMapView.removeAllViews();
        // Removes this pin and the overlays so the next screen that borrows the map starts empty.
        pMapView.setAnnotations(new ArrayList<Annotation>(), R.drawable.map_pin_poi);
        if (mapContainer != null) {
            mapContainer.removeView(pMapView);
        }
        pMapView.invalidate();
        // Dropping the reference makes a second call return at once.
        pMapView = null;
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // cancel(true) stops onPostExecute from running, so initView never touches the views
            // of a destroyed layout.
            loadTask.cancel(true);
            loadTask = null;
        }
        // Hidden here as well, because a cancelled task skips onPostExecute, which would otherwise
        // hide it.
        mainAct.setDisplayAbsProgressBar(false);
        clearStateOfMapView();
        super.onDestroyView();
    }

    class LoadPlaceDetailAsync extends AsyncTask<String, Void, PlaceDetails> {

        @Override
        protected void onPreExecute() {
            mainAct.setDisplayAbsProgressBar(true);
        }

        @Override
        protected PlaceDetails doInBackground(String... reference) {
            try {
                // Any exception, network or parsing, becomes null, which onPostExecute treats as a
                // failed load.
                return new GooglePlacesManager().getPlaceDetails(reference[0]);
            } catch (Exception e) {
                Log.e(TAG, "Err in LoadPlaceDetailAsync", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(PlaceDetails result) {
            loadTask = null;
            mainAct.setDisplayAbsProgressBar(false);
            placeDetails = result;
            // Success needs a non-null reply, status "OK" and a result; any other status shows the
            // not-loaded layout.
            initView(result != null && "OK".equals(result.status) && result.result != null);
        }
    }
}
