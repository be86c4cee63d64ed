/*
 * Lists snapshot records from SnapRecordUtil in a RecyclerView and shows one full-screen when
 * tapped. The fields records, chosen and choosing are shared with the adapter, which reads them on
 * every bind. Selection mode is driven from outside through startChoose, selectAll, deleteChosen
 * and cancelChoose. Each count change is posted as ChooseCountEvent 2, and the end of a deletion
 * as ChooseCountEvent 3.
 */
package com.ixretro.tosee.file;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.util.SnapRecordUtil;
import com.ixretro.tosee.util.SnapRecordUtil.SnapRecord;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The Files page: the snapshots taken in the live view, newest first.
 */
public class FileFragment extends BaseFragment {
    @BindView(R.id.file_list)
    RecyclerView mFileList;
    @BindView(R.id.file_no_data)
    TextView mFileNoData;

    /**
     * Replaced whole by load; the adapter indexes it by position, so notifyDataSetChanged must
     * follow every change.
     */
    private List<SnapRecord> records = new ArrayList<>();
    /**
     * Cleared on each load, because it refers to records of the list being replaced.
     */
    private final Set<SnapRecord> chosen = new HashSet<>();
    private boolean choosing;
    /**
     * Created with the fragment, before any views exist; initView attaches it.
     */
    private final FileAdapter adapter = new FileAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    protected void initView() {
        mFileList.setLayoutManager(new LinearLayoutManager(activity));
        mFileList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        load();
    }

    @Override
    protected void initListener() {
    }

    /**
     * The snapshots of the live view are recorded while this page is hidden, so it reads them
     * again whenever it shows.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    /**
     * Does not reset choosing, so an active selection keeps its checkboxes but loses its choices.
     */
    private void load() {
        records = SnapRecordUtil.getSnapRecords();
        chosen.clear();
        adapter.notifyDataSetChanged();
        mFileNoData.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void postCount() {
        ChooseCountEvent event = new ChooseCountEvent(2);
        // The count follows the string with no space, e.g. a choose_count text plus 3 chosen gives
        // that text followed by "3".
        event.setCountText(String.format(Locale.getDefault(), "%s%d", getString(R.string.choose_count), chosen.size()));
        EventBus.getDefault().post(event);
    }

    public void startChoose() {
        choosing = true;
        adapter.notifyDataSetChanged();
    }

    public void cancelChoose() {
        choosing = false;
        chosen.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does not set choosing, so checkboxes appear only if startChoose ran first.
     */
    public void selectAll() {
        chosen.addAll(records);
        adapter.notifyDataSetChanged();
        postCount();
    }

    /**
     * Deletes each chosen picture file and its record, then ends the selection.
     */
    public void deleteChosen() {
        // The result of File.delete is not checked, so the record is removed whether or not the
        // file was deleted.
        for (SnapRecord record : chosen) {
            new File(record.path).delete();
            SnapRecordUtil.removeSnapRecord(record.path);
        }
        // chosen is cleared by load only after the loop, since changing a HashSet while iterating
        // it throws ConcurrentModificationException; choosing goes false first so the rebind hides
        // the checkboxes.
        choosing = false;
        load();
        EventBus.getDefault().post(new ChooseCountEvent(3));
    }

    private void onItemClick(SnapRecord record) {
        if (choosing) {
            // remove returns false when the record was not chosen, so the first tap adds it and a
            // second tap removes it.
            if (!chosen.remove(record)) {
                chosen.add(record);
            }
            adapter.notifyDataSetChanged();
            postCount();
            return;
        }
        // Without a selection, a tap opens the picture full-screen; tapping the picture closes it.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        Glide.with(this).load(new File(record.path)).into(imageView);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(activity).inflate(R.layout.recycleview_file_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            SnapRecord record = records.get(position);
            holder.checkBox.setVisibility(choosing ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(chosen.contains(record));
            Glide.with(FileFragment.this).load(new File(record.path)).into(holder.image);
            // record.time is read as milliseconds since the epoch; the formatter is built on each
            // bind.
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(record.time)));
            // Shows the picture's pixel size, e.g. "1920 x 1080".
            holder.size.setText(String.format(Locale.getDefault(), "%d x %d", record.width, record.height));
            // The listener captures this row's record, so a reused holder gets a new listener on
            // each bind.
            holder.itemView.setOnClickListener(v -> onItemClick(record));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Looks its views up by id itself; ButterKnife is not used for list rows.
     */
    private static class FileHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final ImageView image;
        private final TextView date, size;

        private FileHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.file_check);
            image = itemView.findViewById(R.id.file_image);
            date = itemView.findViewById(R.id.file_date);
            size = itemView.findViewById(R.id.file_size);
        }
    }
}
