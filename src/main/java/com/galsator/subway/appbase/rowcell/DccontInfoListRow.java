/*
 * Binds one content item to a list row. The constructor looks up the thumbnail and three text
 * views once and blanks them, and setCellData fills them for a given item. Every bind starts with
 * clearCellView, so a reused row never keeps text or a pending image from the item it showed
 * before. Text fields that are empty after trimming are collapsed with GONE, and the thumbnail is
 * loaded asynchronously through Glide with a placeholder.
 */
package com.galsator.subway.appbase.rowcell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsator.subway.R;
import com.galsator.subway.appbase.models.DccontItemModel;

public class DccontInfoListRow {
    private Context mContext;
    private View cell_View;

    private ImageView thumbnailImageView;
    private TextView titleTextView;                   // 텍스트 제목
    private TextView headLineTextView;                // 텍스트 부제목
    private TextView specialTextView;                 // 텍스트 주의정보

    public DccontInfoListRow(View cellView) {
        cell_View = cellView;

        thumbnailImageView = (ImageView) cell_View.findViewById(R.id.thumbnailImageView);
        titleTextView = (TextView) cell_View.findViewById(R.id.titleTextView);
        headLineTextView = (TextView) cell_View.findViewById(R.id.headLineTextView);
        specialTextView = (TextView) cell_View.findViewById(R.id.specialTextView);

        clearCellView();
    }

    public void clearCellView() {
        // A load still running for the previous item is cancelled, so it can't fill the row later.
        Glide.with(cell_View.getContext()).clear(thumbnailImageView);
        // Resource id 0 removes whatever drawable was left on the view, including a placeholder.
        thumbnailImageView.setImageResource(0);
        titleTextView.setText(null);
        headLineTextView.setText(null);
        specialTextView.setText(null);
    }

    public void setCellData(Context context, DccontItemModel item) {
        clearCellView();

        // A null item leaves the row blank, but visibilities keep whatever the previous bind set,
        // because clearCellView does not touch them.
        if (item == null) { return; }

        mContext = context;

        // Trimming makes a whitespace-only title count as empty, so a title of two spaces hides
        // the view instead of showing a blank line.
        String titleText = item.getTitle().trim();
        if (titleText.length() > 0) {
            titleTextView.setText(titleText);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(null);
            titleTextView.setVisibility(View.GONE);
        }

        String headLineText = item.getBrief().trim();
        if (headLineText.length() > 0) {
            headLineTextView.setText(headLineText);
            headLineTextView.setVisibility(View.VISIBLE);
        } else {
            headLineTextView.setText(null);
            headLineTextView.setVisibility(View.GONE);
        }

        String specialText = item.getSptext().trim();
        if (specialText.length() > 0) {
            specialTextView.setText(specialText);
            specialTextView.setVisibility(View.VISIBLE);
        } else {
            specialTextView.setText(null);
            specialTextView.setVisibility(View.GONE);
        }

        // Glide shows the placeholder until the image arrives, and the request is tied to this
        // ImageView, so the next clearCellView cancels it.
        Glide.with(mContext)
                .load(item.getImg())
                .placeholder(R.drawable.placeholder_image)
                .into(thumbnailImageView);
    }
}
