/*
 * Drives MessageAdapter directly under Robolectric, using a started MainActivity as context and
 * one message list that is both handed to the adapter and saved through DeviceDbManager, so
 * assertions can compare rows, list and database. setUp saves a single device whose id links every
 * message to it. add saves a message, then appends it to the list. bind creates and binds a holder
 * the way a RecyclerView would. One test covers deleting selected rows; the other covers row text
 * and the intent sent by the play button.
 */
package com.ixretro.tosee.message.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.mian.cloud.CloudVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    private MainActivity main;
    private Device door;
    /**
     * The adapter holds this same list, and deleteSelected shrinks it, so the test reads the
     * remaining messages here after a delete.
     */
    private final List<PushMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // setup() takes the activity through create, start and resume before the adapter uses it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        door = new Device();
        door.devCode = "AAA-000123-BBB";
        door.devNickName = "Door";
        door.sid = -1L;
        // Saving gives door an id, which add passes to every message, so the device must be saved
        // before any message is created.
        DeviceDbManager.getInstance().saveDevice(door);
        adapter = new MessageAdapter(main, messages);
    }

    private PushMessage add(String type, String time, String ts) {
        // The null id is left for the database to assign. The last argument, 7, comes back as the
        // PUSHMESSAGEPTS extra when the row is played.
        PushMessage message = new PushMessage(null, door.id, type, time, ts, 7);
        DeviceDbManager.getInstance().savePushMessage(message);
        messages.add(message);
        return message;
    }

    private View bind(int position) {
        // Each call makes a new holder with a throwaway parent and the view type of that position,
        // so the footer position gets the footer layout and nothing is recycled.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteSelectedRemovesTheChosenRowsInAnyOrderFromListAndDatabase() {
        for (int i = 0; i < 5; i++) {
            add("Online", "", "2026121610000" + i);
        }
        // With nothing selected, deleteSelected returns -1 and deletes nothing.
        assertEquals(-1, adapter.deleteSelected());
        // Positions are added out of order, 4 before 1. The outcome must match ascending order:
        // rows 1 and 4 go, and rows 0, 2 and 3 stay, as the next lines check.
        adapter.selectedPositions.addAll(Arrays.asList(4, 1));

        // The return value is the number of messages left, here 5 − 2 = 3.
        assertEquals(3, adapter.deleteSelected());
        assertEquals("20261216100000", messages.get(0).pushTs);
        assertEquals("20261216100002", messages.get(1).pushTs);
        assertEquals("20261216100003", messages.get(2).pushTs);
        // The database must also hold 3, so a delete reaches storage and not only the list.
        assertEquals(3, DeviceDbManager.getInstance().getPushMessages(0).size());
        assertEquals(0, adapter.selectedPositions.size());

        // deleting every row takes the footer row too, and the list is told of each removal
        int[] shown = {adapter.getItemCount()};
        // A one-element array lets the anonymous observer change the count, because captured
        // locals must be effectively final. It starts at getItemCount, which includes the footer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                shown[0] -= itemCount;
            }
        });
        adapter.selectedPositions.addAll(Arrays.asList(0, 1, 2));
        assertEquals(0, adapter.deleteSelected());
        // The removal notices must add up to the new item count. A missing notice for the footer
        // would leave shown one too high.
        assertEquals(adapter.getItemCount(), shown[0]);
    }

    @Test
    public void rowsShowTheTypeOfEachLanguageTheCutDateAndPlayTheRecording() {
        add("MISSED CALL", "20261216100000", "20261216100000");
        // Time is all zeros, so the date comes from ts. The ts is cut into four digits, then pairs
        // joined by '-', ' ' and ':', so a ten-digit ts stops after the hour and a colon. This row
        // also hides its play button.
        add("Nem fogadott hívás", "00000000000000", "1234567890");
        add("Eszköz riasztás!", "20261216100000", "20261216100001");
        add("Dispositivo de alarma!", "20261216100000", "20261216100000");
        add("unknown", "20261216100000", "20261216100000");
        // The position after the five messages is the footer, with view type 0.
        assertEquals(0, adapter.getItemViewType(5));

        View missed = bind(0);
        // The English and the Hungarian missed-call texts both show as "Missed call". Both alarm
        // texts show device_Alarm, and an unrecognised type shows an empty string.
        assertEquals("Missed call", text(missed, R.id.message_type));
        assertEquals("Door", text(missed, R.id.message_dev_name));
        assertEquals("2026-12-16 10:00:00", text(missed, R.id.message_date));
        View unplayable = bind(1);
        assertEquals("Missed call", text(unplayable, R.id.message_type));
        assertEquals("1234-56-78 90:", text(unplayable, R.id.message_date));
        assertEquals(View.GONE, unplayable.findViewById(R.id.message_video_play).getVisibility());
        assertEquals(main.getString(R.string.device_Alarm), text(bind(2), R.id.message_type));
        assertEquals("", text(bind(4), R.id.message_type));

        // TYPE extras expected for rows 0, 2, 3 and 4: 1 for a missed call, 3 for either alarm
        // text, -1 for the unknown type. Row 1 is skipped because its play button is gone.
        int[] types = {1, 3, 3, -1};
        int[] rows = {0, 2, 3, 4};
        for (int i = 0; i < rows.length; i++) {
            bind(rows[i]).findViewById(R.id.message_video_play).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(CloudVideoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("TYPE", -2));
            assertEquals(true, intent.getBooleanExtra("ISFROMMESSAGE", false));
            // Row 2 has a ts that differs from its time, yet it sends the same PUSHMESSAGE, so
            // this extra comes from the time field.
            assertEquals("20261216100000", intent.getStringExtra("PUSHMESSAGE"));
            assertEquals(7, intent.getIntExtra("PUSHMESSAGEPTS", 0));
            assertEquals("AAA-000123-BBB", ((Device) intent.getSerializableExtra("DEVICE")).devCode);
        }
    }
}
