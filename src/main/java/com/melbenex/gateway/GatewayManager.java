/*
 * Sends GatewayApi requests as XML POSTs through one shared OkHttp client, either queued with a
 * callback or blocking until the response arrives. Both paths build the request the same way: the
 * body from getBody as text/xml UTF-8, the URL from getUrl, and the headers from getHeaders.
 */
package com.melbenex.gateway;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class GatewayManager {
	
	private final MediaType XML = MediaType.parse("text/xml; charset=utf-8");
	private OkHttpClient client;
	
	private static GatewayManager gatewayManager;
	/**
	 * Creates the single instance on first use; later calls return the same object and therefore
	 * the same client.
	 */
	public static GatewayManager getInstance() {
		if(gatewayManager == null) {
			gatewayManager = new GatewayManager();
		}
		return gatewayManager;
	}
	
	
	/**
	 * The 90-second connect and read limits apply to every call made through this client.
	 */
	private GatewayManager() {
        client = new OkHttpClient();
        //time out!!
        client.setConnectTimeout(90, TimeUnit.SECONDS);
        client.setReadTimeout(90, TimeUnit.SECONDS);
	}
	
	
	public void request(GatewayApi api, Callback callback) {
		Log.d("---->", api.toString());
		RequestBody body = RequestBody.create(XML, api.getBody());
		Request request = new Request.Builder()
				.url(api.getUrl())
				.headers(Headers.of(api.getHeaders()))
				.post(body)
				.build();
		// enqueue returns at once, and OkHttp runs the callback later on its own worker thread,
		// not on the caller's.
		client.newCall(request).enqueue(callback);
	}
	
	/**
	 * Sync call
	 * if error throw error Exception
	 */
	public Response request(GatewayApi api) throws IOException {
		Log.d("---->", api.toString());
		RequestBody body = RequestBody.create(XML, api.getBody());
		Request request = new Request.Builder()
		        .url(api.getUrl())
		        .headers(Headers.of(api.getHeaders()))
		        .post(body)
		        .build();
		// execute blocks the calling thread up to the timeouts. A non-2xx status still comes back
		// as a Response; only transport failures throw.
		return client.newCall(request).execute();
		
	}
}
