/*
 * Application subclass that sets the app-wide locale and, when file logging is switched on,
 * attaches a file appender to the shared logger at process start.
 */
package com.melbenex.rsa.th;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;

import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.StdLog;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.io.File;
import java.util.Locale;

public class RSAApplication extends Application{
    private static final String LOG_FOLDER = "RSA_HONDA";
    protected FileAppender appender = new FileAppender();

    @Override
    public void onCreate() {
        super.onCreate();
        initLoalization();
        initialGlobalLog();
    }

    /**
     * Keeps the stored language only if it is English or Thai; any other code falls back to "en".
     * It then sets it as the default locale and in the resources configuration.
     */
    private void initLoalization() {
        String selectedLanguage = SharedPreferencesUtil.getSelectedLanguageOfCurrentDevice(this);
        if (!(selectedLanguage.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())|| selectedLanguage.equals(ConstantsUtil.LANGUAGE_CODE.THAI.toString()))) {
            selectedLanguage = "en";
        }
        Locale locale = new Locale(selectedLanguage);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
    private void initialGlobalLog() {
        // Configures microlog from its properties, creates the log folder on external storage if
        // it is missing, and appends to log.txt there. Any exception is only printed, so startup
        // continues without file logging.
        if (StdLog.USE_LOG_FILE) {
            try {			
                PropertyConfigurator
                        .getConfigurator(this).configure();
                File f = new File(Environment.getExternalStorageDirectory()
                        +"/" + LOG_FOLDER);
                if (!f.exists()) {
                    f.mkdir();
                }
                appender.setFileName("/"+LOG_FOLDER+"/log.txt");
                appender.setAppend(true);
                StdLog.logger.addAppender(appender);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
