/*
 * Draws map markers for clustered items. Single items get a fixed resource icon and, when
 * displayInfo is set, open their info window once placed. Clusters get that same icon as a
 * background with the item count drawn over it in bold text. One IconGenerator, built in the
 * constructor, is reused for every cluster.
 */
package com.melbenex.rsa.th.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.melbenex.rsa.th.ford.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

public class MapClusterRenderer extends DefaultClusterRenderer<MapClusterItem> {

	/**
	 * Shared by all cluster renders. Background and padding are set again on each call, so no
	 * earlier cluster's settings carry over.
	 */
	private IconGenerator mClusterIconGenerator;
	private int iconID;
	private Context context;
	private boolean displayInfo;
	private int squareTextColor;

	public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager, boolean displayInfo, int iconID, int squareTextColor) {
		super(context, map, clusterManager);
		this.context = context;
		this.displayInfo = displayInfo;
		this.iconID = iconID;
		// Must be set before makeSquareTextView runs below, because that method reads it for the
		// text color.
		this.squareTextColor= squareTextColor;
		mClusterIconGenerator = new IconGenerator(context);
		mClusterIconGenerator.setContentView(makeSquareTextView(context));
	}

	private SquareTextView makeSquareTextView(Context context) {
		SquareTextView squareTextView = new SquareTextView(context);
		squareTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		squareTextView.setTextColor(this.squareTextColor);
		squareTextView.setTypeface(null,Typeface.BOLD);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		squareTextView.setLayoutParams(layoutParams);
		// The IconGenerator finds its text view by this id when makeIcon writes the count.
		squareTextView.setId(R.id.amu_text);
		return squareTextView;
	}

	@Override
	protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions)
	{
		BitmapDescriptor markerDescriptor = BitmapDescriptorFactory.fromResource(this.iconID);
		markerOptions.icon(markerDescriptor);
	}

	@Override
	protected void onClusterItemRendered(MapClusterItem clusterItem, Marker marker) {
		super.onClusterItemRendered(clusterItem, marker);
		if (this.displayInfo == true) {
			marker.showInfoWindow();
		}
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<MapClusterItem> cluster, MarkerOptions markerOptions) {
		final Drawable clusterIcon = this.context.getResources().getDrawable(this.iconID);
		mClusterIconGenerator.setBackground(clusterIcon);
		// Counts under 10 get left padding 40 and larger counts 30, so a cluster of 7 sits 10
		// pixels further right than one of 12. Top and right padding are 0, bottom is 30.
		if(cluster.getSize() < 10){
			mClusterIconGenerator.setContentPadding(40, 0, 0, 30);
		}else{
			mClusterIconGenerator.setContentPadding(30, 0, 0, 30);
		}
		final Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));

		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
	}
}
