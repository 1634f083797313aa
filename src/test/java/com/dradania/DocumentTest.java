/*
 * Tests how SubscriptionActivity takes in a document, both from a file URI in the launch intent
 * and from a content URI delivered to a running activity. A small ContentProvider serves one file
 * through Robolectric's provider registry and reports a display name and size for it. The first
 * test checks the path the activity keeps, the copy into a home folder with its result codes, and
 * clearing the path. The second test waits for the onNewDocument call, then has the activity write
 * the content into a folder.
 */
package com.dradania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because Robolectric creates the provider itself, so the test hands the file over
     * through this field; it must be set before the provider is queried or opened.
     */
    static File shared;

    /** Another app's provider of one document. */
    public static class DocumentProvider extends ContentProvider
    {
        public boolean onCreate() { return true; }

        /**
         * Answers every query with the same single row, whatever the URI or projection. The row
         * gives the name shared.xcp, under which the document is later written, and the file's
         * length.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            cursor.addRow(new Object[] { "shared.xcp", shared.length() });
            return cursor;
        }

        /**
         * Opens the file read-only for any URI and mode.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining operations return empty values; the provider only serves reads.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp()
    {
        ShadowSubscriptionActivity.reset();
    }

    @Test
    public void fileAtLaunchIsCopiedHomeOnce() throws Exception
    {
        File document = folder.newFile("doc.xcp");
        // Includes a byte above 127, so the byte comparison would catch a copy that alters values
        // outside the ASCII range.
        Files.write(document.toPath(), new byte[] { 1, 2, 3, (byte) 200 });
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(document));
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, view)
                .create().start().resume().get();

        assertTrue(activity.isExistOpenContent());
        assertEquals(document.getPath(), activity.getFilepath());
        File home = folder.newFolder("home");
        // The first copy into the folder returns 0, and a second copy returns 1 when doc.xcp is
        // already there; the test pins both codes.
        assertEquals(0, activity.copyToHomeFolder(home.getPath()));
        assertArrayEquals(Files.readAllBytes(document.toPath()), Files.readAllBytes(new File(home, "doc.xcp").toPath()));
        assertEquals(1, activity.copyToHomeFolder(home.getPath()));

        // After clearing, the activity reports no open content and a null path.
        activity.clearFilepath();
        assertFalse(activity.isExistOpenContent());
        assertNull(activity.getFilepath());
    }

    @Test
    public void contentThroughNewIntentIsWrittenUnderItsName() throws Exception
    {
        shared = folder.newFile("provided");
        Files.write(shared.toPath(), "content bytes".getBytes("UTF-8"));
        // Registers the provider under the authority that the content URI below names, so
        // resolving that URI reaches DocumentProvider.
        Robolectric.setupContentProvider(DocumentProvider.class, "com.example.documents");
        ActivityController<SubscriptionActivity> controller =
                Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume();

        // Delivered to an already resumed activity, so this goes through the new-intent path
        // rather than the launch path.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.documents/1")));

        // awaitCall blocks for up to ten seconds, so this waits until the activity has reported
        // the document before createFile is tried.
        assertEquals("onNewDocument()", ShadowSubscriptionActivity.awaitCall("onNewDocument"));
        File dir = folder.newFolder("docs");
        // The file is written under the provider's display name, shared.xcp, not under the URI's
        // last segment, 1.
        assertTrue(controller.get().createFile(dir.getPath()));
        assertArrayEquals("content bytes".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "shared.xcp").toPath()));
    }
}
