// Stand-in for the banner carousel library's view: a ViewPager that pages the banners in a loop on a timer, with one indicator dot per banner.
package com.loopviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopviewpager.listener.OnBannerItemClickListener;
import com.loopviewpager.loader.OnDefaultImageViewLoader;
import com.loopviewpager.modle.BannerInfo;
import com.loopviewpager.modle.IndicatorLocation;
import com.loopviewpager.modle.LoopStyle;

import java.util.ArrayList;

public class LoopViewPagerLayout extends FrameLayout {
    // The pager holds this many rounds of the banners and starts in the middle, so it can page
    // on in both directions; the timer jumps back to the middle when the end is reached.
    private static final int ROUNDS = 100;

    private ViewPager viewPager = null;
    private LinearLayout indicatorLayout = null;

    private final ArrayList<BannerInfo> loopData = new ArrayList<>();
    private OnDefaultImageViewLoader imageViewLoader = null;
    private OnBannerItemClickListener bannerItemClickListener = null;

    private int loop_ms = 4000;
    private int loop_duration = 1000;
    private LoopStyle loop_style = LoopStyle.Empty;
    private IndicatorLocation indicatorLocation = IndicatorLocation.Center;
    private int normalBackground = 0;
    private int selectedBackground = 0;

    private ValueAnimator slideAnimator = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToNextBanner();
            handler.postDelayed(this, loop_ms);
        }
    };

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Time between two banners, in ms. */
    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    /** Time the slide to the next banner takes, in ms. */
    public void setLoop_duration(int loop_duration) {
        this.loop_duration = loop_duration;
    }

    public void setLoop_style(LoopStyle loop_style) {
        this.loop_style = loop_style;
    }

    public void setIndicatorLocation(IndicatorLocation indicatorLocation) {
        this.indicatorLocation = indicatorLocation;
    }

    public void setNormalBackground(int normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    /** Builds the pager and the indicator row with the settings made so far. */
    public void initializeData(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setPageTransformer(false, loop_style.getPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | indicatorLocation.getGravity());
        params.bottomMargin = dpToPixels(8);
        addView(indicatorLayout, params);
    }

    public void setOnLoadImageViewListener(OnDefaultImageViewLoader imageViewLoader) {
        this.imageViewLoader = imageViewLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener bannerItemClickListener) {
        this.bannerItemClickListener = bannerItemClickListener;
    }

    public void setLoopData(ArrayList<BannerInfo> data) {
        loopData.clear();
        loopData.addAll(data);

        indicatorLayout.removeAllViews();
        int size = dpToPixels(8);
        for (int i = 0; i < loopData.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(new View(getContext()), params);
        }

        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setCurrentItem(middlePosition(0), false);
        selectIndicator(viewPager.getCurrentItem());
    }

    public void startLoop() {
        handler.removeCallbacks(loopRunnable);
        if (loopData.size() > 1) {
            handler.postDelayed(loopRunnable, loop_ms);
        }
    }

    public void stopLoop() {
        handler.removeCallbacks(loopRunnable);
    }

    private int middlePosition(int index) {
        return loopData.size() > 1 ? loopData.size() * (ROUNDS / 2) + index : index;
    }

    private void selectIndicator(int position) {
        int selected = position % loopData.size();
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == selected ? selectedBackground : normalBackground);
        }
    }

    private void scrollToNextBanner() {
        int current = viewPager.getCurrentItem();
        if (current >= viewPager.getAdapter().getCount() - 1) {
            current = middlePosition(current % loopData.size());
            viewPager.setCurrentItem(current, false);
        }
        final int next = current + 1;

        // The pager's view is slid by one page width in loop_duration ms, then the pager is set
        // on the next page.
        final int startX = viewPager.getScrollX();
        slideAnimator = ValueAnimator.ofInt(0, viewPager.getWidth());
        slideAnimator.setDuration(loop_duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewPager.scrollTo(startX + (int) animation.getAnimatedValue(), 0);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewPager.setCurrentItem(next, false);
            }
        });
        slideAnimator.start();
    }

    /** A touch during a slide finishes the slide first, so the user drags from a whole page. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.end();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private int dpToPixels(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return loopData.size() > 1 ? loopData.size() * ROUNDS : loopData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % loopData.size();
            ImageView imageView = new ImageView(container.getContext());
            imageViewLoader.onLoadImageView(imageView, loopData.get(index).url);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerItemClickListener != null) {
                        bannerItemClickListener.onBannerClick(index, loopData);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
