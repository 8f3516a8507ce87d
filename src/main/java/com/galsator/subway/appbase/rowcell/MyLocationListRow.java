/*
 * Binds one nearby station to a list row from a Bundle keyed by NAME, distance and LIDS, where
 * LIDS is a comma-separated list of line ids. The constructor finds the views and blanks them.
 * setCellData clears the row, sets the name and the distance text as given, then fills up to five
 * line-icon slots through showLineIcon. Each icon drawable is looked up by name from
 * StationImagFile using the cid held by AppManager.shared().
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;

public class MyLocationListRow {
    private Context mContext;
    private View cell_View;

    private TextView nameTextView;
    private TextView distanceTextView;
    private ImageView iconView01;
    private ImageView iconView02;
    private ImageView iconView03;
    private ImageView iconView04;
    private ImageView iconView05;

    public MyLocationListRow(View cellView) {
        cell_View = cellView;

        nameTextView = (TextView) cell_View.findViewById(R.id.nameTextView);
        distanceTextView = (TextView) cell_View.findViewById(R.id.distanceTextView);

        iconView01 = (ImageView) cell_View.findViewById(R.id.iconView01);
        iconView02 = (ImageView) cell_View.findViewById(R.id.iconView02);
        iconView03 = (ImageView) cell_View.findViewById(R.id.iconView03);
        iconView04 = (ImageView) cell_View.findViewById(R.id.iconView04);
        iconView05 = (ImageView) cell_View.findViewById(R.id.iconView05);

        clearCellView();
    }

    public void clearCellView() {
        nameTextView.setText(null);
        distanceTextView.setText(null);

        iconView01.setImageResource(0);
        iconView02.setImageResource(0);
        iconView03.setImageResource(0);
        iconView04.setImageResource(0);
        iconView05.setImageResource(0);

        // Slots start GONE and take no space until showLineIcon reveals them.
        iconView01.setVisibility(View.GONE);
        iconView02.setVisibility(View.GONE);
        iconView03.setVisibility(View.GONE);
        iconView04.setVisibility(View.GONE);
        iconView05.setVisibility(View.GONE);
    }

    /**
     * A slot index from 0 to 4 selects iconView01 to iconView05 and shows the drawable there. Any
     * other index does nothing, which caps the row at five icons.
     */
    public void showLineIcon(int conut, int imgId) {
        switch (conut) {
            case 0:
                iconView01.setVisibility(View.VISIBLE);
                iconView01.setImageResource(imgId);
                break;
            case 1:
                iconView02.setVisibility(View.VISIBLE);
                iconView02.setImageResource(imgId);
                break;
            case 2:
                iconView03.setVisibility(View.VISIBLE);
                iconView03.setImageResource(imgId);
                break;
            case 3:
                iconView04.setVisibility(View.VISIBLE);
                iconView04.setImageResource(imgId);
                break;
            case 4:
                iconView05.setVisibility(View.VISIBLE);
                iconView05.setImageResource(imgId);
                break;
            default:
                break;
        }
    }

    public void setCellData(Context context, Bundle stationBundle) {
        clearCellView();

        if (stationBundle == null) {
            return;
        }

        mContext = context;

        String name = stationBundle.getString("NAME");
        nameTextView.setText(name);

        // The key is the lower-case "distance", unlike the other keys, and its text is shown
        // unchanged, with no unit or formatting added here.
        String distance = stationBundle.getString("distance");
        distanceTextView.setText(distance);

        int count = 0;
        // LIDS is required, because a missing key makes split run on null and throw. For example,
        // "1,4," splits into "1" and "4", because String.split drops trailing empty strings, so
        // slots 0 and 1 are filled.
        String[] lineids = stationBundle.getString("LIDS").split(",");
        for (String lineId : lineids) {
            if (lineId.length() > 0) {
                String imgName = StationImagFile.getStationIconName("small", AppManager.shared().cid, Integer.parseInt(lineId));
                // A name with no matching drawable yields id 0, so the slot is shown empty.
                int imgId = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());

                showLineIcon(count, imgId);

                count++;
            }
        }
    }
}
