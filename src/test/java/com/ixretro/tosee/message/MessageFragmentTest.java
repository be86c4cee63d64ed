/*
 * Tests the Messages page against a database seeded in setUp with one device and 30 messages. push
 * sends a JSON push for that device through PushNotifier and idles the main looper, and
 * scrollToEnd scrolls to the last adapter row so the page loads its next batch. The first test
 * follows the red point, paging by 25 with one extra row at the end, pull-to-refresh, and a push
 * that arrives while the list is scrolled down. The second test covers choosing, deleting and
 * paging after a deletion. The counts asserted depend on the order of the steps, since each load,
 * push and delete changes what the database and the adapter hold.
 */
package com.ixretro.tosee.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.push.PushNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static com.ixretro.tosee.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * Saved in setUp so that its id is set; its code is the id in every JSON push.
     */
    private Device door;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        door = new Device();
        door.devCode = "AAA-000123-BBB";
        door.devNickName = "Door";
        door.sid = -1L;
        DeviceDbManager.getInstance().saveDevice(door);
        // 30 messages with pushTs ending 00 to 29, enough for one full page of 25 and a second
        // page of 5.
        for (int i = 0; i < 30; i++) {
            DeviceDbManager.getInstance().savePushMessage(new PushMessage(null, door.id, "Online", "00000000000000", String.format("202612161000%02d", i), 0));
        }
    }

    private void push(long ts) {
        // The JSON id is the door's code, so the push is attributed to that device; only ts
        // changes between calls.
        PushNotifier.handlePushMessage("{\"id\":\"AAA-000123-BBB\",\"mode\":2,\"ts\":" + ts + ",\"recid\":\"20261216100000\"}", "DPS");
        shadowOf(getMainLooper()).idle();
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.message_list);
    }

    /**
     * Scrolling to the last row, which is the trailing extra row, is expected to load the next
     * page.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pageListsLoadsMoreRefreshesAndSeesNewPushes() throws Exception {
        MainActivity main = TestSupport.openPage(R.id.nav_main);
        // Pushed while the devices page is open, so the toolbar red point lights; opening Messages
        // then clears it.
        push(1_900_000_000L);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_red_point).getVisibility());

        TestSupport.pickPage(main, R.id.nav_message);
        assertEquals(View.GONE, main.findViewById(R.id.tool_red_point).getVisibility());
        RecyclerView list = list(main);
        // 26 rows means the first page of 25 plus the trailing row; the database now holds 31
        // messages, the 30 seeded ones and the push.
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("Door", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_dev_name)).getText().toString());

        scrollToEnd(list);
        // The second page adds the other 6 messages: 25 + 6 + 1 trailing row = 32.
        assertEquals(32, list.getAdapter().getItemCount());

        // A message with pushTs 20200101000000 is expected to come first after the refresh, with
        // its date shown formatted.
        DeviceDbManager.getInstance().savePushMessage(new PushMessage(null, door.id, "Online", "", "20200101000000", 0));
        list.scrollToPosition(0);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.message_swipe))).onRefresh();
        shadowOf(getMainLooper()).idle();
        // Refresh reloads from page 0, so the list is back to 25 rows plus the trailing row.
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("2020-01-01 00:00:00", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_date)).getText().toString());

        scrollToEnd(list);
        // After scrolling to the end, a further push must leave the list at 26 rows and the
        // toolbar point hidden while Messages is open.
        push(1_900_000_100L);
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tool_red_point).getVisibility());
    }

    /**
     * Clicks the row's check box itself rather than the row.
     */
    private static void check(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.message_check).performClick();
    }

    private static String deleteText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tool_delete_text)).getText().toString();
    }

    @Test
    public void chosenMessagesAreDeletedAndPagingGoesOnAfterTheRowsLeft() {
        MainActivity main = TestSupport.openPage(R.id.nav_message);
        RecyclerView list = list(main);
        click(main.findViewById(R.id.tool_choose));
        // A check made before cancelling must not carry over: when choosing again, the box is
        // shown but unchecked.
        check(list, 0);
        click(main.findViewById(R.id.tool_cancel));
        click(main.findViewById(R.id.tool_choose));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_check).getVisibility());
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_check)).isChecked());

        // Rows 1 and 3 are chosen; deleting them leaves 28 of the 30 messages across pages 0 and
        // 1.
        check(list, 1);
        check(list, 3);
        assertEquals("Selected: 2", deleteText(main));
        click(main.findViewById(R.id.tool_delete_btn));
        assertEquals(28, DeviceDbManager.getInstance().getPushMessages(0).size() + DeviceDbManager.getInstance().getPushMessages(1).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_choose).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tool_delete_panel).getVisibility());
        // All 28 remaining messages plus the trailing row give 29, so paging must resume after the
        // rows still shown without skipping any.
        scrollToEnd(list);
        assertEquals(29, list.getAdapter().getItemCount());
        // A second scroll finds nothing more to load, and the trailing row at position 28 is then
        // hidden.
        scrollToEnd(list);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(28).itemView.getVisibility());

        click(main.findViewById(R.id.tool_choose));
        // Select-all counts the 28 messages but not the trailing row; deleting them empties the
        // database and the adapter, with no trailing row left, and shows the no-data view.
        click(main.findViewById(R.id.tool_select_all));
        assertEquals("Selected: 28", deleteText(main));
        click(main.findViewById(R.id.tool_delete_btn));
        assertEquals(0, DeviceDbManager.getInstance().getPushMessages(0).size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_no_data).getVisibility());
    }
}
