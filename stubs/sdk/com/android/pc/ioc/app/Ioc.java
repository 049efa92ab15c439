// Stand-in for the android-pc "ioc" library: the app object and its logger.
package com.android.pc.ioc.app;

import android.app.Application;
import android.util.Log;

public class Ioc {

    private static final Ioc IOC = new Ioc();
    private final Logger logger = new Logger();

    public static Ioc getIoc() {
        return IOC;
    }

    public void init(Application app) {
    }

    public Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void d(String msg) {
            Log.d("Ioc", msg);
        }
    }
}
