// Stand-in for microlog4android 1.0 (com.google.code.microlog4android.appender.Appender, not served).
package com.google.code.microlog4android.appender;

public interface Appender {
    void doLog(String level, Object message);
}
