/*
 * Shows a popup window holding a single horizontal row of filters built from a string array
 * resource, and passes the filter a user taps to a listener. The constructor inflates the layout
 * and wires dismissal through the cancel button and through touches above the pop_layout region.
 * It then sets size, focus, a dimmed background and the animation, and builds the list last. The
 * item click handler reads the listener field when a click happens, so setOnFilterClickListener
 * works even when called after construction.
 */
package com.zalsatro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.zalsatro.entity.FilterImageData;
import com.zalsatro.imgfilter.Adapter.DataAdapter;
import com.zalsatro.imgfilter.R;

import java.util.ArrayList;

public class TakeFilterPopWin<T> extends PopupWindow {
    private Context mContext;
    private View view;
    private ImageButton btn_cancel;
    /**
     * Stays null until set; filter clicks that arrive before then are ignored.
     */
    private OnFilterClickListener<T> listener;

    public void setOnFilterClickListener(OnFilterClickListener<T> listener) {
        this.listener = listener;
    }
    public interface OnFilterClickListener<T>{
        void onFilterClick(FilterImageData data);
    }
    public TakeFilterPopWin(Context context, View.OnClickListener itemsOnClick) {
        this.view = LayoutInflater.from(context).inflate(R.layout.widget_take_pop , null);
        this.mContext = context;

        //取消按钮
        btn_cancel = (ImageButton) view.findViewById(R.id.btn_cancel);
        //取消按钮点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置外部可点击
        this.setOutsideTouchable(true);
        // 点击弹出内容上方区域时关闭弹出框
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch that reaches the root view. Only an
                // ACTION_UP above pop_layout's top edge closes the popup: with a top of 400, y 250
                // dismisses it and y 500 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();

                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }

        });
        /* 设置弹出窗口的尺寸 */
        this.setContentView(this.view);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup receive key input, such as back, while it is shown.
        this.setFocusable(true);
        // In 0xb0000000, the alpha is 0xb0 (176 of 255) over black, which dims whatever lies
        // behind the content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.widget_take__anim);
        initList();

    }
    private void initList(){
        String[] filterStrs=this.mContext.getResources().getStringArray(R.array.filters);
        ArrayList<FilterImageData> dataList=new ArrayList<>();
        for (int i=0;i< filterStrs.length;i++){
            // Each entry is a comma-separated string whose first field is the title, and the whole
            // entry goes to setDatas. The image name comes from the index, so entry 2 maps to
            // 2.jpg.
            String title=filterStrs[i].split(",")[0];
            FilterImageData filter=new FilterImageData(title,i+".jpg");
            Log.e("===",filterStrs[i]);
            filter.setDatas(filterStrs[i]);
            dataList.add(filter);
        }

        DataAdapter adapter=new DataAdapter<FilterImageData>(dataList,
                R.layout.widget_filter_item,
                R.id.imageView,
                R.id.textView,
                R.drawable.empty_photo,
                this.mContext.getResources()
        );
        adapter.setOnClickListener(new DataAdapter.OnClickListener<FilterImageData>() {
            @Override
            public void onClick(FilterImageData data) {
                if (listener!=null){
                    listener.onFilterClick(data);
                }
            }
        });
        RecyclerView filterListView=(RecyclerView) view.findViewById(R.id.recycler_view);
        // If the layout lacks recycler_view, the popup still shows but without a list, and the
        // adapter built above is dropped.
        if (filterListView==null){
            Log.e("===","-- err --");
            return ;
        }
        filterListView.setHasFixedSize(true);
        // A single span with horizontal orientation gives one scrolling row of filter items.
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL);

        filterListView.setLayoutManager(layoutManager);
        filterListView.setAdapter(adapter);
    }
}
