package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

public final class StatusCheck {

    /**
     * Result comes from JniLib.
     */
    public static boolean isEnabled() {
        return JniLib.cZ(215);
    }
}
