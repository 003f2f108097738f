// Stand-in for microlog4android 1.0 (com.google.code.microlog4android.Logger, not served): hands each
// message, with its level, to the added appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    private final List<Appender> appenders = new CopyOnWriteArrayList<Appender>();

    Logger() {
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void info(Object message) {
        log("INFO", message);
    }

    public void debug(Object message) {
        log("DEBUG", message);
    }

    public void error(Object message) {
        log("ERROR", message);
    }

    private void log(String level, Object message) {
        for (Appender appender : appenders) {
            appender.doLog(level, message);
        }
    }
}
