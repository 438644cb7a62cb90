/*
 * Drives the app through a scripted run. It launches the launcher activity or a named one, then
 * reads one step per line from the -Dsteps file and maps each step's first word to a Driver
 * action. After every step it prints the step and the Driver's dump of the screen, then any server
 * requests recorded since the previous print. Each request therefore appears once, under the step
 * that caused it. Blank lines and lines starting with # are skipped, and an unknown word ends the
 * run with an exception.
 */
package com.evbedor.category;

import android.app.Activity;

import com.evbedor.category.host.DeviceBroadcastReceiver;
import com.evbedor.category.host.DeviceMediaPlayer;
import com.evbedor.category.host.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The start command (see README): launches the app under Robolectric and runs the steps of the file named by
 * -Dsteps, printing what the screen shows after each one. -Dactivity names an activity to open instead of the
 * launcher. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceMediaPlayer.class, DeviceBroadcastReceiver.class})
public class Start {
    @Test
    public void run() throws Exception {
        Driver d = new Driver();
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            d.launch();
        } else {
            // A bare name such as LoginActivity is looked up in the app's activity package, while
            // a name with a dot is taken as a full class name. A class that is not an Activity
            // fails in asSubclass.
            String name = activity.contains(".") ? activity : "com.evbedor.category.activity." + activity;
            d.launch(Class.forName(name).asSubclass(Activity.class), null);
        }
        System.out.println("== start\n" + d.dump());
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
        // Requests made during launch count as seen here, so they are never printed under a step.
        int seen = d.server.requests.size();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits only at the first run of whitespace, so "type @et_username some text" gives
            // the word type and the argument "@et_username some text".
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "wait": d.waitMs(Long.parseLong(arg)); break;
                case "click": d.click(arg); break;
                case "longclick": d.longClick(arg); break;
                // The argument splits again into a target and text that may hold spaces; with no
                // text the target is typed "".
                case "type": String[] t = arg.split("\\s+", 2); d.type(t[0], t.length > 1 ? t[1] : ""); break;
                case "key": d.key(arg); break;
                // The first word is the target and the second, if present, a further argument; any
                // words after the second are dropped.
                case "swipe": String[] s = arg.split("\\s+"); d.swipe(s[0], s.length > 1 ? s[1] : null); break;
                case "shot": d.shot(arg); break;
                case "notification": d.tapNotification(arg); break;
                // Any argument other than the exact word off, including none, turns the network
                // on.
                case "network": d.network(!"off".equals(arg)); break;
                case "tap": d.tapWord(arg); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println("== " + line + "\n" + d.dump());
            for (; seen < d.server.requests.size(); seen++) {
                System.out.println("request: " + d.server.requests.get(seen));
            }
        }
    }
}
