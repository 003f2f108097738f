/*
 * Wraps ProblemVO items under the JSON key problem_list for Gson; the list begins empty, so
 * reading it before any data arrives gives no items rather than null.
 */
package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProblemListVO {

	@Expose
	@SerializedName("problem_list")
	private List<ProblemVO> problemList = new ArrayList<ProblemVO>();

	public List<ProblemVO> getProblemList() {
		return problemList;
	}

	public void setProblemList(List<ProblemVO> problemList) {
		this.problemList = problemList;

	}
}
