/*
 * Binds a list of FilterImageData items to RecyclerView rows. The row layout and the IDs of its
 * image view, text view and placeholder come in through the constructor, and DataViewHolder is
 * built with the two view IDs. Each bind sets the title, shows the placeholder, then tries to
 * replace it with the item's thumbnail read from assets. It also installs a click handler that
 * forwards the item to whichever listener is set when the tap happens.
 */
package com.zalsatro.imgfilter.Adapter;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatro.entity.FilterImageData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Rows of the filter popup: each shows the item's title and its thumbnail from assets, or the
 * placeholder drawable while it has none. A tap hands the item to the OnClickListener.
 */
public class DataAdapter<T extends FilterImageData> extends RecyclerView.Adapter<DataViewHolder> {
    public interface OnClickListener<T> {
        void onClick(T data);
    }

    /**
     * Held as given, not copied; later changes show only once the adapter is notified.
     */
    private final List<T> items;
    private final int layoutId;
    private final int imageViewId;
    private final int textViewId;
    private final int placeholderId;
    private final Resources resources;
    private OnClickListener<T> onClickListener;

    public DataAdapter(List<T> items, int layoutId, int imageViewId, int textViewId, int placeholderId, Resources resources) {
        this.items = items;
        this.layoutId = layoutId;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
        this.placeholderId = placeholderId;
        this.resources = resources;
    }

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DataViewHolder(itemView, imageViewId, textViewId);
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        final T item = items.get(position);
        holder.getTextView().setText(item.getTitle());
        // Set first so that a recycled row never keeps the previous item's thumbnail when this
        // item's asset cannot be opened.
        holder.getImageView().setImageResource(placeholderId);
        // The thumbnail is opened and decoded on the calling thread at every bind.
        try (InputStream in = resources.getAssets().open(item.getImageName())) {
            holder.getImageView().setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // no thumbnail in assets: the placeholder stays
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still applies; with none set,
                // a tap does nothing.
                if (onClickListener != null) {
                    onClickListener.onClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
