/*
 * Lists the devices from DeviceDbManager.getAllDevices, with each device of devType 3 followed at
 * once by the devices getDevicesBySid returns for its id, and opens the one tapped. refresh
 * rebuilds the list whenever the page resumes while visible or becomes visible. The inner adapter
 * reads the fragment's devices list directly, which is why refresh clears and refills it instead
 * of making a new one.
 */
package com.ixretro.tosee.mian;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.live.LivePlayerActivity;
import com.ixretro.tosee.mian.relay.RelaySetUpActivity;
import com.ixretro.tosee.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The Devices page: the saved top-level devices, each relay followed by the devices behind it.
 */
public class DeviceFragment extends BaseFragment {

    /**
     * The flattened list in display order; adapter positions index straight into it.
     */
    private final List<Device> devices = new ArrayList<>();
    private RecyclerView deviceList;
    private TextView noData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initView() {
        // Views are looked up through getView, so this needs the fragment's view to exist already.
        deviceList = getView().findViewById(R.id.device_list);
        noData = getView().findViewById(R.id.device_no_data);
        deviceList.setLayoutManager(new LinearLayoutManager(activity));
        deviceList.setAdapter(new DeviceAdapter());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, since onHiddenChanged refreshes when the page is shown again.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        devices.clear();
        DeviceDbManager db = DeviceDbManager.getInstance();
        for (Device device : db.getAllDevices()) {
            devices.add(device);
            // Only devType 3 entries get children. For example, [A, R], where R has devType 3 and
            // two devices under its id, becomes [A, R, R1, R2].
            if (device.devType == 3) {
                devices.addAll(db.getDevicesBySid(device.id));
            }
        }
        deviceList.getAdapter().notifyDataSetChanged();
        noData.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * devType 3 opens RelaySetUpActivity and any other type opens LivePlayerActivity with
     * MISNORECEIVER set; both receive the device as DEVICE.
     */
    private void open(Device device) {
        Intent intent;
        if (device.devType == 3) {
            intent = new Intent(activity, RelaySetUpActivity.class);
        } else {
            intent = new Intent(activity, LivePlayerActivity.class);
            // A sid other than -1 is looked up by id and passed as RELAY_DEVICE; the same test
            // decides the indent in onBindViewHolder.
            if (device.sid != -1) {
                intent.putExtra("RELAY_DEVICE", DeviceDbManager.getInstance().getDeviceById(device.sid));
            }
            intent.putExtra("MISNORECEIVER", true);
        }
        intent.putExtra("DEVICE", device);
        startActivity(intent);
    }

    private class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous holder is enough because every child view is found again in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Device device = devices.get(position);
            // the devices behind a relay are indented under it
            int pad = AppContext.dp2px(8);
            // With pad at 8 dp, a row whose sid is not -1 starts 40 dp in and other rows 8 dp in.
            // Padding is set on every bind because a recycled row keeps its last value.
            holder.itemView.setPaddingRelative(device.sid != -1 ? pad * 5 : pad, pad, pad, pad);
            ((TextView) holder.itemView.findViewById(R.id.device_name)).setText(device.devNickName);
            AppContext.loadDeviceCover(holder.itemView.findViewById(R.id.device_cover), device.devCode);
            // The click listener is set again on every bind so a recycled row opens the device now
            // at its position.
            holder.itemView.setOnClickListener(v -> open(device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }
}
