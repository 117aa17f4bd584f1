/*
 * A DialogFragment that shows a full-width sheet anchored to the bottom, holding tappable menu
 * rows and one bottom button. newInstance inflates the layout so contentView exists; addItem,
 * addMenuItem and bindBottomItem then fill it before showing, and each tap calls the item's
 * onSelected with its tag. On dismiss every item gets onRelease and the references are dropped.
 * Row backgrounds are chosen by position so the group has rounded top and bottom corners.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.util.ScreenUtil;

/**
 * 底部弹出对话框
 */
public class BottomSheetDialog extends DialogFragment implements DialogInterface.OnDismissListener{

    /**
     * Wraps the prepared content view; onCreate sizes the window to full width and content height,
     * pins it to the bottom, and lets back or an outside touch cancel it.
     */
    protected class SelectorDialog extends Dialog {

        private View contentView;

        public SelectorDialog(Context context,  View contentView) {
            super(context, R.style.Theme_dialog);
            this.contentView = contentView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(this.contentView);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    public static BottomSheetDialog newInstance(BaseActivity activity ) {
        return new BottomSheetDialog().init(activity);
    }

    /**
     * One row's display settings and action. textSize is read as sp and the default color is
     * opaque black; view is set by addMenuItem and used to restyle the previous row's background.
     */
    public abstract static class MenuItem<T> {
        public CharSequence title;
        public int id;
        public int textColor = 0xFF000000;
        public int textSize = 17;
        public T tag;
        private View view;

        public abstract void onSelected(T data);
        public void onRelease() {}
    }

    protected BaseActivity activity;

    protected LinearLayoutCompat menuListView;
    protected Button bottomButton;

    protected List<MenuItem> menuItems;
    protected View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (e.g. rotation) without init: the content and the items are
        // gone, so the sheet is removed instead of shown.
        if (contentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Receives the content view built by init, so the sheet shows whatever rows were added
        // before show.
        SelectorDialog dialog = new SelectorDialog(getActivity(), contentView);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the rows first, then the bottom item, before dropping the references to them.
        for (MenuItem item : this.menuItems) {
            item.onRelease();
        }
        if (this.bottomItem != null) {
            this.bottomItem.onRelease();
        }
        this.menuItems.clear();
        this.menuItems =  null;
        this.bottomItem = null;
    }

    private BottomSheetDialog init(BaseActivity activity) {
        this.activity = activity;
        this.menuItems = new ArrayList<MenuItem>();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are not applied until the
        // dialog sets it as its content.
        this.contentView = inflater.inflate(R.layout.view_bottom_sheet_dialog, null);

        this.menuListView = (LinearLayoutCompat)contentView.findViewById(R.id.menu_list_view);
        this.bottomButton = (Button) contentView.findViewById(R.id.sheet_bottom_btn);
        // Horizontal row padding of 16 dp, converted once and reused by every row.
        this.padding = ScreenUtil.dpToPx(activity, 16);
        return this;
    }

    private int padding;
    private MenuItem bottomItem;

    /**
     * Restyles the layout's existing button from the item; a second call replaces both the
     * listener and the item that gets onRelease. The button's id becomes item.id, so later lookups
     * by R.id.sheet_bottom_btn no longer find it.
     */
    public <T> BottomSheetDialog bindBottomItem(final MenuItem<T> item) {

        this.bottomButton.setText(item.title);
        this.bottomButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        this.bottomButton.setTextColor(item.textColor);
        this.bottomButton.setId(item.id);

        this.bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onSelected(item.tag);
            }
        });
        this.bottomItem = item;

        return this;
    }

    public <T> BottomSheetDialog addMenuItem(final MenuItem<T> item, boolean clickable) {

        TextView textView = new TextView(activity);
        textView.setTextColor(item.textColor);
        textView.setId(item.id);
        textView.setText(item.title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        textView.getPaint().setFakeBoldText(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onSelected(item.tag);
            }
        });
        // setOnClickListener already made the view clickable, so this call sets the final state;
        // false leaves the row shown but not tappable.
        textView.setClickable(clickable);
        textView.setPadding(this.padding, 0, this.padding, 0);
        // Each row is full width and 57 dp tall, appended below the rows already added.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                ,ScreenUtil.dpToPx(activity, 57) );

        this.menuListView.addView(textView, lp);
        item.view = textView;
        this.menuItems.add(item);
        // Background by row count: a single row is rounded on all corners; adding the second makes
        // the first top-rounded; each later addition squares off the previous last row, and the
        // newest row is bottom-rounded. Three rows end as top-round, plain, bottom-round.
        item.view.setBackgroundResource(R.drawable.btn_selector_bottom_menu_item_round);
        if (this.menuItems.size() == 2) {
            this.menuItems.get(this.menuItems.size() - 2).view
                    .setBackgroundResource(R.drawable.btn_selector_bottom_menu_item_top_round);
            item.view.setBackgroundResource(R.drawable.btn_selector_bottom_menu_item_bottom_round);
        } else if (this.menuItems.size() > 2) {
            this.menuItems.get(this.menuItems.size() - 2).view
                    .setBackgroundResource(R.drawable.btn_selector_bottom_menu_item);
            item.view.setBackgroundResource(R.drawable.btn_selector_bottom_menu_item_bottom_round);
        }
        return this;
    }

    /**
     * Shortcut for a tappable row.
     */
    public <T> BottomSheetDialog addItem(MenuItem<T> item) {
        return addMenuItem(item, true);
    }
}
