package com.obladex.prometheus.debug.commands;

import android.content.Context;

/**
 * A debug command run by CommandReceiver with the words that followed its name.
 */
public interface Command {
    void execute(Context context, String[] parameters) throws Exception;
}
