/*
 * Binds one download-task row: an icon, the list name, a size line, and either an action button or
 * a checkbox. createView inflates the row and caches its child views, and bindData fills them from
 * a MusicTaskInfo on every bind. The bound item reaches the throttled click listener through the
 * button's tag, and the listener picks a MusicTaskManager call from the task's status. The parent
 * ListView's choice mode decides whether the button or the checkbox is shown.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.BaseViewHolder;
import com.tencent.tws.assistant.widget.ListView;

import java.io.File;
import java.text.NumberFormat;

import tws.component.log.TwsLog;

public class MusicDownloadViewHolder extends BaseViewHolder<MusicTaskInfo> {
    private Context context;
    private NetworkImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private RounderCornerProgressButton actionButton;
    private CheckBox checkBox;
    private ListView listView;

    /**
     * Uses the default percent format, which multiplies by 100 and shows no fraction digits here.
     * Adding one to both values keeps the divisor at least one for any non-negative total.
     */
    private String formatPercent(long progress, long total) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat.format((progress + 1) / (float) (total + 1));
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        // The cast requires the parent to be the assistant-widget ListView. Its choice mode is
        // read again on each bind, so re-binding picks up a mode change.
        listView = (ListView) parent;
        context = parent.getContext();
        View itemView = inflater.inflate(R.layout.music_download_list_item_layout, null);
        iconView = (NetworkImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        sizeView = (TextView) itemView.findViewById(R.id.size);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        actionButton = (RounderCornerProgressButton) itemView.findViewById(R.id.action);
        // Each holder has its own listener, so the 500 ms throttle applies to repeated presses on
        // this row's button.
        actionButton.setOnClickListener(clickListener);
        return itemView;
    }

    @Override
    public void bindData(int position, MusicTaskInfo itemData) {
        TwsLog.d("MusicDownloadViewHolder", "position = " + position + " itemData = " + itemData + " " + itemData.getListName() + " downloadsize:" + itemData.getTotalTransferred() + " status:" + itemData.getStatus());
        iconView.setDefaultImageResId(R.drawable.ic_music_list_default);
        // A local icon named after the list under MusicTaskManager.iconDir is preferred. Otherwise
        // the task's current URL is loaded, with spaces encoded as %20.
        String fileName = MusicTaskManager.iconDir + File.separator + itemData.getListName() + ".png";
        File icon = new File(fileName);
        if (icon.exists()) {
            iconView.setImageUrl(fileName, ImageLoaderCreator.getInstance().getImageLoader());
        } else {
            iconView.setImageUrl(itemData.getCurrentUrl().replaceAll(" ", "%20"), ImageLoaderCreator.getInstance().getImageLoader());
        }
        nameView.setText(itemData.getListName());
        sizeView.setText(String.format(context.getString(R.string.private_music_info), String.valueOf(itemData.getProgress()), FileUtils.formatSize(itemData.getTotalSize())));
        // Each pair of statuses sets the button's bar and label. A status not listed here leaves
        // the button as the previous bind left it.
        switch (itemData.getStatus()) {
            // Statuses 0 and 12 show the continue-download label on an empty bar, and a click on
            // them calls doDownload.
            case 0:
            case 12:
                actionButton.setProgress(0);
                actionButton.setText(R.string.download_music_continue);
                actionButton.restoreBackground();
                break;
            case 10:
            case 11:
                // A total not known yet (0) gives an empty bar. The bar and the label can differ
                // by one: 30 of 120 gives 25 for the bar but 31/121, shown as 26%.
                int percent = itemData.getTotalSize() == 0 ? 0 : (int) (itemData.getTotalTransferred() * 100 / itemData.getTotalSize());
                String result = formatPercent(itemData.getTotalTransferred(), itemData.getTotalSize());
                actionButton.setProgress(percent);
                actionButton.setText(result);
                actionButton.restoreBackground();
                break;
            // Statuses 13 and 22 show the transfer-continue label, and a click on them calls
            // doTransfer.
            case 13:
            case 22:
                actionButton.setProgress(0);
                actionButton.setText(R.string.recommend_music_detail_transfer_continue);
                actionButton.restoreBackground();
                break;
            // Statuses 20 and 21 call resetProgress instead of restoreBackground, and the click
            // listener takes no action for them.
            case 20:
            case 21:
                actionButton.setProgress(0);
                actionButton.setText(R.string.download_music_transfer);
                actionButton.resetProgress();
                break;
        }
        // choice mode 0: none, 2: multiple
        switch (listView.getChoiceMode()) {
            case AbsListView.CHOICE_MODE_NONE:
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
                actionButton.setVisibility(View.VISIBLE);
                // The tag is set only in this mode, which is also the only mode in which the
                // button is visible and can be clicked.
                actionButton.setTag(itemData);
                break;
            case AbsListView.CHOICE_MODE_MULTIPLE:
                actionButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                // The checkbox shows the task's paused flag.
                checkBox.setChecked(itemData.isPaused());
                break;
        }
    }

    /**
     * use ThrottledClickListener to prevent user continuous click on the same item.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onItemClick(View view) {
            // The tag holds the MusicTaskInfo from the row's latest bind, so the status read here
            // is the one the button was drawn for.
            MusicTaskInfo info = (MusicTaskInfo) view.getTag();
            final int status = info.getStatus();
            String listName = info.getListName();
            TwsLog.d("MusicDownloadViewHolder", "onContinuousClick,listName:" + listName + " status:" + status);
            switch (status) {
                // Statuses 10 and 11, the ones shown with a percentage, pause the download.
                // Statuses not listed do nothing.
                case 0:
                case 12:
                    MusicTaskManager.getInstance().doDownload(listName);
                    break;
                case 10:
                case 11:
                    MusicTaskManager.getInstance().pauseDownload(listName);
                    break;
                case 13:
                case 22:
                    MusicTaskManager.getInstance().doTransfer(listName);
                    break;
                default:
                    break;
            }
        }
    };
}
