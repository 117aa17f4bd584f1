/*
 * Dialog fragment that fills a picture, a title and a text from one of two resource sets chosen by
 * mode, and closes itself from its OK button.
 */
package net.caltarix.senior.main.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltarix.senior.R;

/**
 * Help sheet of the scanner: a picture and a text telling how to scan. Mode 0 is the objective
 * table scan, mode 1 the subjective scan.
 */
public class ScanHelpDialogFragment extends DialogFragment {

    /**
     * Read only in onCreateView, so setMode takes effect only when it is called before the view is
     * created.
     */
    private int mode = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is dropped before the layout reaches the dialog, because window features
        // cannot be requested after content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_scan_help, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_help_image);
        TextView title = (TextView) view.findViewById(R.id.tv_help_title);
        TextView content = (TextView) view.findViewById(R.id.tv_help_content);
        // Only 1 selects the subjective set; 0 and every other value fall through to the table
        // help.
        if (mode == 1) {
            image.setImageResource(R.mipmap.ic_scan_help_subjective);
            title.setText(R.string.scan_help_subjective_title);
            content.setText(R.string.scan_help_subjective_content);
        } else {
            image.setImageResource(R.mipmap.ic_scan_help_table);
            title.setText(R.string.scan_help_table_title);
            content.setText(R.string.scan_help_table_content);
        }
        view.findViewById(R.id.btn_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog fragment; nothing is reported back to the caller.
                dismiss();
            }
        });
        return view;
    }
}
