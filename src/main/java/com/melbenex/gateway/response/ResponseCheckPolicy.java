package com.melbenex.gateway.response;

/**
 * CheckPolicy_Out as read by XmlParserUtils.parseCheckPolicy. The error fields are only set when
 * the policy is not valid.
 */
public class ResponseCheckPolicy {

    private boolean valid;
    private String errorCode;
    private String errorDescription;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
