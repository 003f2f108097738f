/*
 * Wraps CallCenterVO items under the JSON key call_center_list, so Gson maps that array to one
 * object; the list starts empty rather than null.
 */
package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CallCenterListVO {

	@Expose
	@SerializedName("call_center_list")
	private List<CallCenterVO> callCenterList = new ArrayList<CallCenterVO>();

	public List<CallCenterVO> getCallCenterList() {
		return callCenterList;
	}

	public void setCallCenterList(List<CallCenterVO> callCenterList) {
		this.callCenterList = callCenterList;

	}
}
