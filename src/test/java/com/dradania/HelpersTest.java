/*
 * Exercises smaller helpers against a resumed SubscriptionActivity. They cover saving a bitmap
 * into the public Pictures folder, reading and writing SharedSettings, the font scale from the
 * configuration, and the locale and API level queries. The image test fills the names for the
 * current second and the next four, so the saver must step past a taken name. It then checks that
 * the new file is a PNG and that a media-scan broadcast named it.
 */
package com.dradania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    private SubscriptionActivity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get();
    }

    @Test
    public void imageIsSavedAsPngUnderTheNextFreeName() throws Exception
    {
        // The later count of 6 assumes this folder holds only the five files created below before
        // the save.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // the names of this second and the next few are taken
        Set<String> taken = new HashSet<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        long now = System.currentTimeMillis();
        // Five seconds are covered so that a clock tick before the save still lands on a taken
        // name. For example, at 12:00:00 the time parts run from 120000 to 120004, each followed
        // by 00.
        for (int s = 0; s < 5; s++) {
            String name = "ClassPad_" + format.format(new Date(now + s * 1000L)) + "00.png";
            assertTrue(new File(pictures, name).createNewFile());
            taken.add(name);
        }

        assertTrue(new AlbumAndroid(activity).saveImageToAlbum(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        List<String> names = Arrays.asList(pictures.list());
        assertEquals(6, names.size());
        File saved = null;
        for (String name : names) {
            if (!taken.contains(name)) saved = new File(pictures, name);
        }
        // The saved name must be a taken name with the trailing 00 raised to 01, which shows the
        // saver bumped the counter instead of moving on to another second.
        assertTrue(taken.contains(saved.getName().replace("01.png", "00.png")));
        // Every PNG file begins with the byte 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4));
        // Takes the first broadcast the application sent; the scan request is expected to be that
        // one.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void settingsReadBackWhatWasWrittenOrTheDefault()
    {
        SharedSettings settings = new SharedSettings(activity);
        settings.WriteInt("count", 42);
        settings.WriteString("name", "value");
        // A second instance reads the same store, so the written values are not held only in the
        // object that wrote them.
        SharedSettings again = new SharedSettings(activity);
        assertEquals(42, again.ReadInt("count", 0));
        assertEquals("value", again.ReadString("name", "none"));
        // Keys that were never written return the default passed in.
        assertEquals(7, again.ReadInt("missing", 7));
        assertEquals("none", again.ReadString("missing", "none"));
    }

    @Test
    public void fontScaleFollowsTheUsersSetting()
    {
        // A delta of zero makes these exact comparisons, so the 1.15f set through Robolectric must
        // come back unchanged.
        assertEquals(1.0f, new SystemFontAndroid(activity).getSPScale(), 0f);
        RuntimeEnvironment.setFontScale(1.15f);
        assertEquals(1.15f, new SystemFontAndroid(activity).getSPScale(), 0f);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void localeAndApiLevel()
    {
        // The qualifier ja-rJP sets language ja and region JP, which GetLocale joins with an
        // underscore.
        assertEquals("ja_JP", activity.GetLocale());
        assertEquals(35, activity.GetAndroidAPI());
    }
}
