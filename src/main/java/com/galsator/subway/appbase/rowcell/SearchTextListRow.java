/*
 * Binds one station search result to a list row: a name, an optional second line, and up to five
 * line icons. The constructor finds the views and blanks the row. setCellData then clears it
 * again, fills the text, and turns the comma-separated line ids into icons through showLineIcon,
 * one slot per id in order. deleteButton and arrowIconView are public, so the owner of the row
 * reaches them directly.
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.StationPointModel;

public class SearchTextListRow {
    private Context mContext = null;
    private View cell_View = null;

    private TextView nameTextView = null;
    private TextView nameTextView2 = null;

    private ImageView iconView01 = null;
    private ImageView iconView02 = null;
    private ImageView iconView03 = null;
    private ImageView iconView04 = null;
    private ImageView iconView05 = null;

    public ImageView deleteButton = null;
    public ImageView arrowIconView = null;

    public SearchTextListRow(View view) {
        this.cell_View = view;

        nameTextView = this.cell_View.findViewById(R.id.nameTextView);
        nameTextView2 = this.cell_View.findViewById(R.id.nameTextView2);

        iconView01 = this.cell_View.findViewById(R.id.iconView01);
        iconView02 = this.cell_View.findViewById(R.id.iconView02);
        iconView03 = this.cell_View.findViewById(R.id.iconView03);
        iconView04 = this.cell_View.findViewById(R.id.iconView04);
        iconView05 = this.cell_View.findViewById(R.id.iconView05);

        arrowIconView = this.cell_View.findViewById(R.id.arrowIconView);
        deleteButton = this.cell_View.findViewById(R.id.deleteButton);

        clearCellView();
    }

    public void clearCellView() {
        nameTextView.setText(null);
        nameTextView2.setText(null);

        iconView01.setImageResource(0);
        iconView02.setImageResource(0);
        iconView03.setImageResource(0);
        iconView04.setImageResource(0);
        iconView05.setImageResource(0);

        // Icons start GONE; showLineIcon shows only as many as the station has lines.
        iconView01.setVisibility(View.GONE);
        iconView02.setVisibility(View.GONE);
        iconView03.setVisibility(View.GONE);
        iconView04.setVisibility(View.GONE);
        iconView05.setVisibility(View.GONE);
    }

    /**
     * Sets and shows the icon in slot idx. Indexes outside 0 to 4 are ignored, so lines after
     * the fifth are not shown.
     */
    public void showLineIcon(int idx, int resID) {
        switch (idx) {
            case 0:
                iconView01.setVisibility(View.VISIBLE);
                iconView01.setImageResource(resID);
                break;
            case 1:
                iconView02.setVisibility(View.VISIBLE);
                iconView02.setImageResource(resID);
                break;
            case 2:
                iconView03.setVisibility(View.VISIBLE);
                iconView03.setImageResource(resID);
                break;
            case 3:
                iconView04.setVisibility(View.VISIBLE);
                iconView04.setImageResource(resID);
                break;
            case 4:
                iconView05.setVisibility(View.VISIBLE);
                iconView05.setImageResource(resID);
                break;
        }

    }
    /**
     * Clearing first matters when the row is reused: every icon goes back to GONE, so a station
     * with fewer lines than the previous one shows no stale icons. A null model leaves the row
     * blank.
     */
    public void setCellData(Context mContext, StationPointModel stationModel) {
        clearCellView();
        if (stationModel == null) {
            return;
        }
        this.mContext = mContext;

        nameTextView.setText(stationModel.getNAME());

        if (stationModel.getNAME_KR() != null) {
            // The second line joins the NAME_KR value with the SNUMS value in parentheses. For
            // example, "A" and "101" give "A(101)". When NAME_KR is null, the view is collapsed
            // with GONE so it takes no space.
            String title2 = stationModel.getNAME_KR() + "(" + stationModel.getSNUMS() + ")";
            nameTextView2.setText(title2);
            nameTextView2.setVisibility(View.VISIBLE);
        }
        else {
            nameTextView2.setText(null);
            nameTextView2.setVisibility(View.GONE);
        }
        // The line ids are taken from a comma-separated string. For example, "2,5" gives two
        // pieces, and each becomes one icon.
        String[] arrLine =stationModel.getLIDS().split(",");

        int idx = 0;
        for (String strlid : arrLine) {
            // Empty pieces, such as the one between the commas in "2,,5", are skipped. idx only
            // moves on for real ids, so "2,,5" still fills slots 0 and 1 with no gap.
            if (strlid.length() > 0) {
                // Each piece must be a decimal integer, because Integer.parseInt throws
                // NumberFormatException on anything else. The "small" icon name is turned into a
                // drawable id, and that id is 0 when no drawable has the name.
                String imageName = StationImagFile.getStationIconName( "small", AppManager.shared().cid, Integer.parseInt(strlid) );
                final int resID = this.mContext.getResources().getIdentifier(imageName , "drawable", this.mContext.getPackageName());
                showLineIcon(idx,resID);
                idx ++;
            }
        }
    }

}
