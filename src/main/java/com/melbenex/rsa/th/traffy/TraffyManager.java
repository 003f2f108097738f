/*
 * Fetches CCTV camera and VMS sign listings from the Traffy web API and turns each entry into a
 * TraffyAnnotation map marker whose type is set to "cctv" or "vms". GetCCTV fills the JSON
 * endpoint with the key and app id, downloads the body through JSONConnector and hands it to
 * ParseCCTV. GetVMS does the same with the XML endpoint and ParseVMS. Both getters return null
 * when the download is empty, but the parsers differ: ParseCCTV returns null for an empty array,
 * while ParseVMS returns an empty list. There are no instance fields, so calls can run in any
 * order.
 */
package com.melbenex.rsa.th.traffy;

import android.text.TextUtils;
import android.util.Log;

import com.melbenex.rsa.th.exception.RSAException;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.JSONConnector;
import com.melbenex.rsa.th.utilities.TraffyAPIManager;
import com.google.android.maps.GeoPoint;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraffyManager {
	/**
	 * Log tag prefixed with the app-wide GLOBAL_TAG.
	 */
	private static final String TAG = ConstantsUtil.GLOBAL_TAG
			+ TraffyAPIManager.class.getSimpleName();
	/**
	 * Substituted with APP_ID into both URL templates through String.format, key first.
	 */
	private static final String KEY = "YOUR_TRAFFY_KEY";
	private static final String APP_ID = "YOUR_TRAFFY_APP_ID";

	/**
	 * The two %s slots take the key and then the app id, and available=t is part of every request.
	 */
	private static final String URL_GET_VMS = "http://api.traffy.in.th/apis/apitraffy.php?format=XML&api=getVMS&available=t&key=%s&appid=%s";
	private static final String URL_GET_CCTV = "http://api.traffy.in.th/apis/apitraffy.php?format=JSON&api=getCCTV&available=t&key=%s&appid=%s";

	
	private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

	public ArrayList<TraffyAnnotation> GetCCTV() throws JSONException,
			RSAException {
		// Stays null when the download is empty, and the caller then receives that null.
		ArrayList<TraffyAnnotation> arrAnnoList = null;

		try {
			String url = String.format(URL_GET_CCTV, KEY, APP_ID);
			String strJSON = JSONConnector.getJSONFromTraffy(url);
			if (!TextUtils.isEmpty(strJSON)) {
				arrAnnoList = (ArrayList<TraffyAnnotation>) ParseCCTV(strJSON);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The two checked exceptions the method declares are rethrown as they are. Anything
			// else is wrapped in an unchecked RuntimeException, so the throws clause stays as it
			// is.
			if (ex instanceof JSONException) throw (JSONException) ex;
			if (ex instanceof RSAException) throw (RSAException) ex;
			throw new RuntimeException(ex);
		}

		return arrAnnoList;
	}

	/**
	 * Expects a top-level JSON array of objects keyed by camera number. Each key maps to an object
	 * with name, name_th, point, available, url, lastupdate, src, desc and list. Returns null, not
	 * an empty list, when the array is empty.
	 */
	private ArrayList<TraffyAnnotation> ParseCCTV(String jsonString)
			throws JSONException {
		// Text that is not a JSON array throws JSONException, which passes out through GetCCTV.
		JSONArray jsonArray = new JSONArray(jsonString);
		ArrayList<TraffyAnnotation> annoList = null;

		if (jsonArray != null && jsonArray.length() > 0) {
			JSONObject jsonObjRoot = null;
			annoList =  new ArrayList<TraffyAnnotation>();

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObjRoot = (JSONObject) jsonArray.get(i);

				// Every key of the element is taken as a camera number, so one element can hold
				// several cameras.
				JSONArray names = jsonObjRoot.names();
				String no = "";
				for (int j = 0; j < names.length(); j++) {
					// A camera with a missing or mistyped field is logged with its number and
					// skipped, and the remaining cameras still parse.
					try {
						JSONObject jsonObjEachNo = jsonObjRoot
								.getJSONObject(names.getString(j));

						no = names.getString(j);
						String name = jsonObjEachNo.getString("name");
						String name_th = jsonObjEachNo.getString("name_th");

						JSONObject jsonPoint = jsonObjEachNo
								.getJSONObject("point");
						double point_lat = jsonPoint.getDouble("lat");
						double point_lng = jsonPoint.getDouble("lng");
						// GeoPoint takes integer microdegrees, so lat 13.7563 becomes 13756300,
						// and the cast truncates any further digits toward zero.
						GeoPoint point = new GeoPoint(
								(int) (point_lat * 1E6),
								(int) (point_lng * 1E6));

						String available = jsonObjEachNo
								.getString("available");
						String url = jsonObjEachNo.getString("url");
						String last_update = jsonObjEachNo
								.getString("lastupdate");
						String src = jsonObjEachNo.getString("src");
						String desc = jsonObjEachNo.getString("desc");
						// list arrives as one comma-separated string, so "a,b" becomes {"a","b"}.
						// String.split drops trailing empty pieces.
						String[] list = jsonObjEachNo.getString("list").split(
								",");

						TraffyAnnotation cctvObj = new TraffyAnnotation(point,
								name);
						cctvObj.setNo(no);
						cctvObj.setName(name);
						cctvObj.setNameTH(name_th);
						// The raw doubles are also stored as text through the string setters.
						cctvObj.setPointLat(String.valueOf(point_lat));
						cctvObj.setPointLng(String.valueOf(point_lng));
						cctvObj.setAvailable(available);
						cctvObj.setUrl(url);
						cctvObj.setLastUpdate(last_update);
						cctvObj.setSrc(src);
						cctvObj.setDesc(desc);
						cctvObj.setList(list);
						cctvObj.setType("cctv");

						annoList.add(cctvObj);

					} catch (Exception ex) {
						Log.e(TAG, "ParseCCTV No = " + no +"," + ex.toString());
					}

				}

			}

		}
		return annoList;
	}
	
	/**
	 * Any failure, including parser errors that ParseVMS wraps in RuntimeException, is printed and
	 * rethrown unchanged.
	 */
	public ArrayList<TraffyAnnotation> GetVMS() throws Exception {
		ArrayList<TraffyAnnotation> arrAnnoList = null;
		  try{
			String url = String.format(URL_GET_VMS,KEY,APP_ID);
			
			String strXML = JSONConnector.getXmlFromUrl(url);
			if (!TextUtils.isEmpty(strXML)) {
				arrAnnoList = (ArrayList<TraffyAnnotation>) ParseVMS(strXML);
			}
		  }catch(Exception ex){
			  ex.printStackTrace();
			  throw ex;
		  }
		
		return arrAnnoList;
	}


	/**
	 * Streams the XML with a pull parser. It collects the attributes of each vms element and the
	 * text of its url and pstop children in local variables, then builds one annotation when the
	 * closing vms tag arrives. Parser and read errors are rethrown as RuntimeException.
	 */
	public static ArrayList<TraffyAnnotation> ParseVMS(String xmlString) {
		ArrayList<TraffyAnnotation> annoList = new ArrayList<TraffyAnnotation>();
		try {
			String no = "";
			String name = "";
			String name_th = "";
			GeoPoint point = null;
			String point_lat = "";
			String point_lng = "";
			String url = "";
			String pstop = "";
			// Names the element whose text is being read. It is cleared at every end tag, so text
			// found between elements is ignored.
			String curTag = "";

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					curTag = xpp.getName();
					if (curTag.equals("vms")) {
						no = xpp.getAttributeValue(null, "no");
						name = xpp.getAttributeValue(null, "name");
						name_th = xpp.getAttributeValue(null, "name_th");
					} else if (curTag.equals("point")) {
						// Coordinates come from the attributes of point and are converted to
						// microdegrees as in ParseCCTV, so 100.5 becomes 100500000.
						point_lat = xpp.getAttributeValue(null, "lat");
						point_lng = xpp.getAttributeValue(null, "lng");
						point = new GeoPoint((int) (Double.parseDouble(point_lat) * 1E6),
								(int) (Double.parseDouble(point_lng) * 1E6));
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = "";
					// One annotation is built per closing vms tag. If no point element was seen
					// inside it, point is still null.
					if (xpp.getName().equals("vms")) {
						TraffyAnnotation vmsObj = new TraffyAnnotation(point,
								name);
						vmsObj.setNo(no);
						vmsObj.setName(name);
						vmsObj.setNameTH(name_th);
						vmsObj.setPointLat(point_lat);
						vmsObj.setPointLng(point_lng);
						vmsObj.setUrl(url);
						vmsObj.setPstop(pstop);
						vmsObj.setType("vms");

						annoList.add(vmsObj);

						// Reset so that the next vms element does not inherit values from this
						// one.
						no = "";
						name = "";
						name_th = "";
						point = null;
						point_lat = "";
						point_lng = "";
						url = "";
						pstop = "";
					}

				} else if (eventType == XmlPullParser.TEXT) {
					String strTmp = xpp.getText();

					// Only the first non-empty text chunk is kept for url and pstop, because each
					// is filled only while it is still empty.
					if (!TextUtils.isEmpty(strTmp)) {
						if (curTag.equals("url")
								&& !TextUtils.isEmpty(strTmp)
								&& TextUtils.isEmpty(url)) {
							url = xpp.getText();
						} else if (curTag.equals("pstop")
								&& !TextUtils.isEmpty(strTmp)
								&& TextUtils.isEmpty(pstop)) {
							pstop = xpp.getText();
						}
					}

				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return annoList;
	}
}
