/*
 * Base layout for the tip boxes: a padded, translucent black vertical box with a centred white
 * message above a centred row of buttons. Subclasses pass the message text to the constructor and
 * add their buttons through addButton. Every added button is kept so that setTheme can recolour
 * them all, and buttons added later take the current theme's colour.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltarix.senior.mediaplayer.theme.ITheme;
import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common body of the player tips: a message over a row of buttons tinted by the theme.
 */
abstract class TipBoxView extends LinearLayout implements ITheme {
    protected final TextView messageView;
    private final LinearLayout buttonRow;
    /**
     * Holds every button from addButton, so a theme change also reaches buttons that already
     * exist.
     */
    private final List<Button> buttons = new ArrayList<>();
    private AliyunPlayerView.Theme theme = AliyunPlayerView.Theme.Blue;

    TipBoxView(Context context, int messageRes) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        // 12 dp converted to pixels; at density 3 this gives 36 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(messageRes);
        addView(messageView);
        buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.CENTER);
        addView(buttonRow);
    }

    protected Button addButton(int textRes, OnClickListener l) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(l);
        button.setBackgroundColor(theme.color);
        buttonRow.addView(button);
        buttons.add(button);
        return button;
    }

    @Override
    public void setTheme(AliyunPlayerView.Theme theme) {
        // A null theme is ignored, and the buttons keep their current colour.
        if (theme == null) {
            return;
        }
        this.theme = theme;
        for (Button button : buttons) {
            button.setBackgroundColor(theme.color);
        }
    }
}
