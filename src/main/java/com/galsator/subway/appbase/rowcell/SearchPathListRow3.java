/*
 * Binds one point of a found route to a list row that shows the name with its time text, an
 * optional second name, a station number in its line's color, and two icons chosen by the point's
 * line. The constructor looks up the child views once and blanks them. After that, setCellData can
 * be called again and again on the same row, and each call starts by blanking the row so that
 * nothing from the last point stays. Colors and icon names come from StationImagFile, keyed by
 * AppManager.shared().cid and the point's lid.
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.PathPointModel;

public class SearchPathListRow3 {
    private Context mContext = null;
    private View cell_View = null;

    private TextView titleTextView = null;
    private TextView titleTextView2 = null;

    private ImageView lineIconView = null;
    private ImageView pointIconView = null;
    private TextView numberTextView = null;

    public SearchPathListRow3(View view) {
        this.cell_View = view;

        titleTextView = this.cell_View.findViewById(R.id.titleTextView);
        titleTextView2 = this.cell_View.findViewById(R.id.titleTextView2);
        lineIconView = this.cell_View.findViewById(R.id.lineIconView);
        pointIconView = this.cell_View.findViewById(R.id.pointIconView);
        numberTextView = this.cell_View.findViewById(R.id.numberTextView);
        clearCellView();

    }

    /**
     * Resource id 0 removes the image.
     */
    public void clearCellView() {
        titleTextView.setText(null);
        titleTextView2.setText(null);
        numberTextView.setText(null);
        lineIconView.setImageResource(0);
        pointIconView.setImageResource(0);

    }

    /**
     * A null model leaves the row blank. The context is kept only from this call, so the resource
     * lookups below depend on it being passed here.
     */
    public void setCellData(Context mContext, PathPointModel stationModel) {
        clearCellView();
        if (stationModel == null) {
            return;
        }
        this.mContext = mContext;

        int lid = stationModel.getLid();

        // The name and time text are joined as name(time). For example, a name "X" with time text
        // "3" shows as "X(3)".
        String title = String.format("%s(%s)", stationModel.getName(), stationModel.getTime_desc());
        titleTextView.setText(title);

        if (stationModel.getNameKr() != null) {
            String title2 = "(" + stationModel.getNameKr() + ")";
            titleTextView2.setText(title2);
            titleTextView2.setVisibility(View.VISIBLE);
        }
        else {
            titleTextView2.setText(null);
            titleTextView2.setVisibility(View.GONE);
        }
        // fontsize
        if (stationModel.getSt_number().length() < 5) {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        else {
            numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        }
        // station number in line color
        String lineColor = StationImagFile.getLineColor (AppManager.shared().cid, lid);

        // Color.parseColor throws IllegalArgumentException if the string from getLineColor is not
        // a color it can parse.
        numberTextView.setTextColor(Color.parseColor(lineColor));
        numberTextView.setText(stationModel.getSt_number());

        // point ico
        String imageName = StationImagFile.getStationIconName( "b", AppManager.shared().cid, lid );
        // getIdentifier returns 0 when no drawable has that name, so a missing icon leaves the
        // view empty rather than failing.
        final int resID = this.mContext.getResources().getIdentifier(imageName , "drawable", this.mContext.getPackageName());

        pointIconView.setImageResource(resID);

        // line ico
        String iconName = StationImagFile.getStationSubwayLine( AppManager.shared().cid, lid );
        final int resID2 = this.mContext.getResources().getIdentifier(iconName, "drawable", this.mContext.getPackageName());
        lineIconView.setImageResource(resID2);


    }

}
