/*
 * Drives the Files page end to end under Robolectric. setUp writes three small PNG snapshots to
 * the app's external files directory and registers each one with SnapRecordUtil. The single test
 * then opens the page through MainActivity and checks the listing order, the row texts, opening a
 * picture, and deleting by single choice and by select-all. The steps must run in the order
 * written, because each deletion shrinks the list and changes which rows and files remain. The
 * pictures array ties adapter positions back to the files on disk.
 */
package com.ixretro.tosee.file;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.util.SnapRecordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.ixretro.tosee.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    /**
     * Snapshot files written in setUp; index i is kept so that later asserts can check which files
     * survived each deletion.
     */
    private final File[] pictures = new File[3];

    @Before
    public void setUp() throws Exception {
        // Resets the singletons, including the record store, so records from an earlier test
        // cannot leak into the counts asserted here.
        TestSupport.resetSingletons();
        // Storage permission is granted up front so the Files page opens directly;
        // MainActivityTest shows that a refused request leaves the previous page in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One bitmap is reused for all three files, so the rows differ only in the metadata
        // recorded for each.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.RGB_565);
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), i + ".png");
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each record is one minute later than the one before and has width 640 + i, so file 2
            // is the newest at 1_800_000_120_000 ms and is 642 wide; the asserts use these values
            // to tell the rows apart.
            SnapRecordUtil.addSnapRecord(pictures[i].getPath(), 1_800_000_000_000L + i * 60_000L, 640 + i, 360);
        }
    }

    /**
     * Returns the bound row view at an adapter position; it throws a NullPointerException if no
     * view holder is bound there.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filesPageShowsOpensAndDeletesTheChosenSnapshots() {
        MainActivity main = TestSupport.openPage(R.id.nav_file);
        RecyclerView list = main.findViewById(R.id.file_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 must hold the newest record: 1_800_000_000_000 + 2 * 60_000 = 1_800_000_120_000,
        // formatted with the default locale and time zone.
        String newest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1_800_000_120_000L));
        assertEquals(newest, ((TextView) row(list, 0).findViewById(R.id.file_date)).getText().toString());
        // The size text is width x height taken from record 2, which is 642 by 360.
        assertEquals("642 x 360", ((TextView) row(list, 0).findViewById(R.id.file_size)).getText().toString());

        // Entering choose mode and then cancelling must hide the check boxes again, so the next
        // plain row click opens the picture instead of toggling a choice.
        click(main.findViewById(R.id.tool_choose));
        click(row(list, 0));
        click(main.findViewById(R.id.tool_cancel));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.file_check).getVisibility());
        click(row(list, 0));
        // The picture viewer is expected to be the latest Dialog; it is dismissed before the next
        // choice so it does not cover the rows.
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        picture.dismiss();

        click(main.findViewById(R.id.tool_choose));
        // Row 2 is clicked twice, so it ends unchecked and only row 1 (picture 1) stays chosen,
        // which the count text confirms.
        click(row(list, 1));
        click(row(list, 2));
        click(row(list, 2));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.file_check)).isChecked());
        assertEquals("Selected: 1", ((TextView) main.findViewById(R.id.tool_delete_text)).getText().toString());
        click(main.findViewById(R.id.tool_delete_btn));
        // Deleting must remove the file on disk, its record and its adapter row, and leaving
        // choose mode shows the choose button again.
        assertFalse(pictures[1].exists());
        assertTrue(pictures[0].exists());
        assertEquals(2, SnapRecordUtil.getSnapRecords().size());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_choose).getVisibility());

        // Select-all picks the two rows left, pictures 0 and 2; deleting them empties the records
        // and brings up the no-data view.
        click(main.findViewById(R.id.tool_choose));
        click(main.findViewById(R.id.tool_select_all));
        assertEquals("Selected: 2", ((TextView) main.findViewById(R.id.tool_delete_text)).getText().toString());
        click(main.findViewById(R.id.tool_delete_btn));
        assertFalse(pictures[0].exists() || pictures[2].exists());
        assertEquals(0, SnapRecordUtil.getSnapRecords().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.file_no_data).getVisibility());
    }
}
