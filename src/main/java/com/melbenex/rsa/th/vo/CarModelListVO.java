/*
 * Wraps CarModelVO items under the JSON key car_model_list for Gson; the list starts empty, and
 * getCarModelList and setCarModelList reach the field named CarModel.
 */
package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarModelListVO {

	@Expose
	@SerializedName("car_model_list")
	private List<CarModelVO> CarModel = new ArrayList<CarModelVO>();

	public List<CarModelVO> getCarModelList() {
		return CarModel;
	}

	public void setCarModelList(List<CarModelVO> CarModel) {
		this.CarModel = CarModel;

	}
}
