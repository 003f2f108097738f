/*
 * Carries the reply to a create-file call as five independent strings: esito, error code, status
 * message, error description and file id. All start null and are set one by one; nothing here
 * checks them or relates one to another.
 */
package com.melbenex.rsa.th.vo;

public class CreateFileResponseVO {

    private String _esito;
    private String _errorCode;
    private String _statusMessage;
    private String _errorDescription;
    private String _fileId;

    public String getEsito() {
        return _esito;
    }

    public void setEsito(String inEsito) {
        _esito = inEsito;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    public void setErrorCode(String inErrorCode) {
        _errorCode = inErrorCode;
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    public void setStatusMessage(String inStatusMessage) {
        _statusMessage = inStatusMessage;
    }

    public String getErrorDescription() {
        return _errorDescription;
    }

    public void setErrorDescription(String inErrorDescription) {
        _errorDescription = inErrorDescription;
    }

    public String getFileId() {
        return _fileId;
    }

    public void setFileId(String inFileId) {
        _fileId = inFileId;
    }


}
