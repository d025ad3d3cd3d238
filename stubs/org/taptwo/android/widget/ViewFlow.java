/*
 * Stand-in for the carousel library's ViewFlow: an AdapterView that shows one item of its adapter
 * at a time and tells its switch listener and flow indicator when the item changes. start() and
 * stop() hide it and bring it back.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * No touch swiping here, unlike the library's ViewFlow; only setSelection changes the item.
 */
public class ViewFlow extends AdapterView<Adapter> {
    /** Told the view and position that the flow switches to. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int position = -1;
    private ViewSwitchListener listener;
    private FlowIndicator indicator;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.listener = listener;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.indicator = indicator;
        indicator.viewFlow = this;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(0);
    }

    @Override
    public int getSelectedItemPosition() {
        return position;
    }

    /** Shows the item at the position; one outside the adapter is ignored. */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        View view = adapter.getView(position, getChildAt(0), this);
        removeAllViewsInLayout();
        addViewInLayout(view, 0, generateDefaultLayoutParams());
        this.position = position;
        requestLayout();
        invalidate();
        if (indicator != null) {
            indicator.invalidate();
        }
        if (listener != null) {
            listener.onSwitched(view, position);
        }
    }

    public void start() {
        setVisibility(INVISIBLE);
    }

    public void stop() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, right - left, bottom - top);
        }
    }
}
