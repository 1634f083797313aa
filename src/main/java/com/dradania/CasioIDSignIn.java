/*
 * Supplies the app's redirect URI scheme for this sign-in through two static getters; the standard
 * and USA getters return the same string.
 */
package com.dradania;

/*
/ CLASSPAD.NET認証に必要な情報を取得する
*/
public class CasioIDSignIn {
    // Redirect URI for App(Casio ID)
    private static final String APP_REDIRECT_URI_SCHEME = "classpadapp";
    private static final String APP_REDIRECT_URI_SCHEME_USA = "classpadapp";

    public static String getRedirectUriScheme()
    {
        return APP_REDIRECT_URI_SCHEME;
    }
    public static String getRedirectUriSchemeUSA()
    {
        return APP_REDIRECT_URI_SCHEME_USA;
    }
}
