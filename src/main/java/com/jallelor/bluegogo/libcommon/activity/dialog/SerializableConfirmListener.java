/*
 * A do-nothing ConfirmListener that is Serializable, so it can be put in an Intent extra.
 * Subclasses override onConfirm.
 */
package com.jallelor.bluegogo.libcommon.activity.dialog;

import java.io.Serializable;

public class SerializableConfirmListener implements BGCommonDialogActivity.ConfirmListener, Serializable {

    @Override
    public void onConfirm() {

    }

}
