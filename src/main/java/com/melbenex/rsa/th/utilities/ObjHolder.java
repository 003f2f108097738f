package com.melbenex.rsa.th.utilities;

import com.melbenex.rsa.th.googleplaces.Place;
import com.melbenex.rsa.th.polaris.DealerAnnotation;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.MessageVO;
import com.melbenex.rsa.th.vo.ProviderVO;

/**
 * Process-wide state shared between screens.
 */
public class ObjHolder {
    /** True while MainActivity is alive. */
    public static boolean MainActivityIsInStack = false;
    /** Set after a file is created, so Home waits before asking the gateway for messages. */
    public static boolean isRequireDelayForGetMsgFromAppServ = false;

    public static MessageVO MsgLatest;
    public static MessageVO MDCMsgLatest;
    public static ProviderVO MDCProviderLatest;
    /** The roadside request being assembled. */
    public static CreateFileRequestVO creatFileRequest;

    public static Place placeFromSearchAroundMeFragment;
    public static DealerAnnotation dealerAnnoFromSearchDealerFragment;
    public static TraffyAnnotation placeFromSearchLiveTrafficFragment;
}
