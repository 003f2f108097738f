// Stand-in for microlog4android 1.0 (com.google.code.microlog4android.appender.FileAppender, not served):
// writes one line per message to fileName under the app's files dir (known once PropertyConfigurator
// has configured); without setAppend(true) the file is emptied by the first write of this appender.
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.config.PropertyConfigurator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements Appender {
    private String fileName = "microlog.txt";
    private boolean append;
    private boolean written;

    public FileAppender() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public synchronized void doLog(String level, Object message) {
        File file = new File(PropertyConfigurator.getFilesDir(), fileName);
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Writer out = null;
        try {
            out = new FileWriter(file, append || written);
            out.write(time + " [" + level + "] " + message + "\n");
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
