// Stand-in for microlog4android 1.0 (com.google.code.microlog4android.LoggerFactory, not served): one
// shared root logger.
package com.google.code.microlog4android;

public final class LoggerFactory {
    private static final Logger ROOT = new Logger();

    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return ROOT;
    }
}
