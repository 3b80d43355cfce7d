/*
 * Makes every bean Java-serializable through one shared abstract base.
 */
package com.jallelor.bluegogo.libcommon.bean;

import java.io.Serializable;

public abstract class BGBaseBean implements Serializable {

    protected static final long serialVersionUID = 1L;

}
