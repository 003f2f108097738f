package com.melbenex.rsa.th.map;

import android.util.Log;

import com.melbenex.rsa.th.exception.RSAException;
import com.melbenex.rsa.th.utilities.JSONConnector;
import com.google.android.maps.GeoPoint;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RouteManager {
	private static final String TAG = "RSACHE:" + RouteManager.class.getSimpleName();
	
	/**
	 * Load route info for a given start and end GeoPoints.  This uses Google Maps API.
	 * @param startPoint
	 * @param endPoint
	 * @param aZoom
	 * @return decoded route points
	 */
	public static List<GeoPoint> LoadRouteData(GeoPoint startPoint, GeoPoint endPoint, int aZoom) {
		// Passing null waypoints and a null mode leaves both parameters out of the URL.
		return LoadRouteData(startPoint, endPoint, null, aZoom, null);
	}
	
	/**
	 * Load route info for a given start and end point and route mode.  This uses Google Maps API.
	 * @param startPoint
	 * @param endPoint
	 * @param aZoom
	 * @param aRouteMode
	 * @return decoded route points
	 */
	public static List<GeoPoint> LoadRouteData(GeoPoint startPoint, GeoPoint endPoint, int aZoom, String aRouteMode ) {
		return LoadRouteData(startPoint, endPoint, null, aZoom, aRouteMode);
	}
	
	/**
	 * Load route info for a given start and end point, optional waypoints and route mode.  This uses Google Maps API.
	 * @param startPoint
	 * @param endPoint
	 * @param aWayPointsList
	 * @param aZoom
	 * @param aRouteMode
	 * @return decoded route points
	 */
	public static List<GeoPoint> LoadRouteData(GeoPoint startPoint, GeoPoint endPoint, List<GeoPoint> aWayPointsList, int aZoom, String aRouteMode) {
		
		final String url = "http://maps.googleapis.com/maps/api/directions/json?";
		final StringBuilder urlString = new StringBuilder("");
		urlString.append(url);
		urlString.append("origin=");
		// E6 integers divided by 1e6 give degrees. For example, 13756300 becomes 13.7563.
		urlString.append(((startPoint.getLatitudeE6()/1e6))+","+(((startPoint.getLongitudeE6()/1e6))));
		urlString.append("&destination=");
		urlString.append(endPoint.getLatitudeE6()/1e6 + "," +endPoint.getLongitudeE6()/1e6);
		
		if(aWayPointsList != null && aWayPointsList.size() > 0){
			for(int i=0; i<aWayPointsList.size(); i++){
				GeoPoint wp = aWayPointsList.get(i);
				// The first waypoint opens the parameter and later ones are joined with "|", e.g.
				// "&waypoints=1.0,2.0|3.0,4.0".
				if (i > 0){
					urlString.append("|");
				} else {
					urlString.append("&waypoints=");
				}
				urlString.append( (wp.getLatitudeE6()/1e6) + "," + (wp.getLongitudeE6()/1e6) );
			}
		}
		
		urlString.append("&sensor=true");
		// When the mode is null, the parameter is left out and the service uses its default.
		if(aRouteMode != null)
			urlString.append("&mode=" + aRouteMode );
		
		return GetGeoList(urlString.toString());
	}
	
	/**
	 * Calls the directions service and decodes the overview polyline of the first route.
	 * @param aURL
	 * @return decoded route points, empty on error
	 */
	private static List<GeoPoint> GetGeoList(String aURL){
		// Stays empty if the call or JSON parsing fails. That includes a reply with no routes,
		// where getJSONObject(0) throws JSONException.
		List<GeoPoint> resultList = new ArrayList<GeoPoint>();
		
		try {
			String json = JSONConnector.CallGoogleAPI(aURL);
		    Log.d(TAG, "mapJSON: "+ json);
		    JSONObject jsonObject = new JSONObject(json);
		    String encodedString = jsonObject.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
		    
		    resultList = decodePoly(encodedString);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RSAException e) {
			e.printStackTrace();
		}
		
		return resultList;
	}
	
	
	/**
	 * Decodes a Google encoded polyline string into GeoPoints.
	 * @param encoded
	 * @return decoded points
	 */
	private static List<GeoPoint> decodePoly(String encoded) {
    	
		List<GeoPoint> poly = new ArrayList<GeoPoint>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;
	 
	    // The input must hold complete lat/lng pairs. A string that ends in the middle of a value
	    // makes charAt throw StringIndexOutOfBoundsException.
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Each character minus 63 gives 5 data bits plus a continuation bit (0x20). The
	            // chunks are combined low bits first.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // A set low bit marks a negative value. For example, result 3 gives ~1 = -2, and
	        // result 4 gives 2.
	        int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
	        // Each value is a change from the previous point, so the running sums are the absolute
	        // coordinates.
	        lat += dlat;
	 
	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
	        lng += dlng;
	 
	        // Sums are in units of 1e-5 degrees. For example, 3850000 becomes 38.5 degrees, which
	        // is 38500000 in E6.
	        GeoPoint p = new GeoPoint(
		        	(int) ( (lat/100000d) * 1E6),
		            (int) ( (lng/100000d) * 1E6));
	        poly.add(p);
	    }
	    
	    return poly;
    }
	
	
	/**
	 * Parse the returned string to create the route. Default uses URL; plz
	 * change it if you like to use your own directions source (e.g. other map
	 * provider).
	 * 
	 * @param aURL
	 * @return parsed data set, or null on error
	 */
	@Deprecated
	public static NavigationDataSet GetNavigationDataSet(String aURL) {
		Log.d(TAG,"Connecting to Google Maps - " + aURL);
		NavigationDataSet result = null;
		try {
			URL aUrl = new URL(aURL);

			URLConnection conn;
			conn = aUrl.openConnection();
			conn.connect();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Don't resolve external entities from the downloaded document
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			NavigationSaxHandler navSax2Handler = new NavigationSaxHandler();
			xr.setContentHandler(navSax2Handler);
			InputStream in = aUrl.openStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}

			// Returns null on any exception.
			result = navSax2Handler.getParsedData();
		} catch (Exception e) {
			Log.e(TAG,"error getting route info", e);
		}

		return result;
	}
	
}
