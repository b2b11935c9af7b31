package com.evsafen.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

//清單項目cell

public class JieUIListItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconImageView = null;
    public TextView titleTextView = null;
    public TextView descTextView = null;
    public TextView valueTextView = null;
    public ImageView arrowImageView = null;
    public TextView tagTextView = null;

    public JieUIListItemViewHolder(@NonNull View itemView) {
        super(itemView);

        // JieActivity.getLayoutInflater(int) inflates without a parent, which drops the row's
        // layout params, so the full width is set here. A view already inside a parent, such as
        // the item layout of a native ad view, keeps its own params.
        if (itemView.getParent() == null) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        iconImageView = itemView.findViewById(R.id.iconImageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        descTextView = itemView.findViewById(R.id.descTextView);
        valueTextView = itemView.findViewById(R.id.valueTextView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
        tagTextView = itemView.findViewById(R.id.tagTextView);
    }

    /**
     * Gives the value a rounded background. A color of 0 leaves the fill unset, so no color shows.
     */
    public void setValueTextViewBackgroundColor(int color) {
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(15), color));
    }
}
