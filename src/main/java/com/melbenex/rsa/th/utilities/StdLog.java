/*
 * Formats log lines and passes them to a microlog4android Logger, but only while USE_LOG_FILE is
 * true; otherwise print returns without doing anything.
 */
package com.melbenex.rsa.th.utilities;

import android.text.format.DateFormat;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Date;

public class StdLog {
    public enum LogType {
        INFO("AGA_INFO"),
        DEBUG("AGA_DEBUG"),
        ERROR("AGA_ERROR");

        private String tagName;

        LogType(String name) {
            tagName = name;
        }

        String getTagName() {
            return tagName;
        }
    }

    /*
     * Log to file.
     */
    public static boolean USE_LOG_FILE = false;
    public static final Logger logger = LoggerFactory.getLogger();

    public static void print(LogType logType, String topic, String message) {
        if(USE_LOG_FILE) {
            StringBuilder messageLog = new StringBuilder();
            // Frame 0 is print and frame 1 its direct caller, so index 2 names the class that
            // called printDebug. For a direct call to print, it is one frame further up.
            String caller = new Throwable().getStackTrace()[2].getClassName();  //class name of caller.

            // "hh" with "a" gives a 12-hour clock plus an AM/PM marker.
            messageLog.append("[" + DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date()) + "]");
            messageLog.append("["+ caller +"]");
            // topic must be non-null. printDebug passes "", which leaves the topic part out.
            if (!topic.isEmpty()) {
                messageLog.append(" topic->" + topic + ",");
            }
            messageLog.append(" message->" + message);
            switch (logType) {
                case INFO:
                    logger.info(logType.getTagName() + " " + messageLog.toString());
                    break;
                case DEBUG:
                    logger.debug(logType.getTagName() + " " + messageLog.toString());
                    break;
                case ERROR:
                    logger.error(logType.getTagName() + " " + messageLog.toString());
                    break;
            }
        }
    }

    public static void printDebug(String message) {
        print(LogType.DEBUG, "", message);
    }

}
