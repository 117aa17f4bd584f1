/*
 * A ViewPager that shows a row of image or text pages with neighbours peeking in on both sides.
 * The visible-count attribute picks a scale factor, and onMeasure turns that factor into a
 * negative page margin. The adapter inflates one page per PickerItem and reports taps on text
 * pages through ClickEvent.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.R;

public class CarouselPicker extends ViewPager {
    /*此处默认为手机屏幕中能看到的ImageView个数*/
    private int visibleCount = 3;
    /*此参数用于控制间隔*/
    private float itemScale;

    public CarouselPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public CarouselPicker(Context context) {
        this(context, null);
    }

    /**
     * visibleCount comes from the first attribute of the CarouselPicker styleable; 3, 5 and 7 read
     * the float from a matching dimen resource, and any other value, such as 4, uses 3.0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselPicker);
        visibleCount = attributeArray.getInteger(0, visibleCount);
        switch (visibleCount) {
            case 3:
                TypedValue typedValue3 = new TypedValue();
                getResources().getValue(R.dimen.three_items, typedValue3, true);
                itemScale = typedValue3.getFloat();
                break;
            case 5:
                TypedValue typedValue5 = new TypedValue();
                getResources().getValue(R.dimen.five_items, typedValue5, true);
                itemScale = typedValue5.getFloat();
                break;
            case 7:
                TypedValue typedValue7 = new TypedValue();
                getResources().getValue(R.dimen.seven_items, typedValue7, true);
                itemScale = typedValue7.getFloat();
                break;
            default:
                itemScale = 3.0f;
                break;
        }
        attributeArray.recycle();
    }

    /**
     * Clipping is turned off so the neighbouring pages, pulled in by the negative margin and drawn
     * partly outside this pager's bounds, stay visible.
     */
    private void initView(){
        setPageTransformer(false, new CustomPageTransformer(getContext()));//设置页面切换的变换器
        setClipChildren(false);
        setFadingEdgeLength(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with an unbounded height and the tallest one fixes the pager's
        // exact height; with children of 200 and 240 pixels the pager is 240 tall.
        int maxHeight = 0;
        for(int i=0; i<getChildCount();i++){
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h>maxHeight){
                maxHeight = h;
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        // getMeasuredWidth is only valid after this call, which is why the margin is set
        // afterwards; a 1080-pixel pager with itemScale 3.0 gets a margin of -360.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //负的页间距让相邻页面露出
        setPageMargin((int)(-getMeasuredWidth()/ itemScale));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The offscreen limit equals the page count, so every page is instantiated once and all
        // stay attached while swiping.
        super.setAdapter(adapter);
        //设置预加载页面的个数

        setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Pages are the inflated views themselves, which is why isViewFromObject compares by identity.
     */
    public static class CarouselViewAdapter extends PagerAdapter {
        List<PickerItem> items = new ArrayList<>();
        int layoutRes;
        Context context;
        ClickEvent clickListener;
        ImageView imageView;
        TextView textView;

        public CarouselViewAdapter(Context context, List<PickerItem> list, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            this.items = list;
            // A layoutRes of 0 falls back to R.layout.page; any layout given must contain the iv
            // ImageView and tv TextView.
            if (this.layoutRes == 0) {
                this.layoutRes = R.layout.page;
            }
        }

        public void setClickListener(ClickEvent clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            // imageView and textView are fields overwritten on each call, so after several pages
            // they refer only to the most recently created one.
            imageView = (ImageView) view.findViewById(R.id.iv);
            textView = (TextView) view.findViewById(R.id.tv);
            PickerItem item = items.get(position);
            imageView.setVisibility(View.VISIBLE);
            // A non-image item with text is cast to TextItem, so other PickerItem implementations
            // must be image items or return null text.
            if (item.isImage()) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imageView.setImageResource(item.getImageRes());
            } else {
                if (item.getText() != null) {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(item.getText());
                    textView.setTextColor(Color.parseColor("#88ffffff"));
                    // A text size of 0 keeps the layout's own size; any other value is applied in
                    // sp.
                    if (((TextItem)item).getTextSize() != 0) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((TextItem)item).getTextSize());
                    }
                }
            }
            view.setTag(position);
            container.addView(view);
            // Only the text view takes clicks, so image pages report no taps; the position passed
            // on is this page's adapter index.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
            return view;
        }

        public interface ClickEvent {
            void onItemClick(int position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it undoes the
            // addView made there.
            container.removeView((View) object);
        }
    }

    public interface PickerItem {
        String getText();
        boolean isImage();
        @DrawableRes
        int getImageRes();
    }

    /**
     * Text page data; a TextSize of 0 means the layout's text size is kept.
     */
    public static class TextItem implements PickerItem {
        private String text;
        private int TextSize;

        public TextItem(String text, int TextSize) {
            this.text = text;
            this.TextSize = TextSize;
        }

        @Override
        public String getText() {
            return text;
        }

        public int getTextSize() {
            return TextSize;
        }

        @Override
        public boolean isImage() {
            return false;
        }

        @Override
        public int getImageRes() {
            return 0;
        }
    }
}
