package com.melbenex.gateway.response;

import com.melbenex.rsa.th.vo.MessageVO;

/**
 * GetMessageDetailByIdResponse as read by XmlParserUtils.parseMessageDetailById: the same fields as
 * MessageVO, with the setter name that parser uses for the message id.
 */
public class ResponseMessageDetail extends MessageVO {

    public void setMessageId(String messageId) {
        setMessageid(messageId);
    }

    @Override
    public String toString() {
        return "ResponseMessageDetail{messageId=" + getMessageid() + ", createDatetime=" + getCreateDatetime()
                + ", esito=" + getEstio() + ", errorCode=" + getErrorCode()
                + ", errorDescription=" + getErrorDescription() + ", fileId=" + getFileId()
                + ", statusMsg=" + getStatusMsg() + ", providerId=" + getProviderId() + "}";
    }
}
