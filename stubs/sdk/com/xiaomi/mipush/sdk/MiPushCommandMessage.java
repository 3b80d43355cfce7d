// Stand-in for the Xiaomi push command result.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a command name, a copied argument list and a result code.
 */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = new ArrayList<String>(arguments);
        this.resultCode = resultCode;
    }

    /** Command name. */
    public String getCommand() {
        return command;
    }

    /** Command arguments. */
    public List<String> getCommandArguments() {
        return arguments;
    }

    /** Result code, 0 on success. */
    public long getResultCode() {
        return resultCode;
    }
}
