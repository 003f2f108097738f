/*
 * Passes a map view, an optional annotation list and optional cluster settings to the library's
 * Clusterer. Any annotation list given is copied first.
 */
package com.melbenex.rsa.th.polaris;

import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.cluster.ClusterConfig;
import com.sybevo.polaris.cluster.Clusterer;

import java.util.ArrayList;
import java.util.List;

public class PlaceClusterer extends Clusterer
{
	public PlaceClusterer(PolarisMapView view, List<Annotation> data, ClusterConfig config)
	{
		super(view, castList(data), config);
	}
	
	public PlaceClusterer(PolarisMapView view, ClusterConfig config)
	{
		super(view, config);
	}
	
	public PlaceClusterer(PolarisMapView view, List<Annotation> data)
	{
		super(view, castList(data));
	}
	
	public PlaceClusterer(PolarisMapView view)
	{
		super(view);
	}
	
	/**
	 * Copies the elements into a new ArrayList, so later changes to the caller's list do not
	 * change what the superclass received. A null list makes addAll throw.
	 */
	private static List<Annotation> castList(List<? extends Annotation> data){
		List<Annotation> list = new ArrayList<Annotation>();
		list.addAll(data);
		return list;
	}
}
