/*
 * Base RxJava observer whose callbacks do nothing except onError, which toasts the error message
 * only when a context was given and the error is an ErrorThrowable. Subclasses override just the
 * callbacks they need.
 */
package net.caltarix.senior.util.rxandroid;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.caltarix.senior.util.ErrorThrowable;

public class SimpleObserver<T> implements Observer<T> {

    public Context toastContext;

    public SimpleObserver() {
    }

    public SimpleObserver(Context context) {
        this.toastContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        // Any other throwable, or any error when no context was set, is dropped without notice.
        if (toastContext != null) {
            if (e instanceof ErrorThrowable) {
                Toast.makeText(toastContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onComplete() {

    }
}
