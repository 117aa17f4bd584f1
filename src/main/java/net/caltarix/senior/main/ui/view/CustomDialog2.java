/*
 * Builds and shows confirm-style dialogs from one inflated layout with a title, a message, up to
 * two text buttons and an optional close icon. The static show methods check that the activity is
 * still alive, fill a Builder, call create, adjust the positive button and show the dialog.
 * Builder.create wires each button to dismiss the dialog before calling its listener. In the
 * two-button forms the negative action is tied to dismissal itself, so the close icon, back and
 * the negative button all report BUTTON_NEGATIVE, while the positive button detaches that listener
 * first.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltarix.senior.R;

public class CustomDialog2 extends Dialog {
    public CustomDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Title, message and button labels are string resource ids. showCloseButton only chooses the
     * positive button's drawable: blue oval when true, light orange when false.
     */
    public static void showResDialog(final Activity context, int title, int message, int positive,
                                     int negative, final DialogInterface.OnClickListener positiveClickListener,
                                     final DialogInterface.OnClickListener negativeClickListener,
                                     boolean showCloseButton) {
        // A null or finishing activity gets no dialog, so a late callback from a closed screen
        // shows nothing.
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder customBuilder = new Builder(context);
        customBuilder.setTitle(title);
        customBuilder.setMessage(message);
        customBuilder.setPositiveButton(positive, positiveClickListener);
        // The dismiss listener below runs the negative action, for the button as for the close.
        customBuilder.setNegativeButton(negative, null);
        final CustomDialog2 dialog = customBuilder.create();
        int btnSelectorId = showCloseButton ? R.drawable.btn_selector_oval_blue : R.drawable.btn_selector_light_orange;
        // getPositiveButton is only set by create, so this styling has to come after create and
        // before show.
        customBuilder.getPositiveButton().setBackgroundResource(btnSelectorId);
        // Outside touches never close it, so dismissal comes only from the buttons, the close icon
        // or back.
        dialog.setCanceledOnTouchOutside(false);
        // With a null negative listener nothing is attached, and closing by any route other than
        // the positive button reports nothing.
        if (negativeClickListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    negativeClickListener.onClick(arg0, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        dialog.show();
    }

    public static void showResDialog(final Activity context, int title, int message, int positive,
                                     int negative, final DialogInterface.OnClickListener positiveClickListener,
                                     final DialogInterface.OnClickListener negativeClickListener) {
        // Defaults showCloseButton to true, giving the blue positive button.
        showResDialog(context, title, message, positive, negative, positiveClickListener, negativeClickListener, true);
    }

    /**
     * Same flow as showResDialog but with literal strings; with showCloseButton false the positive
     * button also gets a fixed text color over the light orange background.
     */
    public static void showTextDialog(final Activity context, String title, String message, String positive,
                                      String negative, final DialogInterface.OnClickListener positiveClickListener,
                                      final DialogInterface.OnClickListener negativeClickListener, boolean showCloseButton) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder customBuilder = new Builder(context);
        customBuilder.setTitle(title);
        customBuilder.setMessage(message);
        customBuilder.setPositiveButton(positive, positiveClickListener);
        // The dismiss listener below runs the negative action, for the button as for the close.
        customBuilder.setNegativeButton(negative, null);
        final CustomDialog2 dialog = customBuilder.create();
        int btnSelectorId = showCloseButton ? R.drawable.btn_selector_oval_blue : R.drawable.btn_selector_light_orange;
        customBuilder.getPositiveButton().setBackgroundResource(btnSelectorId);
        if (!showCloseButton) {
            customBuilder.getPositiveButton().setTextColor(Color.parseColor("#ff3b30"));
        }
        dialog.setCanceledOnTouchOutside(false);
        if (negativeClickListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    negativeClickListener.onClick(arg0, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        dialog.show();
    }

    public static void showTextDialog(final Activity context, String title, String message, String positive,
                                      String negative, final DialogInterface.OnClickListener positiveClickListener,
                                      final DialogInterface.OnClickListener negativeClickListener) {
        // Defaults showCloseButton to true, so the positive button keeps the blue drawable and its
        // layout text color.
        showTextDialog(context, title, message, positive, negative, positiveClickListener, negativeClickListener, true);
    }

    /**
     * One-button form: the only button is the negative one, and its listener runs from the
     * Builder's click handler rather than a dismiss listener, so back closes the dialog without a
     * callback. A title of -1 leaves the title empty.
     */
    public static void showSingleResDialog(final Activity context, int title, int message, int negative, final DialogInterface.OnClickListener negativeClickListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder customBuilder = new Builder(context);
        if (title != -1) {
            customBuilder.setTitle(title);
        }
        customBuilder.setMessage(message);
        customBuilder.setNegativeButton(negative, negativeClickListener);
        final CustomDialog2 dialog = customBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Like showSingleResDialog with literal strings; the title is always set, and a null title
     * shows as empty text.
     */
    public static void showSingleTextDialog(final Activity context, String title, String message, String negative, final DialogInterface.OnClickListener negativeClickListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder customBuilder = new Builder(context);
        customBuilder.setTitle(title);
        customBuilder.setMessage(message);
        customBuilder.setNegativeButton(negative, negativeClickListener);
        final CustomDialog2 dialog = customBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Collects texts, listeners and an optional custom view; nothing is inflated until create, and
     * the button fields stay null until then.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean closable = false;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private TextView positiveButton;
        private TextView negativeButton;
        private ImageView closeButton;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Only makes the close icon visible; create wires the icon's click handler either way.
         */
        public Builder setCloseable() {
            closable = true;
            return this;
        }

        public TextView getPositiveButton() {
            return positiveButton;
        }

        /**
         * Each call inflates a new layout and replaces the stored button references, so
         * getPositiveButton refers to the dialog made last.
         */
        public CustomDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog2 dialog = new CustomDialog2(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_layout2, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Setting the window layout makes the dialog span the screen width instead of the
            // theme's default width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positiveButton = (TextView) layout.findViewById(R.id.btn_positive);
            negativeButton = (TextView) layout.findViewById(R.id.btn_negative);
            closeButton = (ImageView) layout.findViewById(R.id.iv_close);
            if (closable) {
                closeButton.setVisibility(View.VISIBLE);
            }
            LinearLayout btnsContainer = (LinearLayout) layout.findViewById(R.id.ll_content);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
            tvTitle.setText(title);
            // A null label hides that button, so with both unset the only control left is the
            // close icon, shown if setCloseable was called.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A positive choice is not also reported as a dismissal.
                        dialog.setOnDismissListener(null);
                        dialog.dismiss();
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The negative button dismisses first, so a dismiss listener set by the
                        // show methods runs before negativeListener.
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            // The close icon only dismisses; any reaction comes from the dialog's dismiss
            // listener.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A message takes priority: the custom view is used only when message is null, and
            // then replaces every child of the ll_content container.
            if (message != null) {
                tvMessage.setText(message);
            } else if (customView != null) {
                btnsContainer.removeAllViews();
                btnsContainer.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
