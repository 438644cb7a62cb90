package com.evbedor.category.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A receiver gets, as on a device, the context it was registered on: here the activity or service whose inner class
 * it is, the way this app registers its run-time receivers (Robolectric hands every receiver the sender's context,
 * and keeps no other trace of where it was registered). Used through @Config(shadows = ...).
 */
@Implements(BroadcastReceiver.class)
public class DeviceBroadcastReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        // An inner class's synthetic "this$" field of Context type holds its outer activity or
        // service. If several fields match, the last one found is used. A receiver with no such
        // field keeps the context it was handed.
        for (Field f : real.getClass().getDeclaredFields()) {
            if (f.isSynthetic() && f.getName().startsWith("this$") && Context.class.isAssignableFrom(f.getType())) {
                try {
                    f.setAccessible(true);
                    context = (Context) f.get(real);
                } catch (IllegalAccessException e) {
                    // An access failure stops the test instead of falling back to the wrong
                    // context.
                    throw new IllegalStateException(e);
                }
            }
        }
        super.onReceive(context, intent, abort);
    }
}
