/* Stand-in for cv4j's RxImageData (no registry here serves cv4j): runs the filters, shows the result. */
package com.cv4j.rxjava;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cv4j.core.filters.face.BeautySkinFilter;

import java.util.ArrayList;
import java.util.List;

public class RxImageData {
    private final Bitmap bitmap;
    private final List<BeautySkinFilter> filters = new ArrayList<>();

    private RxImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static RxImageData bitmap(Bitmap bitmap) {
        return new RxImageData(bitmap);
    }

    public RxImageData addFilter(BeautySkinFilter filter) {
        filters.add(filter);
        return this;
    }

    /**
     * Filters run synchronously here, unlike cv4j's RxJava version, which filters off the calling
     * thread.
     */
    public void into(ImageView imageView) {
        Bitmap result = bitmap;
        for (BeautySkinFilter filter : filters) {
            result = filter.filter(result);
        }
        imageView.setImageBitmap(result);
    }
}
