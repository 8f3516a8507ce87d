/*
 * Binds one saved station to a list row from a Bundle keyed by DESC, TITLE and LINEDATA1, where
 * LINEDATA1 is a comma-separated list of line ids. The constructor finds the views and blanks
 * them. setCellData clears the row, shows the name and an optional title, then places one icon per
 * line id into five fixed slots through showLineIcon. Icon drawables are resolved by name from
 * StationImagFile with the cid held by AppManager.shared(). The public selection views are shown
 * by isSelectMode and switched by setCellSelected.
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;

public class FavoritesStationListRow {
    private Context mContext;
    private View cell_View;

    private TextView nameTextView;
    private TextView titleTextView;
    private ImageView iconView01;
    private ImageView iconView02;
    private ImageView iconView03;
    private ImageView iconView04;
    private ImageView iconView05;

    public ImageView selectedIconView;
    public LinearLayout selectedBackView;

    public FavoritesStationListRow(View cellView) {
        cell_View = cellView;

        nameTextView = (TextView) cell_View.findViewById(R.id.nameTextView);
        titleTextView = (TextView) cell_View.findViewById(R.id.titleTextView);

        iconView01 = (ImageView) cell_View.findViewById(R.id.iconView01);
        iconView02 = (ImageView) cell_View.findViewById(R.id.iconView02);
        iconView03 = (ImageView) cell_View.findViewById(R.id.iconView03);
        iconView04 = (ImageView) cell_View.findViewById(R.id.iconView04);
        iconView05 = (ImageView) cell_View.findViewById(R.id.iconView05);

        selectedIconView = (ImageView) cell_View.findViewById(R.id.selectedIconView);
        selectedBackView = (LinearLayout) cell_View.findViewById(R.id.selectedBackView);

        clearCellView();
    }

    public void clearCellView() {
        nameTextView.setText(null);
        titleTextView.setText(null);

        iconView01.setImageResource(0);
        iconView02.setImageResource(0);
        iconView03.setImageResource(0);
        iconView04.setImageResource(0);
        iconView05.setImageResource(0);

        // All five slots start GONE, so unused slots take no space, and showLineIcon reveals only
        // the slots it fills.
        iconView01.setVisibility(View.GONE);
        iconView02.setVisibility(View.GONE);
        iconView03.setVisibility(View.GONE);
        iconView04.setVisibility(View.GONE);
        iconView05.setVisibility(View.GONE);

        titleTextView.setVisibility(View.GONE);
        selectedIconView.setVisibility(View.GONE);
        selectedBackView.setVisibility(View.GONE);
    }

    /**
     * Maps a zero-based slot index to iconView01 through iconView05 and makes that slot visible
     * with the given drawable. An index outside 0 to 4 is ignored, so at most five icons appear.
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

    public void setCellData(Context context, Bundle extraBundle, boolean isSelectMode) {
        clearCellView();

        if (extraBundle == null) {
            return;
        }

        mContext = context;

        if (isSelectMode) {
            selectedIconView.setVisibility(View.VISIBLE);
        } else {
            selectedIconView.setVisibility(View.GONE);
        }

        String name = extraBundle.getString("DESC");
        nameTextView.setText(name);

        String title = extraBundle.getString("TITLE");
        // A null or empty TITLE keeps the title view GONE.
        if ((title != null) && (title.length() > 0)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(null);
            titleTextView.setVisibility(View.GONE);
        }

        int count = 0;
        // A missing LINEDATA1 makes getString return null and split throw, so the key is required.
        // For example, "2,,7" splits into "2", "" and "7". The empty piece is skipped without
        // advancing count, so the icons land in slots 0 and 1.
        String[] lineids = extraBundle.getString("LINEDATA1").split(",");
        for (String lineId : lineids) {
            if (lineId.length() > 0) {
                // Each non-empty piece must parse as an integer, or Integer.parseInt throws.
                String imgName = StationImagFile.getStationIconName("small", AppManager.shared().cid, Integer.parseInt(lineId));
                // An unknown drawable name gives id 0, which leaves that slot visible but empty.
                int imgId = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());

                showLineIcon(count, imgId);

                // count advances only for pieces that were used. With six ids, the sixth call gets
                // index 5 and showLineIcon drops it.
                count++;
            }
        }
    }

    public void setCellSelected(boolean isSelected) {
        if (isSelected) {
            selectedBackView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the background's space when unselected, unlike the GONE from
            // clearCellView.
            selectedBackView.setVisibility(View.INVISIBLE);
        }

        selectedIconView.setSelected(isSelected);
    }
}
