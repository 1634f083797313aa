/*
 * Shows a modal Android alert dialog for a numeric dialog type and reports which button the user
 * pressed. alertDialog queues the dialog's construction on the UI thread and returns 0 at once, so
 * the choice never travels through its return value. Instead each button handler calls
 * selectedAction, which stores a ButtonID in a field, and the dismiss listener then passes that
 * ID's ordinal to SubscriptionActivity.onDismissAlertDialog. dialogType and selectedID are shared
 * by all calls on one instance, so a second dialog opened before the first is dismissed overwrites
 * them.
 */
package com.dradania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/*
/ アンドロイド端末からのダイアログ表示に関する処理
*/
public class AlertDialogAndroid {
    private final Activity mainActivity;
    private int result = 0;
    /**
     * Set on the UI thread in alertDialog and read by the button handlers when they call
     * selectedAction.
     */
    private DialogType dialogType;
    /**
     * Reset to ID_NONE before each dialog is built; ID_NONE reaches the dismiss listener only if
     * the dialog closes without any button handler running.
     */
    private ButtonID selectedID;

// コンストラクタ
// パラメータ：Activityオブジェクト
    public AlertDialogAndroid(Activity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

// アラートダイアログ表示
// パラメータ：ダイアログのタイトル、メッセージ、ボタン種類ID
// 戻り値：処理結果(0:ClassPadからのラッパー関数処理を続ける 1:ClassPadからのラッパー関数処理を終わらせる)
    public int alertDialog( final String strTitle, final String strMessage , final int type)
    {
        System.out.println("java title: " + strTitle + " message: " + strMessage + " type:" + type );

        // The dialog must be built and shown on the UI thread; this call only queues that work, so
        // alertDialog itself can be called from any thread.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                selectedID = ButtonID.ID_NONE;
                // An int outside 0 to 6 gives null, and the run then ends below without showing a
                // dialog or ever calling the dismiss listener.
                dialogType = DialogType.getEnum(type);

                // These defaults are the AD_YESNO layout: Yes as positive, No as neutral and no
                // negative button; the other cases override them.
                String strPositive = "Yes";
                String strNegative = null;
                String strNeutral = "No";

                if (dialogType == null)
                {
                    System.out.println("DialogType Error");
                    return;
                }
                // DialogTypeに応じたボタン表示やID取得
                switch (dialogType)
                {
                    case AD_OK:
                        strPositive = "OK";
                        strNeutral = null;
                        break;
                    case AD_OKCANCEL:
                        strPositive = "OK";
                        strNegative = "Cancel";
                        strNeutral = null;
                        break;
                    case AD_ABORTRETRYIGNORE:
                        strPositive = "Retry";
                        strNegative = "Abort";
                        strNeutral = "Ignore";
                        break;
                    case AD_YESNOCANCEL:
                        strNegative = "Cancel";
                        break;
                    case AD_YESNO:
                        break;
                    case AD_RETRYCANCEL:
                        strPositive = "Retry";
                        strNegative = "Cancel";
                        strNeutral = null;
                        break;
                    case AD_CANCELTRYCONTINUE:
                        strPositive = "TryAgain";
                        strNegative = "Cancel";
                        strNeutral = "Continue";
                        break;
                    default:
                        System.out.println("DialogType Error");
                        return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
                dialog.setTitle(strTitle);
                dialog.setMessage(strMessage);
                // Back presses and outside taps do not close the dialog, so it is normally
                // dismissed by a button whose handler has already set selectedID.
                dialog.setCancelable(false);

                dialog.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
                    // Positiveボタンクリック時
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("selsect Positive");
                        // Positive passes 1, negative 0 and neutral 2; selectedAction turns that
                        // code into a ButtonID according to the dialog type.
                        selectedAction(1, dialogType);
                    }
                });
                // NULLが渡された場合は、ボタンは表示しない
                if (strNegative != null)
                {
                    dialog.setNegativeButton(strNegative, new DialogInterface.OnClickListener(){
                        // Negativeボタンクリック時
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("selsect Negative");
                            selectedAction(0, dialogType);
                        }
                    });
                }
                // NULLが渡された場合は、ボタンは表示しない
                if (strNeutral != null)
                {
                    dialog.setNeutralButton(strNeutral, new DialogInterface.OnClickListener() {
                        // Neutralボタンクリック時
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("selsect Neutral");
                            selectedAction(2, dialogType);
                        }
                    });
                }
                AlertDialog alertDialog = dialog.create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // ダイアログが閉じられたら選択されたボタンIDを通知する
                        System.out.println("alertDialog Close :" + selectedID);
                        // Each ButtonID's ordinal equals the number in its name, for example
                        // ID_YES is ordinal 6 and named "6".
                        SubscriptionActivity.onDismissAlertDialog(selectedID.ordinal());
                    }
                });
                alertDialog.show();
            }
        });
        // alertDialog()からの早期リターン
        return 0;
    }

// ユーザーの選択をIDに反映させる
// パラメータ：ボタンがクリックされたことを表す0〜2の値、ボタン種類ID
    public void selectedAction(int which, DialogType type)
    {
        // Maps the button code to an ID using the labels chosen in alertDialog: for
        // AD_YESNOCANCEL, 1 (Yes) gives ID_YES, 2 (No) gives ID_NO and 0 (Cancel) gives ID_CANCEL.
        // For AD_OK any code gives ID_OK.
        switch (type)
        {
            case AD_OK:
                selectedID = ButtonID.ID_OK;
                break;
            case AD_OKCANCEL:
            {
                if (which == 0)
                {
                    // Cancel
                    selectedID = ButtonID.ID_CANCEL;
                }
                else
                {
                    // OK
                    selectedID = ButtonID.ID_OK;
                }
                break;
            }
            case AD_ABORTRETRYIGNORE:
                // Negative Abort sends 0, positive Retry sends 1 and neutral Ignore sends 2.
                if (which == 0)
                {
                    selectedID = ButtonID.ID_ABORT;
                }
                else if  (which == 1)
                {
                    selectedID = ButtonID.ID_RETRY;
                }
                else
                {
                    selectedID = ButtonID.ID_IGNORE;
                }
                break;
            case AD_YESNOCANCEL:
                if (which == 0)
                {
                    selectedID = ButtonID.ID_CANCEL;
                }
                else if  (which == 1)
                {
                    selectedID = ButtonID.ID_YES;
                }
                else
                {
                    selectedID = ButtonID.ID_NO;
                }
                break;
            case AD_YESNO:
                // Only the positive Yes sends 1; the neutral No sends 2 and falls to the else
                // branch.
                if (which == 1)
                {
                    selectedID = ButtonID.ID_YES;
                }
                else
                {
                    selectedID = ButtonID.ID_NO;
                }
                break;
            case AD_RETRYCANCEL:
                // Negative Cancel sends 0; positive Retry sends 1 and lands in the else branch.
                if (which == 0)
                {
                    selectedID = ButtonID.ID_CANCEL;
                }
                else
                {
                    selectedID = ButtonID.ID_RETRY;
                }
                break;
            case AD_CANCELTRYCONTINUE:
                // Negative Cancel sends 0, positive TryAgain sends 1 and neutral Continue sends 2.
                if (which == 0)
                {
                    selectedID = ButtonID.ID_CANCEL;
                }
                else if  (which == 1)
                {
                    selectedID = ButtonID.ID_TRYAGAIN;
                }
                else
                {
                    selectedID = ButtonID.ID_CONTINUE;
                }
                break;
            default:
                System.out.println("DialogType error");
        }
    }
}
