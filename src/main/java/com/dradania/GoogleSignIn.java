/*
 * Supplies the redirect URI scheme for this sign-in through two static getters, one for the
 * standard setup and one for the USA setup, each returning its own constant.
 */
package com.dradania;

/*
/ CLASSPAD.NET認証に必要な情報を取得する
*/
public class GoogleSignIn {
    // Redirect URI for App(Google)
    private static final String APP_REDIRECT_URI_SCHEME =
            "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID";
    private static final String APP_REDIRECT_URI_SCHEME_USA =
            "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID_USA";

    public static String getRedirectUriScheme()
    {
        return APP_REDIRECT_URI_SCHEME;
    }
    public static String getRedirectUriSchemeUSA()
    {
        return APP_REDIRECT_URI_SCHEME_USA;
    }
}
