// Stand-in for the banner carousel library's click listener: the index of the clicked banner.
package com.loopviewpager.listener;

import com.loopviewpager.modle.BannerInfo;

import java.util.ArrayList;

public interface OnBannerItemClickListener {
    void onBannerClick(int index, ArrayList<BannerInfo> banner);
}
