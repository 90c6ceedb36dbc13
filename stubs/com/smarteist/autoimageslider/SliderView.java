// Stand-in for com.smarteist.autoimageslider.SliderView (not the real library): shows one slide of its adapter at
// a time and, once auto cycling, moves to the next one every few seconds, wrapping round. No page indicator is drawn
// and slides change without animation.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private static final long SCROLL_TIME_MS = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::next;
    private final Runnable refresh = this::show;
    private SliderViewAdapter<?> adapter;
    private int position;
    private boolean autoCycle;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.observers.remove(refresh);
        this.adapter = adapter;
        position = 0;
        adapter.observers.add(refresh);
        show();
    }

    /** Kept for the caller; this stand-in draws no indicator. */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    /** Kept for the caller; this stand-in changes slides without animation. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, SCROLL_TIME_MS);
    }

    private void next() {
        position++;
        show();
        handler.postDelayed(next, SCROLL_TIME_MS);
    }

    private void show() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViews();
            return;
        }
        position %= count;
        View slide = adapter.slideView(this, position);
        if (slide.getParent() != this) {
            removeAllViews();
            addView(slide);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
