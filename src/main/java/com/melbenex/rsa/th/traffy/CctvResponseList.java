/*
 * Wraps the camera records found under a results key in a JSON reply.
 */
package com.melbenex.rsa.th.traffy;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class CctvResponseList implements Serializable{
	@Key
	public List<CctvResponse> results;
}
