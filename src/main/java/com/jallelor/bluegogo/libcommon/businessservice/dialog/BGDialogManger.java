/*
 * Keeps one process-wide stack of dialogs ordered by level and decides whether a new dialog may
 * join it. A local broadcast with action "action_dialog_dismiss" removes the dialog carried in its
 * "dialog_tag" extra. The receiver is registered once, in the constructor, with the application
 * context.
 */
package com.jallelor.bluegogo.libcommon.businessservice.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.RestrictTo;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Stack;

public class BGDialogManger {

    private static BGDialogManger instance;
    private Stack<BGBaseDialog> dialogStack = new Stack<>();
    private DismissReceiver dismissReceiver = new DismissReceiver();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogLevel {
    }

    private BGDialogManger(Context context) {
        //注册关闭消息
        IntentFilter intentFilter = new IntentFilter("action_dialog_dismiss");
        LocalBroadcastManager.getInstance(context).registerReceiver(dismissReceiver, intentFilter);
    }

    /**
     * The inner null test under the class lock keeps two threads that both saw null from building
     * two managers. Once built, the context argument of later calls is ignored.
     */
    public static BGDialogManger getInstance(Context context) {
        if (instance == null) {
            synchronized (BGDialogManger.class) {
                if (instance == null) {
                    instance = new BGDialogManger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Removes only the most recent equal entry. If there is none, lastIndexOf gives -1 and the
     * stack is unchanged.
     */
    private void removeDialog(BGBaseDialog dialog) {
        int i = dialogStack.lastIndexOf(dialog);
        if(i >= 0){
            dialogStack.removeElementAt(i);
        }
    }

    /**
     * Refuses a dialog whose level is below the top's and returns false: with top level 2, level 1
     * is refused and level 2 or 3 is pushed. An empty stack accepts any dialog.
     */
    public boolean enqueue(BGBaseDialog dialog) {
        if (dialogStack.size() > 0) {
            BGBaseDialog dialog1 = dialogStack.peek();
            if (dialog.level < dialog1.level) {
                return false;
            } else {
                dialogStack.push(dialog);
                return true;
            }
        } else {
            dialogStack.push(dialog);
            return true;
        }
    }

    public class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                BGBaseDialog dialog = (BGBaseDialog) intent.getSerializableExtra("dialog_tag");
                removeDialog(dialog);
            }
        }
    }
}
