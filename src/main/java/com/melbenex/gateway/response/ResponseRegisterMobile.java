package com.melbenex.gateway.response;

import com.melbenex.rsa.th.vo.RegisterMobileResponseVO;

/**
 * RegisterMobileResponse as read by XmlParserUtils.parseRegisterMobile. The gateway id is the
 * "newDeviceId" the gateway gives this device, kept as in RegisterMobileResponseVO.
 */
public class ResponseRegisterMobile extends RegisterMobileResponseVO {

    public void setGatewayId(String gatewayId) {
        setNewDeviceId(gatewayId);
    }
}
