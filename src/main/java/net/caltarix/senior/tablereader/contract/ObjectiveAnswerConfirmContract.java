/*
 * Interfaces only: the presenter loads an image by URL and builds answer rectangles, which the
 * view receives through showMarkerRects.
 */
package net.caltarix.senior.tablereader.contract;

import android.graphics.Bitmap;

import java.util.List;

import net.caltarix.opencv.Rect;
import net.caltarix.senior.tablereader.model.ObjectiveConfirmParameter;

/**
 * View side of confirming objective answers.
 */
public interface ObjectiveAnswerConfirmContract {
    interface View {
        void setPresenter(Presenter presenter);

        void showBitmap(Bitmap bitmap);

        /**
         * These rectangles use the OpenCV Rect type, not Android's.
         */
        void showMarkerRects(List<Rect> markerRects);

        void confirmAnswers();
    }

    interface Presenter {
        void attachView(View view);

        ObjectiveConfirmParameter getParameter();

        void loadImage(String imageUrl);

        void buildAnswerRects();
    }
}
