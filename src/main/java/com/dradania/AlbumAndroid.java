/*
 * Saves an image passed as Object (cast to Bitmap) as a PNG in the device's public Pictures
 * directory, then asks the media scanner to index it so it appears in the album. saveImageToAlbum
 * picks the first free file name built from a timestamp plus a two-digit counter and writes the
 * file. It then sends the scan broadcast through the Activity held since construction. It returns
 * only what compression reported.
 */
package com.dradania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
/ アンドロイド端末からのアルバムに対する処理
*/
public class AlbumAndroid {
    /**
     * Used only to send the media-scan broadcast.
     */
    private final Activity mainActivity;

// コンストラクタ
// パラメータ：Activityオブジェクト
    public AlbumAndroid(Activity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

// アルバムへ画像を保存する
// パラメータ：Bitmap形式の画像データ
// 戻り値：アルバムへ画像を保存できたかどうか
    public boolean saveImageToAlbum(Object image)
    {
        System.out.println("java saveImageToAlbum()");
        // Only compress sets this, so a failure to open the file leaves the method returning
        // false.
        boolean result = false;

        try
        {
            // 画像保存パス取得
            File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // 保存日時取得
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

            // 保存パス作成 例）画像保存パス\\ClassPad_20200402_16435700.png
            int i = 0;
            // The timestamp is taken once, so candidate names differ only in the counter:
            // ClassPad_<yyyyMMdd_HHmmss>00.png, then 01, 02 and so on; past 99 the counter simply
            // grows to three digits.
            String saveFileName = "ClassPad_" + formatter.format(date) + String.format("%02d", i) + ".png"; // ファイル名
            while (true)
            {
                // 既存ファイルと重ならない名前が見つかるまで連番を進める
                File file = new File(dirFile, saveFileName);
                if (!file.exists())
                {
                    System.out.println("save path: " + file.getAbsoluteFile());
                    FileOutputStream fos = new FileOutputStream(file);
                    // image must be a Bitmap, or this cast throws ClassCastException, which
                    // neither catch block handles.
                    result = ((Bitmap)image).compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    if (!result)
                    {
                        System.out.println("save error");
                    }

                    // アルバムへ保存
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan request is sent even when compress returned false.
                    mediaScanIntent.setData(Uri.fromFile(file));
                    mainActivity.sendBroadcast(mediaScanIntent);
                    break;
                }
                i++;
                saveFileName = "ClassPad_" + formatter.format(date) + String.format("%02d", i) + ".png"; // ファイル名
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
