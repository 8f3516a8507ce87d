/*
 * Shows one station's details: its name and number, the neighbouring station names, line images
 * and four facility texts, all read from a Bundle by fixed keys. initView inflates the layout once
 * and caches the child views. setStationData fills those views and records a position. Taps on the
 * previous and next names hand that position back to the listener with a direction. setClearData
 * blanks the name fields and line images.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;

public class StationInfoNameView extends RelativeLayout {
    Context mContext;

    private View stationlineView = null;
    private LinearLayout stationHereView = null;
    private TextView stationNameView = null;
    private TextView stationNumberView = null;

    private TextView infoTextView1 = null;
    private TextView infoTextView2 = null;
    private TextView infoTextView3 = null;
    private TextView infoTextView4 = null;

    /**
     * Position from the last setStationData with a non-null bundle; it stays 0 until then, so an
     * earlier tap reports 0.
     */
    private int position = 0;

    private TextView prevNameView = null;
    private TextView nextNameView = null;

    public StationInfoNameView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void initView() {
        View subView = LayoutInflater.from(mContext).inflate(R.layout.subview_station_info_name_view, null);

        addView(subView);

        stationlineView = subView.findViewById(R.id.stationlineView);
        stationHereView = (LinearLayout) subView.findViewById(R.id.stationHereView);
        stationNameView = (TextView) subView.findViewById(R.id.stationNameView);
        stationNumberView = (TextView) subView.findViewById(R.id.stationNumberView);

        infoTextView1 = (TextView) subView.findViewById(R.id.infoTextView1);
        infoTextView2 = (TextView) subView.findViewById(R.id.infoTextView2);
        infoTextView3 = (TextView) subView.findViewById(R.id.infoTextView3);
        infoTextView4 = (TextView) subView.findViewById(R.id.infoTextView4);

        prevNameView = (TextView) subView.findViewById(R.id.prevNameView);
        prevNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // direction 0 means the previous station, 1 the next.
                subViewListener.onSelectedStationData(position, 0);
            }
        });

        nextNameView = (TextView) subView.findViewById(R.id.nextNameView);
        subView.findViewById(R.id.nextNameView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subViewListener.onSelectedStationData(position, 1);
            }
        });
    }

    /**
     * The four info texts and position are left unchanged; setBackgroundResource(0) removes the
     * background image.
     */
    public void setClearData() {
        stationNameView.setText(null);
        stationNumberView.setText(null);
        prevNameView.setText(null);
        nextNameView.setText(null);
        stationHereView.setBackgroundResource(0);
        stationlineView.setBackgroundResource(0);
    }

    public void setStationData(Bundle stationData, int position) {
        // A null bundle leaves every view and the stored position as they were.
        if (stationData == null) {
            return;
        }

        this.position = position;

        // getString returns null for a missing key, and setText(null) shows an empty text.
        stationNameView.setText(stationData.getString("NAME"));
        stationNumberView.setText(stationData.getString("SNUM"));
        prevNameView.setText(stationData.getString("PREV_NAME"));
        nextNameView.setText(stationData.getString("NEXT_NAME"));

        // getInt gives 0 when LID is missing. The line id and AppManager's cid select a drawable
        // name. getIdentifier returns 0 when no drawable in this package has that name, and
        // passing 0 clears the background.
        int lid = stationData.getInt("LID");

        {
            String stationHereMark = StationImagFile.getStationHere(AppManager.shared().cid, lid);
            int resId = mContext.getResources().getIdentifier(stationHereMark, "drawable", mContext.getPackageName());
            stationHereView.setBackgroundResource(resId);
        }

        {
            String stationlineFile = StationImagFile.getStationSubwayLine(AppManager.shared().cid, lid);
            int resId = mContext.getResources().getIdentifier(stationlineFile, "drawable", mContext.getPackageName());
            stationlineView.setBackgroundResource(resId);
        }

        {
            String infoString = stationData.getString("INFO_TOILET");
            if ("I".equals(infoString)) {
                infoString = mContext.getString(R.string.화장실안쪽);
            } else if ("O".equals(infoString)) {
                infoString = mContext.getString(R.string.화장실바깥);
            } else if ("A".equals(infoString)) {
                infoString = mContext.getString(R.string.화장실전부);
            } else if ("T".equals(infoString)) {
                infoString = mContext.getString(R.string.화장실환승역);
            } else {
                infoString = mContext.getString(R.string.정보없음);
            }

            infoTextView1.setText("(" + infoString + ")");
        }

        {
            // Door codes R, L and A pick their strings; anything else, including null, shows
            // R.string.정보없음.
            String infoString = stationData.getString("INFO_DOOR");
            if ("R".equals(infoString)) {
                infoString = mContext.getString(R.string.오른쪽);
            } else if ("L".equals(infoString)) {
                infoString = mContext.getString(R.string.왼쪽);
            } else if ("A".equals(infoString)) {
                infoString = mContext.getString(R.string.전부);
            } else {
                infoString = mContext.getString(R.string.정보없음);
            }

            infoTextView2.setText(infoString);
        }

        {
            String infoString = stationData.getString("INFO_LOCKER");
            // INFO_LOCKER must hold a decimal integer. Null or other text makes parseInt throw
            // NumberFormatException, which leaves the locker and elevator texts unchanged. 0 and 1
            // pick their strings, and any other number, such as 2, shows R.string.정보없음.
            int infoValue = Integer.parseInt(infoString);
            switch (infoValue) {
                case 0:
                    infoString = mContext.getString(R.string.보관실없음);
                    break;

                case 1:
                    infoString = mContext.getString(R.string.보관실있음);
                    break;

                default:
                    infoString = mContext.getString(R.string.정보없음);
                    break;
            }

            infoTextView3.setText(infoString);
        }

        {
            // The elevator value must parse as an integer too.
            String infoString = stationData.getString("INFO_ELEVATOR");
            int infoValue = Integer.parseInt(infoString);
            // Same mapping as the locker: 0 and 1 have their own texts, and a value such as 5
            // falls to the default.
            switch (infoValue) {
                case 0:
                    infoString = mContext.getString(R.string.엘리베이터없음);
                    break;

                case 1:
                    infoString = mContext.getString(R.string.엘리베이터있음);
                    break;

                default:
                    infoString = mContext.getString(R.string.정보없음);
                    break;
            }

            infoTextView4.setText(infoString);
        }
    }

    /**
     * position is the value from setStationData; direction is 0 for previous and 1 for next.
     */
    public interface OnClickSubViewListener {
        void onSelectedStationData(int position, int direction);
    }

    /**
     * No-op listener so both name-tap handlers can call subViewListener without a null check.
     */
    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
        @Override
        public void onSelectedStationData(int position, int direction) {

        }
    };

    protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;

    /**
     * Passing null resets to the no-op listener instead of storing null.
     */
    public void setOnClickSubViewListener(OnClickSubViewListener listener) {
        if (listener == null) {
            subViewListener = NULL_SUBVIEW_LISTENER;
        } else {
            subViewListener = listener;
        }
    }

}
