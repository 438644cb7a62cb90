package com.evbedor.category.more;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.MainActivity;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.media.voice.ServiceManager;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the More tab need from the device: the alarms set with AlarmManager (found by the receiver
 * they go to, and made to go off), the posted notifications, and the application's playback facade with the
 * calls it gets written down.
 */
class Device {

    /** The app started from the launcher and signed in as a guest, once the sign-in has reached the main screen. */
    static Driver signedIn() throws Exception {
        // This waits at most 100 × 100 ms = 10 s for MainActivity. The driver is returned even if
        // MainActivity never appeared, so the test then fails at its first step.
        Driver d = new Driver().launchAsGuest();
        for (int i = 0; i < 100 && !(d.top() instanceof MainActivity); i++) {
            d.waitMs(100);
        }
        return d;
    }

    /**
     * Returns the first scheduled alarm whose saved intent names receiver's class, or null when
     * there is none; tests use the null to check cancelling. Every scheduled alarm needs an
     * explicit component, because getComponent() of an implicit intent is null and would throw
     * here.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Driver d, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(d).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Settling after firing lets the receiver's follow-up work run before the caller asserts.
     */
    static void goOff(Driver d, ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms(d).fireAlarm(alarm);
        d.settle();
    }

    /**
     * Returns the first notification whose title equals title, or null. A notification without a
     * title is compared as the text "null".
     */
    static Notification notification(Driver d, String title) {
        NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Sends the content intent the way a tap does, then settles. A cancelled intent throws here.
     */
    static void tap(Driver d, Notification n) throws Exception {
        n.contentIntent.send();
        d.settle();
    }

    private static ShadowAlarmManager alarms(Driver d) {
        return shadowOf((AlarmManager) d.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Puts a recording facade in the application's serviceManager. */
    static Player player() {
        // This replaces the application-wide facade. It must be called before the step whose calls
        // are to be recorded.
        Player player = new Player(KekeApplication.getInstance());
        KekeApplication.getInstance().serviceManager = player;
        return player;
    }

    /**
     * Records each overridden call in order, with refreshMusicList carrying the list size, then
     * runs the real behaviour.
     */
    static class Player extends ServiceManager {
        final List<String> calls = new ArrayList<>();

        Player(Context context) {
            super(context);
        }

        @Override
        public boolean stopAndRelease() {
            calls.add("stopAndRelease");
            return super.stopAndRelease();
        }

        @Override
        public void refreshMusicList(ArrayList<ProgramDetail> list) {
            calls.add("refreshMusicList " + list.size());
            super.refreshMusicList(list);
        }
    }
}
