// A stand-in for the LINE SDK's LineLoginFutureListener (LINE sign-in, not here).
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {

    void loginComplete(LineLoginFuture future);
}
