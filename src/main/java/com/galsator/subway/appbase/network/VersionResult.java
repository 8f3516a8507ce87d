/*
 * Holds the reply of SubwayMapService.getVersion: three version strings named DATA, IMAGE_CN and
 * IMAGE_JP.
 */
package com.galsator.subway.appbase.network;

public class VersionResult {
    /**
     * Like IMAGE_CN and IMAGE_JP, this stays null until it is set, so any comparison against a
     * stored version has to allow for null.
     */
    protected String DATA;
    protected String IMAGE_CN;
    protected String IMAGE_JP;

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getIMAGE_CN() {
        return IMAGE_CN;
    }

    public void setIMAGE_CN(String IMAGE_CN) {
        this.IMAGE_CN = IMAGE_CN;
    }

    public String getIMAGE_JP() {
        return IMAGE_JP;
    }

    public void setIMAGE_JP(String IMAGE_JP) {
        this.IMAGE_JP = IMAGE_JP;
    }
}
