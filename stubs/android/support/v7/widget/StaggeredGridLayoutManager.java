/* Stand-in for the Android support library's StaggeredGridLayoutManager: its orientation only. */
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private final int orientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        // spanCount is ignored, giving one column or row instead of a grid.
        this.orientation = orientation;
    }

    @Override
    int getOrientation() {
        return orientation;
    }
}
