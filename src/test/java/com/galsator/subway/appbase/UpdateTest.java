/*
 * Tests the data and image update offered at start-up. Each test sets stubserver properties to
 * change the offered code or archive, then starts the main screen. It stamps the app's database
 * and two map images with OLD_TIME, closes the home banner and drives the update dialog. Results
 * are judged by file times, file contents compared with src/main/assets, the saved DATA_CODE and
 * IMAGE_CODE, and the dialog's result text.
 */
package com.galsator.subway.appbase;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertUpdateDialog;
import com.galsator.subway.appbase.alertdialog.HomeBannerDialog;
import com.galsator.subway.appbase.appmanager.AppManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends AppTestBase {
    /**
     * Code offered once stubserver.version is set to it; a successful update saves it as DATA_CODE
     * and/or IMAGE_CODE.
     */
    private static final String NEW_CODE = "2026121501";
    /**
     * Fixed modification time in milliseconds. A file rewritten by the update gets the time of the
     * write, so a changed time shows the file was replaced.
     */
    private static final long OLD_TIME = 1000000000000L;

    /**
     * Clears both properties so each test starts from what the server offers without them.
     */
    @After
    public void clearVersion() {
        System.clearProperty("stubserver.version");
        System.clearProperty("stubserver.dataFile");
    }

    /**
     * With an empty name this gives the directory itself, as in appFile("temp", "") for the temp
     * directory.
     */
    private static File appFile(String dir, String name) {
        return new File(AppManager.shared().getAppFileDirectory(dir), name);
    }

    /**
     * The order is fixed: index 0 is the database and 1 and 2 are the images, which the tests
     * index directly.
     */
    private static File[] appFiles() {
        return new File[] {appFile("databases", "subway_db.sqlite"), appFile("image", "subway_1000_cn.png"), appFile("image", "subway_7000_cn.png")};
    }

    /**
     * setLastModified returns false when a file is missing or its time can't be set. The assertion
     * therefore requires the files to exist once the main screen has started.
     */
    private static void markOld(File... files) {
        for (File f : files) {
            assertTrue(f.setLastModified(OLD_TIME));
        }
    }

    /**
     * Both parts matter: a file equal to its asset but never rewritten keeps OLD_TIME and yields
     * false, and a rewritten file with other contents also yields false.
     */
    private static boolean replaced(File f) throws Exception {
        return f.lastModified() != OLD_TIME && Arrays.equals(Files.readAllBytes(new File("src/main/assets", f.getName()).toPath()), Files.readAllBytes(f.toPath()));
    }

    /** Closes the home banner; the version check follows it. */
    private static void passHomeBanner() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeBannerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
    }

    private static Dialog updateDialog() {
        // Returns the dialog as soon as it is the latest one, without waiting for it to be shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertUpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the update and waits for its result view to show this text. */
    private static void runUpdateTo(Dialog dialog, int result) {
        // An enabled close button marks the end of the update on success and failure alike. Only
        // after that is the result text compared with the string resource.
        dialog.findViewById(R.id.doneButton).performClick();
        waitFor(() -> dialog.findViewById(R.id.closeButton).isEnabled());
        assertEquals(dialog.getContext().getString(result), ((TextView) dialog.findViewById(R.id.resultTextView)).getText().toString());
    }

    private static void runUpdate(Dialog dialog) {
        // Expects success, then closes the dialog and runs the looper for 300 ms so the close and
        // the work after it finish before the caller's checks.
        runUpdateTo(dialog, R.string.업데이트완료);
        dialog.findViewById(R.id.closeButton).performClick();
        runLooper(300);
    }

    @Test
    public void acceptedUpdateReplacesDataAndImagesAndSavesCodes() throws Exception {
        System.setProperty("stubserver.version", NEW_CODE);
        MainActivity activity = startMain();
        // The files are stamped after start-up but before the banner is closed, since the version
        // check only follows the banner.
        markOld(appFiles());
        passHomeBanner();
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.updateView1).getVisibility());
        runUpdate(dialog);

        for (File f : appFiles()) {
            assertTrue(f.getName(), replaced(f));
        }
        // The temp directory used for downloads is gone after the update.
        assertFalse(appFile("temp", "").exists());
        AppManager app = AppManager.shared();
        assertEquals(NEW_CODE, app.getMySharedPreferences("DATA_CODE", null));
        assertEquals(NEW_CODE, app.getMySharedPreferences("IMAGE_CODE", null));
        // Once a code is saved, checking the same code no longer raises the flag.
        assertFalse(app.checkAppDataFlag("DATA_CODE", NEW_CODE));
        assertFalse(app.checkAppDataFlag("IMAGE_CODE", NEW_CODE));
        assertFalse(dialog.isShowing());
        // The area name still shows after the database has been swapped.
        assertEquals("首尔", ((TextView) activity.findViewById(R.id.areaTextView)).getText().toString());
    }

    @Test
    public void onlyChangedCodesAreUpdated() throws Exception {
        MainActivity activity = startMain();
        passHomeBanner();
        // Without a version property, no update dialog appears even after the banner is shown and
        // a further 1000 ms of looper time.
        waitFor(() -> activity.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE);
        runLooper(1000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertUpdateDialog);

        // New data, images already at the offered code: only the data archive is fetched.
        System.setProperty("stubserver.version", NEW_CODE);
        // Saving IMAGE_CODE as the offered code leaves only the data code different. newProcess
        // then restarts the app, so the new start compares codes again.
        AppManager.shared().saveUserDefaults(NEW_CODE, "IMAGE_CODE");
        markOld(appFiles());
        newProcess();
        startMain();
        passHomeBanner();
        Dialog dialog = updateDialog();
        runUpdate(dialog);
        // The counter shows a single download, and the two images below keep OLD_TIME.
        assertEquals("(1/1)", ((TextView) dialog.findViewById(R.id.countTextView)).getText().toString());
        File[] files = appFiles();
        assertTrue(replaced(files[0]));
        assertEquals(OLD_TIME, files[1].lastModified());
        assertEquals(OLD_TIME, files[2].lastModified());
        assertEquals(NEW_CODE, AppManager.shared().getMySharedPreferences("DATA_CODE", null));
    }

    @Test
    public void archiveWithoutTheDatabaseOrUnwritableDownloadEndsOnFailure() throws Exception {
        // The data archive carries another file: the database and its code stay as they were.
        System.setProperty("stubserver.version", NEW_CODE);
        System.setProperty("stubserver.dataFile", "subway_user.sqlite");
        startMain();
        File db = appFiles()[0];
        markOld(db);
        passHomeBanner();
        runUpdateTo(updateDialog(), R.string.업데이트실패);
        assertEquals(OLD_TIME, db.lastModified());
        // A failed update leaves DATA_CODE unsaved, so the same code is offered again on the next
        // start.
        assertFalse(NEW_CODE.equals(AppManager.shared().getMySharedPreferences("DATA_CODE", null)));

        // The downloaded archive can't be written: the dialog ends on failure, not on progress.
        System.clearProperty("stubserver.dataFile");
        newProcess();
        startMain();
        // A directory created at the archive's path makes writing the downloaded file there fail.
        assertTrue(appFile("temp", "tempData.zip").mkdirs());
        passHomeBanner();
        runUpdateTo(updateDialog(), R.string.업데이트실패);
        // The temp directory is removed on failure too.
        assertFalse(appFile("temp", "").exists());
    }
}
