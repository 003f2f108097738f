/*
 * Holds the two string results of a mobile registration call, a new device id and a result value,
 * both null until set.
 */
package com.melbenex.rsa.th.vo;

public class RegisterMobileResponseVO {

    private String newDeviceId;
    private String result;

    public String getNewDeviceId() {
        return newDeviceId;
    }
    public void setNewDeviceId(String inDeviceId) {
        newDeviceId = inDeviceId;
    }
    public String getResult() {
        return result;
    }
    public void setResult(String inResult) {
        result = inResult;
    }
}
