/*
 * A header view that shows one station's name and number, the names of its neighbours and
 * line-specific images, all read from a Bundle in setStationData. That call also stores the
 * station position, which the previous and next name views pass to the listener with a direction
 * when tapped. setClearData empties the texts and images, and the listener defaults to a no-op.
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

public class SelectedStationNameView extends RelativeLayout {
    Context mContext;

    /**
     * Station position sent back to the listener on taps; kept from the last setStationData call
     * with a non-null bundle.
     */
    private int     position = 0;

    private TextView stationNameView = null;
    private TextView stationNumberView = null;
    private TextView prevNameView = null;
    private TextView nextNameView = null;
    private LinearLayout stationHereView = null;
    private View   stationlineView = null;

    public SelectedStationNameView(Context context) {
        super(context);
        mContext = context;

        // With a null parent the root element's layout_ attributes are not applied to the added
        // child.
        View view = LayoutInflater.from(context).inflate(R.layout.subview_station_name_view, null);
        addView(view);

        initView(view);
    }

    public interface OnClickSubViewListener {
        public void onSelectedStationData(int position, int direction);
    }

    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
        @Override
        public void onSelectedStationData(int position, int direction) {

        }
    };
    protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;


    //' 초기화 ---------------------------------------------------------------
    private void initView(View view) {
        stationlineView = view.findViewById(R.id.stationlineView);
        stationHereView = (LinearLayout) view.findViewById(R.id.stationHereView);
        stationNameView = (TextView) view.findViewById(R.id.stationNameView);
        stationNumberView = (TextView) view.findViewById(R.id.stationNumberView);

        prevNameView = (TextView) view.findViewById(R.id.prevNameView);
        prevNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // direction 0 means the previous station and 1 the next. position is the value from
                // the last setStationData, or 0 before any call.
                subViewListener.onSelectedStationData(position, 0);
            }
        });

        nextNameView = (TextView) view.findViewById(R.id.nextNameView);
        // Looks up the same id again, so this sets the listener on nextNameView itself.
        view.findViewById(R.id.nextNameView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                subViewListener.onSelectedStationData(position, 1);
            }
        });
    }


    public void setClearData() {
        stationNameView.setText(null);
        stationNumberView.setText(null);
        prevNameView.setText(null);
        nextNameView.setText(null);

        // Resource id 0 removes the background, so both images disappear along with the texts.
        stationHereView.setBackgroundResource(0);
        stationlineView.setBackgroundResource(0);
    }

    public void setStationData(Bundle bundle, int stationPosition) {
        // A null bundle is ignored, leaving the previous station and position in place.
        if ( bundle == null ) return;

        position = stationPosition;
        stationNameView.setText(bundle.getString("NAME"));
        stationNumberView.setText(bundle.getString("SNUM"));
        prevNameView.setText(bundle.getString("PREV_NAME"));
        nextNameView.setText(bundle.getString("NEXT_NAME"));

        // Missing keys give null texts and an lid of 0; StationImagFile builds the drawable names
        // from the current cid and this lid.
        int lid = bundle.getInt("LID");
        String drawableName = StationImagFile.getStationHere(AppManager.shared().cid, lid);
        // getIdentifier looks the name up among this package's drawables at run time and returns 0
        // when none matches, which clears the background rather than throwing.
        int resourceId = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
        stationHereView.setBackgroundResource(resourceId);

        drawableName = StationImagFile.getStationSubwayLine(AppManager.shared().cid, lid);
        resourceId = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
        stationlineView.setBackgroundResource(resourceId);
    }

    //' Listener -----------------------------------------------------------------------------------------------------------------------
    public void setOnClickSubViewListener(OnClickSubViewListener listener) {
        // null restores the no-op listener, so the click handlers call subViewListener without a
        // check.
        if (listener == null)
            subViewListener = NULL_SUBVIEW_LISTENER;
        else
            subViewListener = listener;
    }
}
