/*
 * Filters log lines by Android log priority: a line is written when its level is at least the
 * threshold, which starts at WARN.
 */
package com.garleno.ai.sdk.logic;

import android.util.Log;

/**
 * The SDK's log: writes the lines at or above the level that the server configuration sets.
 */
public class GarleNoLogger {
    private int serverLogLevel = Log.WARN;

    public void log(String tag, String message) {
        // DEBUG is below WARN, so these lines appear only after the threshold is lowered, for
        // example to VERBOSE.
        log(Log.DEBUG, tag, message);
    }

    public void log(int level, String tag, String message) {
        if (level >= serverLogLevel) {
            Log.println(level, tag, message);
        }
    }

    public void setServerLogLevel(int serverLogLevel) {
        this.serverLogLevel = serverLogLevel;
    }
}
