// Stand-in for the banner carousel library's page animation styles (Empty: pages slide plainly).
package com.loopviewpager.modle;

import androidx.viewpager.widget.ViewPager;

public enum LoopStyle {
    Empty(null);

    private final ViewPager.PageTransformer pageTransformer;

    LoopStyle(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    public ViewPager.PageTransformer getPageTransformer() {
        return pageTransformer;
    }
}
