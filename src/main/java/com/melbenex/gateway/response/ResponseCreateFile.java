package com.melbenex.gateway.response;

import com.melbenex.rsa.th.vo.CreateFileResponseVO;

/**
 * CreateFile_Out as read by XmlParserUtils.parseCreateFile: the same values as the older
 * CreateFileResponseVO, with the setter name that parser uses for the file id.
 */
public class ResponseCreateFile extends CreateFileResponseVO {

    public void setFildId(String fileId) {
        setFileId(fileId);
    }
}
