/*
 * Drives MainActivity after WelcomeActivity has fetched a version answer from a stub set to a
 * given version. It checks when the update dialog appears, and whether the downloaded package is
 * installed or deleted once its package name and signer are compared with the installed app's. It
 * also checks the double back-key exit. start builds the stub and waits for the version answer
 * before opening MainActivity, so every test calls it first, and tearDown stops the last stub.
 * update clicks through the ask dialog, waits for the progress dialog to close and returns the
 * path of the downloaded file.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.obtalin.efengshou.core.request.Global;
import com.obtalin.efengshou.core.request.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;

import stub.StubServer;

/** The update and the exit, through MainActivity with the version that WelcomeActivity fetched. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndExitTest {
    private static final String PKG = "com.obtalin.efengshou";
    private StubServer stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    private MainActivity start(String version) throws Exception {
        // Assigns the field that tearDown stops. Tests that loop stop each stub themselves before
        // the next call replaces it.
        stub = Support.stub(version);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Support.waitFor(() -> Global.instance().getUpdateversionResponse() != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A fake archive read result with one package name and one signature, handed to the shadow
     * package manager.
     */
    private static PackageInfo archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] { new Signature(signature) };
        return info;
    }

    /** The package manager will read the download as given; 立即更新, the download; the file. */
    private File update(MainActivity main, PackageInfo read) throws Exception {
        // The download name lives in a private MainActivity field, read by reflection so the
        // file's path under external storage's download folder can be predicted.
        Field name = MainActivity.class.getDeclaredField("apkFileName");
        name.setAccessible(true);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + name.get(main));
        // A null read registers nothing for this path, so the package manager finds no archive
        // info: the unreadable-file case.
        if (read != null) shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), read);
        // Gives the installed package the signature 0a0b. An archive built with the same string
        // matches it, and any other string does not.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[] { new Signature("0a0b") };
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run, so the progress dialog is showing before it is
        // looked up.
        shadowOf(main.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载中", shadowOf(progress).getTitle().toString());
        Support.waitFor(() -> !progress.isShowing());
        assertTrue(((ProgressBar) progress.findViewById(R.id.updateProgressBar)).getProgress() > 90);
        return apk;
    }

    @Test
    public void aFileOfThisPackageAndSignerIsInstalled() throws Exception {
        MainActivity main = start("1.0.1");
        File apk = update(main, archive(PKG, "0a0b"));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anotherPackageOrSignerOrAnUnreadableFileIsDeleted() throws Exception {
        // Three rejections in turn: another package name, another signer, and no readable archive
        // info. Each needs its own stub and MainActivity, so the loop stops each stub itself.
        PackageInfo[] reads = { archive("com.example.other", "0a0b"), archive(PKG, "0c0d"), null };
        for (PackageInfo read : reads) {
            MainActivity main = start("1.0.1");
            assertFalse(update(main, read).exists());
            assertNull(shadowOf(main).getNextStartedActivity());
            stub.stop();
        }
    }

    /** Installed: 1.0.0. */
    @Test
    public void onlyAHigherVersionShowsTheDialog() throws Exception {
        String[] versions = { "1.0.0", "0.10.0.0", "1.1", "1.0.1-beta" };
        for (int i = 0; i < versions.length; i++) {
            // Clears the recorded dialogs so one left from the previous iteration cannot satisfy
            // the check.
            ShadowDialog.reset();
            start(versions[i]);
            assertEquals(versions[i], i > 1, ShadowAlertDialog.getLatestAlertDialog() != null);
            stub.stop();
        }
    }

    @Test
    public void secondBackWithinTwoSecondsClearsTheCacheAndExits() throws Exception {
        MainActivity main = start("1.0.0");
        String url = stub.wapUrl() + "title/list.htm";
        Request.getInstance().requesturl(url, true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the toast; the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press ends the process with System.exit(0). This security manager permits
        // everything but exit, which it turns into a SecurityException naming the status. The
        // finally block restores the old manager so later code can exit normally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // After the exit the same request must reach the stub once more, which shows its cached
        // answer was cleared.
        int asked = stub.requests.size();
        Request.getInstance().requesturl(url, true);
        assertEquals(asked + 1, stub.requests.size());
    }
}
