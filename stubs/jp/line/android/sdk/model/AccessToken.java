// A stand-in for the LINE SDK's AccessToken (LINE sign-in, not here).
package jp.line.android.sdk.model;

public class AccessToken {

    public final String accessToken;
    /**
     * When the token expires, in milliseconds since the epoch.
     */
    public final long expire;

    public AccessToken(String accessToken, long expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }
}
