/*
 * Fills the gallery grid from maps, one per picture, whose img key holds a file path and whose
 * name key holds the caption. getView reuses the cell view it is given and decodes the file twice:
 * once for its size only, then at a sample size picked from that size.
 */
package com.zalsatro.imgfilter.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatro.imgfilter.R;

import java.util.List;
import java.util.Map;

/**
 * Cells of the gallery grid: the picture at the map's "img" path, decoded downsampled, and its
 * "name".
 */
public class ImgAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 200;
    private final Context context;
    private final List<Map<String, Object>> list;

    public ImgAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        }
        Map<String, Object> item = list.get(position);
        String path = String.valueOf(item.get("img"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would keep both sides at least
        // THUMB_SIZE. For a 1600x1200 picture, 1 goes to 2 and then to 4; 8 would give a height of
        // 150, so the picture decodes at 400x300.
        while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        // Without this reset the second decodeFile would again return no bitmap.
        options.inJustDecodeBounds = false;
        ((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        ((TextView) convertView.findViewById(R.id.text)).setText(String.valueOf(item.get("name")));
        return convertView;
    }
}
