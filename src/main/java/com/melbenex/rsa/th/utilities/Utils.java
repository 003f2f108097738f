/*
 * Static helpers for locale checks, a progress dialog, locally cached JSON lists, HTTP GET
 * requests and dealer parsing. Each cached list lives in its own SharedPreferences file under one
 * key, and its load method falls back to a bundled asset file when nothing has been saved.
 * requestApiWithGet returns a response body as one string. getDealerListFromJson turns a dealer
 * JSON string into DealerAnnotation objects keyed by their coordinates.
 */
package com.melbenex.rsa.th.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static String getDeviceLanguage() {
    	 return Locale.getDefault().getLanguage();
	}
	
	public static boolean isEnglishLanguage() {
		 // String.valueOf(Locale) gives the full locale form, such as en_US, not just the
		 // language. The match therefore depends on the exact form held by the ENGLISH constant.
		 String strLanguageCode = String.valueOf( Locale.getDefault());
		 return strLanguageCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString());
	}
	
	/****** PROGRESS ******/
    public static ProgressDialog showProgressDialog(Context context, String text) {
        // Shows an indeterminate dialog with no title; the returned dialog is the handle needed to
        // dismiss it.
        return ProgressDialog.show(context, null, text, true);
    }
	
    /***** GSON CaLL CENTER ********/
	public static String loadCallCenterListFromLocal(Context context) throws IOException {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesCallCenterList", Context.MODE_PRIVATE);
    	// The asset file is read on every call, even when a saved list exists, because the default
    	// argument is evaluated before getString runs. A missing asset throws IOException.
    	return prefs.getString("CallCenterList", Utils.getJsonFileFromAssets(context, "json_cell_center.txt"));
	}
	
	public static void saveCallCenterListToLocal(Context context, String callCenterList) {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesCallCenterList", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("CallCenterList", callCenterList);
		// commit() writes synchronously, so a load that follows sees the new list.
		edit.commit();
	}
	
    /***** CAR MODEL ********/
	public static String loadCarModelListFromLocal(Context context) throws IOException {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesCarModelList", Context.MODE_PRIVATE);
    	return prefs.getString("CarModelList", Utils.getJsonFileFromAssets(context, "json_car_model.txt"));
	}
	
	public static void saveCarModelListToLocal(Context context, String CarModelList) {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesCarModelList", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("CarModelList", CarModelList);
		edit.commit();
	}
		
    /***** PROBLEM LIST ********/
	public static String loadProblemListFromLocal(Context context) throws IOException {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesProblemList", Context.MODE_PRIVATE);
    	return prefs.getString("ProblemList", Utils.getJsonFileFromAssets(context, "json_problem.txt"));
	}
	
	public static void saveProblemListToLocal(Context context, String problemList) {
    	SharedPreferences prefs = context.getSharedPreferences("PreferencesProblemList", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ProblemList", problemList);
		edit.commit();
	}
	
	/**
	 * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
	 * UTF-8.
	 */
	public static String getJsonFileFromAssets(Context context, String jsonFileName) throws IOException {
        InputStream is = context.getAssets().open(jsonFileName);
    	
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String response = new String(buffer, "UTF-8");
        
        return response;
	}

	/**
	 * Returns a plain Object, so callers cast it to tClass. Malformed JSON makes Gson throw.
	 */
	public static Object getObjectFromGson(String responseString, Class<?> tClass) {
    	Gson gson = new Gson();
    	return gson.fromJson(responseString, tClass);
	}
	
	/**
	 * Only a top-level object passes, so a valid JSON array string such as "[1]" returns false.
	 * Any exception yields false instead of propagating.
	 */
	public static boolean isJsonObjectValid(String jsonStr) {
		try {
			 new JSONObject(jsonStr);
		} catch (JSONException ex) {
			ex.printStackTrace();
			return false;
		} catch (Exception ex) { 
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/***** NETWORK ********/
	
 	public static String requestApiWithGet(String serviceURL) throws IOException {
 		URL url = new URL(serviceURL);
 		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

 		conn.setReadTimeout(15000 /* milliseconds */);
 	    conn.setConnectTimeout(20000 /* milliseconds */);
 	    conn.setRequestMethod("GET");
 	    conn.setRequestProperty("Content-type", "application/json");

 	    String response = "";
 	    try {
 	    int responseCode = conn.getResponseCode();

 	    // Any status other than 200 yields an empty string rather than an exception, so an error
 	    // status looks the same as an empty body.
 	    if (responseCode == 200) {
	 		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	 		try {
	 	    String line = "";
	 	    while ((line = br.readLine()) != null) {
	 		// readLine strips line breaks, so a multi-line body is returned joined without them.
	 		response += line;
	 	    }
	 		} finally {
	 			br.close();
	 		}
 	    }
 	    } finally {
 	    	// disconnect runs even when getResponseCode or reading throws.
 	    	conn.disconnect();
 	    }

 	   return response;
 		}
 	 
	/**
	 * Builds one DealerAnnotation per entry of dealer_list. The title is English when the locale
	 * matches ENGLISH and Thai otherwise. Every field is read with getString, so one missing field
	 * throws JSONException and aborts the whole parse.
	 */
	public static HashMap<String, DealerAnnotation> getDealerListFromJson(String responseString) throws JSONException {
 	    
 		HashMap<String, DealerAnnotation> mapOfDealer = new HashMap<String, DealerAnnotation>();
 		
        JSONObject jsonObject = new JSONObject(responseString);
        JSONArray jsonArray = jsonObject.getJSONArray("dealer_list");
         
        int count = jsonArray.length();
          
        for (int i =0; i < count; i++) {
              JSONObject item = jsonArray.getJSONObject(i);
              
              // lat and lon arrive as strings and are converted to integer microdegrees, so "13.5"
              // becomes 13500000.
              int lat = (int) (Double.parseDouble(item.getString("lat")) * 1e6);
 			  int lng = (int) (Double.parseDouble(item.getString("lon")) * 1e6);
              
 			  String strLanguageCode = String.valueOf(Locale.getDefault());
 			  
              String companyNameTh = item.getString("CompanyName_Th");
              String companyNameEn = item.getString("CompanyName_En");
              String companyTitle = companyNameTh;
              
              if(strLanguageCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            	  companyTitle = companyNameEn;
              }
              
              DealerAnnotation dealerAnnotation = new DealerAnnotation(new GeoPoint(lat, lng), companyTitle);
              
              dealerAnnotation.setCompanyId(item.getString("CompanyId"));
              dealerAnnotation.setCompanyNameTh(companyNameTh);
              dealerAnnotation.setCompanyNameEn(companyNameEn);
              dealerAnnotation.setAddressTh(item.getString("Address_Th"));
              dealerAnnotation.setAddressEn(item.getString("Address_En"));
              dealerAnnotation.setFax(item.getString("Fax"));
             
              dealerAnnotation.setLat(String.valueOf(lat));
              dealerAnnotation.setLon(String.valueOf(lng)); 
                
              dealerAnnotation.setPhone(item.getString("Phone"));
              // Phone holds comma-separated numbers, which are split into an array; "a,b" gives
              // two entries.
              dealerAnnotation.setPhones(dealerAnnotation.getPhone().split(","));

              dealerAnnotation.setProvinceEn(item.getString("Province_En"));
              dealerAnnotation.setProvinceTh(item.getString("Province_Th"));
              dealerAnnotation.setRegion(item.getString("Region"));
              
              dealerAnnotation.setRemarkTh(item.getString("Remark_Th"));
              dealerAnnotation.setRemarkEn(item.getString("Remark_En"));
              
             
              String strLat = String.valueOf(lat);
              String strLng = String.valueOf(lng);
              
              // The key is the two microdegree values joined with no separator: 13500000 and
              // 100500000 give "13500000100500000". Dealers at the same coordinates overwrite each
              // other, so only the last one stays.
              String strKey = strLat + strLng;
 
             mapOfDealer.put(strKey, dealerAnnotation); 
        }

        return mapOfDealer;
 	}
 	
 	public static boolean isNullOrEmpty(final String value) {
 		return (value == null || value.isEmpty());
 	}
}
