/*
 * Abstract parent of the app's fragments; it adds no members to Fragment.
 */
package com.jallelor.bluegogo.base;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment{
}
