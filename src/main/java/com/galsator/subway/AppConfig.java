package com.galsator.subway;

/**
 * Fixed names of the shipped data files, the codes of the data and images shipped with the app,
 * and the analytics event names.
 */
public class AppConfig {
    public static final String DATA_FILE = "subway_db.sqlite";
    public static final String USER_FILE = "subway_user.sqlite";

    /**
     * Fixed-width yyyyMMddNN codes; AppManager compares them with the stored ones as strings.
     */
    public static final String DATA_CODE = "2026120101";
    /**
     * Keep this the same width as DATA_CODE so that string order matches date order: "2026120102"
     * sorts after "2026120101".
     */
    public static final String IMAGE_CODE = "2026120101";

    /**
     * These values go out as the event names, so renaming one records the event under a new name.
     */
    public static final String logEvent_Page = "page_view";
    public static final String logEvent_Button = "button_click";
    public static final String logEvent_Action = "user_action";
    public static final String logEvent_Station = "station_view";
    public static final String logEvent_Dccont = "dccont_click";
    public static final String logEvent_Browser = "browser_open";
}
