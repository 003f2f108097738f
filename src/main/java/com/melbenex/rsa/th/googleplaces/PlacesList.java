/*
 * Holds one page of a Places search result: status, found places and next-page token.
 */
package com.melbenex.rsa.th.googleplaces;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

	@Key
	public String status;

	@Key
	public List<Place> results;
	
	@Key
	public String next_page_token;

}
