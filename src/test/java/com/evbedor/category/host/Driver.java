package com.evbedor.category.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.category.media.voice.PlayerService;
import com.evbedor.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: starts activities as the system would, runs the main looper and lets
 * background work finish between steps, finds views in every window (activities, dialogs, popups) and acts on
 * them as a user does; answers the app's bind to its playback service, gives the media player a duration for
 * every data source and fires alarms when the clock reaches them, as a device would. Used by the start command and
 * by the tests.
 */
public class Driver {
    /** The duration the device's player finds in any audio source: three minutes, as the article lists say. */
    public static final int MEDIA_MS = 180000;

    public final StandInServer server = StandInServer.start();
    /** Every media player the app created, in order. */
    public final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The app's started services that have not stopped, by class. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    /** When each alarm goes off, on the main looper's clock. */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmTimes = new IdentityHashMap<>();
    private int toastsSeen;

    public Driver() {
        // The device's storage: mounted, 16 GB, 6 GB of it free, for each volume the app can see.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks. At StatFs's 4096-byte
        // blocks, 4194304 blocks make 16 GiB and 1572864 blocks make 6 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 1572864, 1572864);
        // StatFs is looked up by path, so each external files dir needs its own entry.
        for (File dir : app().getExternalFilesDirs("")) {
            ShadowStatFs.registerStats(dir, 4194304, 1572864, 1572864);
        }
        // Every source reports 180000 ms with no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The duration and the recording of players are set before the bind, so any player
        // PlayerService makes is covered.
        bindPlayer();
    }

    /**
     * The system's part of the bind KekeApplication makes in onCreate: builds PlayerService and hands its binder to
     * the app's connection (Robolectric answered that bind, made before any host code ran, with no binder).
     */
    private void bindPlayer() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        ComponentName name = new ComponentName(app(), PlayerService.class);
        IBinder binder = service.onBind(new Intent(app(), PlayerService.class));
        // Later bindService calls for PlayerService get this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(name, binder);
        // The looper runs first, so the app's pending bind work is done before the connections are
        // handed the binder.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public Driver launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match is used; a manifest with none throws.
        return launch(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), null);
    }

    /** A fresh install started from the launcher and signed in as a guest through the guide's last page. */
    public Driver launchAsGuest() throws ClassNotFoundException {
        launch();
        waitMs(1000);
        click("随便看看");
        click("@tourist_login");
        return this;
    }

    public Driver launch(Class<? extends Activity> cls, Intent intent) {
        // With no intent given, an explicit one for CLS is used.
        start(cls, intent == null ? new Intent(app(), cls) : intent);
        settle();
        return this;
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        if (!stack.isEmpty()) {
            // Only the top activity stays resumed; the old top is paused and stopped before the
            // new one is built.
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    /** The device turned: the top activity is made again from its saved state. */
    public void rotate() {
        stack.get(stack.size() - 1).recreate();
        settle();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        // Returns null when no activity is up. The cast is unchecked, so a wrong T fails at the
        // caller.
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper until it and the app's background work are quiet. */
    public void settle() {
        int quiet = 0;
        // At most 400 rounds; the loop stops after 8 quiet rounds in a row. A round is quiet when
        // no activity or service changed, the looper is idle and no server request is open. With
        // 40 ms per round, that is at least 320 ms of quiet and at most about 16 s in all.
        for (int round = 0; round < 400 && quiet < 8; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | makes both follow steps run every round.
            boolean changed = followActivities() | followServices();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || server.inFlight.get() > 0) {
                quiet = 0;
            } else {
                quiet++;
            }
            SystemClock.sleep(0);
            try {
                // Real time passes so the app's background threads and the server can progress.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets MS milliseconds of the app's clock pass; each alarm set to go off meanwhile goes off at its time. */
    public void waitMs(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next;
        // Alarms due by END go off in time order. Each is followed by a settle, and the list is
        // read again, so an alarm set by an earlier one is also caught if it falls before END.
        while ((next = nextAlarm(alarms)) != null && alarmTimes.get(next) <= end) {
            idleUntil(alarmTimes.remove(next));
            alarms.fireAlarm(next);
            settle();
        }
        // Then the rest of the time passes.
        idleUntil(end);
        settle();
    }

    /** Taps the posted notification whose title or text contains TEXT, as a user does in the status bar. */
    public void tapNotification(String text) throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                    || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                // An auto-cancel notification is removed on tap, as the status bar does.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(sbn.getTag(), sbn.getId());
                }
                n.contentIntent.send();
                settle();
                return;
            }
        }
        throw new AssertionError("no notification shows " + text);
    }

    private static void idleUntil(long uptimeMs) {
        // The clock never goes back: a time already passed gives a wait of 0.
        long ms = Math.max(0, uptimeMs - SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * The alarm due first. Each alarm is placed on the looper's clock when first seen: the app sets wall-clock alarms
     * from the real clock, which does not follow the looper's.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (!alarmTimes.containsKey(a)) {
                // Wall-clock and elapsed alarms are each measured against their own clock.
                boolean wall = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
                // The alarm is placed when first seen and then keeps that time. For example, an
                // RTC alarm 5000 ms after the current wall time goes off 5000 ms after the current
                // looper uptime.
                alarmTimes.put(a, SystemClock.uptimeMillis() + a.getTriggerAtMs()
                        - (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime()));
            }
            // On a tie, the alarm listed first wins.
            if (first == null || alarmTimes.get(a) < alarmTimes.get(first)) {
                first = a;
            }
        }
        return first;
    }

    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // Implicit intents, and those aimed at other packages, are logged and dropped, since
            // the system would take them.
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                System.out.println("(handed to the system: " + next + ")");
                continue;
            }
            try {
                start(Class.forName(component.getClassName()).asSubclass(Activity.class), next);
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The stack is scanned from the top down, so removals do not shift the indices still to be
        // seen.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                // An activity that is already destroyed is only taken off the stack.
                if (!c.get().isDestroyed()) {
                    // Only the top activity is still resumed; the ones below were paused and stopped.
                    (wasTop ? c.pause().stop() : c).destroy();
                }
                stack.remove(i);
                changed = true;
                if (wasTop && !stack.isEmpty()) {
                    // The activity below is restarted, then given the result, then resumed.
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                    if (shadowOf(c.get()).getResultIntent() != null) {
                        // The result the finished activity set reaches the one below before it resumes, as on a device.
                        shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                    below.resume();
                }
            }
        }
        return changed;
    }

    /** Runs the services the app started as the system does: created on the first start, then each start command; a stopped one is destroyed. */
    private boolean followServices() {
        boolean changed = false;
        Intent next;
        // Start requests for services of other packages are ignored.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> c = services.get(component.getClassName());
            try {
                if (c == null) {
                    // One instance per class; later starts reuse it.
                    c = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), next).create();
                    services.put(component.getClassName(), c);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Start ids count up from 1 across all services, with flags 0.
            c.withIntent(next).startCommand(0, ++startId);
            changed = true;
        }
        // The keys are copied because entries are removed during the loop.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Whether a service the app started is still running (not stopped by itself). */
    public boolean isRunning(Class<? extends Service> cls) {
        return services.containsKey(cls.getName());
    }

    /** Turns the device's network off or on (Wi-Fi). */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Off means no active network at all; on means a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        settle();
    }

    /** The root views of all windows, topmost first. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            // This reads the platform's internal list of window roots by reflection. The list is
            // kept in the order windows were added, so it is walked backward to put the topmost
            // first. Only shown roots with visible windows are kept.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) views.get(instance));
            List<View> shown = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                View v = all.get(i);
                if (v.isShown() && v.getWindowVisibility() == View.VISIBLE) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A view by "@id" name or by its text (or description), searched topmost window first; "@id TEXT" is the view
     * showing TEXT inside the view of that id (a grid's cell when the same word also shows elsewhere).
     */
    public View find(String target) {
        // Only a target that starts with "@" is split, at its first space. A plain text containing
        // spaces is matched whole.
        int space = target.startsWith("@") ? target.indexOf(' ') : -1;
        if (space > 0) {
            View within = find(target.substring(0, space));
            return within == null ? null : find(within, target.substring(space + 1));
        }
        for (View root : windows()) {
            View v = find(root, target);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, String target) {
        // A hidden view hides its whole subtree from the search.
        if (!v.isShown()) {
            return null;
        }
        if (target.startsWith("@")) {
            if (v.getId() != View.NO_ID && idName(v).equals(target.substring(1))) {
                return v;
            }
        } else if (v instanceof TextView && target.contentEquals(((TextView) v).getText())
                || target.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        View v = find(target);
        if (v == null) {
            throw new AssertionError("nothing shows " + target);
        }
        return v;
    }

    public void click(String target) {
        View v = need(target);
        // The walk goes up from the found view. A child of a list gets the list's item click at
        // its position, which is checked before the view's own clickability; otherwise the first
        // clickable ancestor is clicked. With neither, the view itself is clicked.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                settle();
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                settle();
                return;
            }
        }
        v.performClick();
        settle();
    }

    /** A finger's tap on WORD where it stands in a shown text (the topmost window first), entering at the window's root. */
    public void tapWord(String word) {
        for (View root : windows()) {
            TextView v = findWord(root, word);
            // A text view not yet laid out is skipped.
            if (v != null && v.getLayout() != null) {
                // WORD is used as a regular expression with word boundaries. The tap lands 1 px
                // inside the left edge of its first match, halfway down that line.
                int offset = java.util.regex.Pattern.compile("\\b" + word + "\\b").matcher(v.getText()).results().findFirst().get().start();
                int line = v.getLayout().getLineForOffset(offset);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float x = at[0] + v.getTotalPaddingLeft() - v.getScrollX() + v.getLayout().getPrimaryHorizontal(offset) + 1;
                float y = at[1] + v.getTotalPaddingTop() - v.getScrollY() + (v.getLayout().getLineTop(line) + v.getLayout().getLineBottom(line)) / 2f;
                long t = SystemClock.uptimeMillis();
                v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                settle();
                return;
            }
        }
        throw new AssertionError("no text shows the word " + word);
    }

    private TextView findWord(View v, String word) {
        if (!v.isShown()) {
            return null;
        }
        // The text must also have some part on screen.
        if (v instanceof TextView && v.getGlobalVisibleRect(new android.graphics.Rect()) && java.util.regex.Pattern.compile("\\b" + word + "\\b").matcher(((TextView) v).getText()).find()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findWord(((ViewGroup) v).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void longClick(String target) {
        View v = need(target);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                // A list with no long-click listener gets nothing beyond the settle.
                if (l != null) {
                    l.onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                }
                settle();
                return;
            }
            if (c.isLongClickable()) {
                c.performLongClick();
                settle();
                return;
            }
        }
        // When nothing on the way up is long-clickable, this only settles.
        settle();
    }

    public void type(String target, String text) {
        ((EditText) need(target)).setText(text);
        settle();
    }

    public void key(String name) {
        // Any name other than "menu" sends back.
        int code = "menu".equals(name) ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
        // Keys go to the topmost window.
        View root = windows().get(0);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /** A swipe: a pager turns a page; any other view gets a fast horizontal drag. */
    public void swipe(String direction, String target) {
        // With no target, the first shown pager in the topmost window is swiped.
        View v = target == null ? firstPager(windows().get(0)) : need(target);
        // "left" and "up" move the finger toward the start, which turns a pager to its next page.
        boolean left = "left".equals(direction) || "up".equals(direction);
        boolean vertical = "up".equals(direction) || "down".equals(direction);
        if (v instanceof ViewPager && !vertical) {
            ViewPager pager = (ViewPager) v;
            pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1));
        } else if (v != null) {
            // The drag enters at the window's root, as a finger's does, at the view's place in the window.
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            int size = vertical ? v.getHeight() : v.getWidth();
            float across = vertical ? at[0] + v.getWidth() / 2f : at[1] + v.getHeight() / 2f;
            // The finger goes from 90% to 10% of the view's size, or the other way. For example, a
            // 500 px wide view swiped left runs from x+450 to x+50.
            float from = (vertical ? at[1] : at[0]) + (left ? size * 0.9f : size * 0.1f);
            float to = (vertical ? at[1] : at[0]) + (left ? size * 0.1f : size * 0.9f);
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(motion(t, t, MotionEvent.ACTION_DOWN, from, across, vertical));
            // A pull to refresh goes through its states only in small moves.
            int moves = vertical ? 20 : 5;
            for (int i = 1; i <= moves; i++) {
                root.dispatchTouchEvent(motion(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / moves, across, vertical));
            }
            root.dispatchTouchEvent(motion(t, t + moves * 10 + 10, MotionEvent.ACTION_UP, to, across, vertical));
        }
        settle();
    }

    private static MotionEvent motion(long down, long t, int action, float along, float across, boolean vertical) {
        // A vertical swipe swaps which coordinate moves.
        return MotionEvent.obtain(down, t, action, vertical ? across : along, vertical ? along : across, 0);
    }

    private View firstPager(View v) {
        if (v instanceof ViewPager && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View p = firstPager(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Draws the topmost window into a PNG file. */
    public void shot(String file) throws Exception {
        View root = windows().get(0);
        // At least 1×1, because a bitmap cannot have a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The top activity, each visible view's id and text, and the toasts shown since the last dump. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
        List<View> windows = windows();
        // Windows are listed bottom first, so the top one, marked, comes last.
        for (int i = windows.size() - 1; i >= 0; i--) {
            sb.append("window ").append(i == 0 ? "(top)" : "").append('\n');
            dump(windows.get(i), sb, "  ");
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // TOASTSSEEN moves forward, so each toast is listed in one dump only.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            StringBuilder text = new StringBuilder();
            if (toast.getView() != null) {
                dump(toast.getView(), text, "");
            } else if (toastsSeen == toasts.size() - 1) {
                text.append(ShadowToast.getTextOfLatestToast());
            }
            sb.append("toast: ").append(text.toString().trim().replace('\n', ' ')).append('\n');
        }
        for (ShadowMediaPlayer p : players) {
            // Only playing or paused players are listed.
            if (p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PAUSED) {
                sb.append("sound: ").append(p.getState() == ShadowMediaPlayer.State.STARTED ? "playing " : "paused ")
                        .append(source(p)).append(' ').append(p.getCurrentPositionRaw()).append('/')
                        .append(p.getDurationRaw()).append(" ms");
                if (p instanceof DeviceMediaPlayer) {
                    sb.append(" speed ").append(((DeviceMediaPlayer) p).speed());
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** The path or URL a media player was given. */
    public static String source(ShadowMediaPlayer player) {
        try {
            // The source string is a private field of Robolectric's DataSource.
            Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return player.getDataSource() == null ? null : (String) f.get(player.getDataSource());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View root : windows()) {
            dump(root, sb, "");
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, String indent) {
        // An invisible view is skipped along with its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString()
                : v.getContentDescription() != null ? v.getContentDescription().toString() : "";
        // A view with neither id nor text prints no line, but its children are still listed,
        // indented one level deeper.
        if (v.getId() != View.NO_ID || !text.isEmpty()) {
            sb.append(indent);
            if (v.getId() != View.NO_ID) {
                sb.append('@').append(idName(v)).append(' ');
            }
            sb.append(v.getClass().getSimpleName());
            if (!text.isEmpty()) {
                sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (v instanceof ProgressBar) {
                sb.append(' ').append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof AnimationDrawable
                    && ((AnimationDrawable) ((ImageView) v).getDrawable()).isRunning()) {
                sb.append(" (animating)");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }
}
