/*
 * Singleton presenter for confirming objective answers. setParameter starts a fresh instance that
 * holds the quiz parameter, and loadImage fetches the answer image through FrescoHelper and shows
 * it. buildAnswerRects turns each quiz's position and cell size into a rectangle and passes the
 * list to the view for marking. If the image fails to load, the view goes straight to confirming
 * the answers.
 */
package net.caltarix.senior.tablereader.presenter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.opencv.Rect;
import net.caltarix.senior.tablereader.contract.ObjectiveAnswerConfirmContract;
import net.caltarix.senior.tablereader.model.ObjectiveConfirmParameter;
import net.caltarix.senior.thirdparty.fresco.FrescoHelper;

public class ObjectiveAnswerConfirmPresenter implements ObjectiveAnswerConfirmContract.Presenter {

    private static volatile ObjectiveAnswerConfirmPresenter instance;

    private ObjectiveAnswerConfirmContract.View view;


    private ObjectiveConfirmParameter parameter;

    private Bitmap bitmap;
    // 标记题的所在的矩形
    private List<Rect> rects = new ArrayList<>();

    private ObjectiveAnswerConfirmPresenter() {}

    public static ObjectiveAnswerConfirmPresenter getInstance() {
        if (instance == null) {
            synchronized (ObjectiveAnswerConfirmPresenter.class) {
                if (instance == null) {
                    instance = new ObjectiveAnswerConfirmPresenter();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one; the returned value is always
     * null.
     */
    public static ObjectiveAnswerConfirmPresenter clearInstance() {
        if (instance != null) {
            synchronized (ObjectiveAnswerConfirmPresenter.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }

        return instance;
    }

    /**
     * Setting instance to null first gives the new parameter a presenter with no bitmap or
     * rectangles left from before.
     */
    public static final void setParameter(ObjectiveConfirmParameter parameter) {
        instance = null;
        getInstance().parameter = parameter;
    }

    @Override
    public void attachView(ObjectiveAnswerConfirmContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public ObjectiveConfirmParameter getParameter() {
        return parameter;
    }

    @Override
    public void loadImage(String imageUrl) {
        FrescoHelper.loadBitmap(imageUrl, new FrescoHelper.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ObjectiveAnswerConfirmPresenter.this.bitmap = bitmap;
                if (view != null && ObjectiveAnswerConfirmPresenter.this.bitmap != null) {
                    view.showBitmap(ObjectiveAnswerConfirmPresenter.this.bitmap);
                }
            }

            @Override
            public void onFailure() {
                // With no image to show, the view skips straight to confirmAnswers.
                if (view != null) {
                    view.confirmAnswers();
                }
            }
        });
    }

    // 构建答案所在的矩形区域
    @Override
    public void buildAnswerRects() {
        // At least one quiz is needed; each quiz maps positionX, positionY, cellWidth and
        // cellHeight to the rect's x, y, width and height.
        if (parameter == null || parameter.quizzes == null || parameter.quizzes.size() == 0) {
            return;
        }

        // Rectangles are appended to rects without clearing it first, so each call adds one
        // rectangle per quiz to whatever the list already holds.
        for (ObjectiveConfirmParameter.AnswerBean bean : parameter.quizzes) {
            Rect rect = new Rect();
            rect.x = bean.positionX;
            rect.y = bean.positionY;
            rect.width = bean.cellWidth;
            rect.height = bean.cellHeight;
            rects.add(rect);
        }

        // view is dereferenced without a null check, so attachView must come first.
        view.showMarkerRects(rects);
    }
}
