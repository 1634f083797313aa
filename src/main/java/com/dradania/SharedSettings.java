/*
 * Reads and writes int and string settings in the app's default SharedPreferences, looked up again
 * from the Activity given at construction on each call. Writes use apply, so the next Read sees
 * the new value at once while the disk write finishes in the background.
 */
package com.dradania;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
/ アンドロイド端末からの共有設定に関する処理
*/
public class SharedSettings {
    private final Activity mainActivity;

// コンストラクタ
// パラメータ：Activityオブジェクト
    public SharedSettings(Activity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

// 設定値を整数値として取得
// パラメータ：設定値キー、デフォルト値
// 戻り値：整数値
    public int ReadInt(final String key, final int def_value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mainActivity);
        // Returns def_value when the key is absent; a key stored with another type throws
        // ClassCastException.
        return preferences.getInt(key, def_value);
    }

// 設定値を整数値として保存
// パラメータ：設定値キー、整数値
    public void WriteInt(final String key, final int value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mainActivity);
        SharedPreferences.Editor editor= preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

// 設定値を文字列として取得
// パラメータ：設定値キー、デフォルト値
// 戻り値：文字列
    public String ReadString(final String key, final String def_value)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mainActivity);
        // A non-string value stored under the key throws ClassCastException.
        return preferences.getString(key, def_value);
    }

// 設定値を文字列として保存
// パラメータ：設定値キー、文字列
    public void WriteString(final String key, final String str)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mainActivity);
        SharedPreferences.Editor editor= preferences.edit();
        editor.putString(key, str);
        editor.apply();
    }
}
