/*
 * Caches the image view and text view found once by the ids the caller passes in, so an adapter
 * can rebind a row without searching its layout again.
 */
package com.zalsatro.imgfilter.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalsatro.widget.RoundImageView;

public class DataViewHolder extends RecyclerView.ViewHolder{
    private RoundImageView imageView;
    private TextView textView;

    /**
     * The constructor is package-private, so only code in this package creates holders; an id
     * missing from the layout leaves its field null.
     */
    DataViewHolder(View itemView, int imageViewId, int textViewId) {
        super(itemView);
        imageView=(RoundImageView) itemView.findViewById(imageViewId);
        textView =(TextView) itemView.findViewById(textViewId);
    }

    RoundImageView getImageView() {
        return imageView;
    }

    TextView getTextView() {
        return textView;
    }
}
