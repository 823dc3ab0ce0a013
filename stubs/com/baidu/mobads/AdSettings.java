/* Stand-in for the Baidu ad SDK's settings (an ad service, not rebuilt here): keeps the keywords. */
package com.baidu.mobads;

public class AdSettings {
    private static String[] keywords = new String[0];

    public static void setKey(String[] keys) {
        keywords = keys.clone();
    }
}
