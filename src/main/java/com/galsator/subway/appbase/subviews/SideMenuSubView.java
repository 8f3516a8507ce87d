/*
 * Shows a slide-in side menu and routes each menu tap. The constructor inflates the menu layout
 * and fills each row's label, icon and arrow. It wires the close button and the rows to this
 * view's single onClick. showMenuView and closeMenuView slide the menu panel horizontally and fade
 * the background, and both use the view's own visibility as the open/closed flag. A tap logs a
 * Firebase Analytics event through AppManager, then opens a URL, either in a browser or through
 * AppManager's map start, or hands an action number to the registered listener, and then closes
 * the menu.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

public class SideMenuSubView extends RelativeLayout implements View.OnClickListener {

    Context mContext;

    public SideMenuSubView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        // Inflated without a parent, so the layout root's own layout attributes are dropped and
        // addView applies default RelativeLayout parameters.
        View subView = LayoutInflater.from(context).inflate(R.layout.subview_side_menu_view, null);
        addView(subView);
        subView.findViewById(R.id.closeButton).setOnClickListener(SideMenuSubView.this);
        initMenuView();
        // mFirebaseAnalytics is only read in the click path, which runs after the constructor has
        // returned.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Rows passed true (favorites and map PDF) show an arrow; the others hide it with INVISIBLE,
     * which keeps its space in the layout, unlike GONE.
     */
    private void initMenuView() {
        //Favorite
        setMenuItemView(R.id.itemButton01, R.string.즐겨찾기, R.drawable.menu_icon_like, true);

        //Subway Map
        setMenuItemView(R.id.itemButton02, R.string.지하철노선도pdf, R.drawable.menu_icon_subway, true);

        //T-money Card
        setMenuItemView(R.id.itemSubButton01, R.string.티머니카드소개, R.drawable.menu_icon_tmoney, false);

        //Map
        setMenuItemView(R.id.itemSubButton02, R.string.지도메인페이지, R.drawable.menu_icon_map, false);

        //Main Page
        setMenuItemView(R.id.itemSubButton03, R.string.닷컴메인페이지, R.drawable.menu_icon_news, false);

        //Coupon Page
        setMenuItemView(R.id.itemSubButton04, R.string.쿠폰탑페이지, R.drawable.menu_icon_sale, false);

        //Company Profile Page
        setMenuItemView(R.id.itemSubButton05, R.string.회사소개페이지, R.drawable.menu_icon_company, false);


        // When the AREA_CODE string occurs in "JP", the region list and the company row are
        // hidden, so their taps cannot arrive; otherwise the five region rows get this view as
        // their click listener.
        if("JP".contains(mContext.getString(R.string.AREA_CODE))) {
            findViewById(R.id.areaItemView).setVisibility(View.GONE);
            findViewById(R.id.itemSubButton05).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.areaItemView).setVisibility(View.VISIBLE);
            findViewById(R.id.areaItemView1).setOnClickListener(SideMenuSubView.this);
            findViewById(R.id.areaItemView2).setOnClickListener(SideMenuSubView.this);
            findViewById(R.id.areaItemView3).setOnClickListener(SideMenuSubView.this);
            findViewById(R.id.areaItemView4).setOnClickListener(SideMenuSubView.this);
            findViewById(R.id.areaItemView5).setOnClickListener(SideMenuSubView.this);

            findViewById(R.id.itemSubButton05).setVisibility(View.VISIBLE);
            // Repeats the setup already done above for itemSubButton05; harmless because
            // setMenuItemView only overwrites the same values.
            setMenuItemView(R.id.itemSubButton05, R.string.회사소개페이지, R.drawable.menu_icon_company, false);
        }
    }

    /**
     * Expects itemViewId to be a RelativeLayout holding itemTextView, itemIconView and
     * itemArrowView; otherwise the cast or lookup fails.
     */
    private void setMenuItemView(int itemViewId, int textId, int iconId, boolean boolShowArrow) {
        // findViewById searches this whole tree, so itemViewId must be unique; the inner lookups
        // go through itemView because every row reuses the same child ids.
        RelativeLayout itemView = (RelativeLayout) findViewById(itemViewId);

        TextView textView = (TextView) itemView.findViewById(R.id.itemTextView);
        textView.setText(mContext.getString(textId));

        ImageView iconView = (ImageView) itemView.findViewById(R.id.itemIconView);
        iconView.setImageResource(iconId);

        if(boolShowArrow) {
            itemView.findViewById(R.id.itemArrowView).setVisibility(View.VISIBLE);
        }
        else {
            itemView.findViewById(R.id.itemArrowView).setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(SideMenuSubView.this);
    }

    public void showMenuView() {
        // Visibility doubles as the open flag. An open menu returns here, and so does one still
        // running its close animation, because closeMenuView only sets GONE when the fade ends.
        if(getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);
        findViewById(R.id.menuView).setVisibility(View.VISIBLE);

        // A from-X of -1 relative to self starts the panel one full panel width to the left (a 300
        // px panel starts at -300) and slides it to 0 in 200 ms. fillBefore shows it at -300
        // before the first frame, and fillAfter holds it at 0 afterwards.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setDuration(200);

        findViewById(R.id.menuView).startAnimation(anim);

        // The background fades from transparent to opaque over the same 200 ms, and fillAfter
        // keeps it opaque.
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(alphaAnimation);
    }

    public void closeMenuView() {
        // Only GONE counts as closed, so a second call during a close restarts both animations
        // from the beginning.
        if(getVisibility() == View.GONE) {
            return;
        }

        // Reverse slide from 0 to one panel width left in 150 ms. With fillAfter false the panel
        // returns to its laid-out position at the end, and the fade listener below then hides it.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setFillAfter(false);
        anim.setDuration(150);

        findViewById(R.id.menuView).startAnimation(anim);

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(alphaAnimation);

        // The listener is attached after startAnimation; this still works because the animation
        // only starts and ends on later frames.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The closed state is set only here: the children become INVISIBLE and the whole
                // view GONE, which is the value both showMenuView and closeMenuView test.
                findViewById(R.id.backgroundView).setVisibility(View.INVISIBLE);
                findViewById(R.id.menuView).setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onClick(View v) {
        // action 0 means no action and 1 goes to the listener for favorites. 9 marks the map row,
        // so its URL takes the map path instead of the browser.
        int action = 0;
        String url = null;

        if(v.getId() == R.id.itemButton01) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_favorites", "즐겨찾기");
            action = 1;
        }
        else if(v.getId() == R.id.itemButton02) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_download", "pdf");
            // The main map-PDF row and the first region row open the same URL.
            url = "https://www.metro-guide.example/vardata/download/subway_seoul_cn_kr.pdf";
        }
        else if(v.getId() == R.id.itemSubButton01) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_tmoney", "티머니카드");
            url = "https://www.metro-guide.example/contents/traffic_info_detail.html?id=1259";
        }
        else if(v.getId() == R.id.itemSubButton02) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_map", "지도앱");
            url = "https://map.metro-guide.example/";
            action = 9;
        }
        else if(v.getId() == R.id.itemSubButton03) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_main", "공략");
            url = "https://www.metro-guide.example/";
        }
        else if(v.getId() == R.id.itemSubButton04) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_coupon", "쿠폰");
            url = "https://www.metro-guide.example/contents/coupon_list.html";
        }
        else if(v.getId() == R.id.itemSubButton05) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_company", "회사소개");
            url = "https://www.metro-guide.example/contents/companyinfo.html";
        }
        else if(v.getId() == R.id.areaItemView1) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_Seoul", "서울");
            url = "https://www.metro-guide.example/vardata/download/subway_seoul_cn_kr.pdf";
        }
        else if(v.getId() == R.id.areaItemView2) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_Busan", "부산");
            url = "https://www.metro-guide.example/vardata/download/subway_busan_cn_kr.pdf";
        }
        else if(v.getId() == R.id.areaItemView3) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_Daegu", "대구");
            url = "https://www.metro-guide.example/vardata/download/subway_deagu_cn_kr.pdf";
        }
        else if(v.getId() == R.id.areaItemView4) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_Daejeon", "대전");
            url = "https://www.metro-guide.example/vardata/download/subway_deajun_cn_kr.pdf";
        }
        else if(v.getId() == R.id.areaItemView5) {
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "menu", "menu_pdf_Gwangju", "광주");
            url = "https://www.metro-guide.example/vardata/download/subway_gwangju_cn_kr.pdf";
        }

        // A URL takes priority over the action, so the listener never receives 9. Without a URL
        // the listener gets the action (1 for favorites, 0 for any unmatched id such as the close
        // button), unless no listener is registered.
        if(url != null) {
            if(action == 9) {
                showMapAction(url);
            }
            else {
                showWebBrowser(url);
            }
        }
        else if(subViewListener != NULL_SUBVIEW_LISTENER) {
            subViewListener.onSelectedMenuAction(action);
        }

        // Every tap ends by closing the menu, including the close button and taps that have just
        // started a browser or map.
        closeMenuView();

    }

    private void showMapAction(String url) {
        if(url == null) {
            return;
        }

        AppManager.shared().sendAnalyticsBrowser(mFirebaseAnalytics, url);
        AppManager.shared().showMapStartActivityToUrl(url);
    }

    private void showWebBrowser(String url) {
        if(url == null) {
            return;
        }

        AppManager.shared().sendAnalyticsBrowser(mFirebaseAnalytics, url);
        // ACTION_VIEW with the parsed URI lets the system choose the viewing app, which is started
        // from the context passed to the constructor.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }


    public interface OnClickSubViewListener {
        void onSelectedMenuAction(int action);
    }

    /**
     * Shared no-op listener used while none is registered, so subViewListener is never null;
     * onClick compares against it by identity to skip the call.
     */
    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
        @Override
        public void onSelectedMenuAction(int action) {

        }
    };

    protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;

    /**
     * Passing null resets to the no-op listener instead of storing null.
     */
    public void setOnClickSubViewListener(OnClickSubViewListener listener) {
        if(listener == null) {
            subViewListener = NULL_SUBVIEW_LISTENER;
        }
        else {
            subViewListener = listener;
        }
    }

}
