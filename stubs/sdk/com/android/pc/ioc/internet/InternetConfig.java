// Stand-in for the android-pc "ioc" library: per-request settings (key handed back with the answer, timeout).
package com.android.pc.ioc.internet;

public class InternetConfig {

    private int key;
    private int timeout = 15000;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
