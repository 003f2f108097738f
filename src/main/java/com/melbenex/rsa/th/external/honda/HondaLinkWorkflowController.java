package com.melbenex.rsa.th.external.honda;

import android.content.Context;

import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

/**
 * Decides where a hand-over from the partner app goes (see SelectorActivity).
 */
public class HondaLinkWorkflowController {

    /**
     * True once a vehicle has been saved on this device (the flag the vehicle forms set), so the
     * hand-over goes to MainActivity; false sends it to the vehicle form first.
     */
    public static boolean isRegisteredVehicle(Context context) {
        return SharedPreferencesUtil.getIsRegisteredVehicle(context);
    }
}
