package com.jallelor.bluegogo.libcommon;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The keys the app asks /generalconfig for; each is sent with the version held for it.
 */
public class ConfigKeys {

    public static final Set<String> keys = new LinkedHashSet<>();

    /**
     * Type 0 is this app: the keys its screens and services read.
     */
    public static void addKeysForType(int type) {
        if (type == 0) {
            Collections.addAll(keys, "aboutUs", "minRingInterval", "unlockTimeout", "refreshRidingStatusInterval",
                    "uploadUsingLocationInterval", "accurcyThreshold_Android", "minNaviDis", "inviteShareVoucher",
                    "weixinOrderShare", "weiboOrderShare", "weixinInviteShare", "weiboInviteShare", "enclosure",
                    "allowJSBridgeURL", "billingModel");
        }
    }
}
