/*
 * Enumerates the seven dialog layouts, each carrying its numeric type as a decimal string equal to
 * its ordinal. AlertDialogAndroid passes the caller's int to getEnum, which returns the constant
 * whose parsed name equals it, or null.
 */
package com.dradania;

/*
/ ClassPadのダイアログ種類IDenum（AlertDialogAndroid.javaからの呼び出しのみ）
*/
public enum DialogType
{
    // OKボタンのみ表示
    AD_OK("0"),
    // OKボタンとＣａｎｃｅｌボタンを表示
    AD_OKCANCEL("1"),
    // 問題回避、再試行、無視ボタンを表示
    AD_ABORTRETRYIGNORE("2"),
    // Yes、No、Ｃａｎｃｅｌボタンを表示
    AD_YESNOCANCEL("3"),
    // Yes、Noボタンのみ表示
    AD_YESNO("4"),
    // 再試行とＣａｎｃｅｌボタンを表示
    AD_RETRYCANCEL("5"),
    // 再試行、Ｃａｎｃｅｌ、続行ボタンを表示
    AD_CANCELTRYCONTINUE("6");

    private String name;
    public String getName()
    {
        return name;
    }
    DialogType(String name)
    {
        this.name = name;
    }
    public static DialogType getEnum(int id)
    {
        for( DialogType value : values() )
        {
            if (id == new Integer(value.name))
            {
                return  value;
            }
        }
        return null;
    }
}
