/*
 * Runs the AndroidCompat helpers under Robolectric and checks the flags they pass to the platform.
 * The PendingIntent factories add FLAG_IMMUTABLE unless FLAG_MUTABLE is given, and pendingFlags
 * leaves flags unchanged at SDK 30. For receivers, the media_control one is registered not
 * exported and the Handler overload's one exported, while at SDK 32 no export flag is used. Tests
 * lower Build.VERSION.SDK_INT by reflection, and one shared receiver records the actions it is
 * delivered, in order.
 */
package tv.lanranor.compat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidCompatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent("tv.lanranor.TEST");
    /**
     * JUnit builds a new instance per test, so this list starts empty in each test.
     */
    private final List<String> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() { @Override public void onReceive(Context c, Intent i) { received.add(i.getAction()); }};

    /**
     * Two tests lower the static SDK_INT, so it is set back to 35 after every test to keep that
     * value from reaching the next one.
     */
    @After public void sdk() { ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35); }
    private static boolean immutable(PendingIntent p) { return (shadowOf(p).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0; }
    /**
     * Returns the flags of the first registered receiver whose filter has the action, and fails
     * with the action name when none does.
     */
    private int flagsOfReceiverFor(String action) { for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) if (w.intentFilter.hasAction(action)) return w.flags; throw new AssertionError(action); }

    @Test public void pendingIntentsWithoutMutabilityBecomeImmutable() {
        assertTrue(immutable(AndroidCompat.getActivity(app, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)));
        assertTrue(immutable(AndroidCompat.getBroadcast(app, 2, intent, 0)));
        assertTrue(immutable(AndroidCompat.getService(app, 3, intent, 0)));
        // Both getActivities overloads are covered, the longer one with a null last argument.
        assertTrue(immutable(AndroidCompat.getActivities(app, 4, new Intent[]{intent}, 0)));
        assertTrue(immutable(AndroidCompat.getActivities(app, 5, new Intent[]{intent}, 0, null)));
    }

    @Test public void explicitMutabilityIsKeptAndOldSdksPassFlagsUnchanged() {
        PendingIntent mutable = AndroidCompat.getBroadcast(app, 6, intent, PendingIntent.FLAG_MUTABLE);
        // Giving FLAG_MUTABLE must keep the mutable bit and must not add the immutable one.
        assertFalse(immutable(mutable)); assertNotEquals(0, shadowOf(mutable).getFlags() & PendingIntent.FLAG_MUTABLE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // At SDK 30, FLAG_UPDATE_CURRENT comes back alone, with no mutability bit added.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, AndroidCompat.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Test public void receiversGetBroadcastsAndMediaControlStaysPrivate() {
        AndroidCompat.registerReceiver(app, receiver, new IntentFilter("media_control"));
        AndroidCompat.registerReceiver(app, receiver, new IntentFilter("tv.lanranor.TEST"), null, new Handler(Looper.getMainLooper()));
        // Delivery is posted to the main looper, so idling it runs onReceive before the order is
        // asserted.
        app.sendBroadcast(new Intent("media_control")); app.sendBroadcast(intent); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("media_control", "tv.lanranor.TEST"), received);
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flagsOfReceiverFor("media_control"));
        assertEquals(Context.RECEIVER_EXPORTED, flagsOfReceiverFor("tv.lanranor.TEST"));
    }

    @Test public void oldSdksRegisterWithoutExportFlag() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // At SDK 32 the same call must still deliver broadcasts but record a flags value of 0.
        AndroidCompat.registerReceiver(app, receiver, new IntentFilter("media_control"));
        app.sendBroadcast(new Intent("media_control")); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("media_control"), received); assertEquals(0, flagsOfReceiverFor("media_control"));
    }
}
