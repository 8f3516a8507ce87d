/*
 * Binds the first point of a route-search result, given as a PathPointModel, to a list row.
 * setCellData clears the texts and icons, then sets the station title, a bracketed alternate name,
 * three icons and a coloured station number. The icons and colour are all derived from the point's
 * line id and the cid held by AppManager.shared(). It also builds a summary line from the total
 * time, station count and transfer-gate text. The public showListButton is labelled with
 * R.string.숨김 or R.string.펼침 according to isShowList, and the public blankView is shown only for
 * list position 0.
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

public class SearchPathListRow1 {
    private Context mContext;
    private View cell_View;

    private TextView titleTextView;
    private TextView titleTextView2;
    private TextView descTextView;
    private TextView numberTextView;
    private ImageView lineIconView01;
    private ImageView lineIconView02;
    private ImageView pointIconView;

    public LinearLayout showListButton;
    private TextView showListTextView;
    public LinearLayout blankView;

    public SearchPathListRow1(View cellView) {
        cell_View = cellView;

        titleTextView = (TextView) cell_View.findViewById(R.id.titleTextView);
        titleTextView2 = (TextView) cell_View.findViewById(R.id.titleTextView2);
        descTextView = (TextView) cell_View.findViewById(R.id.descTextView);
        numberTextView = (TextView) cell_View.findViewById(R.id.numberTextView);
        lineIconView01 = (ImageView) cell_View.findViewById(R.id.lineIconView01);
        lineIconView02 = (ImageView) cell_View.findViewById(R.id.lineIconView02);
        pointIconView = (ImageView) cell_View.findViewById(R.id.pointIconView);

        showListButton = (LinearLayout) cell_View.findViewById(R.id.showListButton);
        showListTextView = (TextView) cell_View.findViewById(R.id.showListTextView);
        blankView = (LinearLayout) cell_View.findViewById(R.id.blankView);

        clearCellView();
    }

    /**
     * Clears texts and icons; visibilities are always set again by setCellData.
     */
    public void clearCellView() {
        titleTextView.setText(null);
        titleTextView2.setText(null);
        descTextView.setText(null);
        numberTextView.setText(null);
        lineIconView01.setImageResource(0);
        lineIconView02.setImageResource(0);
        pointIconView.setImageResource(0);
    }

    public void setCellData(Context context, PathPointModel item, boolean isShowList, int position) {
        clearCellView();

        if (item == null) { return; }

        mContext = context;

        int lid = item.getLid();
        titleTextView.setText(item.getName());
        // Only a null name hides the bracketed name, so an empty string still shows "()".
        if (item.getNameKr() != null) {
            titleTextView2.setText("(" + item.getNameKr() + ")");
            titleTextView2.setVisibility(View.VISIBLE);
        } else {
            titleTextView2.setText(null);
            titleTextView2.setVisibility(View.GONE);
        }

        // All three icons come from the same lid: style "b" for the point, getStationSubwayLine
        // for the first line icon and a null style for the second.
        String iconName = StationImagFile.getStationIconName("b", AppManager.shared().cid, lid);
        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        pointIconView.setImageResource(iconId);

        iconName = StationImagFile.getStationSubwayLine(AppManager.shared().cid, lid);
        iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        lineIconView01.setImageResource(iconId);

        iconName = StationImagFile.getStationIconName(null, AppManager.shared().cid, lid);
        iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        lineIconView02.setImageResource(iconId);

        String lineColorHex = StationImagFile.getLineColor(AppManager.shared().cid, lid);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
        // getLineColor must return a form such as "#RRGGBB".
        numberTextView.setTextColor(Color.parseColor(lineColorHex));
        numberTextView.setText(item.getSt_number());
        // Numbers shorter than five characters use 12dp and longer ones use 9dp, so a 4-character
        // number is drawn at 12dp and a 6-character one at 9dp.
        if (item.getSt_number().length() < 5) {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        } else {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        }

        if (position == 0) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }

        // This replaces the plain name set above, so the final title reads name(line name).
        String title = item.getName() + "(" + item.getLine_name() + ")";
        titleTextView.setText(title);

        // For example, a time text T and a count of 7 give "T/7" followed by the R.string.개역 text.
        String detailString = item.getTotal_time_desc() + "/" + item.getStation_count() + mContext.getString(R.string.개역);
        // The gate text is appended after ", " only when it is non-empty. It must not be null,
        // since length() is called on it.
        if (item.getTrans_gate_desc().length() > 0) {
            detailString += ", " + item.getTrans_gate_desc();
        }
        descTextView.setText(detailString);

        // The button text reflects the expanded state the caller passes in, and this class never
        // toggles it.
        if (isShowList) {
            showListTextView.setText(mContext.getText(R.string.숨김));
        } else {
            showListTextView.setText(mContext.getText(R.string.펼침));
        }
    }
}
