/*
 * Enumerates the button IDs a dialog can report, each carrying its numeric code as a decimal
 * string; getEnum finds a constant by parsing each name and comparing it with the given int.
 */
package com.dradania;

/*
/ ClassPadのダイアログのボタン種類IDenum（AlertDialogAndroid.javaからの呼び出しのみ）
*/
public enum ButtonID
{
    // ボタンは未選択状態
    ID_NONE("0"),
    // OKボタン選択状態
    ID_OK("1"),
    // キャンセルボタン選択状態
    ID_CANCEL("2"),
    // 問題回避ボタン選択状態
    ID_ABORT("3"),
    // 再試行ボタン選択状態
    ID_RETRY("4"),
    // 無視ボタン選択状態
    ID_IGNORE("5"),
    // Yesボタン選択状態
    ID_YES("6"),
    // Noボタン選択状態
    ID_NO("7"),
    // ウィンドウを閉じるボタン選択状態
    ID_CLOSE("8"),
    // ヘルプボタン選択状態
    ID_HELP("9"),
    // 再試行ボタン選択状態
    ID_TRYAGAIN("10"),
    // 続行ボタン選択状態
    ID_CONTINUE("11");

    private String name;
    public String getName()
    {
        return name;
    }
    ButtonID(String name)
    {
        this.name = name;
    }
    public static ButtonID getEnum(int id)
    {
        for( ButtonID value : values() )
        {
            // Each code is parsed again on every call; an id with no matching code, such as 12,
            // returns null.
            if (id == new Integer(value.name))
            {
                return value;
            }
        }
        return null;
    }
}
