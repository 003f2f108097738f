/*
 * Holds one camera record read by the Google HTTP client's JSON support, where each @Key field
 * takes the JSON value of the same name.
 */
package com.melbenex.rsa.th.traffy;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class CctvResponse {
	@Key
	public String name;
	@Key
	public String desc;
	@Key
	public String src;
	@Key
	public String url;
	@Key
	public String available;
	@Key
	public String[] list;
	@Key
	public String lastupdate;
	@Key
	public Point point;

	/**
	 * Latitude and longitude read from the record's nested point object.
	 */
	public static class Point implements Serializable {
		@Key
		public double lat;
		@Key
		public double lng;
	}
}
