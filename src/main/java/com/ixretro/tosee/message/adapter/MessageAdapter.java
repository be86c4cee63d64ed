/*
 * Shows push messages in a RecyclerView, one row per message plus a trailing footer row, and
 * drives deletion and playback from those rows. Binding maps each message's type text to a label
 * and icon and formats its timestamp. Each row then shows either a check box (delete mode) or play
 * controls. Check box clicks toggle the message's isDeleteCheck flag and the selectedPositions
 * list, then post the new count on EventBus. deleteSelected later removes those positions from the
 * shared list and the database, and play clicks open CloudVideoActivity with the message's device,
 * times and a numeric type.
 */
package com.ixretro.tosee.message.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.cloud.CloudVideoActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * deleteMode switches rows between check boxes and play controls, allChecked forces every
     * bound check box on, and showFooter sets the footer row's visibility. All three are read only
     * while rows are bound, so a change shows only after those rows are bound again.
     */
    public boolean deleteMode = false, loadingMore = false, allChecked = false, showFooter = false;

    /**
     * Built on the first deleteSelected call that has a selection, and reused after that.
     */
    private Comparator<Integer> sortComparator;

    /**
     * Adapter positions of checked rows, in click order; deleteSelected sorts this list and then
     * clears it.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    private AppCompatActivity activity;

    /**
     * The caller's list is kept as given, so the removals in deleteSelected also change the
     * caller's list.
     */
    private List<PushMessage> pushMessages;

    public MessageAdapter(AppCompatActivity activity, List<PushMessage> pushMessages) {
        this.pushMessages = pushMessages;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is a message row; getItemViewType gives 0 only for the last row, so any
        // other type inflates the footer.
        if (viewType == 1) {
            View messageView = LayoutInflater.from(activity).inflate(R.layout.recycleview_message_item, parent, false);
            return new MessageHolder(messageView);
        } else {
            View footView = LayoutInflater.from(activity).inflate(R.layout.recycleview_item_foot, parent, false);
            return new FooterHolder(footView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            // Only message rows reach here, and their positions stay below the list size because
            // the footer takes the one extra position.
            PushMessage message = pushMessages.get(position);
            MessageHolder h = (MessageHolder) holder;
            if (deleteMode) {
                h.checkBox.setVisibility(View.VISIBLE);
                // A row shows as checked when select-all is on, even if its own flag is off.
                h.checkBox.setChecked(allChecked || message.isDeleteCheck);
                h.videoPlay.setVisibility(View.GONE);
                h.btnVideoPlayIcon.setVisibility(View.GONE);
                h.videoPlayText.setVisibility(View.GONE);
            } else {
                // Binding outside delete mode clears the message's check flag, so an old selection
                // is not shown when delete mode returns.
                message.isDeleteCheck = false;
                h.checkBox.setVisibility(View.GONE);
                h.videoPlay.setVisibility(View.VISIBLE);
                h.btnVideoPlayIcon.setVisibility(View.VISIBLE);
                h.videoPlayText.setVisibility(View.VISIBLE);
            }
            h.devName.setText(message.getDevice().devNickName);
            Drawable drawable = null;
            String type = null;
            // Each block compares pushType with one category's label in several languages, exact
            // for most entries and case-insensitive for some. The blocks are not chained with
            // else, so a later match overwrites an earlier one. Text that matches none of them
            // leaves type and drawable null, and the row then shows no icon background and no type
            // text.
            if (message.pushType.equals("设备上线") || message.pushType.equalsIgnoreCase("DEVICE START") ||
                    message.pushType.equals("앱으로 접속") || message.pushType.equalsIgnoreCase("Online") || message.pushType.equalsIgnoreCase("En ligne")
                    || message.pushType.equals("設備上線") || message.pushType.equals("オンライン") || message.pushType.equals("En línea") || message.pushType.equals("Онлайн")) {
                type = activity.getResources().getString(R.string.push_type_0);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_0);
            }
            if (message.pushType.equals("未接来电") || message.pushType.equalsIgnoreCase("MISSED CALL") ||
                    message.pushType.equals("부재중 울림") || message.pushType.equalsIgnoreCase("Anrufe in Abwesenheit") || message.pushType.equalsIgnoreCase("Appel manqué") ||
                    message.pushType.equals("未接來電") || message.pushType.equals("不在着信") || message.pushType.equals("Cevapsız Çağrı") || message.pushType.equals("Llamada perdida")
                    || message.pushType.equals("Zmeškaná událost/volání") || message.pushType.equals("Chiamata Persa") || message.pushType.equals("Пропущенный звонок")|| message.pushType.equals("Nem fogadott hívás")) {
                type = activity.getResources().getString(R.string.push_type_1);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_1);
            }
            if (message.pushType.equals("移动侦测") || message.pushType.equalsIgnoreCase("MOTION DETECTION") || message.pushType.equals("동작 감지") || message.pushType.equalsIgnoreCase("Bewegungserkennung") ||
                    message.pushType.equalsIgnoreCase("Détection de mouvement") || message.pushType.equals("移動偵測") || message.pushType.equals("動作検出") || message.pushType.equals("Hareket Algılandı")
                    || message.pushType.equals("Detección de movimiento") || message.pushType.equals("Detekce pohybu") || message.pushType.equals("Rilevamento di movimento") || message.pushType.equals("Обнаружение движения") ||
                    message.pushType.equals("Mozgásérzékelés")) {
                type = activity.getResources().getString(R.string.push_type_2);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_2);
            }
            if (message.pushType.equals("已接来电") || message.pushType.equalsIgnoreCase("ANSWERED CALL") || message.pushType.equals("통화 완료") ||
                    message.pushType.equalsIgnoreCase("Angenommene Anrufe") || message.pushType.equalsIgnoreCase("Appel répondu") || message.pushType.equals("已接來電")
                    || message.pushType.equals("応答された通話") || message.pushType.equals("Cevaplanan Çağrı") || message.pushType.equals("Llamada respondida") || message.pushType.equals("Uskutečněný hovor")
                    || message.pushType.equals("Chiamata Risposta") || message.pushType.equals("Ответ на звонок") || message.pushType.equals("Fogadott hívás")) {
                type = activity.getResources().getString(R.string.push_type_3);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_3);
            }
            if (message.pushType.equals("防盗报警!") || message.pushType.equalsIgnoreCase("Device Alarm!") || message.pushType.equals("경계 알람") || message.pushType.equalsIgnoreCase("Alarmanlage!") ||
                    message.pushType.equalsIgnoreCase("Alarme anti-effraction!") || message.pushType.equals("防盜報警!") || message.pushType.equals("盗難警報!") || message.pushType.equals("Hırsız alarmı!") || message.pushType.equals("Dispositivo de alarma!")
                    || message.pushType.equals("Poplach zařízení!") || message.pushType.equals("Allarme Dispositivo!") || message.pushType.equals("Сигнал тревоги!") ||  message.pushType.equals("Eszköz riasztás!")) {
                type = activity.getResources().getString(R.string.device_Alarm);
                drawable = activity.getResources().getDrawable(R.drawable.device_alarm);
            }
            // The battery message uses string push_type_5 together with drawable push_type_4.
            if (message.pushType.equals("电池电量过低，请及时充电!") || message.pushType.equalsIgnoreCase("The battery is too low, please charge it in time!") || message.pushType.equals("배터리가 너무 낮 으면 시간 내에 충전하십시오!") ||
                    message.pushType.equalsIgnoreCase("Baterie je příliš nízká, prosím ji nabijte včas!") || message.pushType.equalsIgnoreCase("Der Akku ist zu schwach, bitte laden Sie ihn rechtzeitig auf!") || message.pushType.equals("電池電量過低，請及時充電!")
                    || message.pushType.equals("電池が消耗しています。充電してください。") || message.pushType.equals("La batería está muy baja, ¡cárguela a tiempo!") || message.pushType.equals("La batterie est trop faible, chargez-la à temps!")
                    || message.pushType.equals("La batteria è troppo bassa, si prega di caricarla in tempo!") || message.pushType.equals("Batarya çok zayıf, lütfen zamanında şarj edin!") || message.pushType.equals("Аккумулятор разряжен, пожалуйста, зарядите его вовремя!")
                    || message.pushType.equals("Az akkumulátor túl alacsony, kérjük töltse fel időben!")) {
                type = activity.getResources().getString(R.string.push_type_5);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_4);
            }
            h.typeImage.setBackground(drawable);
            h.typeText.setText(type);

            // pushTs is cut at fixed offsets: characters 0-3, 4-5 and 6-7 are joined by dashes,
            // then come a space and characters 8-9, 10-11 and the rest joined by colons. A
            // 14-character value therefore becomes a 19-character date-time text.
            StringBuilder showDateBuilder = new StringBuilder();
            // A pushTs shorter than these offsets throws from substring, and the pieces appended
            // before that still show. A 9-character value, for example, shows only its date part
            // followed by a trailing space.
            try {
                showDateBuilder.append(message.pushTs.substring(0, 4))
                        .append("-").append(message.pushTs.substring(4, 6))
                        .append("-").append(message.pushTs.substring(6, 8))
                        .append(" ").append(message.pushTs.substring(8, 10))
                        .append(":").append(message.pushTs.substring(10, 12))
                        .append(":").append(message.pushTs.substring(12));

            } catch (Exception e) {
                e.printStackTrace();
            }
            h.dateText.setText(showDateBuilder.toString());
            // The tag carries the adapter position so onClick can find the message; it is set
            // again on every bind because holders are reused for other positions.
            h.checkBox.setOnClickListener(this);
            h.checkBox.setTag(position);

            // In delete mode the play controls were already hidden above. Outside it they show
            // only when pushTime is neither empty nor fourteen zeros, and only then does the play
            // image get this adapter as its click listener.
            if (!deleteMode) {
                if (!(message.pushTime.equals("") || message.pushTime.equals("00000000000000"))) {
                    h.videoPlay.setVisibility(View.VISIBLE);
                    h.btnVideoPlayIcon.setVisibility(View.VISIBLE);
                    h.videoPlayText.setVisibility(View.VISIBLE);
                    h.videoPlay.setOnClickListener(this);
                    h.videoPlay.setTag(position);
                } else {
                    h.videoPlay.setVisibility(View.GONE);
                    h.btnVideoPlayIcon.setVisibility(View.GONE);
                    h.videoPlayText.setVisibility(View.GONE);
                }
            }

        } else {                   //FooterHolder
            // The footer's visibility follows showFooter as it was when the footer row was bound.
            if (showFooter) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored at bind time. The check box and the play image both use
        // this adapter as their listener, and the view id tells them apart.
        Integer position = (Integer) v.getTag();
        PushMessage message = pushMessages.get(position);
        switch (v.getId()) {
            case R.id.message_check:
                // Checking adds the position; unchecking removes the Integer object rather than
                // the element at that index, and any uncheck also turns select-all off.
                message.isDeleteCheck = !message.isDeleteCheck;
                if (message.isDeleteCheck) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                    allChecked = false;
                }

                // The posted text is the choose_count string followed by the selection count, so
                // three checked rows end the text with 3.
                ChooseCountEvent event = new ChooseCountEvent(2);
                event.setCountText(String.format(Locale.getDefault(), "%s%d", activity.getString(R.string.choose_count), selectedPositions.size()));
                EventBus.getDefault().post(event);
                break;
            case R.id.message_video_play:
                // type stays -1 when pushType matches none of the label lists. Missed and answered
                // calls both give 1, and a later match can overwrite an earlier one.
                int type = -1;
                //设备上线
                if (message.pushType.equals("设备上线") || message.pushType.equalsIgnoreCase("DEVICE START") ||
                        message.pushType.equals("앱으로 접속") || message.pushType.equalsIgnoreCase("Online") || message.pushType.equalsIgnoreCase("En ligne")
                        || message.pushType.equals("設備上線") || message.pushType.equals("オンライン") || message.pushType.equals("En línea") || message.pushType.equals("Онлайн")) {
                    type = 0;

                }
                if (message.pushType.equals("未接来电") || message.pushType.equalsIgnoreCase("MISSED CALL") ||
                        message.pushType.equals("부재중 울림") || message.pushType.equalsIgnoreCase("Anrufe in Abwesenheit") || message.pushType.equalsIgnoreCase("Appel manqué") ||
                        message.pushType.equals("未接來電") || message.pushType.equals("不在着信") || message.pushType.equals("Cevapsız Çağrı") || message.pushType.equals("Llamada perdida")
                        || message.pushType.equals("Zmeškaná událost/volání") || message.pushType.equals("Chiamata Persa") || message.pushType.equals("Пропущенный звонок") || message.pushType.equals("Nem fogadott hívás")) {
                    type = 1;
                }
                if (message.pushType.equals("已接来电") || message.pushType.equalsIgnoreCase("ANSWERED CALL") || message.pushType.equals("통화 완료") ||
                        message.pushType.equalsIgnoreCase("Angenommene Anrufe") || message.pushType.equalsIgnoreCase("Appel répondu") || message.pushType.equals("已接來電")
                        || message.pushType.equals("応答された通話") || message.pushType.equals("Cevaplanan Çağrı") || message.pushType.equals("Llamada respondida") || message.pushType.equals("Uskutečněný hovor")
                        || message.pushType.equals("Chiamata Risposta") || message.pushType.equals("Ответ на звонок") || message.pushType.equals("Fogadott hívás")) {
                    type = 1;
                }

                //移动侦测
                if (message.pushType.equals("移动侦测") || message.pushType.equalsIgnoreCase("MOTION DETECTION") || message.pushType.equals("동작 감지") || message.pushType.equalsIgnoreCase("Bewegungserkennung") ||
                        message.pushType.equalsIgnoreCase("Détection de mouvement") || message.pushType.equals("移動偵測") || message.pushType.equals("動作検出") || message.pushType.equals("Hareket Algılandı")
                        || message.pushType.equals("Detección de movimiento") || message.pushType.equals("Detekce pohybu") || message.pushType.equals("Rilevamento di movimento") || message.pushType.equals("Обнаружение движения") || message.pushType.equals("Mozgásérzékelés")) {
                    type = 2;
                }

                //防盗报警
                if (message.pushType.equals("防盗报警!") || message.pushType.equalsIgnoreCase("Device Alarm!") || message.pushType.equals("경계 알람") || message.pushType.equalsIgnoreCase("Alarmanlage!") ||
                        message.pushType.equalsIgnoreCase("Alarme anti-effraction!") || message.pushType.equals("防盜報警!") || message.pushType.equals("盗難警報!") || message.pushType.equals("Hırsız alarmı!") || message.pushType.equals("Dispositivo de alarma!")
                        || message.pushType.equals("Poplach zařízení!") || message.pushType.equals("Allarme Dispositivo!") || message.pushType.equals("Сигнал тревоги!") || message.pushType.equals("Eszköz riasztás!")) {
                    type = 3;
                }
                // 低电
                if (message.pushType.equals("电池电量过低，请及时充电!") || message.pushType.equalsIgnoreCase("The battery is too low, please charge it in time!") || message.pushType.equals("배터리가 너무 낮 으면 시간 내에 충전하십시오!") ||
                        message.pushType.equalsIgnoreCase("Baterie je příliš nízká, prosím ji nabijte včas!") || message.pushType.equalsIgnoreCase("Der Akku ist zu schwach, bitte laden Sie ihn rechtzeitig auf!") || message.pushType.equals("電池電量過低，請及時充電!")
                        || message.pushType.equals("電池が消耗しています。充電してください。") || message.pushType.equals("La batería está muy baja, ¡cárguela a tiempo!") || message.pushType.equals("La batterie est trop faible, chargez-la à temps!")
                        || message.pushType.equals("La batteria è troppo bassa, si prega di caricarla in tempo!") || message.pushType.equals("Batarya çok zayıf, lütfen zamanında şarj edin!") || message.pushType.equals("Аккумулятор разряжен, пожалуйста, зарядите его вовремя!")
                        || message.pushType.equals("Az akkumulátor túl alacsony, kérjük töltse fel időben!")) {
                    type = 4;
                }

                // The video screen receives the device, pushTime, pushPts, the numeric type and a
                // flag marking that it was opened from this list; it then slides in from the
                // right.
                Intent intent = new Intent(activity, CloudVideoActivity.class);
                intent.putExtra("DEVICE", message.getDevice());
                intent.putExtra("PUSHMESSAGE", message.pushTime);
                intent.putExtra("PUSHMESSAGEPTS", message.pushPts);
                intent.putExtra("TYPE", type);
                intent.putExtra("ISFROMMESSAGE", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, not even a footer. Otherwise one extra row follows
        // the messages: 3 messages give 4 rows, with the footer at position 3.
        return pushMessages.size() == 0 ? 0 : pushMessages.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position returns 0 (the footer), which matches the footer branch in
        // onCreateViewHolder.
        return position + 1 == getItemCount() ? 0 : 1;
    }

    /**
     * Holds a message row's views, looked up once for each inflated layout so binding does no
     * lookups.
     */
    private class MessageHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView devName, typeText, dateText, videoPlayText;
        private ImageView videoPlay, btnVideoPlayIcon, typeImage;


        private MessageHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.message_check);
            this.devName = itemView.findViewById(R.id.message_dev_name);
            this.typeText = itemView.findViewById(R.id.message_type);
            this.dateText = itemView.findViewById(R.id.message_date);
            this.videoPlayText = itemView.findViewById(R.id.message_video_play_text);
            this.btnVideoPlayIcon = itemView.findViewById(R.id.message_video_play_icon);
            this.videoPlay = itemView.findViewById(R.id.message_video_play);
            this.typeImage = itemView.findViewById(R.id.img_message_type);
        }
    }

    /**
     * The footer needs no fields, since onBindViewHolder only toggles its visibility.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        private FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Leaves delete mode, removes every selected message from the list and from the device
     * database, and returns the number of messages left. It returns -1 and removes nothing when no
     * row is selected. Each position is reduced by the number already removed, because every
     * removal shifts the later rows up: the selection {5, 2, 7} is processed as 2, then 4, then 5.
     */
    public int deleteSelected() {
        deleteMode = false;
        if (selectedPositions.size() == 0) {
            return -1;
        }
        if (sortComparator == null) {
            sortComparator = (lhs, rhs) -> compareAscending(lhs, rhs);
        }
        // The shift above only works in ascending order. Taking 7 before 2 would remove row 7 and
        // then row 2 - 1 = 1, which is the wrong row.
        Collections.sort(selectedPositions, sortComparator);
        int removeCount = 0;
        for (Integer pos : selectedPositions) {
            int position = pos - removeCount;
            Logger.log("MessageAdapter", "delete pos : " + pos + ", removeCount : " + removeCount + ", mPushMessages.size : " + pushMessages.size(), false, false);
            // A negative shifted position is skipped and is not counted as a removal.
            if (position < 0) {
                continue;
            }
            PushMessage pushMessage = pushMessages.get(position);
            // The removal is announced before the element leaves the list, and the database row is
            // deleted after that.
            notifyItemRemoved(position);
            pushMessages.remove(pushMessage);
            DeviceDbManager.getInstance().deletePushMessage(pushMessage);
            removeCount++;
        }
        // With no message left the footer row goes too; after the removals above it is row 0.
        if (pushMessages.isEmpty()) {
            notifyItemRemoved(0);
        }
        // Rebinding every remaining row refreshes the positions stored in the tags, which shifted
        // with the removals.
        notifyItemRangeChanged(0, getItemCount());
        // Clearing the list keeps the next deletion from reusing positions that are now stale.
        selectedPositions.clear();
        return pushMessages.size();
    }

    /**
     * Negative when lhs < rhs, so this sorts ascending, the order deleteSelected needs.
     */
    private static int compareAscending(Integer lhs, final Integer rhs) {
        if (rhs < lhs) {
            return 1;
        }
        if (rhs > lhs) {
            return -1;
        }
        return 0;
    }
}
