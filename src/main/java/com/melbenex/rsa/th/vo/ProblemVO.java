package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of "problem_list". category is sent as the CreateFile RequestType, value as its
 * DamageID.
 */
public class ProblemVO {

    @Expose
    @SerializedName("name_en")
    private String nameEn;

    @Expose
    @SerializedName("name_th")
    private String nameTh;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("value")
    private String value;

    public String getNameEn() {
        return nameEn;
    }

    public String getNameTh() {
        return nameTh;
    }

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }
}
