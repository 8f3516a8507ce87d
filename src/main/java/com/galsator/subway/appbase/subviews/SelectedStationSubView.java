/*
 * Shows a sliding panel for the station the app has currently selected, with one pager page and
 * one icon button per line that passes through it. showStationView reads the selected point from
 * AppManager, loads that station's per-line Bundles from DBHandler into arrStationList, and
 * refreshes the icons, the favorites toggle and the pager. Icon taps and pager swipes both end in
 * setSelectedIndex(index, false), which keeps iSelectedIndex, the highlighted icon and
 * AppManager's selected LID in step. Previous/next taps on a page come back through
 * doStationButtonAction and are passed to the registered OnClickSubViewListener as a station id
 * and line id.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.models.StationPointModel;

import java.util.ArrayList;

/**
 * Holds one Bundle per line in arrStationList, read through the keys LID, PID, NAME, NAME_ETC,
 * PREV_SID, NEXT_SID, PREV_NAME and NEXT_NAME; the adapter's page count and the icon buttons are
 * both driven from that list.
 */
public class SelectedStationSubView extends RelativeLayout implements View.OnClickListener
{
    Context mContext = null;
    /**
     * Index into arrStationList of the line shown now; clearData resets it to 0 and
     * showStationView moves it to the model's current line when found.
     */
    int iSelectedIndex = 0;

    ArrayList<Bundle> arrStationList = null;

    ImageButton iconButton01 = null;
    ImageButton iconButton02 = null;
    ImageButton iconButton03 = null;
    ImageButton iconButton04 = null;
    ImageButton iconButton05 = null;
    ImageButton favoritesButton = null;

    ViewPager viewPager = null;
    CustomAdapter adapter = null;

    /**
     * Stands in for "no listener" so subViewListener is never null, and setStationSid can tell by
     * identity that nobody registered.
     */
    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener()
    {
        @Override
        public void onMoveSelectedStationData(int sid, int lid)
        {

        }
    };

    protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;

    public SelectedStationSubView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // Inflated with a null parent and then added, so the layout_ attributes of the layout's
        // root element are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.subview_selected_station_view, null);
        addView(v);

        initView(v);
    }

    private void initView(View v)
    {
        arrStationList = new ArrayList<>();

        iconButton01 = (ImageButton) v.findViewById(R.id.iconButton01);
        iconButton01.setOnClickListener(this);

        iconButton02 = (ImageButton) v.findViewById(R.id.iconButton02);
        iconButton02.setOnClickListener(this);

        iconButton03 = (ImageButton) v.findViewById(R.id.iconButton03);
        iconButton03.setOnClickListener(this);

        iconButton04 = (ImageButton) v.findViewById(R.id.iconButton04);
        iconButton04.setOnClickListener(this);

        iconButton05 = (ImageButton) v.findViewById(R.id.iconButton05);
        iconButton05.setOnClickListener(this);

        favoritesButton = (ImageButton) v.findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                // The button's selected state mirrors whether this station is stored as a
                // favorite, so a tap on a selected button removes it and any other tap adds it;
                // the analytics event is sent whether or not the store call succeeded.
                if ( favoritesButton.isSelected() == true )
                {
                    // 즐겨찾기 삭제
                    _deleteFavoritesAction();

                    AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "역선택", "pick_favorites_del", "역선택_즐겨찾기 제거");
                }
                else
                {
                    // 즐겨찾기 저장
                    _insertFavoritesAction();

                    AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "역선택", "pick_favorites", "역선택_즐겨찾기");
                }
            }
        });

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);

        adapter = new CustomAdapter(mContext);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Icon taps also land here, because they move the pager; passing false updates the
                // highlight and selected LID without moving the pager again.
                setSelectedIndex(position, false);

                sendAnalyticsAction();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void _insertFavoritesAction()
    {
        String lineData = null;
        for (Bundle bundle : arrStationList)
        {
            if ( lineData == null )
            {
                lineData = "" + bundle.getInt("LID");
            }
            else
            {
                lineData += "," + bundle.getInt("LID");
            }
        }

        Bundle bundle01 = arrStationList.get(0);

        String desc = bundle01.getString("NAME");
        // An extra name is added in parentheses, so "Central" with "North" becomes
        // "Central(North)"; a null or empty extra name leaves the plain name.
        if ( bundle01.getString("NAME_ETC") != null && bundle01.getString("NAME_ETC").length() > 0 )
        {
            desc += "(" + bundle01.getString("NAME_ETC") + ")";
        }

        int pid = bundle01.getInt("PID");

        Bundle param = new Bundle();
        param.putInt("PID", pid);
        param.putString("DESC", desc);
        param.putString("LINEDATA", lineData);
        boolean result = AppManager.shared().insertFavoritesStation(param);
        // The toggle only flips when the store reports success, so a failed insert leaves the
        // button showing "not favorite".
        if ( result == true )
        {
            // 즐겨찾기 상태 변경
            favoritesButton.setSelected(true);
        }
    }

    private void _deleteFavoritesAction()
    {
        // Favorites are removed by PID alone, taken from the first line entry, matching the key
        // used on insert.
        Bundle bundle01 = arrStationList.get(0);
        int pid = bundle01.getInt("PID");
        boolean result = AppManager.shared().deleteFavoritesData(pid);

        if ( result == true )
        {
            // 즐겨찾기 상태 변경
            favoritesButton.setSelected(false);
        }
    }

    /**
     * Hides all five icons, clears their images and resets the selected LID to 0 so no stale line
     * survives into the next station; notifying the adapter then drops every page, since
     * getItemPosition returns POSITION_NONE.
     */
    private void clearData()
    {
        iSelectedIndex = 0;
        arrStationList.clear();

        iconButton01.setVisibility(View.GONE);
        iconButton02.setVisibility(View.GONE);
        iconButton03.setVisibility(View.GONE);
        iconButton04.setVisibility(View.GONE);
        iconButton05.setVisibility(View.GONE);

        iconButton01.setImageResource(0);
        iconButton02.setImageResource(0);
        iconButton03.setImageResource(0);
        iconButton04.setImageResource(0);
        iconButton05.setImageResource(0);

        AppManager.shared().setSelectedPointLID(0);

        if ( adapter != null )
        {
            adapter.notifyDataSetChanged();
        }
    }

    public void showStationView()
    {
        StationPointModel model = AppManager.shared().getSelectedPointData();

        // A PID of 0 means no station is selected, so the panel is left as it is.
        if ( model.getPID() == 0 )
        {
            return;
        }

        if ( getVisibility() == View.GONE )
        {
            showViewAnimation();
        }

        // 즐겨찾기 상태
        int pid = model.getPID();
        // Clearing resets iSelectedIndex to 0 and hides the icons before the new station's lines
        // are loaded.
        clearData();
        boolean isFav = AppManager.shared().checkFavoritesCode(pid);
        favoritesButton.setSelected(isFav);

        // 현재역 정보 설정
        ArrayList<Bundle> stationSubWayCodeList = DBHandler.shared().getArrStationCode(pid);
        if ( stationSubWayCodeList != null )
        {
            arrStationList.addAll(stationSubWayCodeList);
        }

        if ( arrStationList.size() > 0 )
        {
            // Looks for the model's current line among the entries; with LIDs [1, 4, 7] and
            // current LID 4 the loop stops at 1. With LID 9 it runs to 3, which fails the size
            // check below, so the first line stays selected.
            int lineIndex = 0;
            if ( model.getCurrentLid() > 0 )
            {
                int idx = 0;
                for (Bundle bundle : arrStationList)
                {
                    if ( bundle.getInt("LID") == model.getCurrentLid() )
                    {
                        break;
                    }

                    idx ++;
                }

                lineIndex = idx;
            }

            if ( arrStationList.size() > lineIndex )
            {
                iSelectedIndex = lineIndex;
            }
        }

        // Icons and the selected index are set before the adapter rebuilds its pages, and the
        // pager then jumps to the chosen page without animation.
        reloadStationInfoView();

        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(iSelectedIndex, false);
    }

    public void closeStationView()
    {
        closeViewAnimation();
    }

    /**
     * Slides the panel up from one full height below its position in 100 ms; fill before and after
     * keep it in place at the start and end of the slide.
     */
    public void showViewAnimation()
    {
        if ( getVisibility() == View.VISIBLE )
        {
            return;
        }

        setVisibility(View.VISIBLE);

        Animation a = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        a.setFillBefore(true);
        a.setFillAfter(true);
        a.setDuration(100);

        startAnimation(a);
    }

    /**
     * Slides the panel down by its own height, then on completion hides it and clears its data;
     * because fill-after is off, the GONE state is what keeps it out of view.
     */
    public void closeViewAnimation()
    {
        if ( getVisibility() == View.GONE )
        {
            return;
        }

        Animation an = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        an.setFillAfter(false);
        an.setDuration(100);

        startAnimation(an);

        an.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setVisibility(View.GONE);
                clearData();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    public void reloadStationInfoView()
    {
        int idx = 0;
        for (Bundle bundle : arrStationList)
        {
            ImageButton button = getIconButton(idx);
            // Only five icons exist; lines past the fifth keep their pages without an icon.
            if ( button == null )
            {
                break;
            }

            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no such
            // resource exists, which leaves the button with no image.
            String stationCodeName = StationImagFile.getStationIconName("selector", AppManager.shared().cid, bundle.getInt("LID"));
            int resId = mContext.getResources().getIdentifier(stationCodeName, "drawable", mContext.getPackageName());

            button.setImageResource(resId);
            button.setVisibility(View.VISIBLE);

            idx ++;
        }

        // Reapplies the highlight and selected LID for the current index after the icons are
        // rebuilt.
        setSelectedIndex(iSelectedIndex, false);

    }

    @Override
    public void onClick(View v)
    {
        // Maps each of the five icons to page index 0 to 4.
        if ( v.getId() == R.id.iconButton01 )
        {
            setSelectedIndex(0, true);
        }
        else if ( v.getId() == R.id.iconButton02 )
        {
            setSelectedIndex(1, true);
        }
        else if ( v.getId() == R.id.iconButton03 )
        {
            setSelectedIndex(2, true);
        }
        else if ( v.getId() == R.id.iconButton04 )
        {
            setSelectedIndex(3, true);
        }
        else if ( v.getId() == R.id.iconButton05 )
        {
            setSelectedIndex(4, true);
        }
    }

    /**
     * With isPositionChange true only the pager is moved, and its onPageSelected callback then
     * calls back with false to do the state update; with false the index, icon highlight and
     * AppManager's LID are set directly without moving the pager.
     */
    public void setSelectedIndex(int index, boolean isPositionChange)
    {
        if ( isPositionChange == true )
        {
            viewPager.setCurrentItem(index, true);
        }
        else
        {
            iSelectedIndex = index;

            iconButton01.setSelected(false);
            iconButton02.setSelected(false);
            iconButton03.setSelected(false);
            iconButton04.setSelected(false);
            iconButton05.setSelected(false);

            // getIconButton returns null for index 5 or more, so a station with more than five
            // lines throws here when its sixth page is shown. reloadStationInfoView gives that
            // line no icon.
            ImageButton currentButton = getIconButton(iSelectedIndex);
            currentButton.setSelected(true);

            if ( arrStationList.size() > iSelectedIndex )
            {
                Bundle infoBundle = arrStationList.get(iSelectedIndex);

                AppManager.shared().setSelectedPointLID(infoBundle.getInt("LID"));

                String lineCodeName = StationImagFile.getLineName(AppManager.shared().cid, infoBundle.getInt("LID"));
                // A line name containing "default" means no specific line code was found for this
                // city and line, and the user is told with a short toast.
                if ( lineCodeName.contains("default") )
                {
                    Toast.makeText(mContext, mContext.getString(R.string.노선코드없음), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the icon for indexes 0 to 4 and null for any other index, including negatives.
     */
    private ImageButton getIconButton(int index)
    {
        return (index == 0) ? iconButton01 : (index == 1) ? iconButton02 : (index == 2) ? iconButton03 : (index == 3) ? iconButton04 : (index == 4) ? iconButton05 : null;
    }

    /**
     * Type 0 reads the previous-station fields and any other type reads the next-station fields. A
     * comma in the SID field means two neighbours, as at a branch: "120,121" with names "A,B"
     * opens a dialog offering A and B, and the matching SID is sent. Only the first two values are
     * used, and if the names hold no comma nothing is sent. A single SID must parse as an integer.
     */
    private void doStationButtonAction(final int position, int type)
    {
        if ( arrStationList.size() > position )
        {
            final Bundle infoBundle = arrStationList.get(position);
            final int lid = infoBundle.getInt("LID");
            String sidString = (type == 0) ? infoBundle.getString("PREV_SID") : infoBundle.getString("NEXT_SID");

            if ( sidString.contains(",") == true )
            {
                String desc = (type == 0) ? infoBundle.getString("PREV_NAME") : infoBundle.getString("NEXT_NAME");

                String[] arrDesc = desc.split(",");
                if ( arrDesc.length > 1 )
                {
                    String[] arrSID = sidString.split(",");
                    final int firstSID = Integer.parseInt(arrSID[0]);
                    final int secondSID = Integer.parseInt(arrSID[1]);

                    String msg = mContext.getString(R.string.역을선택해주세요);
                    AlertMessageDialog dlg = new AlertMessageDialog(mContext, msg, arrDesc[0], arrDesc[1], new AlertMessageDialog.OnResultListener()
                    {
                        @Override
                        public void OnResult(boolean isFirst)
                        {
                            if ( isFirst == true )
                            {
                                setStationSid(firstSID, lid);
                            }
                            else
                            {
                                setStationSid(secondSID, lid);
                            }
                        }
                    });
                    dlg.show();
                }
            }
            else
            {
                setStationSid(Integer.parseInt(sidString), lid);
            }
        }
    }

    /**
     * Forwards only when a real listener was registered, so calls before registration are dropped.
     */
    public void setStationSid(int sid, int lid)
    {
        if ( subViewListener != NULL_SUBVIEW_LISTENER )
        {
            subViewListener.onMoveSelectedStationData(sid, lid);
        }
    }

    /**
     * Null is stored as the shared no-op listener so later checks compare by identity instead of
     * null.
     */
    public void setOnClickSubViewListener(OnClickSubViewListener subViewListener)
    {
        if ( subViewListener == null )
        {
            this.subViewListener = NULL_SUBVIEW_LISTENER;
        }
        else
        {
            this.subViewListener = subViewListener;
        }
    }

    public interface OnClickSubViewListener
    {
        void onMoveSelectedStationData(int sid, int lid);
    }

    /**
     * Builds one SelectedStationNameView per entry in arrStationList and forwards each page's
     * previous/next taps to doStationButtonAction.
     */
    public class CustomAdapter extends PagerAdapter
    {
        LayoutInflater mInflater;

        public CustomAdapter(Context c)
        {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount()
        {
            return arrStationList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            SelectedStationNameView view = new SelectedStationNameView(mContext);
            view.setOnClickSubViewListener(new SelectedStationNameView.OnClickSubViewListener()
            {
                @Override
                public void onSelectedStationData(int position, int type)
                {
                    doStationButtonAction(position, type);
                }
            });

            // The position saved as the view id is read back in isViewFromObject to find which
            // entry to bind.
            view.setId(position);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // Besides matching page to view, this binds the view's station data on each call, so a
            // page shows its entry once the pager checks it; an id outside the list reports no
            // match.
            if ( view != o )
            {
                return false;
            }

            // The page position is stored as the view id
            int position = view.getId();

            if (position < 0 || arrStationList.size() <= position)
            {
                return false;
            }

            Bundle infoBundle = arrStationList.get(position);

            ((SelectedStationNameView) view).setStationData(infoBundle, position);

            return true;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Every page counts as changed, so notifyDataSetChanged rebuilds all pages and no page
            // keeps data from a previous station.
            return POSITION_NONE;
        }
    }

    /**
     * Called from onPageSelected, so every page change the pager reports sends this event,
     * including ones started by icon taps.
     */
    private void sendAnalyticsAction()
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        AppManager.shared().sendAnalyticsAction(firebaseAnalytics, "역선택", "pick_line_swipe", "역선택_호선 스와이프");
    }
}
