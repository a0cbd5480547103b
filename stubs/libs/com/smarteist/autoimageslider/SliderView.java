// Stand-in for com.smarteist.autoimageslider.SliderView (autoimageslider, not served by any registry):
// swipes through the pages of a SliderViewAdapter; the auto-cycle and indicator settings are kept only.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    private final ViewPager pager;
    private IndicatorAnimationType indicatorAnimation;
    private SliderAnimations transformAnimation;
    private int autoCycleDirection;
    private int indicatorSelectedColor;
    private int indicatorUnselectedColor;
    private int scrollTimeInSec;
    private boolean autoCycle;
    private boolean cycling;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(final SliderViewAdapter<?> adapter) {
        final PagerAdapter pages = new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return bind(adapter, container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(((SliderViewAdapter.ViewHolder) object).itemView);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == ((SliderViewAdapter.ViewHolder) object).itemView;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE; // pages are rebuilt when the adapter's data change
            }
        };
        adapter.onChanged = new Runnable() {
            @Override
            public void run() {
                pages.notifyDataSetChanged();
            }
        };
        pager.setAdapter(pages);
    }

    private static <VH extends SliderViewAdapter.ViewHolder> VH bind(SliderViewAdapter<VH> adapter, ViewGroup container, int position) {
        VH holder = adapter.onCreateViewHolder(container);
        adapter.onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    /**
     * The value is only stored: no indicator dots are drawn.
     */
    public void setIndicatorAnimation(IndicatorAnimationType indicatorAnimation) {
        this.indicatorAnimation = indicatorAnimation;
    }

    /**
     * No page transformer is set on the pager, so pages always slide with ViewPager's plain
     * default motion.
     */
    public void setSliderTransformAnimation(SliderAnimations transformAnimation) {
        this.transformAnimation = transformAnimation;
    }

    public void setAutoCycleDirection(int autoCycleDirection) {
        this.autoCycleDirection = autoCycleDirection;
    }

    public void setIndicatorSelectedColor(int color) {
        this.indicatorSelectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
        this.indicatorUnselectedColor = color;
    }

    public void setScrollTimeInSec(int scrollTimeInSec) {
        this.scrollTimeInSec = scrollTimeInSec;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        // This only sets a flag. Pages never turn by themselves, whereas the library's auto-cycle
        // advances a page every scrollTimeInSec seconds.
        cycling = true;
    }
}
