/*
 * Shows the lines that serve one station as a full-screen pager, with up to five line icons, a
 * favorites toggle, a static map preview and a bottom banner. The launching intent's PID and LID
 * go through setStationPid, which reloads the station's per-line bundles into arrStationList. The
 * icon row, the pager pages and the map all read that shared list, and iSelectedIndex ties the
 * icon highlight to the current page. Previous and next buttons on a page call back into
 * doStationButtonAction, which looks up the neighbouring station and reloads this same screen in
 * place. The banner is either the app's own view or an AdMob view, chosen by a stored preference,
 * and it falls back to AdMob on failure.
 */
package com.galsator.subway.appbase.popupview.stationintoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.ApiUrl;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.BannerModel;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.subviews.BottomBannerView;
import com.galsator.subway.appbase.subviews.StationInfoNameView;

import java.util.ArrayList;

public class StationIntoView extends AppCompatActivity implements View.OnClickListener  {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Position of the active line in arrStationList; it is also the pager page and the icon button
     * index, so it stays within 0 to 4 only while a station has at most five lines.
     */
    int iSelectedIndex = 0;
    /**
     * One bundle per line serving the current station, read by key (PID, LID, NAME, coordinates,
     * neighbours); the pager adapter counts and binds from this list directly.
     */
    ArrayList<Bundle> arrStationList = null;
    ImageButton iconButton01 = null;
    ImageButton iconButton02 = null;
    ImageButton iconButton03 = null;
    ImageButton iconButton04 = null;
    ImageButton iconButton05 = null;
    ImageButton favoritesButton = null;
    ImageView mapImageView = null;

    ViewPager viewPager = null;
    CustomAdapter adapter = null;
    /**
     * Stays true until the first setStationPid call finishes, so the page selection made while the
     * first station loads is not logged as a swipe.
     */
    boolean isFirst = true;

    private AdView admobView = null;
    private BottomBannerView selfAdView = null;

    @Override
    protected void onStop() {
        super.onStop();

        // Only sets the flag when the whole app is going to the background, not when this screen
        // is merely covered by another of its screens.
        if (AppUtil.isAppIsInBackground(this)) {
            PreferenceManager.setBoolean(this, "BannerActionReloadFlag", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and initView must run before setStationPid, which uses the
        // buttons, pager and adapter it creates.
        setContentView(R.layout.activity_station_into_view);
        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));

        initView();

        Intent intent = getIntent();
        // A missing extra reads as 0; a LID of 0 means no preferred line, so the first line in the
        // list is chosen.
        int stationPid = intent.getIntExtra("PID", 0);
        int stationLid = intent.getIntExtra("LID", 0);

        //Station Info Set
        setStationPid(stationPid, stationLid);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "station_detail", "\uc5ed\uc815\ubcf4");
        
        checkBannerAction();
    }

    /**
     * Wires every click listener, sizes the map area and creates the pager, leaving arrStationList
     * empty until a station is set.
     */
    private void initView(){
        arrStationList = new ArrayList<>();

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        mapImageView = findViewById(R.id.mapImageView);
        iconButton01 = findViewById(R.id.iconButton01);
        iconButton01.setOnClickListener(this);

        iconButton02 = findViewById(R.id.iconButton02);
        iconButton02.setOnClickListener(this);

        iconButton03 = findViewById(R.id.iconButton03);
        iconButton03.setOnClickListener(this);
        
        iconButton04 = findViewById(R.id.iconButton04);
        iconButton04.setOnClickListener(this);

        iconButton05 = findViewById(R.id.iconButton05);
        iconButton05.setOnClickListener(this);

        favoritesButton = findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state mirrors whether the station is already a favorite,
                // so one tap removes it and the other adds it.
                if (favoritesButton.isSelected()){
                    _deleteFavoritesAction();
                    AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "station_detail", "station_detail_bt_favorites_del", "\uc5ed\uc815\ubcf4_\uc990\uaca8\ucc3e\uae30 \uc81c\uac70");
                } else {
                    _insertFavoritesAction();
                    AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "station_detail", "station_detail_bt_favorites", "\uc5ed\uc815\ubcf4_\uc990\uaca8\ucc3e\uae30");
                }
            }
        });

        View showMapButton = findViewById(R.id.showMapButton);
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapView();
            }
        });
        
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMapView();
            }
        });

        //사이즈 조절
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Gives the map area a 16:9 shape matching the 640x360 map image; for a 1080 px wide
        // display the height is 1080 * 0.5625 = 607.5, truncated to 607.
        int height = (int) (size.x * 0.5625f);

        RelativeLayout mapImageLayout = (RelativeLayout)findViewById(R.id.mapImageLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapImageLayout.getLayoutParams();
        params.height = height;
        mapImageLayout.setLayoutParams(params);

        initViewPager();
    }

    /**
     * The first bundle's coordinates stand for the whole station, and nothing happens while no
     * station data is loaded.
     */
    private void showMapView() {
        if (arrStationList.size() > 0){
            Bundle stationBundle = arrStationList.get(0);

            // Longitude comes before latitude in the path, and the fixed trailing segment is
            // passed as given.
            String mapUrl = String.format("%s/%s/%s/11", "https://map.metro-app.example/dloc", stationBundle.getString("LONGITUDE"), stationBundle.getString("LATITUDE"));
            AppManager.shared().showMapStartActivityToUrl(mapUrl);
            AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "station_detail", "station_detail_bt_map", "\uc5ed\uc815\ubcf4_\uc9c0\ub3c4");
            AppManager.shared().sendAnalyticsBrowser(mFirebaseAnalytics, mapUrl);
        }
    }

    private void initViewPager(){
        viewPager = findViewById(R.id.viewPager);

        adapter = new CustomAdapter(this);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passing false here updates the highlight without moving the pager again; this is
                // how taps on icons end up highlighted as well.
                setSelectedIndex(position, false);

                if (isFirst == false){
                    sendAnalyticsAction();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void closeView(){
        finish();
    }

    /**
     * Stores the station under its PID, with every line it serves joined by commas: LIDs 2 and 5
     * give "2,5".
     */
    private void _insertFavoritesAction(){
        String lineData = null;
        for(Bundle stationBundle : arrStationList){
            if (lineData == null){
                lineData = "" + stationBundle.getInt("LID");
            } else {
                lineData = lineData + "," + stationBundle.getInt("LID");
            }
        }

        // Assumes at least one bundle is loaded, since the button only does anything useful once a
        // station is shown.
        Bundle stationBundle = arrStationList.get(0);

        String stationName = stationBundle.getString("NAME");
        if (stationBundle.getString("NAME_ETC") != null
                && stationBundle.getString("NAME_ETC").length() > 0){
            // An extra name is added in parentheses, so "A" with NAME_ETC "B" is saved as "A(B)".
            stationName = stationName + "("+stationBundle.getString("NAME_ETC")+")";
        }
        int pid = stationBundle.getInt("PID");

        Bundle bundle = new Bundle();
        bundle.putInt("PID", pid);
        bundle.putString("DESC", stationName);
        bundle.putString("LINEDATA", lineData);
        // The button turns selected only when the insert reports success, so a failed insert
        // leaves the toggle unchanged.
        if (AppManager.shared().insertFavoritesStation(bundle)){
            favoritesButton.setSelected(true);
        }
    }

    private void _deleteFavoritesAction(){
        Bundle stationBundle = arrStationList.get(0);
        int pid = stationBundle.getInt("PID");
        // As with inserting, the button is deselected only after a successful delete.
        if (AppManager.shared().deleteFavoritesData(pid)){
            favoritesButton.setSelected(false);
        }
    }

    /**
     * Resets the screen before a new station is loaded: all five icons are cleared and hidden, and
     * reloadStationInfoView later shows only as many as there are lines.
     */
    public void clearStationData(){
        iSelectedIndex = 0;

        arrStationList.clear();
        iconButton01.setImageResource(0);
        iconButton02.setImageResource(0);
        iconButton03.setImageResource(0);
        iconButton04.setImageResource(0);
        iconButton05.setImageResource(0);

        iconButton01.setVisibility(View.GONE);
        iconButton02.setVisibility(View.GONE);
        iconButton03.setVisibility(View.GONE);
        iconButton04.setVisibility(View.GONE);
        iconButton05.setVisibility(View.GONE);

        favoritesButton.setSelected(false);

        mapImageView.setImageResource(0);
    }

    /**
     * Resolves a station id to its PID through the database; if nothing is found the current
     * station stays on screen.
     */
    public void setStationSid(int sid, int lineId){
        Bundle pointBundle = DBHandler.shared().getArrStationPointInfo(sid);
        if (pointBundle != null) {
            int stationPid = pointBundle.getInt("PID");
            setStationPid(stationPid, lineId);
        }
    }

    public void setStationPid(int stationPid){
        setStationPid(stationPid, 0);
    }

    /**
     * Loads every line of the station with this PID and selects the line whose LID matches
     * stationLid; it is called at startup and again whenever a neighbouring station is picked.
     */
    public void setStationPid(int stationPid, int stationLid){
        clearStationData();

        // Read before the list is rebuilt because the favorite check goes by PID, not by line.
        favoritesButton.setSelected(AppManager.shared().checkFavoritesCode(stationPid));

        ArrayList<Bundle> dbData = DBHandler.shared().getArrStationCode(stationPid);
        if (dbData != null){
            arrStationList.addAll(dbData);
        }

        if (arrStationList.size() > 0){
            int index = 0;

            // The loop stops at the first matching LID, so for LIDs [1, 4, 7] and stationLid 4 the
            // index is 1; with no match the index ends equal to the list size.
            if (stationLid > 0){
                for (Bundle bundle : arrStationList){
                    int tempLid = bundle.getInt("LID");
                    if (tempLid == stationLid){
                        break;
                    }

                    ++index;
                }
            }

            // That size check keeps iSelectedIndex at 0 when the loop found no matching line.
            if (arrStationList.size() > index){
                iSelectedIndex = index;
            }

            Bundle stationBundle = arrStationList.get(iSelectedIndex);

            String stationName = stationBundle.getString("NAME");
            TextView showStationName = findViewById(R.id.stationNameView);
            showStationName.setText(stationName);

            loadMapImageView(stationBundle);
        }

        // The icons must be rebuilt before the adapter is notified, because the pager callback
        // triggered by setCurrentItem highlights the icon at iSelectedIndex.
        reloadStationInfoView();
        adapter.notifyDataSetChanged();


        // Jumps without animation so the pager opens directly on the chosen line.
        viewPager.setCurrentItem(iSelectedIndex, false);

        isFirst = false;
    }

    /**
     * Makes one icon visible per bundle, in list order, so icon N always matches page N.
     */
    public void reloadStationInfoView(){
        int index = 0;
        for(Bundle stationBundle : arrStationList){
            ImageButton iconButton = getIconButton(index);

            // Each icon drawable is found by a generated resource name; getIdentifier returns 0
            // when no drawable has that name, and that clears the icon image.
            String sImgName = StationImagFile.getStationIconName("selector", AppManager.shared().cid, stationBundle.getInt("LID"));
            int nResID = getResources().getIdentifier(sImgName, "drawable", getPackageName());
            iconButton.setImageResource(nResID);
            iconButton.setVisibility(View.VISIBLE);

            ++index;
        }

        // Reapplies the highlight, since clearStationData reset iSelectedIndex and hid every icon.
        setSelectedIndex(iSelectedIndex, false);
    }

    private void loadMapImageView(Bundle stationBundle){
        if (stationBundle == null){
            return;
        }

        // The spinner is shown until Glide reports success or failure; both callbacks hide it
        // again.
        findViewById(R.id.mapProgressBar).setVisibility(View.VISIBLE);

        // Requests a 640x360 image centered on the station, longitude as x and latitude as y.
        String mapUrl = String.format("%s/?x=%s&y=%s&l=11&w=640&h=360", ApiUrl.simplewms, stationBundle.getString("LONGITUDE"), stationBundle.getString("LATITUDE"));

        Glide.with(this)
                .asBitmap()
                .load(mapUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        findViewById(R.id.mapProgressBar).setVisibility(View.INVISIBLE);
                        // Returning false lets Glide go on with its usual handling of the target
                        // instead of treating the event as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        findViewById(R.id.mapProgressBar).setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(mapImageView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iconButton01) {
            setSelectedIndex(0, true);
        } else if (id == R.id.iconButton02) {
            setSelectedIndex(1, true);
        } else if (id == R.id.iconButton03) {
            setSelectedIndex(2, true);
        } else if (id == R.id.iconButton04) {
            setSelectedIndex(3, true);
        } else if (id == R.id.iconButton05) {
            setSelectedIndex(4, true);
        }
    }

    /**
     * With isMove true this only scrolls the pager, and the page-change listener calls back with
     * false to store the index and move the highlight.
     */
    public void setSelectedIndex(int index, boolean isMove){
        if (isMove){
            viewPager.setCurrentItem(index, true);
        } else {
            iSelectedIndex = index;
            // All five icons are cleared first, so exactly one is left highlighted.
            iconButton01.setSelected(false);
            iconButton02.setSelected(false);
            iconButton03.setSelected(false);
            iconButton04.setSelected(false);
            iconButton05.setSelected(false);

            ImageButton iconButton = getIconButton(iSelectedIndex);
            iconButton.setSelected(true);
        }
    }

    /**
     * Maps positions 0 to 4 onto the five icon fields; any other index gives null.
     */
    private ImageButton getIconButton(int index){
        ImageButton iconButton = null;

        switch (index){
            case 0: iconButton = iconButton01; break;
            case 1: iconButton = iconButton02; break;
            case 2: iconButton = iconButton03; break;
            case 3: iconButton = iconButton04; break;
            case 4: iconButton = iconButton05; break;
        }

        return iconButton;
    }

    /**
     * Button type 0 follows the previous station and any other value the next one, keeping the
     * current line's LID so the new station opens on the same line.
     */
    private void doStationButtonAction(int position, int nButtonType) {
        if (arrStationList.size() > position) {
            Bundle stationBundle = arrStationList.get(position);
            int nLCode = stationBundle.getInt("LID");
            String sSids;
            if (nButtonType == 0) {
                sSids = stationBundle.getString("PREV_SID");
            } else {
                sSids = stationBundle.getString("NEXT_SID");
            }

            String[] sArrSid;
            // A comma means the line branches here, with two neighbours; for "12,34" the user
            // picks between the first two names and station 12 or 34 is loaded.
            if (sSids.contains(",")){
                String sNames;
                if (nButtonType == 0) {
                    sNames = stationBundle.getString("PREV_NAME");
                } else {
                    sNames = stationBundle.getString("NEXT_NAME");
                }
                String[] sArrNames = sNames.split(",");
                // If fewer than two names are present, no dialog is shown and nothing is loaded.
                if (sArrNames.length > 1){
                    sArrSid = sSids.split(",");
                    int sid1 = Integer.parseInt(sArrSid[0]);
                    int sid2 = Integer.parseInt(sArrSid[1]);

                    String titleMessage = getString(R.string.역을선택해주세요);

                    final AlertMessageDialog dialog = new AlertMessageDialog(this, titleMessage, sArrNames[0], sArrNames[1], new AlertMessageDialog.OnResultListener() {
                        @Override
                        public void OnResult(boolean isFirst) {
                            // The dialog reports whether the first option was picked; this
                            // parameter hides the activity's isFirst field inside the callback.
                            if (isFirst == true){
                                setStationSid(sid1, nLCode);
                            } else {
                                setStationSid(sid2, nLCode);
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                // A single id is loaded at once, without asking.
                int sid = Integer.parseInt(sSids);
                setStationSid(sid, nLCode);
            }
        }
    }



    private void sendAnalyticsAction(){
        AppManager.shared().sendAnalyticsAction(this.mFirebaseAnalytics, "station_detail", "station_detail_line_swipe", "\uc5ed\uc815\ubcf4_\ud638\uc120_\uc2a4\uc640\uc774\ud504");
    }

    /**
     * Pages are built from arrStationList on demand; each page view's id holds its position, which
     * is later used to look its bundle up again.
     */
    public class CustomAdapter extends PagerAdapter {
        LayoutInflater mInflater;

        public CustomAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return arrStationList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            // Only the listener is set here, and station data is bound later in isViewFromObject.
            StationInfoNameView view = new StationInfoNameView(StationIntoView.this);
            view.setOnClickSubViewListener(new StationInfoNameView.OnClickSubViewListener() {
                @Override
                public void onSelectedStationData(int position, int buttonType) {
                    doStationButtonAction(position, buttonType);
                }
            });

            // The view id doubles as the list index; isViewFromObject relies on it to find the
            // right bundle.
            view.setId(position);

            pager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            pager.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Besides matching the view to its object, this binds the current bundle to the page
            // every time the pager checks it, so pages show fresh data after a reload.
            if (view == object){
                int id = view.getId();
                // Views whose id falls outside the current list are reported as unmatched and are
                // left unbound.
                if (id >= 0 && arrStationList.size() > id){
                    Bundle bundle = arrStationList.get(id);
                    StationInfoNameView child = (StationInfoNameView)view;
                    child.setStationData(bundle, id);
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so the pager destroys and
            // recreates all pages for a new station.
            return POSITION_NONE;
        }
    }

    //배너 동작 확인
    private void checkBannerAction(){
        // A stored value of 2 selects the app's own banner, and any other value, including an
        // unset one, selects AdMob.
        int type = PreferenceManager.getInt(this, "iBannerActionValue");
        if (type == 2) {
            _initSelfAdView();
        } else {
            _initAdmobAdView();
        }
    }

    //자체 배너
    private void _initSelfAdView(){
        BannerModel bannerModel = AppUtil.getBottomBannerInfo(this);
        // Without banner data, the AdMob banner is used instead.
        if (bannerModel == null){
            _initAdmobAdView();
            return;
        }

        selfAdView = findViewById(R.id.selfAdView);
        selfAdView.setBottomBannerListener(new BottomBannerView.BottomBannerListener() {
            @Override
            public void showBottomBannerView() {
                showBannerView();
            }

            @Override
            public void errorBottomBannerView() {
                //일반 배너로 변경
                _initAdmobAdView();
            }
        });

        // The container is shown before the banner finishes loading; if it fails, the error
        // callback switches to AdMob.
        showBannerView();
        findViewById(R.id.selfAdView).setVisibility(View.VISIBLE);
        findViewById(R.id.admobView).setVisibility(View.INVISIBLE);

        // 배너 광고 로드
        selfAdView.reloadBannerView(false);

        // Any AdMob view created earlier is destroyed once the app's own banner takes its place.
        if (admobView != null) {
            admobView.destroy();
        }
    }

    //Google AdMob 광고 로드
    private void _initAdmobAdView(){
        // Destroys an earlier AdMob load before a new one is started on the same view.
        if (admobView != null) {
            admobView.destroy();
        }

        // The container stays hidden until an ad actually loads, so a failed request leaves no
        // empty space.
        hideBannerView();

        // 광고 요청
        admobView = findViewById(R.id.admobView);
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {
                showBannerView();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Calls the base listener, then hides the container so no blank banner space
                // remains.
                hideBannerView();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);
        findViewById(R.id.selfAdView).setVisibility(View.INVISIBLE);
        findViewById(R.id.admobView).setVisibility(View.VISIBLE);
    }

    private void showBannerView() {
        // Shows or hides the shared container that holds both banner kinds; hiding uses GONE, so
        // the space is given back to the layout.
        findViewById(R.id.bannerView).setVisibility(View.VISIBLE);
    }

    private void hideBannerView() {
        findViewById(R.id.bannerView).setVisibility(View.GONE);
    }
}
