/*
 * Fetches CCTV camera and VMS sign records from the Traffy web API and turns them into TraffyPO
 * map objects. A session key is derived from a raw key returned by the session endpoint, then
 * cached in shared preferences with a date string and reused while that date matches today's.
 * GetCCTV and GetVMS build a request URL from a key, fetch the body through JSONConnector and hand
 * it to a parser. CCTV responses are read as a JSON array, and VMS responses as XML walked with a
 * pull parser. An empty key makes the URL builders fall back to the fixed API key.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melbenex.rsa.th.exception.RSAException;
import com.melbenex.rsa.th.polaris.TraffyPO;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraffyAPIManager {

	private static final String TAG = "[RSA_TH]" + TraffyAPIManager.class.getSimpleName();
	
	private static final String SESSION_URL = "http://api.traffy.in.th/apis/getKey.php?appid=YOUR_APP_ID";
	private static final String DEBUG_APP_ID = "YOUR_APP_ID";
	private static final String DEBUG_API_KEY = "YOUR_API_KEY";
	/**
	 * The two %s slots take the key and then the app id, in that order. This template asks for
	 * JSON while the VMS one asks for XML, which is why the two parsers differ.
	 */
	private static final String CCTV_URL = 
			"http://api.traffy.in.th/apis/apitraffy.php?format=JSON&api=getCCTV&available=t&key=%s&appid=%s";
	private static final String VMS_URL = 
			"http://api.traffy.in.th/apis/apitraffy.php?format=XML&api=getVMS&available=t&key=%s&appid=%s";
	
	/**
	 * Builds the session key from two MD5 digests: the app id plus the raw key, and the API key
	 * plus the raw key. Each digest is decoded as UTF-8 text and the two are joined. If MD5 or
	 * UTF-8 is unavailable, the exception is only printed and the empty string is returned.
	 */
	private static String RequestSession() throws JSONException, RSAException {
		String raw_key = JSONConnector.CallGoogleAPI(SESSION_URL);
		String key = "";
		
		MessageDigest m;
		try {
			// digest() resets the MessageDigest after each call, so the second digest hashes only
			// its own input and not the first one's.
			m = MessageDigest.getInstance("MD5");
			try {
				String part1 = new String(m.digest((DEBUG_APP_ID+raw_key).getBytes()), "UTF-8");
				String part2 = new String(m.digest((DEBUG_API_KEY+raw_key).getBytes()), "UTF-8");
				key = part1+part2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		Log.d(TAG, "Session: "+key);
		
		return key;
	}
	
	/**
	 * Returns the cached key when the date part of the stored value equals today's date string,
	 * and requests a new key otherwise. The stored value is split on ';' into key and date, so
	 * "k;D" is reused only while GetDateString() returns D. The result is saved back on every
	 * call, including when the cached key is reused.
	 */
	public static String RequestSession(Context context) throws JSONException, RSAException {
		String keyFromPref = SharedPreferencesUtil.getTraffyId(context);
		String session_id;
		if (TextUtils.isEmpty(keyFromPref)) {
			// no key, assign new
			Log.v(TAG, "session_id not found, request");
			session_id = RequestSession();
		} else {
			// found key, check expire
			String parts[] = keyFromPref.split(";");
			String today_s = HelperUtil.GetDateString();
			// Only the date string is compared, so a key expires when the date changes, not after
			// a fixed span of time.
			if (!today_s.equals(parts[1])) {
				// expired, assign new
				Log.v(TAG, "session_id expired, request");
				session_id = RequestSession();
			} else {
				// not expired
				Log.v(TAG, "valid session_id found, use current: "+parts[0]);
				session_id = parts[0];
			}
		}
		SharedPreferencesUtil.saveTraffyId(context, session_id);
		return session_id;
	}
	
	/**
	 * Without a key, the fixed API key is sent. Otherwise the key is URL-encoded, because the
	 * digest-derived text may contain characters that are not valid in a query string.
	 */
	private static String GetCCTVURL(final String key) throws UnsupportedEncodingException {
		String url;
		if (TextUtils.isEmpty(key)) {
			url = String.format(CCTV_URL, DEBUG_API_KEY, DEBUG_APP_ID);
		} else {
			url = String.format(CCTV_URL, URLEncoder.encode(key, "UTF-8"), DEBUG_APP_ID);
		}
		return url;
	}

	/**
	 * Follows the same key rule as GetCCTVURL, against the XML VMS endpoint.
	 */
	private static String GetVMSURL(final String key) throws UnsupportedEncodingException {
		String url;
		if (TextUtils.isEmpty(key)) {
			url = String.format(VMS_URL, DEBUG_API_KEY, DEBUG_APP_ID);
		} else {
			url = String.format(VMS_URL, URLEncoder.encode(key, "UTF-8"), DEBUG_APP_ID);
		}
		
		return url;
	}
	
	/**
	 * If encoding fails, the URL stays empty and the empty string is still passed to
	 * CallGoogleAPI. A body that is not a JSON array throws JSONException.
	 */
	public static List<TraffyPO> GetCCTV(String key) throws JSONException, RSAException {
		String url = "";
		try {
			url = GetCCTVURL(key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "CCTV url: "+url);
		return ParseCCTV(JSONConnector.CallGoogleAPI(url));
	}
	
    private static List<TraffyPO> ParseCCTV(final String JSONResponse) throws JSONException {
    	JSONArray jArray = new JSONArray(JSONResponse);
    	return ParseCCTV(jArray);
    }
    
    /**
     * Each array element is an object whose values, under any key name, are single camera records.
     * One TraffyPO is produced per inner record, so [{"a":{...},"b":{...}}] yields two entries.
     * The method returns null only for a null array.
     */
    private static List<TraffyPO> ParseCCTV(JSONArray jArray) throws JSONException {
    	List<TraffyPO> list = null;
		if (jArray != null) {
			Log.v(TAG, "Parsing jArray: "+jArray);
			Log.v(TAG, "Parsing jArray length: "+jArray.length());
			list = new ArrayList<TraffyPO>();
			for (int i=0, count=jArray.length(); i<count; i++) {
				JSONObject jo = (JSONObject)jArray.get(i);
				JSONArray names = jo.names();
				int namesLength = names.length();
				Log.v(TAG, "namesLength: "+namesLength);
				for (int j=0; j<namesLength; j++) {
					JSONObject json = jo.getJSONObject(names.getString(j));
					String name = JSONUtil.GetString(json, "name");
					String nameTH = JSONUtil.GetString(json, "name_th");
					JSONObject jPoint = json.getJSONObject("point");
					// Coordinates are stored as integer microdegrees, so lat 13.75 becomes
					// 13750000. The int cast truncates toward zero.
					GeoPoint g = new GeoPoint((int)(jPoint.getDouble("lat") * 1e6),(int)(jPoint.getDouble("lng") * 1e6));
					TraffyPO temp = new TraffyPO(g, name, nameTH);
					temp.setPoint(g);
					temp.setName(name);
					temp.setNameTH(nameTH);
					temp.setAvailable(JSONUtil.GetString(json, "available"));
					temp.setDesc(JSONUtil.GetString(json, "desc"));
					temp.setLastUpdate(JSONUtil.GetString(json, "lastupdate"));
					
					// comma-separated list of image urls
					String lists = JSONUtil.GetString(json, "list");
					List<String> imgList = new ArrayList<String>();
					// Splitting an empty string on ',' gives one empty element, so a camera with
					// no images still gets a one-item list.
					imgList.addAll(Arrays.asList(lists.split(",")));
					temp.setList(imgList);
					
					temp.setSrc(JSONUtil.GetString(json, "src"));
					temp.setUrl(JSONUtil.GetString(json, "url"));
					temp.setType(TraffyPO.Type.CCTV);

					list.add(temp);
				}
			}
		}
		return list;
    }

	public static List<TraffyPO> GetVMS(String key) throws JSONException, RSAException {
		String url = "";
		try {
			url = GetVMSURL(key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "VMS url: "+url);
		// The raw body is logged before parsing. VMS uses the XML format, so it goes to the
		// StringReader overload of ParseVMS.
		String result = JSONConnector.CallGoogleAPI(url);
		Log.d(TAG, "VMS result: "+result);
		return ParseVMS(result);
	}
	
    private static List<TraffyPO> ParseVMS(final String XMLResponse) throws JSONException {
    	StringReader xmlResponse = new StringReader(XMLResponse);
    	return ParseVMS(xmlResponse);
    }
    
    /**
     * Walks the XML events once. It carries the current vms tag's names, url and pstop across
     * events and adds a TraffyPO when a closing vms tag is reached. The record object is created
     * at each point tag from the names of the latest vms start tag, so point must appear inside
     * vms. For example, <vms name="A"><point lat="1" lng="2"/><url>u</url><pstop>3</pstop></vms>
     * yields one VMS with url u and pstop 3. Parser and I/O errors are rethrown as JSONException,
     * so callers handle a single exception type.
     */
    private static List<TraffyPO> ParseVMS(StringReader xmlResponse) throws JSONException {
		List<TraffyPO> list = null;
    	TraffyPO tmp = null;
    	String currentTag = null;
    	
    	String name = "";
    	String nameTH = "";
    	// for setting the url
    	String url = "";
    	int pstop = -1;
		try {
	    	list = new ArrayList<TraffyPO>();
	    	
			XmlPullParserFactory xPPF = XmlPullParserFactory.newInstance();
			// With namespaces off, getName returns the plain tag name and getAttributeValue(null,
			// ...) finds unprefixed attributes.
			xPPF.setNamespaceAware(false);

			XmlPullParser xpp = xPPF.newPullParser();

			xpp.setInput(xmlResponse);
	        
	        // The event type is read again after each next() at the bottom of the loop, so every
	        // branch sees the event just advanced to.
	        while(xpp.getEventType() != XmlPullParser.END_DOCUMENT){
	            if(xpp.getEventType() == XmlPullParser.START_TAG){
	                // currentTag is cleared at end tags, so text after a closing tag, such as
	                // whitespace, is not tied to the last opened tag.
	                currentTag = xpp.getName();
	                Log.v(TAG, "start currentTag: "+currentTag);
	                if (currentTag.equals("vms")){
	                    name = xpp.getAttributeValue(null, "name");
	                    nameTH = xpp.getAttributeValue(null, "name_th");
	                    Log.v(TAG, "tag_vms "+name);
	                } else if ("point".equals(currentTag) && !TextUtils.isEmpty(currentTag)) {
	                	String lat = xpp.getAttributeValue(null, "lat");
		            	String lng = xpp.getAttributeValue(null, "lng");
        				GeoPoint g = new GeoPoint(
        						(int)(Double.parseDouble(lat) * 1e6),
        						(int)(Double.parseDouble(lng) * 1e6));
        				tmp = new TraffyPO(g, name, nameTH);
        				tmp.setName(name);
        				tmp.setNameTH(nameTH);
        				tmp.setPoint(g);
	                }
	            } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
	            	Log.v(TAG, "end currentTag: "+currentTag);
	            	String localName = xpp.getName();
	            	currentTag = null;
	            	if ("vms".equals(localName)) {
	            		Log.v(TAG, "end VMS [url]: "+url);
	            		tmp.setUrl(url);
	            		tmp.setType(TraffyPO.Type.VMS);
	            		// for the pstop
	            		tmp.setPstop(pstop);
        				list.add(tmp);
        				// url and pstop are reset here, so values from one vms never carry into
        				// the next record.
        				url = "";
        				pstop = -1;
	            	}
	            } else if (xpp.getEventType() == XmlPullParser.TEXT) {
	            	String text = xpp.getText();
	            	Log.v(TAG, "Text currentTag: "+currentTag);
	            	// The empty-url check keeps the first non-empty text inside url. Later text
	            	// for the same record is ignored until url is reset at the closing vms tag.
	            	if ("url".equals(currentTag) && !TextUtils.isEmpty(text) && TextUtils.isEmpty(url)) {
	            		Log.v(TAG, "url: "+text);
	            		url = text;
	            	} else if ("pstop".equals(currentTag) && !TextUtils.isEmpty(text) && pstop < 0) {
	            		// pstop < 0 means "not yet set", since pstop starts at -1 and is reset to
	            		// -1. Non-numeric text throws NumberFormatException, which is not caught
	            		// here.
	            		pstop = Integer.parseInt(text);
	            	}
	            }
	            
	            Log.v(TAG, "NEXT!");
	            xpp.next();
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
        Log.v(TAG, "Return!!");
		return list;
    }
    
    /**
     * Walks the same nested array-of-objects shape as the CCTV JSON parser. It reads pstop as an
     * int and url as a string, and builds no image list.
     */
    private static List<TraffyPO> ParseVMS(JSONArray jArray) throws JSONException {
    	List<TraffyPO> list = null;
		if (jArray != null) {
			Log.v(TAG, "Parsing jArray: "+jArray);
			Log.v(TAG, "Parsing jArray length: "+jArray.length());
			list = new ArrayList<TraffyPO>();
			for (int i=0, count=jArray.length(); i<count; i++) {
				JSONObject jo = (JSONObject)jArray.get(i);
				JSONArray names = jo.names();
				int namesLength = names.length();
				for (int j=0; j<namesLength; j++) {
					JSONObject json = jo.getJSONObject(names.getString(j));
					JSONObject jPoint = jo.getJSONObject("point");
					String name = JSONUtil.GetString(json, "name");
					String nameTH = JSONUtil.GetString(json, "name_th");
					GeoPoint g = new GeoPoint((int)(jPoint.getDouble("lat") * 1e6),(int)(jPoint.getDouble("lng") * 1e6));
					TraffyPO temp = new TraffyPO(g, name, nameTH);
					temp.setPoint(g);
					temp.setName(name);
					temp.setNameTH(nameTH);
					temp.setPstop(JSONUtil.GetInt(json, "pstop"));
					temp.setUrl(JSONUtil.GetString(json, "url"));
					temp.setType(TraffyPO.Type.VMS);

					list.add(temp);
				}
			}
		}
		return list;
    }
}
