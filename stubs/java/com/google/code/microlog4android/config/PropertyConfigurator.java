// Stand-in for microlog4android 1.0 (com.google.code.microlog4android.config.PropertyConfigurator, not
// served): configure() records the app's files dir, where file appenders write.
package com.google.code.microlog4android.config;

import android.content.Context;

import java.io.File;

public class PropertyConfigurator {
    private static File filesDir;
    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        filesDir = context.getFilesDir();
    }

    /** The files dir recorded by configure(); null (the working directory) before. */
    public static File getFilesDir() {
        return filesDir;
    }
}
