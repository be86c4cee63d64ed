/*
 * Binds FileFragment's two view fields from the inflated layout and clears them on unbind. Each
 * lookup throws if the id is missing or the view has another type.
 */
package com.ixretro.tosee.file;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * ButterKnife binding for FileFragment: the snapshot list and its no-data text.
 */
public class FileFragment_ViewBinding implements Unbinder {
  private FileFragment target;

  public FileFragment_ViewBinding(FileFragment target, View source) {
    this.target = target;

    target.mFileList = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'mFileList'", RecyclerView.class);
    target.mFileNoData = Utils.findRequiredViewAsType(source, R.id.file_no_data, "field 'mFileNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    FileFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment must not touch these fields until it binds again.
    target.mFileList = null;
    target.mFileNoData = null;
  }
}
