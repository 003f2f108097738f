package com.melbenex.rsa.th.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of "call_center_list": the contact name in English and Thai and its phone number.
 */
public class CallCenterVO {

    @Expose
    @SerializedName("name_en")
    private String nameEN;

    @Expose
    @SerializedName("name_th")
    private String nameTH;

    @Expose
    @SerializedName("tel")
    private String tel;

    public String getNameEN() {
        return nameEN;
    }

    public String getNameTH() {
        return nameTH;
    }

    public String getTel() {
        return tel;
    }
}
