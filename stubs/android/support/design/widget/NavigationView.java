/*
 * Stand-in for the Android design library's NavigationView: lists the items of the menu given in
 * the layout as app:menu; a tap on one hands that item to the listener.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                Menu menu = new PopupMenu(context, this).getMenu();
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menu);
                for (int j = 0; j < menu.size(); j++) {
                    addItem(menu.getItem(j));
                }
            }
        }
    }

    private void addItem(final MenuItem item) {
        TextView view = new TextView(getContext());
        view.setText(item.getTitle());
        view.setPadding(32, 24, 32, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener's result is ignored here; the real NavigationView marks the
                    // item checked when it returns true.
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        addView(view);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The items are listed as text, without icons, so there is no tint to set. */
    public void setItemIconTintList(ColorStateList tint) {
    }
}
