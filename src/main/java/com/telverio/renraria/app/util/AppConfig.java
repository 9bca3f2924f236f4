/*
 * Holds the app's global settings as static fields and picks the server and chat endpoints
 * according to ENVIRONMENT. The static block runs once, when the class is first loaded, so the
 * endpoints reflect the value of ENVIRONMENT at that moment, and reassigning it later does not
 * rebuild them.
 */
package com.telverio.renraria.app.util;

/**
 * Global configuration class
 */
public class AppConfig {

    public static String APP_NAME = "Sample Coaching Institute";
    public static String APP_CODE = "YOUR_APP_CODE";
    public static String APP_WEB_URL = "https://academy.example";
    public static String AUTH_URL = "/auth/";
    public static String CHAT_SERVICEURL = "";
    public static String CHAT_HOSTNAME = "";
    /**
     * Only "LIVE", "DEMO" and "LOCAL" are matched; any other value leaves all five endpoint fields
     * as empty strings.
     */
    public static String ENVIRONMENT = "LIVE"; //DEMO   LIVE  LOCAL
    public static String FILE_DOWNLOAD_URL = "/file/dmpd";
    public static String FOLDER_SYNC_URL = "/sf/getall";
    public static String LOCALIP = "192.168.10.33";
    public static String SERVICE_URL = "";
    public static String SERVICE_URL1 = "";
    public static String serviceUrl = "";

    static {
        if ("LIVE".equals(ENVIRONMENT)) {
            CHAT_SERVICEURL = "chat.service.example";
            CHAT_HOSTNAME = "chat.service.example";
            serviceUrl = "https://www.service.example";
            SERVICE_URL = "https://www.service.example/samweb/rest";
            SERVICE_URL1 = "https://www.service.example/samweb";

        } else if ("DEMO".equals(ENVIRONMENT)) {
            CHAT_SERVICEURL = "www.demo.service.example";
            CHAT_HOSTNAME = "www.demo.service.example";
            serviceUrl = "http://www.demo.service.example";
            SERVICE_URL = "http://www.demo.service.example/samweb/rest";
            SERVICE_URL1 = "http://www.demo.service.example/samweb";

        } else if ("LOCAL".equals(ENVIRONMENT)) {
            CHAT_SERVICEURL = LOCALIP;
            CHAT_HOSTNAME = LOCALIP;
            serviceUrl = "http://" + LOCALIP + ":8080";
            SERVICE_URL = "http://" + LOCALIP + ":8080/samweb/rest";
            SERVICE_URL1 = "http://" + LOCALIP + ":8080/samweb";
        }
    }
}
