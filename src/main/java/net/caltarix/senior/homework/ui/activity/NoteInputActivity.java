/*
 * Lets the user edit a note of up to 500 characters for a quiz question and saves it to the
 * server. It is started for a result with a NoteInputParameter in the intent.
 * onGlobalLayoutComplete reads that parameter, fills the editor with the decoded existing note and
 * wires the send button to submitNote. Text callbacks cap the length and keep the counter and the
 * send button's enabled state in step. A successful PUT returns the new note to the caller with
 * result code 5001 and closes the screen with a downward slide.
 */
package net.caltarix.senior.homework.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.homework.model.NoteInputParameter;
import net.caltarix.senior.homework.ui.view.EditTextListenerKeyBack;
import net.caltarix.senior.main.webengine.H5Json;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.IntentKey;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class NoteInputActivity extends BaseActivity {
    /**
     * Serves both as the hard cap applied in afterTextChanged and as the denominator shown in the
     * counter.
     */
    private final int maxLength = 500;

    /**
     * Mirrors the editor text after each change.
     */
    String content;
    /**
     * Read from the intent only in onGlobalLayoutComplete, so it is null before then, and it stays
     * null if the extra is missing, in which case sending does nothing.
     */
    private NoteInputParameter parameter;

    @BindView(R.id.layout_send)
    TextView layoutSend;
    @BindView(R.id.text_number_over_view)
    TextView textNumberOverView;
    @BindView(R.id.et_input_content)
    EditTextListenerKeyBack etInputContent;

    /**
     * Both starters use request code 0; the result code set on a successful save is 5001.
     */
    public final static void startFromActivity(BaseActivity activity, NoteInputParameter parameter) {
        Intent intent = new Intent(activity, NoteInputActivity.class);
        intent.putExtra(IntentKey.dataKey, parameter);
        activity.startActivityForResult(intent, 0);
    }

    public final static void startFromFragment(BaseFragment fragment, NoteInputParameter parameter) {
        Intent intent = new Intent(fragment.getActivity(), NoteInputActivity.class);
        intent.putExtra(IntentKey.dataKey, parameter);
        fragment.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate, and finish sets the matching exit
        // animation.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_input);
        // Stretches the window to full width and height, so the root layout, whose tap closes the
        // screen, fills it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);
        // Send starts disabled, and updateTextCount enables it once the editor holds text,
        // including text filled in from an existing note.
        layoutSend.setEnabled(false);
        initHeadBar();
    }

    @Override
    public void onGlobalLayoutComplete(final View contentView) {
        super.onGlobalLayoutComplete(contentView);

        parameter = (NoteInputParameter) getIntent().getParcelableExtra(IntentKey.dataKey);
        ViewHelper.bindClick(layoutSend, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                // Without a parameter there is nothing to identify the note, so the click is
                // ignored.
                if (parameter == null) {
                    return;
                }
                //执行保存结果
                String note = etInputContent.getText().toString();
                // The editor text is sent as it is, because afterTextChanged has already cut it to
                // maxLength.
                submitNote(NoteInputActivity.this, note);

                // The analytics event is logged at the click, before the server has answered.
                UmengEventConst.logEvent(NoteInputActivity.this, "save_notes");

            }
        });

        etInputContent.requestFocus();
        if (parameter != null && !TextUtils.isEmpty(parameter.notes)) {
            // Existing notes arrive H5-encoded and are decoded before display. setText triggers
            // afterTextChanged, which updates the counter and the send state, and the cursor is
            // then moved to the end.
            String txt = H5Json.decode(parameter.notes);
            etInputContent.setText(txt);
            etInputContent.setSelection(txt.length());
        }
        ScreenUtil.showSoftInput(etInputContent);
    }

    @OnClick(R.id.rl_root)
    public void onBackgroundClick() {
        finish();
    }

    @OnTextChanged(value = R.id.et_input_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        // Deleting from the Editable inside the watcher fires it again with the shorter text, and
        // that second pass only updates the count. For example, pasting 520 characters deletes
        // positions 500 to 519.
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
        content=s.toString();
        updateTextCount(content);
    }
    private void updateTextCount(String text) {
        int count;
        if (TextUtils.isEmpty(text)) {
            count = 0;
        } else {
            count = text.length();
        }
        textNumberOverView.setText(count + " / " + maxLength);
        // Send is enabled for 1 to 500 characters. For example, 12 characters show 12 / 500 and
        // enable send, while clearing the editor shows 0 / 500 and disables it.
        if (count==0||count>maxLength){
            layoutSend.setEnabled(Boolean.FALSE);
        }else{
            layoutSend.setEnabled(Boolean.TRUE);
        }
    }

    @OnTextChanged(value = R.id.et_input_content, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void beforeTextChanged(CharSequence s, int start, int count,
                      int after) {
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish so the window slides out downward; goBack
        // and the background tap both close through here.
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out);
    }

    public void initHeadBar() {
        // Only sets the editor hint from a string resource.
        etInputContent.setHint(getString(R.string.input_note_hint_str));
    }



    @Override
    public void goBack() {
        finish();
    }

    /**
     * 笔记保存
     */
    public final void submitNote(final BaseActivity activity, final String note) {
        Observable.just("")
        .map(new Function<String, HttpRequester.HttpOptMessage>() {
            @Override
            public HttpRequester.HttpOptMessage apply(String input) {
                List<KeyValuePair<String, String>> params = new ArrayList<>();
                // When parameter.id is set, it alone identifies the target, so only id and notes
                // are sent. Otherwise the question is described by category, quiz id and quiz
                // type, plus the book fields when extBookId is set, plus parent quiz id, sub-quiz
                // id and question number each when non-empty.
                if (!TextUtils.isEmpty(parameter.id)) {
                    params.add(new KeyValuePair("id", parameter.id));
                } else {
                    params.add(new KeyValuePair("category", parameter.category));
                    params.add(new KeyValuePair("quizId", parameter.quizId));
                    params.add(new KeyValuePair("quizType", parameter.quizType));
                    if (!TextUtils.isEmpty(parameter.extBookId)) {
                        params.add(new KeyValuePair("extBookId", parameter.extBookId));
                        params.add(new KeyValuePair("subject", parameter.subject));
                        params.add(new KeyValuePair("coverUrl", parameter.coverUrl));
                        params.add(new KeyValuePair("name", parameter.name));
                    }
                    if (!TextUtils.isEmpty(parameter.parentQuizId)) {
                        params.add(new KeyValuePair("parentQuizId", parameter.parentQuizId));
                    }
                    if (!TextUtils.isEmpty(parameter.subQuizId)) {
                        params.add(new KeyValuePair("subQuizId", parameter.subQuizId));
                    }
                    if (!TextUtils.isEmpty(parameter.questionNo)) {
                        params.add(new KeyValuePair("questionNo", parameter.questionNo));
                    }
                }
                params.add(new KeyValuePair("notes", note));
                // The call returns synchronously, which is why the chain subscribes on
                // Schedulers.io, and the pairs go in the last argument here, unlike the GET calls,
                // which pass them third.
                String text = HttpRequester.getInstance().putAsString(activity, "v1/students/mistakes", null, params);
                if (TextUtils.isEmpty(text)) {
                    // An empty reply makes the mapper return null; RxJava 2 does not accept null
                    // from map, so the observer gets onError instead of onNext.
                    return null;
                }
                return HttpRequester.parseMessage(text);
            }
        })
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<HttpRequester.HttpOptMessage>(){
                    @Override
                    public void onNext(HttpRequester.HttpOptMessage httpOptMessage) {
                        handleMessage(httpOptMessage);
                    }

                    public void handleMessage(HttpRequester.HttpOptMessage msg) {
                        // Only success closes the screen; a failed message leaves the editor open
                        // with its text for another try.
                        if (msg.isSuccess()) {
                            //成功提交后，把修改过的笔记回写给前端
                            H5Json h5Json = new H5Json();
                            // The note that was sent, not a value from the response, is echoed
                            // back: it is wrapped in H5Json under notes and stored as a string
                            // under the intent data key.
                            h5Json.put("notes", note);
                            Bundle result = new Bundle();
                            result.putString(IntentKey.dataKey, h5Json.toString());
                            ActivityUtil.setResultAndFinish(NoteInputActivity.this, 5001, result);
                        }
                    }
                });
    }
}
