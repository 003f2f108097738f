/*
 * Holds one car model entry, a name and an image URL string, which Gson maps from the JSON keys
 * model_name and image_url.
 */
package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarModelVO {

	@Expose
	@SerializedName("model_name")
	private String model_name;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public String getModelName() {
		return model_name;
	}

	public void setModelName(String model_name) {
		this.model_name = model_name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
