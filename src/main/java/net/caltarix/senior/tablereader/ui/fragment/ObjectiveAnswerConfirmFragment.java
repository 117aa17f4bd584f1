/*
 * Shows one checkbox per option of the current quiz, taken from ObjectiveAnswerConfirmPresenter's
 * parameter, records the chosen option letters, and posts them when the back button is clicked.
 * onLayoutReady reads the parameter, picks a flexbox arrangement from the option count, and builds
 * each item through createOptionItem, which registers its text checkbox in optionBoxes. A shared
 * listener keeps selectedAnswers in line with the checkboxes and enables the button only while
 * something is chosen. submitAnswer sends the letters on an io thread and finishes the activity on
 * the main thread once the server reports success.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.model.ObjectiveConfirmParameter;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnswerConfirmPresenter;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class ObjectiveAnswerConfirmFragment extends BaseFragment {

    private ObjectiveConfirmParameter confirmParameter;
    /**
     * Indexed by option position, so options 0 to 6 map to A to G; optionsCount is expected not to
     * exceed 7.
     */
    private final String[] optionLabels = new String[]{"A", "B", "C", "D", "E", "F", "G"};

    private View backButton;
    /**
     * Holds option letters in the order they were checked; this order becomes the submitted
     * string.
     */
    private List<String> selectedAnswers = new ArrayList<>();

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_objective_answer_confirm_fragment, container, false);
        backButton = contentView.findViewById(R.id.back_btn);

        return contentView;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Starts disabled because nothing is selected yet; the checkbox listener re-enables it.
        backButton.setEnabled(false);
        confirmParameter = ObjectiveAnswerConfirmPresenter.getInstance().getParameter();
        ObjectiveConfirmParameter.AnswerBean answerBean = confirmParameter.quizzes.get(confirmParameter.findAnswerIndex());
        ViewHelper.setClickObserver(backButton, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                // Checked again here, so a click with no selection sends nothing.
                if (selectedAnswers.size() == 0) return;
                StringBuilder stringBuilder = new StringBuilder();
                // Letters are joined with no separator, e.g. checking C then A submits "CA".
                for (String selected: selectedAnswers) {
                    stringBuilder.append(selected);
                }
                // The quiz is looked up again at click time instead of reusing answerBean.
                submitAnswer(activity, confirmParameter.quizzes.get(confirmParameter.findAnswerIndex()).answersId, stringBuilder.toString());
            }
        });

        ViewHelper.fitStatusBar(contentView.findViewById(R.id.load_board_view));
        answerBoardLayout = (FlexboxLayout) contentView.findViewById(R.id.answer_board_layout);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String answerLabel = (String) compoundButton.getTag();
                // multiChoice is assigned further down this method, but the listener reads the
                // field only when a box changes, after it has been set.
                if (multiChoice) {
                    if (isChecked) {
                        // The contains check keeps a letter from being stored twice.
                        if (!selectedAnswers.contains(answerLabel)) {
                            selectedAnswers.add(answerLabel);
                        }
                    } else {
                        selectedAnswers.remove(answerLabel);
                    }
                } else {
                    if (isChecked) {
                        // Unchecking the other boxes fires this listener again for each with
                        // isChecked false, which removes their letters; clear then guarantees
                        // exactly one letter remains.
                        for (AppCompatCheckBox cb: optionBoxes) {
                            if (compoundButton == cb) continue;
                            cb.setChecked(false);
                        }
                        selectedAnswers.clear();
                        selectedAnswers.add(answerLabel);
                    } else {
                        selectedAnswers.remove(answerLabel);
                    }
                }
                backButton.setEnabled(selectedAnswers.size() > 0);
            }
        };

        answerBoardLayout.setFlexWrap(FlexWrap.WRAP);
        int marginSize = ScreenUtil.dip2px(activity, 20);
        float wRate = 0f;
        // Up to two options stack in a centred column; three or four go in centred rows at 40%
        // width each, so two fit per row, with 20 dp side margins; five or more wrap from the
        // start with a narrower divider and natural widths.
        if (confirmParameter.optionsCount <= 2) {
            answerBoardLayout.setFlexDirection(FlexDirection.COLUMN);
            answerBoardLayout.setAlignContent(AlignContent.CENTER);
            answerBoardLayout.setAlignItems(AlignItems.CENTER);
            answerBoardLayout.setJustifyContent(JustifyContent.CENTER);
            answerBoardLayout.setDividerDrawable(activity.getDrawable(R.drawable.flexbox_divider_64px));
        } else if (confirmParameter.optionsCount <= 4) {
            wRate = 0.4f;
            answerBoardLayout.setFlexDirection(FlexDirection.ROW);
            answerBoardLayout.setAlignContent(AlignContent.CENTER);
            answerBoardLayout.setAlignItems(AlignItems.CENTER);
            answerBoardLayout.setJustifyContent(JustifyContent.CENTER);
            answerBoardLayout.setDividerDrawable(activity.getDrawable(R.drawable.flexbox_divider_64px));
            setBoardMargin(marginSize);
        } else {
            answerBoardLayout.setFlexDirection(FlexDirection.ROW);
            answerBoardLayout.setAlignContent(AlignContent.CENTER);
            answerBoardLayout.setAlignItems(AlignItems.FLEX_START);
            answerBoardLayout.setJustifyContent(JustifyContent.FLEX_START);
            answerBoardLayout.setDividerDrawable(activity.getDrawable(R.drawable.flexbox_divider_32px));
        }
        if ("multiChoice".equalsIgnoreCase(answerBean.quizType)) {
            multiChoice = true;
        } else {
            multiChoice = false;
        }

        boolean judgement = false;
        // Judgement quizzes show images instead of letters but still carry the tags A and B.
        if ("judgement".equalsIgnoreCase(answerBean.quizType)) {
            judgement = true;
        }
        for (int optionIdx = 0; optionIdx < confirmParameter.optionsCount; optionIdx ++) {
            RelativeLayout item = createOptionItem(answerBoardLayout, judgement, optionIdx, wRate, listener);
            answerBoardLayout.addView(item);
        }
    }

    private boolean multiChoice = false;
    private FlexboxLayout answerBoardLayout;

    private List<AppCompatCheckBox> optionBoxes = new ArrayList<>();

    private void setBoardMargin(int size) {
        // The cast requires the board's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) answerBoardLayout.getLayoutParams();
        layoutParams.leftMargin = size;
        layoutParams.rightMargin = size;
        answerBoardLayout.setLayoutParams(layoutParams);
    }

    private RelativeLayout createOptionItem(FlexboxLayout parent,
                                            boolean judgement, int optionIdx, float wRate,
                                            CompoundButton.OnCheckedChangeListener listener) {
        RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.answer_confirm_item_view, parent, false);
        AppCompatCheckBox txtCheckView = item.findViewById(R.id.txt_check_view);
        AppCompatCheckBox imageCheckView = item.findViewById(R.id.image_check_view);
        if (judgement) {
            int res = 0;
            // In a judgement quiz the first option gets the right-mark drawable and every other
            // option the error-mark drawable.
            if (optionIdx == 0) {
                res = R.drawable.answer_judgement_right_selecter;
            } else {
                res = R.drawable.answer_judgement_error_selecter;
            }
            imageCheckView.setBackgroundResource(res);
        } else {
            txtCheckView.setText(optionLabels[optionIdx]);
        }

        FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) item.getLayoutParams();
        // A rate of 0 means no flex basis is set, leaving the item at its inflated size.
        if (0 != wRate) {
            layoutParams.setFlexBasisPercent(wRate);
        }
        item.setLayoutParams(layoutParams);

        // The text checkbox is the one that gets clicked; it mirrors its state onto the image
        // checkbox and then passes itself to the shared listener, which reads its tag.
        txtCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                imageCheckView.setChecked(checked);
                if (null != listener) {
                    listener.onCheckedChanged(compoundButton, checked);
                }
            }
        });
        // The tag is set for judgement items as well, so the listener always finds a letter.
        txtCheckView.setTag(optionLabels[optionIdx]);
        optionBoxes.add(txtCheckView);
        return item;
    }

    public final void submitAnswer(BaseActivity activity, String answersId, String submitAnswer) {

        // The empty string only starts the chain; the request runs inside map on an io thread, and
        // the parsed message is handled on the main thread.
        Observable.just("")
                .map(new Function<String, HttpRequester.HttpOptMessage>() {
                    @Override
                    public HttpRequester.HttpOptMessage apply(String s) throws Exception {
                        List<KeyValuePair<String, String>> postKeyValuePairs = new ArrayList<>();
                        String text = submitAnswer;
                        // The answer letters go in the body as "text", and answersId fills the
                        // {id} part of the path.
                        postKeyValuePairs.add(new KeyValuePair("text", text));
                        List<KeyValuePair<String, String>> params = new ArrayList<>();
                        params.add(new KeyValuePair("id", answersId));
                        String resultStr = HttpRequester.getInstance().postAsString(activity, "v1/students/answers/{id}", params, postKeyValuePairs);

                        // An empty response is not parsed.
                        if (TextUtils.isEmpty(resultStr))
                            return null;
                        return HttpRequester.parseMessage(resultStr);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {

                    @Override
                    public void onNext(Object o) {
                        handleMessage((HttpRequester.HttpOptMessage) o);
                    }

                    public void handleMessage(HttpRequester.HttpOptMessage msg) {
                        if (msg.isSuccess()) {
                            // Uses the fragment's own activity field rather than the parameter of
                            // the same name; a message that is not a success leaves the screen
                            // open.
                            ActivityUtil.finishActivity(ObjectiveAnswerConfirmFragment.this.activity);
                        }
                    }
        });

    }
}
