/*
 * Callbacks a login screen implements for errors, loading state and login outcomes.
 */
package net.caltarix.senior.login.contract;

public interface ILoginView {

    void showError(String error);

    void showLoading();

    void hideLoading();

    void onLoginSuccess();

    void onLoginFailed();

    void onLoginCancelled();
}
