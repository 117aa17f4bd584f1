package net.caltarix.senior.tablereader.contract;

import android.graphics.Bitmap;

import java.util.List;

import net.caltarix.opencv.Rect;

/**
 * View side of confirming objective answers. Presenter declares no methods.
 */
public interface ObjectiveAnswerConfirmContract {
    interface View {
        void setPresenter(Presenter presenter);

        void showBitmap(Bitmap bitmap);

        void showMarkerRects(List<Rect> markerRects);

        void confirmAnswers();
    }

    interface Presenter {

    }
}
