/*
 * Gives the settings sub-pages a shared toolbar, a list of choices that the device must accept
 * before they count, and a helper for the result. Subclasses call initPage first in initViews,
 * since it takes the slot that release frees, then showChoices if they list values. onChosen is
 * their hook for a pick the device accepted. onStop and onStart together close this page and slot
 * 4's page after a trip to the background, with finished telling a real close from going to the
 * background.
 */
package com.ixretro.tosee.mian.live.setup;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.util.ActivityStack;

import java.util.Locale;

/**
 * A sub-page of DeviceSetUpActivity working on App.doorBell. It holds an ActivityStack slot while
 * open, where the settings page's error dialog finds it. As on the settings page, going to the
 * background drops the connection and the pages close when shown again; closing it doesn't.
 */
abstract class SetUpPageActivity extends BaseActivity {

    private int slot;
    private boolean finished, disconnected;
    /**
     * Id of the checked button: -1 until a value matches current or a pick is accepted.
     */
    private int chosenId = -1;

    protected void initPage(int slot, int titleId) {
        this.slot = slot;
        ActivityStack.getInstance().addActivity(slot, this);
        initToolbar(findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.toolbar_title)).setText(titleId);
        findViewById(R.id.return_back).setOnClickListener(v -> finish());
    }

    protected void returnDevice(Device device) {
        setResult(RESULT_OK, new Intent().putExtra("DEVICE", device));
    }

    /**
     * Fills rg_choices with a button per value (0 off, 255 permanent, else format); a pick is sent
     * with setConfig(attribute) and handed to onChosen, or put back if the device refuses it.
     */
    protected void showChoices(int[] values, int current, int attribute, String format) {
        RadioGroup group = findViewById(R.id.rg_choices);
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so none of them equals the -1 that chosenId holds before anything is
            // checked.
            button.setId(i + 1);
            button.setText(value == 0 ? getString(R.string.dev_setup_scenes_0) : value == 255
                    ? getString(R.string.device_permanent_video) : String.format(Locale.getDefault(), format, value));
            button.setOnClickListener(v -> {
                // Tapping the value already chosen sends nothing.
                if (v.getId() == chosenId) {
                    return;
                }
                if (App.doorBell.setConfig(attribute, value)) {
                    chosenId = v.getId();
                    onChosen(value);
                } else {
                    // If nothing was chosen yet, chosenId is -1 and check clears the group,
                    // undoing the refused pick.
                    group.check(chosenId);
                }
            });
            group.addView(button);
            // Example: values {0, 10, 15} with current 15 check the button with id 3; a current
            // matching no value leaves every button unchecked.
            if (value == current) {
                chosenId = i + 1;
                group.check(chosenId);
            }
        }
    }

    protected void onChosen(int value) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (disconnected) {
            // The activity in slot 4 is finished along with this page, so both close after the
            // connection was dropped.
            AppCompatActivity setUp = ActivityStack.getInstance().getActivity(4);
            if (setUp != null) {
                setUp.finish();
            }
            // super.finish skips the slide-out animation and leaves finished unset.
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // finish sets finished before the page stops, so only going to the background disconnects,
        // and only once.
        if (!finished && !disconnected) {
            if (App.doorBell != null && (App.doorBell.isConnected() || App.doorBell.isConnecting())) {
                App.doorBell.disConnect();
            }
            disconnected = true;
        }
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    protected void release() {
        // Frees the slot taken in initPage.
        ActivityStack.getInstance().removeActivity(slot);
    }
}
