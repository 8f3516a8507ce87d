/*
 * A drop-down menu that lists up to five subway areas from AppManager, marks the area whose CID
 * matches the current cid, and reports the one the user picks. showMenuView fills the five buttons
 * from the manager's list and slides the menu in over a background that fades in. onClick maps the
 * touched button to an index, passes the matching Bundle to the listener, and always closes the
 * menu. closeMenuView animates out and, when the fade ends, hides the view and empties the list,
 * so the next showMenuView reloads fresh data.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

import java.util.ArrayList;

public class AreaMenuSubView extends RelativeLayout implements View.OnClickListener {
    /**
     * This list holds the same Bundles in the same order as the buttons, so a button's index can
     * be used to find its Bundle in onClick.
     */
    ArrayList<Bundle> arrAreaList = null;

    public interface OnClickSubViewListener {
        void onSelectedStationData(Bundle bundle, int idx);
    }

    Context mContext = null;
    /**
     * A listener that does nothing, used in place of null so that subViewListener always holds
     * some value.
     */
    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
        @Override
        public void onSelectedStationData(Bundle bundle, int idx) {
        }
    };

    protected OnClickSubViewListener subViewListener = null;

    public AreaMenuSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.subViewListener = NULL_SUBVIEW_LISTENER;
        this.mContext = context;

        View subView = LayoutInflater.from(context).inflate(R.layout.subview_area_menu_view, null);
        addView(subView);

        // A tap on the background goes to onClick with no matching button id, so it only closes
        // the menu.
        subView.findViewById(R.id.backgroundButton).setOnClickListener(this);
    }

    /**
     * The list is reused and cleared, not created again, so calling this on every show starts from
     * an empty list.
     */
    private void loadAreaView() {
        if (arrAreaList == null) {
            arrAreaList = new ArrayList<Bundle>();
        }
        else {
            arrAreaList.clear();
        }
        int[] areaBtnList = new int[]{
                R.id.areaItemButton1,
                R.id.areaItemButton2,
                R.id.areaItemButton3,
                R.id.areaItemButton4,
                R.id.areaItemButton5,
        };
        ArrayList<Bundle> arrList = AppManager.shared().getArrSubwayAreaList();
        if (arrList.size() > 0)
        {
            // The entries are copied into this view's own list. Clearing it in closeMenuView
            // therefore leaves the manager's list as it was.
            arrAreaList.addAll(arrList);
            int idx = 0;
            for (Bundle bundle : arrList)
            {
                // Only the first five areas get a button, since there are five button ids. Any
                // extra Bundles stay in arrAreaList, but no button can reach them.
                if (areaBtnList.length > idx) {
                    setareaItemView (areaBtnList[idx], bundle);
                }
                idx++;
            }
        }
    }

    private void setareaItemView (int resID, Bundle bundle)
    {
        RelativeLayout itemButton = (RelativeLayout) findViewById(resID);
        ((TextView) itemButton.findViewById(R.id.itemTextView)).setText(bundle.getString("NAME"));
        // The check mark and highlight are shown only for the area whose "CID" equals the current
        // cid. Other areas use INVISIBLE, which keeps their layout space.
        if (AppManager.shared().cid == bundle.getInt("CID")) {
            itemButton.findViewById(R.id.selectedIconView).setVisibility(View.VISIBLE);
            itemButton.findViewById(R.id.selectedBackView).setVisibility(View.VISIBLE);
        }
        else {
            itemButton.findViewById(R.id.selectedIconView).setVisibility(View.INVISIBLE);
            itemButton.findViewById(R.id.selectedBackView).setVisibility(View.INVISIBLE);
        }
        itemButton.setOnClickListener(this);
        // The Bundle is stored as the button's tag, but onClick finds the Bundle by the button's
        // position in arrAreaList.
        itemButton.setTag(bundle);

    }

    public void showMenuView()
    {
        // Calling this while the menu is already showing does nothing, so the list is not reloaded
        // and the animation does not restart.
        if (getVisibility() == View.VISIBLE)
            return;

        loadAreaView();

        setVisibility(View.VISIBLE);
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);
        findViewById(R.id.menuView).setVisibility(View.VISIBLE);

        // The menu slides down by its own full height: it starts at -1 times its height above its
        // place and ends at 0, over 150 ms. FillBefore and FillAfter hold it at those ends.
        Animation trasitionAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        trasitionAnimation.setFillBefore(true);
        trasitionAnimation.setFillAfter(true);
        trasitionAnimation.setDuration(150);
        findViewById(R.id.menuView).startAnimation(trasitionAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(alphaAnimation);

    }
    public void closeMenuView()
    {
        // A menu that is already gone is not animated again.
        if (getVisibility() == View.GONE)
            return;

        Animation trasitionAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        // The slide up does not keep its end position, so the menu is hidden with visibility once
        // the fade ends instead.
        trasitionAnimation.setFillAfter(false);
        trasitionAnimation.setDuration(100);
        findViewById(R.id.menuView).startAnimation(trasitionAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(alphaAnimation);
        // The listener is set on the background fade, which runs for the same 100 ms as the slide.
        // When it ends, both children and the whole view are hidden and the list is emptied.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.backgroundView).setVisibility(View.INVISIBLE);
                findViewById(R.id.menuView).setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
                if (arrAreaList != null) {
                    arrAreaList.clear();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // 999 stands for "no area button". For example, a background tap keeps idx at 999, the
        // size check fails, and the menu just closes.
        int idx = 999;
        if (view.getId() == R.id.areaItemButton1) {
            idx = 0;
        }
        else if (view.getId() == R.id.areaItemButton2) {
            idx = 1;
        }
        else if (view.getId() == R.id.areaItemButton3) {
            idx = 2;
        }
        else if (view.getId() == R.id.areaItemButton4) {
            idx = 3;
        }
        else if (view.getId() == R.id.areaItemButton5) {
            idx = 4;
        }
        if (arrAreaList.size() > idx) {
            Bundle bundle = arrAreaList.get(idx);

            OnClickSubViewListener listener = this.subViewListener;
            // The no-op listener is skipped on purpose, so a selection only goes out once a real
            // listener has been set.
            if (listener != NULL_SUBVIEW_LISTENER) {
                listener.onSelectedStationData(bundle, idx);
            }
        }
        closeMenuView();

    }


    /**
     * Passing null puts back the no-op listener, so subViewListener is never null.
     */
    public void setOnClickSubViewListener(OnClickSubViewListener listener) {
        if (listener == null) {
            this.subViewListener = NULL_SUBVIEW_LISTENER;
        } else {
            this.subViewListener = listener;
        }
    }

}
