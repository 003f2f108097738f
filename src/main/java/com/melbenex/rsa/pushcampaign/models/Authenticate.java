/*
 * Plain holder for the reply to the Authenticate call. RsaPushCampaign reads getToken from it and
 * passes the token to the later campaign calls. The other fields hold the expiry text, the success
 * flag and the error text.
 */
package com.melbenex.rsa.pushcampaign.models;

/**
 * Reply of the Authenticate call: the token for the other campaign calls and its expiry.
 */
public class Authenticate {
    private String token;
    /**
     * The expiry is kept as the received text; nothing here parses or checks it.
     */
    private String expireStr;
    private boolean success;
    private String errorDescription;

    public Authenticate() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpireStr() {
        return expireStr;
    }

    public void setExpireStr(String expireStr) {
        this.expireStr = expireStr;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
