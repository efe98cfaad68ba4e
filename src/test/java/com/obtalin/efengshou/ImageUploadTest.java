/*
 * Sends a page's file request into WebViewActivity's chrome client, picks an option from the
 * dialog that opens, and returns a camera or gallery result to the activity. It then checks the
 * Uri array the page receives. A test provider registered under MediaStore's authority answers the
 * media lookups. Each request gets a new callback that fails if it is answered a second time.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtalin.efengshou.common.Initialization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** A page's file request, through WebViewActivity and its chrome client. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
    /**
     * The device's MediaStore: it files the camera's output (the system hands the file to it,
     * as for an app that targets below R) and the picked image; either is read by its DATA column.
     */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by the provider and the tests: call sets it to the camera's file, the
         * choosing tests set it directly, and query returns it for any Uri.
         */
        static String path;
        @Override public Bundle call(String method, String arg, Bundle in) {
            // Keeps the given arg as the file path and answers with a content Uri for it under
            // EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Returns one row whatever the Uri, so media/7 and media/8 both resolve to the current
            // path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private WebViewActivity activity;
    private final List<Uri[]> page = new ArrayList<Uri[]>();

    @Before
    public void setUp() {
        // Reports external storage as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY sends the app's media queries and calls to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://other.example/up.htm")).setup().get();
    }

    /**
     * The page asks for a file, as the WebView calls the chrome client, with a callback that, like
     * the WebView's, takes one answer only; the options dialog.
     */
    private AlertDialog request() {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Enforces the one-answer rule: a second answer to this callback throws instead of adding
        // to page.
        AtomicBoolean answered = new AtomicBoolean();
        assertTrue(chrome.onShowFileChooser(web, uris -> {
            if (answered.getAndSet(true)) throw new IllegalStateException("answered twice");
            page.add(uris);
        }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] { "image/*" }; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        }));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new CharSequence[] { "拍照", "选择图片" }, shadowOf(dialog).getItems());
        return dialog;
    }

    private ShadowActivity.IntentForResult choose(int option) {
        // Clicking the item makes the activity start the chosen intent for a result; the test
        // returns that intent so it can answer it.
        request().getListView().performItemClick(null, option, option);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void takingAPictureHandsThePageTheFile() throws Exception {
        ShadowActivity.IntentForResult camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Media.path was set through call during the camera option; the photo has to sit directly
        // in the storage path, and that path ends with a slash.
        File photo = new File(Media.path);
        assertEquals(Initialization.getStoragePath(), photo.getParent() + "/");
        // Writes a few bytes so that the photo file exists when the result arrives.
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        // A camera result carries no Uri, so the path has to come from the capture intent that was
        // started.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[] { Uri.fromFile(photo) }, page.get(0));
    }

    @Test
    public void choosingAPictureHandsThePageThePickedFile() throws Exception {
        File picked = File.createTempFile("picked", ".png");
        // The provider will return this path for the picked content Uri.
        Media.path = picked.getPath();
        ShadowActivity.IntentForResult gallery = choose(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertArrayEquals(new Uri[] { Uri.fromFile(picked) }, page.get(0));
    }

    @Test
    public void aChildScreenClosedAfterAnUploadDoesNotAnswerThePageAgain() throws Exception {
        // Starts from a finished upload, so page already holds one answer.
        choosingAPictureHandsThePageThePickedFile();
        // Opens a child screen for a result, then answers it as cancelled with no data.
        WebViewActivityTest.touch(activity.findViewById(R.id.add));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The page still has one answer, no second-answer error was thrown, and the activity stays
        // open.
        assertEquals(1, page.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingOrPickingNoFileHandsThePageNull() {
        // Makes three requests, each with its own callback: a cancelled dialog, a cancelled
        // gallery, and a gallery answer whose path has no file.
        request().cancel();
        // Running the main looper lets the dialog's cancel handling deliver its answer.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = choose(1);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        // No file exists at this path, so the picked image can't be handed on and the page gets
        // null.
        Media.path = "/no/such.png";
        shadowOf(activity).receiveResult(choose(1).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(3, page.size());
        assertNull(page.get(0));
        assertNull(page.get(1));
        assertNull(page.get(2));
    }
}
