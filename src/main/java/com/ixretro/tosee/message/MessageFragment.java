/*
 * Shows the push messages stored by DeviceDbManager in a RecyclerView, with pull-to-refresh and a
 * load-more step when the footer row scrolls into view. Every load goes through load(from, last),
 * which refills the pushMessages list the adapter also reads and records the last page read. A
 * ChooseCountEvent of type 1 with the red point set reloads the list. The fragment itself posts
 * type 1 with the red point cleared while it is visible, type 2 with the chosen count, and type 3
 * after a delete. Selection mode is driven from outside through startChoose, selectAll,
 * cancelChoose and deleteChosen.
 */
package com.ixretro.tosee.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.message.adapter.MessageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Messages page: the saved push messages in pages of 25, the next page loaded when the footer
 * comes into view.
 */
public class MessageFragment extends BaseFragment {
    @BindView(R.id.message_list)
    RecyclerView mMessageList;
    @BindView(R.id.message_swipe)
    SwipeRefreshLayout mMessageSwipe;
    @BindView(R.id.message_no_data)
    TextView mMessageNoData;

    /**
     * This is the same list object MessageAdapter was given, so it is only cleared and refilled,
     * never replaced.
     */
    private final List<PushMessage> pushMessages = new ArrayList<>();
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /** The last page loaded. */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        layoutManager = new LinearLayoutManager(activity);
        mMessageList.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(activity, pushMessages);
        mMessageList.setAdapter(adapter);
        // The fragment is registered here and unregistered in onDestroyView, so it receives events
        // only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The first load reads page 0 only; the footer then decides whether later pages are
        // fetched.
        load(0, 0);
        clearRedPoint();
    }

    @Override
    protected void initListener() {
        // A pull drops any later pages and shows page 0 alone again.
        mMessageSwipe.setOnRefreshListener(() -> load(0, 0));
        mMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The footer is the last row; it is shown only while the last page was full.
                if (adapter.showFooter && !adapter.loadingMore
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // loadingMore is set before posting, so further scroll callbacks before the
                    // load runs do not queue a second one; load clears the flag.
                    adapter.loadingMore = true;
                    // The load is posted instead of run here because load calls
                    // notifyDataSetChanged, which RecyclerView rejects while it is scrolling or
                    // computing a layout.
                    mMessageList.post(() -> load(page + 1, page + 1));
                }
            }
        });
    }

    /**
     * Loads pages from to last; from 0 replaces the list.
     */
    private void load(int from, int last) {
        if (from == 0) {
            pushMessages.clear();
        }
        // The list starts empty, so a range with no pages (from greater than last) leaves the
        // footer hidden.
        List<PushMessage> messages = Collections.emptyList();
        // load(0, 2) reads pages 0, 1 and 2 in order and appends each one; messages ends up
        // holding page 2 alone, and that page decides the footer.
        for (int p = from; p <= last; p++) {
            messages = DeviceDbManager.getInstance().getPushMessages(p);
            pushMessages.addAll(messages);
        }
        page = last;
        // A full last page of 25 means there may be more. For example, 25 rows shows the footer
        // while 24 or 0 hides it, and an exact multiple of 25 shows it once more until an empty
        // page comes back.
        adapter.showFooter = messages.size() == 25;
        adapter.loadingMore = false;
        adapter.notifyDataSetChanged();
        mMessageSwipe.setRefreshing(false);
        mMessageNoData.setVisibility(pushMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void clearRedPoint() {
        // Type 1 with the red point off reports the messages as seen. onMessageEvent ignores this
        // exact event because it requires the red point to be set.
        ChooseCountEvent event = new ChooseCountEvent(1);
        event.setShowRedPoint(false);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            clearRedPoint();
        }
    }

    /**
     * A new push reloads the list, unless rows are being chosen (the end of the choice does it
     * then); on the shown page it is seen at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseCountEvent event) {
        // Checking isShowRedPoint keeps this fragment's own clearRedPoint posts from reloading the
        // list in a loop.
        if (event.getType() != 1 || !event.isShowRedPoint() || adapter.deleteMode) {
            return;
        }
        // A new push brings back page 0 alone, dropping any later pages that were shown.
        load(0, 0);
        if (!isHidden()) {
            clearRedPoint();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void startChoose() {
        // Pull-to-refresh is turned off so the list cannot be reloaded underneath the selection.
        adapter.deleteMode = true;
        mMessageSwipe.setEnabled(false);
        adapter.notifyDataSetChanged();
    }

    public void cancelChoose() {
        // Every row's check flag and the adapter's selection state are cleared before deleteMode
        // is dropped.
        for (PushMessage message : pushMessages) {
            message.isDeleteCheck = false;
        }
        adapter.selectedPositions.clear();
        adapter.allChecked = false;
        adapter.deleteMode = false;
        mMessageSwipe.setEnabled(true);
        reload();
    }

    public void selectAll() {
        adapter.allChecked = true;
        adapter.selectedPositions.clear();
        for (int i = 0; i < pushMessages.size(); i++) {
            pushMessages.get(i).isDeleteCheck = true;
            // Positions are indexes into pushMessages as loaded; for example, 30 rows add 0
            // through 29.
            adapter.selectedPositions.add(i);
        }
        adapter.notifyDataSetChanged();
        ChooseCountEvent event = new ChooseCountEvent(2);
        // The text is the choose_count string followed by the row count, for example 30 when pages
        // 0 and 1 hold 25 and 5 rows.
        event.setCountText(String.format(Locale.getDefault(), "%s%d", getString(R.string.choose_count), pushMessages.size()));
        EventBus.getDefault().post(event);
    }

    /**
     * Deletes the chosen messages, ends the selection and loads the pages shown again, so the next
     * page starts after the rows left.
     */
    public void deleteChosen() {
        // The adapter's deleteSelected does the removal; this method only resets allChecked and
        // turns pull-to-refresh back on.
        adapter.deleteSelected();
        adapter.allChecked = false;
        mMessageSwipe.setEnabled(true);
        // Type 3 is posted before the reload, so its receivers see it before the list changes.
        EventBus.getDefault().post(new ChooseCountEvent(3));
        reload();
    }

    /**
     * At the end of a choice the pages shown are loaded again, with any push that came during it;
     * on the shown page it is seen at once.
     */
    private void reload() {
        // Reloads pages 0 through page. With two pages shown it reads pages 0 and 1, so the same
        // number of pages stays on screen while rows removed from the database move later rows up.
        load(0, page);
        if (!isHidden()) {
            clearRedPoint();
        }
    }
}
