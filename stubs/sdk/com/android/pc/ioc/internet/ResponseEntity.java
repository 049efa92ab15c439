// Stand-in for the android-pc "ioc" library: the answer handed to @InjectHttpOk / @InjectHttpErr methods.
package com.android.pc.ioc.internet;

public class ResponseEntity {

    private final int key;
    private final String content;

    ResponseEntity(int key, String content) {
        this.key = key;
        this.content = content;
    }

    public int getKey() {
        return key;
    }

    public String getContentAsString() {
        return content;
    }
}
