/*
 * A header bar view that inflates a fixed layout into itself and exposes setters for its title,
 * right-hand text button, back icon, number badge, divider, shadow and background. The constructor
 * looks up every child once and keeps it in a field, so each later setter works on those cached
 * views. The two styled attributes are read only at construction. Through IHeadbarView, callers
 * can also reach any child by id and attach one click listener to several children.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caltarix.senior.R;

public class HeadBarSimpleView extends RelativeLayout implements IHeadbarView {
    private View rootView;
    private TextView    titleView;
    private TextView    rightButton;
    private ImageView   backButton;
    private View        headerDividerLine;
    private View        headerShadowView;
    private View        headerContentView;// 作用用于改变背景色
    private View        toastLayout;
    private TextView numberView;

    public HeadBarSimpleView(Context context) {
        this(context, null);
    }

    public HeadBarSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadBarSimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, inflate adds the layout's views under this RelativeLayout
        // and returns this view itself, so rootView and this are the same object for all later id
        // lookups.
        rootView = inflater.inflate(R.layout.head_bar_done_num, this,true);
        backButton = (ImageView) rootView.findViewById(R.id.define_btn_back);
        titleView = (TextView) rootView.findViewById(R.id.define_title);
        rightButton = (TextView)rootView.findViewById(R.id.define_btn_ok);
        toastLayout = rootView.findViewById(R.id.define_toast_layout);
        numberView = (TextView) rootView.findViewById(R.id.sel_number_view);
        headerDividerLine = rootView.findViewById(R.id.define_header_span_line);
        headerShadowView = rootView.findViewById(R.id.define_header_shadow_view);
        headerContentView = rootView.findViewById(R.id.header_content_view);

        // The two attributes are read by their position in the HeadBarSimpleView styleable array.
        // Position 1 (default true) decides whether the divider shows, and position 0 (default
        // false) turns on fake bold for the title. The array is recycled in the finally block even
        // if a read throws.
        TypedArray headerBarStyle = getContext().obtainStyledAttributes(attrs, R.styleable.HeadBarSimpleView);

        try{
            boolean hasDivider = headerBarStyle.getBoolean(1, true);
            if(hasDivider){
                headerDividerLine.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the divider's space in the layout, unlike the GONE used by
                // setTransparentMode.
                headerDividerLine.setVisibility(View.INVISIBLE);
            }

            boolean boldDefaultTitle = headerBarStyle.getBoolean(0, false);
            titleView.getPaint().setFakeBoldText(boldDefaultTitle);
        }finally{
            headerBarStyle.recycle();
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setHeadBackgroundColor(int color) {
        headerContentView.setBackgroundColor(color);
    }

    @Override
    public void setTitle(CharSequence text){
        if(titleView!=null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setRightBtnText(CharSequence text){
        if(rightButton!=null) {
            rightButton.setText(text);
        }
    }

    public void setBackBtnDrawable(final Drawable drawable) {
        if (backButton != null) {
            backButton.setImageDrawable(drawable);
        }
    }

    public View getToastLayout() {
        return toastLayout;
    }
    /**
     * Makes the bar blend with whatever is behind it: a transparent background, white title and
     * button text, and the divider set to GONE so it no longer takes space. Nothing here restores
     * the earlier colours.
     */
    public void setTransparentMode(){
        if(headerContentView!=null) {
            headerContentView.setBackgroundResource(R.color.transparent);
        }
        if(rightButton!=null){
            rightButton.setTextColor(getResources().getColor(R.color.white));
        }
        if(titleView!=null){
            titleView.setTextColor(getResources().getColor(R.color.white));
        }
        if(headerDividerLine!=null){
            headerDividerLine.setVisibility(GONE);
        }
    }
    @Override
    public View findHeaderChildView(@IdRes int id){
        return rootView==null? null : rootView.findViewById(id);
    }

    @Override
    public void setClickListener(@IdRes int[] ids, View.OnClickListener listener){
        // A null array counts as length 0, so a null or empty ids array, or a null listener,
        // leaves every child untouched. Ids that match no child are skipped, and the same listener
        // object is set on each view that is found.
        int length = (ids!=null)? ids.length : 0;
        if(length==0 || listener==null){
            return;
        }
        int id;
        View view;
        for(int i=0;i<length;i++){
            id = ids[i];
            view = rootView.findViewById(id);
            if(view!=null){
                view.setOnClickListener(listener);
            }
        }
    }
    public void setNumberViewVisibility(int visibility) {
        numberView.setVisibility(visibility);
    }

    public void setNumberText(CharSequence text) {
        // Empty covers both null and a zero-length text. In that case the badge is cleared and set
        // to GONE; otherwise it is filled and made VISIBLE, so callers need not toggle its
        // visibility themselves.
        if (TextUtils.isEmpty(text)) {
            numberView.setText(null);
            setNumberViewVisibility(GONE);
        } else {
            numberView.setText(text);
            setNumberViewVisibility(VISIBLE);
        }
    }

    public void setRightBtnEnable(boolean b) {
        if(rightButton!=null) {
            rightButton.setEnabled(b);
        }
    }

    @Override
    public void setRightBtnVisibility(int visibility) {
        if(rightButton!=null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setBackBtnVisibility(int visibility) {
        if(backButton!=null) {
            backButton.setVisibility(visibility);
        }
    }

    /**
     * Hides or shows the whole bar, not a single child.
     */
    public void setHeaderVisibility(int visibility){
        setVisibility(visibility);
    }
    public void setHeaderShadowVisibility(int visibility) {
        headerShadowView.setVisibility(visibility);
    }
    public void setHeaderDividerLineVisibility(int visibility){
        headerDividerLine.setVisibility(visibility);
    }
}
