package com.galsator.subway;

import java.net.URI;

/**
 * Server addresses, all taken from one setting: the system property subway.server (default this
 * machine). The setting must end with a slash, since the service base URLs are built on it.
 */
public class ApiUrl {
    /**
     * Must end with a slash, as the doc above says. Everything below reads this value once, when
     * the class is first loaded.
     */
    private static final String SERVER = System.getProperty("subway.server", "http://localhost:8765/");

    public static final String SUBWAY_API_URL = SERVER + "api/";
    public static final String SUBWAY_MAP_URL = SERVER;
    public static final String simplewms = SERVER + "simplewms";

    /**
     * Hosts whose links open inside the app; the dev host comes from subway.server.dev and
     * defaults to the same server.
     */
    public static final String APP_HOST = URI.create(SERVER).getHost();
    /**
     * URI.create throws during class loading on malformed text, and getHost is null when the text
     * has no scheme or host.
     */
    public static final String APP_HOST_DEV = URI.create(System.getProperty("subway.server.dev", SERVER)).getHost();
}
