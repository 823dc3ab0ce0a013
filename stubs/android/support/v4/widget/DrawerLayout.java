/*
 * Stand-in for the Android support library's DrawerLayout: a child with a layout_gravity is a
 * drawer, hidden until openDrawer shows it over the content, hidden again by closeDrawers.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    public void openDrawer(int gravity) {
        setDrawerVisibility(gravity, View.VISIBLE);
    }

    public void closeDrawers() {
        setDrawerVisibility(0, View.GONE);
    }

    private void setDrawerVisibility(int gravity, int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            // Unlike DrawerLayout, START and LEFT aren't treated as the same side here.
            if (childGravity != LayoutParams.UNSPECIFIED_GRAVITY && (childGravity & gravity) == gravity) {
                child.setVisibility(visibility);
            }
        }
    }
}
