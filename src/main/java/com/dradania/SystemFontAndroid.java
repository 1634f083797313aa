/*
 * Measures the user's system font scale by sizing a throwaway TextView in dp and then in sp and
 * returning the ratio of the two pixel sizes.
 */
package com.dradania;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

import java.math.BigDecimal;

/*
/ システムフォント関連
*/
public class SystemFontAndroid {
    private final Activity mainActivity;

// コンストラクタ
// パラメータ：Activityオブジェクト
    public SystemFontAndroid(Activity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

// システムフォントのスケール値を取得
// 戻り値：システムフォントのスケール値
    public float getSPScale()
    {
        TextView textView = new TextView(this.mainActivity.getApplicationContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.0f);
        float basicsize = textView.getTextSize();

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.0f);
        float SPtextsize = textView.getTextSize();
        // A 1 dp size equals the display density in pixels and 1 sp equals density times font
        // scale, so the ratio is the scale; for example 3.45 / 3.0 gives 1.15, kept to two places
        // rounding half up.
        BigDecimal bd = new BigDecimal(SPtextsize/basicsize);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        System.out.println("result : " + bd.floatValue());
        return bd.floatValue();
    }
}
