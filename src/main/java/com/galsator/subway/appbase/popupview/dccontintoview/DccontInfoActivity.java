/*
 * Shows a screen with an auto-scrolling image banner, a row of text tabs and a list whose rows
 * belong to the selected tab, all filled from one network request. onCreate builds the views and
 * then starts that request, and the callback fills the banner and creates one tab per returned
 * group. It then posts a selection of the first tab, which copies that group's items into the
 * list's shared backing list and refreshes the adapter. Tapping a banner or a list row opens its
 * URL: in-app for the app's own hosts, otherwise through a view intent.
 */
package com.galsator.subway.appbase.popupview.dccontintoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.ApiUrl;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.SimpleProgressDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DccontAdModel;
import com.galsator.subway.appbase.models.DccontItemModel;
import com.galsator.subway.appbase.models.DccontTabModel;
import com.galsator.subway.appbase.network.DccontResult;
import com.galsator.subway.appbase.network.SubwayNetworkClient;
import com.galsator.subway.appbase.rowcell.DccontInfoListRow;
import com.loopviewpager.LoopViewPagerLayout;
import com.loopviewpager.listener.OnBannerItemClickListener;
import com.loopviewpager.loader.OnDefaultImageViewLoader;
import com.loopviewpager.modle.BannerInfo;
import com.loopviewpager.modle.IndicatorLocation;
import com.loopviewpager.modle.LoopStyle;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DccontInfoActivity extends AppCompatActivity {

    /**
     * Holds the current banners, indexed the same as the pager's slides, so a banner click
     * position maps straight to its URL here.
     */
    private ArrayList<DccontAdModel> arrBannerList = null;
    /**
     * One entry per tab, in the same order as the tab views in tabMainView, so a tab's child index
     * also indexes this list.
     */
    private ArrayList<DccontTabModel> arrDccontList = null;
    /**
     * Backing list for the ListView adapter; selectedTabIndex replaces its contents and then
     * notifies the adapter.
     */
    private ArrayList<DccontItemModel> arrListData = null;

    private HorizontalScrollView tabScrollView = null;
    private LinearLayout tabMainView = null;
    private RelativeLayout tabCursorView = null;
    private DccontInfoListAdapter listAdapter = null;
    private ListView listView = null;

    private LinearLayout bannerView = null;
    private LoopViewPagerLayout loopViewPager = null;

    FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Closes this screen whenever a child returns result code 900, without checking which request
     * it came from.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 900) {
            closeDccontInfoView();
            return;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The banner loop only runs when banners were loaded; it is stopped again in onPause so it
     * does not animate while the screen is hidden.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (arrBannerList.size() > 0 && loopViewPager != null)
        {
            loopViewPager.startLoop();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (arrBannerList.size() > 0 && loopViewPager != null)
        {
            loopViewPager.stopLoop();
        }
    }

    /**
     * Records a flag in preferences only when the whole app, not just this screen, has gone to the
     * background.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (AppUtil.isAppIsInBackground(this))
        {
            PreferenceManager.setBoolean(DccontInfoActivity.this, "BannerActionReloadFlag", true);
        }
    }


    /**
     * initView must run before getDccontAction, because the response callback writes into the
     * lists and views that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setContentView(R.layout.activity_dccont_info);

        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));
        initView();
        getDccontAction();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "DccontInfo", "한국여행공략");

    }

    /**
     * Does nothing for a null URL; other values are routed by host.
     */
    private void showDccontWebView(String urlPath)
    {
        if (urlPath == null) {
            return;
        }

        Uri uri = Uri.parse(urlPath);
        // URLs on either app host open in DccontWebActivity with request code 900, so that screen
        // can close this one through onActivityResult; any other host goes to whichever app
        // handles ACTION_VIEW.
        if (ApiUrl.APP_HOST.equals(uri.getHost()) || ApiUrl.APP_HOST_DEV.equals(uri.getHost())) {
            Intent intent = new Intent();
            intent.setClass(DccontInfoActivity.this, DccontWebActivity.class);
            intent.putExtra("urlPath", urlPath);
            startActivityForResult(intent, 900);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The three lists are created here, before any callback can read them, so onResume and onPause
     * can call size() without a null check.
     */
    private void initView()
    {
        this.arrBannerList = new ArrayList<>();
        this.arrDccontList = new ArrayList<>();
        this.arrListData = new ArrayList<>();

        this.tabScrollView = (HorizontalScrollView)findViewById(R.id.tabScrollView);
        this.tabMainView = (LinearLayout)findViewById(R.id.tabMainView);

        this.tabCursorView = (RelativeLayout)findViewById(R.id.tabCursorView);

        (findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDccontInfoView();
            }
        });

        this.listAdapter = new DccontInfoListAdapter(this);
        this.listView = (ListView)findViewById(R.id.listView);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 한국여행 공략
                if (arrListData.size() > position)
                {
                    // The size check guards against a click arriving while arrListData is being
                    // replaced for another tab.
                    DccontItemModel item = arrListData.get(position);

                    showDccontWebView(item.getUrl());
                    AppManager.shared().sendAnalyticsDccontData(mFirebaseAnalytics, item.getUrl(), item.getCate(), item.getTitle());
                }
            }
        });

        initLoopViewPager();
    }

    /**
     * Configures the banner pager: a 5000 ms interval between slides and a 1000 ms slide
     * animation, with centered indicators.
     */
    private void initLoopViewPager()
    {
        this.loopViewPager = (LoopViewPagerLayout)findViewById(R.id.loopViewPager);

        // 滚动间隔时间
        loopViewPager.setLoop_ms(5000);
        // 滚动动画时间
        loopViewPager.setLoop_duration(1000);
        // 设置滚动方式默认空
        loopViewPager.setLoop_style(LoopStyle.Empty);
        // 设置indicator的位置
        loopViewPager.setIndicatorLocation(IndicatorLocation.Center);
        // normal状态的drawable
        loopViewPager.setNormalBackground(R.drawable.indicator_normal_background);
        // selected状态的drawable
        loopViewPager.setSelectedBackground(R.drawable.indicator_selected_background);

        // 实例化loopViewPager
        loopViewPager.initializeData(DccontInfoActivity.this);
        // 设置默认加载器
        loopViewPager.setOnLoadImageViewListener(new OnDefaultImageViewLoader() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                // Each slide image is loaded with Glide and scaled with fitCenter; a failed load
                // shows the placeholder drawable.
                Glide.with(view.getContext()).load(url).fitCenter().error(R.drawable.placeholder_image).into(view);
            }
        });

        loopViewPager.setOnBannerItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onBannerClick(int position, ArrayList<BannerInfo> loopArray) {
                // The pager reports the slide position, which indexes arrBannerList because the
                // slides are built from it in the same order.
                if (arrBannerList.size() > position)
                {
                    DccontAdModel model = arrBannerList.get(position);
                    showDccontWebView(model.getUrl());

                    AppManager.shared().sendAnalyticsDccontData(mFirebaseAnalytics, model.getUrl(), "BannerData", model.getTitle());
                }
            }
        });

        // 넓이기준 ..
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The banner box is sized from the display width at creation time, for example 1080 px
        // wide gives a height of (int)(1080 × 0.34375) = 371 px.
        int width = size.x;
        this.bannerView = (LinearLayout)findViewById(R.id.bannerView);
        ViewGroup.LayoutParams params = this.bannerView.getLayoutParams();

        // 가로모드/세로모두동일
        params.width = width;
        params.height = (int)(width * 0.34375F);
        this.bannerView.setLayoutParams(params);
    }

    /**
     * Shows a progress dialog, then fetches banners and tabs asynchronously; the dialog is
     * dismissed in both the success and failure callbacks.
     */
    void getDccontAction()
    {
        Call<DccontResult> networkCall = SubwayNetworkClient.getSubwayApiClient().getDccont();
        final SimpleProgressDialog mProgress = new SimpleProgressDialog(this, null);
        mProgress.show();

        networkCall.enqueue(new Callback<DccontResult>() {
            @Override
            public void onResponse(Call<DccontResult> call, Response<DccontResult> response) {
                // The progress dialog is dismissed on every answer, before it is checked.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                // Continues only for a successful HTTP response with a non-null body.
                if (checkServiceResponseResult(response) == true) {
                    // 한국여행 공략 응답
                    DccontResult data = response.body();

                    // A result_err of 0 means the data is usable; any other value shows result_msg
                    // in an error dialog, if one is present.
                    if (data.getResult_err() == 0) {
                        setEventBannerView(data.getAd_list());
                        setDccontData(data.getTabs());
                    } else if(data.getResult_msg() != null){
                        AlertErrorDialog dlg = new AlertErrorDialog(DccontInfoActivity.this, data.getResult_msg(), 1, new AlertErrorDialog.OnResultListener() {
                            @Override
                            public void OnResult(boolean result) {}
                        });
                        dlg.show();
                    }
                }

                // 첫번째 선택되도록..
                tabMainView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after tabMainView has laid out the new tab views,
                        // because the selection reads their positions. It also runs when no tabs
                        // were loaded, and then only resets the tab colors.
                        selectedTabIndex(0, false);
                    }
                });

            }

            @Override
            public void onFailure(Call<DccontResult> call, Throwable t) {
                t.printStackTrace();
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        });
    }

    /**
     * Treats a null response, a non-2xx status or an empty body as failure.
     */
    private boolean checkServiceResponseResult(Response response)
    {
        if (response == null || response.isSuccessful() == false) {
            return false;
        }
        if (response.body() == null) {
            return false;
        }

        return true;
    }

    /**
     * A null list leaves the current banners untouched; an empty list hides the banner area.
     */
    private void setEventBannerView(ArrayList<DccontAdModel> array)
    {
        if (array == null) {
            return;
        }

        this.arrBannerList.clear();
        this.arrBannerList.addAll(array);

        if (this.arrBannerList.size() > 0)
        {
            this.bannerView.setVisibility(View.VISIBLE);

            ArrayList<BannerInfo> arData = new ArrayList<BannerInfo>();
            for(DccontAdModel banner : array) {
                arData.add(new BannerInfo(banner.getImg(), banner.getTitle()));
            }

            // The pager gets new BannerInfo objects built from image and title, and the loop is
            // started at once.
            loopViewPager.setLoopData(arData);
            loopViewPager.startLoop();
        }
        else
        {
            this.bannerView.setVisibility(View.GONE);
        }


    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen; the fraction is
     * truncated.
     */
    public int convertDpToPixels(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    public int convertPixelsToDp(float px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, getResources().getDisplayMetrics());
    }

    /**
     * Appends the groups and adds one clickable TextView per group to tabMainView. The tab views
     * are only added and never removed, so this must run only once per screen.
     */
    private void setDccontData(ArrayList<DccontTabModel> array)
    {
        if (array == null) {
            return;
        }

        this.arrDccontList.addAll(array);

        // Each tab is tagged with 100 plus its index, so the click handler can get the index back
        // from the tag.
        int tagIndex = 100;

        int margin = convertDpToPixels(3);
        int padding = convertDpToPixels(8);
        for(DccontTabModel model : array)
        {
            TextView txtItemTab = new TextView(this);
            txtItemTab.setPadding(padding, 0, padding, 0);
            txtItemTab.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, margin, 0);

            txtItemTab.setText(model.getName());
            txtItemTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            txtItemTab.setTag(tagIndex);
            txtItemTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the offset again, for example tag 102 gives tab index 2.
                    int selectIndex = (int)v.getTag() - 100;
                    selectedTabIndex(selectIndex, true);
                }
            });

            tabMainView.addView(txtItemTab, params);

            tagIndex++;
        }
    }

    private void closeDccontInfoView() {
        finish();
    }

    /**
     * Colors every tab as normal, then highlights the chosen one and scrolls it into view. It
     * moves the cursor under it and shows its group's items. An index outside the tab range stops
     * after the color reset. The animated flag is not read.
     */
    private void selectedTabIndex(int selectIndex, boolean animated)
    {
        for(int i = 0; i < tabMainView.getChildCount(); i++) {
            TextView txtItemTab = (TextView)tabMainView.getChildAt(i);
            txtItemTab.setTextColor(ContextCompat.getColor(this, R.color.DccontTabNomarl));
        }

        // No tabs loaded (e.g. failed request)
        if (selectIndex < 0 || selectIndex >= tabMainView.getChildCount()) {
            return;
        }

        // getLeft is only valid after layout, which is why the first selection is posted.
        TextView selectTabView = (TextView)tabMainView.getChildAt(selectIndex);
        selectTabView.setTextColor(this.getResources().getColor(R.color.DccontTabSelected));
        // Measuring with unspecified size gives the tab's natural width, which the cursor uses.
        selectTabView.measure(0, 0);
        int selected_width = selectTabView.getMeasuredWidth();
        int selected_sx = selectTabView.getLeft();

        // Scrolling is only needed when the tab row is wider than its scroll container.
        if (tabScrollView.getMeasuredWidth() < tabMainView.getMeasuredWidth())
        {
            int margin = convertDpToPixels(3);
            // When the tab starts left of the visible area, the row scrolls so that the tab sits
            // one margin from the left edge.
            if(tabScrollView.getScrollX() > selectTabView.getLeft())
            {
                tabScrollView.smoothScrollTo(selectTabView.getLeft() - margin, 0);
            }
            else if(selected_sx + selected_width > tabScrollView.getScrollX() + tabScrollView.getMeasuredWidth())
            {
                // When the tab ends past the right edge, the row scrolls so its right edge is one
                // margin inside. For example, with a 1000 px view, a tab at 900 px and 200 px wide
                // gives offset 100 and a scroll to 100 plus the margin.
                int offset_x = (selected_sx + selected_width) - tabScrollView.getMeasuredWidth();
                tabScrollView.smoothScrollTo(offset_x + margin, 0);
            }
        }


        {
            // The cursor bar takes the same left offset and width as the selected tab.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tabCursorView.getLayoutParams();
            param.leftMargin = selected_sx;
            param.width = selected_width;
            tabCursorView.requestLayout();
        }


        this.arrListData.clear();
        // Uses the group at the same index as the tab, then resets the list to the top.
        ArrayList<DccontItemModel> array = this.arrDccontList.get(selectIndex).getList_data();
        this.arrListData.addAll(array);

        this.listAdapter.notifyDataSetChanged();
        this.listView.setSelection(0);
    }

    /**
     * Reads the activity's arrListData directly, so its contents change whenever the selected tab
     * changes.
     */
    public class DccontInfoListAdapter extends BaseAdapter {
        Context mContext = null;
        private LayoutInflater inflater = null;

        public DccontInfoListAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrListData.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0; items are identified by position in this screen.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return arrListData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            DccontInfoListRow row = null;

            // New row views get a DccontInfoListRow stored in their tag, and recycled views reuse
            // it, so the row's layout is inflated only once per view.
            if (view == null) {
                view = inflater.inflate(R.layout.cell_dccont_info_row, parent,false);
                row = new DccontInfoListRow(view);
                view.setTag(row);
            }
            else{
                row = (DccontInfoListRow) view.getTag();
            }

            DccontItemModel model = arrListData.get(position);
            row.setCellData(mContext, model);

            return view;
        }
    }


}
