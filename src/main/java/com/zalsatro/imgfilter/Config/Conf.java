/*
 * Holds shared constants: a host name, an app id value, a user-agent suffix and four integer codes
 * for update outcomes.
 */
package com.zalsatro.imgfilter.Config;

public class Conf {
    public static final String API_HOST = "api.photoapp.example";
    public static final String WXAPP_ID = "YOUR_WXAPP_ID";
    public static final String UA_SUFFIX = "ImageFilter";

    //update
    public static final int UPDATA_CLIENT = 1601;
    /**
     * The update codes run consecutively from 1601 to 1604, so each stays distinct from the
     * others.
     */
    public static final int GET_UPDATAINFO_ERROR = 1602;
    public static final int DOWN_ERROR = 1603;
    public static final int CLIENT_UPDATE_VER = 1604;


}
