/*
 * Checks what SubwayMessagingService does with an incoming push, faked by starting the service
 * with an intent carrying title, message and urlPath extras. In the foreground the main screen's
 * popup shows the message and a tap opens the link through a VIEW intent. In the background a
 * notification is posted whose tap intent starts MainActivity, which then opens the same link. The
 * third test checks that the notification permission prompt appears on first start, and that the
 * answer is kept under the SubwayPostNotifications preference key across processes.
 */
package com.galsator.subway.appbase;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * The link sent with every fake push; both push tests compare the opened VIEW intent against
     * it.
     */
    private static final String LINK = "https://www.example.com/news/1";

    /**
     * Push with only a message; the title extra is null.
     */
    private static void push(String message) {
        push(null, message);
    }

    private static void push(String title, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwayMessagingService.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("urlPath", LINK);
        // startCommand with flags 0 and start id 1 hands the intent to a newly built service, as a
        // delivery would.
        Robolectric.buildService(SubwayMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushInForegroundShowsPopupThatOpensLink() {
        MainActivity activity = startMain();
        View popup = activity.findViewById(R.id.fcmPopupSubView);
        push("新线路开通");
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("新线路开通", ((TextView) popup.findViewById(R.id.messageTextView)).getText().toString());

        popup.findViewById(R.id.popupView).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
        // Tapping the popup opens the link and then hides it, so the next push can be seen turning
        // it visible again.
        waitFor(() -> popup.getVisibility() == View.GONE);

        // A title without a body keeps the data's message.
        push("首尔站通知", "首尔站1号出口临时关闭");
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        // The popup text is the message extra, not the title.
        assertEquals("首尔站1号出口临时关闭", ((TextView) popup.findViewById(R.id.messageTextView)).getText().toString());
    }

    @Test
    public void pushInBackgroundNotifiesAndTapOpensLink() {
        Context app = RuntimeEnvironment.getApplication();
        // A single running process entry at service importance puts the app in the background for
        // this test, so the push must end as a notification rather than the popup.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // POST_NOTIFICATIONS is granted first, since exactly one notification is expected to be
        // posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push("首尔站施工通知");
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("首尔站施工通知", shadowOf(posted.get(0)).getContentText().toString());

        // The content intent's saved Intent targets MainActivity; starting main with it must make
        // the activity fire the VIEW intent for the link straight away.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity activity = startMain(tap);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
    }

    @Test
    public void notificationPermissionAskedOnceAndAnswerKept() throws Exception {
        String[] perms = {Manifest.permission.POST_NOTIFICATIONS};
        MainActivity first = startMain();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(perms, asked.requestedPermissions);
        first.onRequestPermissionsResult(asked.requestCode, perms, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial is stored as 2 under SubwayPostNotifications; a grant later stores 1.
        assertEquals(2, AppManager.shared().getMySharedPreferences("SubwayPostNotifications", 0));

        // After a simulated new process the stored answer keeps the prompt from showing again.
        newProcess();
        assertNull(shadowOf(startMain()).getLastRequestedPermission());

        // Deleting the key makes the next start ask once more.
        AppManager.shared().deleteMySharedPreferences("SubwayPostNotifications");
        newProcess();
        MainActivity third = startMain();
        asked = shadowOf(third).getLastRequestedPermission();
        third.onRequestPermissionsResult(asked.requestCode, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, AppManager.shared().getMySharedPreferences("SubwayPostNotifications", 0));
    }
}
