/*
 * Binds one saved two-station route to a list row from a Bundle keyed by NAME1, NAME2, TITLE,
 * LINEDATA1 and LINEDATA2. The constructor finds the views and blanks them. setCellData clears the
 * row again, then fills both names, an optional title and one line icon per station. Each icon
 * drawable is chosen by name at run time from StationImagFile, using the cid held by
 * AppManager.shared() and the parsed line number. The public selectedIconView and selectedBackView
 * are switched by isSelectMode in setCellData and by setCellSelected, which the caller invokes
 * separately.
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

public class FavoritesPathListRow {
    private Context mContext;
    private View cell_View;

    private TextView nameTextView1;
    private TextView nameTextView2;
    private TextView titleTextView;
    private ImageView iconImageView1;
    private ImageView iconImageView2;

    public ImageView selectedIconView;
    public LinearLayout selectedBackView;

    public FavoritesPathListRow(View cellView) {
        cell_View = cellView;

        nameTextView1 = (TextView) cell_View.findViewById(R.id.nameTextView1);
        nameTextView2 = (TextView) cell_View.findViewById(R.id.nameTextView2);
        titleTextView = (TextView) cell_View.findViewById(R.id.titleTextView);
        iconImageView1 = (ImageView) cell_View.findViewById(R.id.iconImageView1);
        iconImageView2 = (ImageView) cell_View.findViewById(R.id.iconImageView2);

        selectedIconView = (ImageView) cell_View.findViewById(R.id.selectedIconView);
        selectedBackView = (LinearLayout) cell_View.findViewById(R.id.selectedBackView);

        clearCellView();
    }

    public void clearCellView() {
        nameTextView1.setText(null);
        nameTextView2.setText(null);
        titleTextView.setText(null);
        iconImageView1.setImageResource(0);
        iconImageView2.setImageResource(0);

        // The title and both selection views start hidden, and setCellData and setCellSelected
        // make them visible as needed.
        titleTextView.setVisibility(View.GONE);
        selectedIconView.setVisibility(View.GONE);
        selectedBackView.setVisibility(View.GONE);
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

        String name1 = extraBundle.getString("NAME1");
        nameTextView1.setText(name1);

        String name2 = extraBundle.getString("NAME2");
        nameTextView2.setText(name2);

        String title = extraBundle.getString("TITLE");
        // A missing or empty TITLE keeps the title view GONE, so it takes no space.
        if ((title != null) && (title.length() > 0)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(null);
            titleTextView.setVisibility(View.GONE);
        }

        String linedata1 = extraBundle.getString("LINEDATA1");
        String linedata2 = extraBundle.getString("LINEDATA2");

        // LINEDATA1 and LINEDATA2 must hold integer strings, because Integer.parseInt throws on
        // null or non-numeric text, so a Bundle without them fails here.
        String imgName = StationImagFile.getStationIconName("small", AppManager.shared().cid, Integer.parseInt(linedata1));
        // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) then
        // shows no icon instead of throwing.
        int imgId = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());
        iconImageView1.setImageResource(imgId);

        imgName = StationImagFile.getStationIconName("small", AppManager.shared().cid, Integer.parseInt(linedata2));
        imgId = mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName());
        iconImageView2.setImageResource(imgId);

    }

    public void setCellSelected(boolean isSelected) {
        if (isSelected) {
            // Selected shows the highlight background. Unselected uses INVISIBLE, which keeps the
            // view's space, unlike the GONE set by clearCellView.
            selectedBackView.setVisibility(View.VISIBLE);
        } else {
            selectedBackView.setVisibility(View.INVISIBLE);
        }

        // Sets the icon's selected state, which a state-based drawable on it can reflect.
        selectedIconView.setSelected(isSelected);
    }
}
