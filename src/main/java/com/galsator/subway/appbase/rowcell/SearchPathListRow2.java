/*
 * Binds one point of a route-search result, given as a PathPointModel, to a list row, marking
 * transfer points with extra icons and a walk-time text. setCellData clears the row, sets the
 * title and an optional bracketed name, and colours and sizes the station number. It resolves the
 * point and line icons by name from StationImagFile, using the point's line id and the cid held by
 * AppManager.shared(). The final branch on isTransfer decides which of descTextView,
 * lineIconView02 and the two transfer views are shown.
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.PathPointModel;

public class SearchPathListRow2 {
    private Context mContext;
    private View cell_View;

    private TextView titleTextView;
    private TextView titleTextView2;
    private TextView descTextView;
    private TextView numberTextView;
    private LinearLayout transIconView01;
    private ImageView transIconView02;
    private ImageView lineIconView01;
    private ImageView lineIconView02;
    private ImageView pointIconView;

    public SearchPathListRow2(View cellView) {
        cell_View = cellView;

        titleTextView = (TextView) cell_View.findViewById(R.id.titleTextView);
        titleTextView2 = (TextView) cell_View.findViewById(R.id.titleTextView2);
        descTextView = (TextView) cell_View.findViewById(R.id.descTextView);
        numberTextView = (TextView) cell_View.findViewById(R.id.numberTextView);
        transIconView01 = (LinearLayout) cell_View.findViewById(R.id.transIconView01);
        transIconView02 = (ImageView) cell_View.findViewById(R.id.transIconView02);
        lineIconView01 = (ImageView) cell_View.findViewById(R.id.lineIconView01);
        lineIconView02 = (ImageView) cell_View.findViewById(R.id.lineIconView02);
        pointIconView = (ImageView) cell_View.findViewById(R.id.pointIconView);

        clearCellView();
    }

    public void clearCellView() {
        titleTextView.setText(null);
        titleTextView2.setText(null);
        descTextView.setText(null);
        numberTextView.setText(null);
        pointIconView.setImageResource(0);
        lineIconView01.setImageResource(0);
        // Transfer views start GONE. setCellData sets them to VISIBLE or INVISIBLE for every
        // non-null item, so they stay GONE only when the item is null.
        transIconView01.setVisibility(View.GONE);
        transIconView02.setVisibility(View.GONE);
    }

    public void setCellData(Context context, PathPointModel item) {
        clearCellView();

        if (item == null) { return; }

        mContext = context;

        int lid = item.getLid();
        titleTextView.setText(item.getName());
        // A null alternate name hides the bracketed view, but an empty one still shows "()".
        if (item.getNameKr() != null) {
            titleTextView2.setText("(" + item.getNameKr() + ")");
            titleTextView2.setVisibility(View.VISIBLE);
        } else {
            titleTextView2.setText(null);
            titleTextView2.setVisibility(View.GONE);
        }

        String lineColorHex = StationImagFile.getLineColor(AppManager.shared().cid, lid);
        // Color.parseColor throws if getLineColor returns text it cannot parse.
        numberTextView.setTextColor(Color.parseColor(lineColorHex));
        numberTextView.setText(item.getSt_number());
        // A station number of fewer than five characters gets 12dp and a longer one gets 9dp, so
        // length 4 gives 12dp and length 5 gives 9dp.
        if (item.getSt_number().length() < 5) {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        } else {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        }

        String iconName = StationImagFile.getStationIconName("b", AppManager.shared().cid, lid);
        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        pointIconView.setImageResource(iconId);

        iconName = StationImagFile.getStationSubwayLine(AppManager.shared().cid, lid);
        iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        lineIconView01.setImageResource(iconId);

        // Overwrites the plain name set above, so the title reads name(line name).
        String title = item.getName() + "(" + item.getLine_name() + ")";
        titleTextView.setText(title);

        // A transfer shows the walk time text and transfer icons.
        if (item.isTransfer()) {
            descTextView.setText(item.getTrans_walk_time_desc());

            descTextView.setVisibility(View.VISIBLE);
            // Only lineIconView02's visibility is changed in this class, and its image is never
            // set here.
            lineIconView02.setVisibility(View.VISIBLE);
            transIconView01.setVisibility(View.VISIBLE);
            transIconView02.setVisibility(View.VISIBLE);
        } else {
            // descTextView collapses with GONE, while the icons use INVISIBLE so they keep their
            // space for non-transfer points.
            descTextView.setVisibility(View.GONE);
            lineIconView02.setVisibility(View.INVISIBLE);
            transIconView01.setVisibility(View.INVISIBLE);
            transIconView02.setVisibility(View.INVISIBLE);
        }
    }
}
