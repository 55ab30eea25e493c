// A stand-in for the LINE SDK's LineSdkLoginException (LINE sign-in, not here): why a login failed.
package jp.line.android.sdk.exception;

public class LineSdkLoginException extends Exception {
}
