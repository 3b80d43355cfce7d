package com.jallelor.bluegogo.libcommon.businessservice.dialog;

import java.io.Serializable;

/**
 * A dialog's place in BGDialogManger's stack: its level and an id. It travels in Intents, so two
 * copies with the same id are the same dialog.
 */
public class BGBaseDialog implements Serializable {

    public int level;

    private String id;

    public BGBaseDialog(int level, String id) {
        this.level = level;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BGBaseDialog && id.equals(((BGBaseDialog) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
