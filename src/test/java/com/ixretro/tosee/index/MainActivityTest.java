/*
 * Covers MainActivity under Robolectric. start builds the activity from a given intent, page finds
 * the one fragment that is not hidden, and select drives navigation items the way the drawer
 * would; each of these idles the looper so posted work has run. The tests check the first-launch
 * guide tip, page switching and the storage gate on Files, and the popup entries of the add menu.
 * They also check how EventBus ChooseCountEvents and incoming pushes drive the red points and the
 * choose toolbar, the double-back exit, and the dialog that opens an auto-start settings screen.
 * resetSingletons clears the state shared through SpUtil and DeviceDbManager before each test.
 */
package com.ixretro.tosee.index;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.file.FileFragment;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.help.HelpFragment;
import com.ixretro.tosee.message.MessageFragment;
import com.ixretro.tosee.mian.DeviceFragment;
import com.ixretro.tosee.mian.config.ConfigActivity_1;
import com.ixretro.tosee.mian.scan.CaptureActivity;
import com.ixretro.tosee.push.PushNotifier;
import com.ixretro.tosee.setup.SetUpFragment;
import com.ixretro.tosee.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity from the last start call, read by title, page and select.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private MainActivity start(Intent launch) {
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestSupport.idleFor(100);
        return activity;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tool_title)).getText().toString();
    }

    /**
     * Relies on pages being switched by hiding and showing fragments, so the current page is the
     * first fragment not hidden; returns null if every fragment is hidden.
     */
    private Fragment page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Calls onNavigationItemSelected directly with the menu item instead of opening the drawer and
     * tapping the entry.
     */
    private void select(int navId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        TestSupport.idleFor(100);
    }

    @Test
    public void launcherStartsOnTheDevicesPageWithTheGuideTipOnce() {
        // Started with the package's real launch intent, the activity must show the devices page
        // and a guide tip attached to the decor view.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        assertTrue(page() instanceof DeviceFragment);
        assertEquals(activity.getString(R.string.homepage), title());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View tip = decor.findViewById(R.id.main_tips_btn);
        assertTrue(tip.isShown());
        // Tapping the tip must remove it from the decor and store false under MAIN_GUIDE_TIP.
        tip.performClick();
        assertNull(decor.findViewById(R.id.main_tips_btn));
        assertFalse(SpUtil.getBoolean("MAIN_GUIDE_TIP"));
    }

    @Test
    public void drawerSwitchesThePagesAndFilesWaitsForStorage() {
        start(new Intent());
        select(R.id.nav_message);
        assertTrue(page() instanceof MessageFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_choose).getVisibility());
        select(R.id.nav_help);
        assertTrue(page() instanceof HelpFragment);
        select(R.id.nav_set);
        assertTrue(page() instanceof SetUpFragment);
        assertEquals(activity.getString(R.string.optional), title());

        // storage refused: the page and its highlight stay
        select(R.id.nav_file);
        // The pending request is denied by calling onRequestPermissionsResult with the request's
        // own code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(page() instanceof SetUpFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_set).isChecked());

        // With the permission granted, the same selection switches to the Files page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(R.id.nav_file);
        assertTrue(page() instanceof FileFragment);
        assertEquals(activity.getString(R.string.files), title());
        select(R.id.nav_main);
        assertTrue(page() instanceof DeviceFragment);
    }

    @Test
    public void addMenuOffersItsThreeEntries() {
        start(new Intent());
        activity.findViewById(R.id.tool_add).performClick();
        TestSupport.idleFor(100);
        // The popup is read from the application shadow. Its popup_items container must hold three
        // entries, and the second one starts ConfigActivity_1 with a TYPE extra of 1.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = popup.getContentView().findViewById(R.id.popup_items);
        assertEquals(3, items.getChildCount());
        items.getChildAt(1).performClick();
        TestSupport.idleFor(100);
        Intent config = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity_1.class.getName(), config.getComponent().getClassName());
        assertEquals(1, config.getIntExtra("TYPE", -1));

        // Camera permission is granted first so that the third entry can start CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.tool_add).performClick();
        TestSupport.idleFor(100);
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_items)).getChildAt(2).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionToolbarAndRedPointFollowTheEvents() {
        // Saved before start with a code that matches the push below, so PushNotifier can store
        // that push against this device.
        Device door = new Device();
        door.devCode = "AAA-000123-BBB";
        door.sid = -1L;
        DeviceDbManager.getInstance().saveDevice(door);
        start(new Intent());
        // A ChooseCountEvent with setShowRedPoint(true) is posted the way a new push would be, and
        // it must light both the drawer item's point and the toolbar's point.
        ChooseCountEvent newPush = new ChooseCountEvent(1);
        newPush.setShowRedPoint(true);
        EventBus.getDefault().post(newPush);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View navPoint = MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_message)).findViewById(R.id.menu_red_point);
        assertEquals(View.VISIBLE, navPoint.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_red_point).getVisibility());
        // seen on the Messages page
        select(R.id.nav_message);
        assertEquals(View.GONE, activity.findViewById(R.id.tool_red_point).getVisibility());

        activity.findViewById(R.id.tool_choose).performClick();
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_delete_panel).getVisibility());
        // a push during the choice is listed and seen when the choice ends
        PushNotifier.handlePushMessage("{\"id\":\"AAA-000123-BBB\",\"mode\":2,\"ts\":1900000000,\"recid\":\"r1\"}", "DPS");
        // While the choice is on, the list stays empty and the drawer point stays lit; the toolbar
        // point stays hidden because Messages is the current page.
        TestSupport.idleFor(100);
        RecyclerView list = activity.findViewById(R.id.message_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_red_point).getVisibility());
        assertEquals(View.VISIBLE, navPoint.getVisibility());
        // The toolbar delete text is taken from the event's count text as given.
        ChooseCountEvent count = new ChooseCountEvent(2);
        count.setCountText("Selected: 2");
        EventBus.getDefault().post(count);
        assertEquals("Selected: 2", ((TextView) activity.findViewById(R.id.tool_delete_text)).getText().toString());
        // Cancelling ends the choice and reloads the list to 2 rows, the pushed message plus the
        // trailing extra row also seen in MessageFragmentTest; both red points are cleared.
        activity.findViewById(R.id.tool_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tool_delete_panel).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_red_point).getVisibility());
        assertEquals(View.GONE, navPoint.getVisibility());
    }

    @Test
    public void backTwiceLeavesButOnceOnlyWarns() {
        start(new Intent());
        // The first back press only shows the exit toast; a second press right after moves the
        // task to the back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void selfStartingDialogsOpenTheMakersSettings() {
        // An auto-start management activity is registered with the package manager so that the
        // dialog's positive button has a screen to open.
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);
        // The MAIN_SHOW_DIALOG extra makes the activity show the self-starting dialog when it
        // starts.
        start(new Intent().putExtra("MAIN_SHOW_DIALOG", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(autoStart, opened.intent.getComponent());
        // The settings screen must be started for a result with request code 4369.
        assertEquals(4369, opened.requestCode);

        // Returning RESULT_OK brings up a further dialog; confirming it must store false under
        // SELF_STARTING_PERMISSION.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertFalse(SpUtil.getBoolean("SELF_STARTING_PERMISSION"));
    }
}
