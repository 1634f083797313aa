/*
 * Supplies the redirect URI scheme for this sign-in through two static getters, one for the
 * standard setup and one for the USA setup, each returning its own constant.
 */
package com.dradania;

/*
/ CLASSPAD.NET認証に必要な情報を取得する
*/
public class MicrosoftSignIn {
    // Redirect URI for App(Microsoft)
    private static final String APP_REDIRECT_URI_SCHEME =
            "msalYOUR_MICROSOFT_CLIENT_ID";
    private static final String APP_REDIRECT_URI_SCHEME_USA =
            "msalYOUR_MICROSOFT_CLIENT_ID_USA";

    public static String getRedirectUriScheme()
    {
        return APP_REDIRECT_URI_SCHEME;
    }
    public static String getRedirectUriSchemeUSA()
    {
        return APP_REDIRECT_URI_SCHEME_USA;
    }
}
