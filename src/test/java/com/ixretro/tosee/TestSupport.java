/*
 * Gives tests reflection access to private static fields and drives Robolectric's paused main
 * looper. resetSingletons nulls or empties each static holder so the next use rebuilds it. The
 * idle methods run queued main-thread work, which is how EventBus MAIN events, posts and
 * ButterKnife's click re-enabling reach a test. openPage, pickPage and click wrap these steps for
 * screen tests.
 */
package com.ixretro.tosee;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import androidx.collection.LruCache;

import butterknife.internal.DebouncingOnClickListener;

import com.bellaLio.NativePlayer;
import com.dps.ppcs_api.DPS_Service;
import com.google.android.material.navigation.NavigationView;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.push.HmsPushManager;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushNotifier;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.receiver.StateChangeReceiver;
import com.ixretro.tosee.util.ActivityStack;
import com.ndt.ppcs_api.NDT_API;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers. Robolectric keeps static state between tests, so resetSingletons drops the app's
 * singletons and the stand-ins' state before each test; idleUntil runs the main looper while
 * background threads deliver.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        setStatic(DeviceDbManager.class, "sInstance", null);
        setStatic(PushSubscriber.class, "instance", null);
        setStatic(HmsPushManager.class, "instance", null);
        setStatic(PushManager.class, "instance", null);
        setStatic(DPS_Service.class, "listener", null);
        clear(getStatic(DPS_Service.class, "subscriptions"));
        // With defaultInstance null, the next EventBus.getDefault builds a new bus, so no
        // subscriber from an earlier test is still registered.
        setStatic(EventBus.class, "defaultInstance", null);
        // a click's re-enabling post dies with the previous test's looper
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // Back to -1, so the first network broadcast in a test notifies listeners again.
        setStatic(StateChangeReceiver.class, "netType", -1);
        App.doorBell = null;
        clear(getStatic(StateChangeReceiver.class, "listeners"));
        clear(getStatic(NativePlayer.class, "bells"));
        // a session left open by a test would go on ticking into the next
        for (Object handle : ((Map<?, ?>) getStatic(NativePlayer.class, "sessions")).keySet().toArray()) {
            NativePlayer.destroy((Integer) handle);
        }
        clear(getStatic(NDT_API.class, "replies"));
        clear(getStatic(NDT_API.class, "subscriptions"));
        setStatic(NDT_API.class, "initialized", false);
        ((LruCache<?, ?>) getStatic(PushNotifier.class, "recentMessageCache")).evictAll();
        // activities is an instance field, so it is read from the singleton rather than with
        // getStatic.
        Field activities = ActivityStack.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((SparseArray<?>) activities.get(ActivityStack.getInstance())).clear();
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private fields; the null target works because only static fields
        // are read.
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clear(Object collection) {
        // A Map is not a Collection, hence the two branches; any other object fails with
        // ClassCastException.
        if (collection instanceof Map) {
            ((Map<?, ?>) collection).clear();
        } else {
            ((Collection<?>) collection).clear();
        }
    }

    /** Runs the main looper until condition holds or timeoutMs passes; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 10 ms, running the main looper before each check so posted work can fill the
        // condition.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        // One last run after the deadline gives work that arrived during the final sleep a chance.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Starts the main screen and picks a page in its drawer, as a user does. */
    public static MainActivity openPage(int navItemId) {
        // setup takes the activity through create, start and resume, so its views exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickPage(main, navItemId);
        return main;
    }

    public static void pickPage(MainActivity main, int navItemId) {
        // Clicks the toolbar menu button, then performs the drawer item's action, and idles so the
        // page change completes.
        click(main.findViewById(R.id.tool_menu));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and runs the main looper, which also lets ButterKnife take the next click. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idleFor(long ms) {
        // Unlike idle, this also runs delayed posts whose time falls within ms.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
