// Stand-in for the banner carousel library's banner item: the image to load and its title.
package com.loopviewpager.modle;

public class BannerInfo {
    public Object url;
    public String title;

    public BannerInfo(Object url, String title) {
        this.url = url;
        this.title = title;
    }
}
