/*
 * Shows the detail page of one recommended playlist and lets the user start, pause or resume
 * moving it to the watch. onCreate rebuilds the playlist from intent extras into listInfo, builds
 * the views, shows the loading state and asks the shared MusicDataSourceManager for details. The
 * manager's listener posts messages 1, 2 and 3 to a Handler created in onCreate on the main
 * thread, and handleMessage sends them to the load, error and refresh paths there. Loaded or
 * refreshed data goes to the adapter and to updateActionButton, which stores the newest
 * MusicDetailInfo as the button's tag. The button's click listener reads that tag and hands it to
 * handleActionClick.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.alvalin.tws.phoneside.musictransfer.business.MusicItem;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDataSourceManager;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDataSourceProvider;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicDetailInfo;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicListItem;
import com.alvalin.tws.phoneside.musictransfer.util.FileUtils;
import com.alvalin.tws.phoneside.musictransfer.util.MusicPrefs;
import com.alvalin.tws.phoneside.musictransfer.util.NetworkUtil;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.views.ImageLoaderCreator;
import com.alvalin.tws.phoneside.musictransfer.views.MultiUIStatesView;
import com.alvalin.tws.phoneside.musictransfer.views.StickyListView;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.widget.CheckBox;
import com.alvalin.tws.phoneside.musictransfer.views.ActivityHolder;
import com.tencent.tws.assistant.widget.TwsButton;
import com.tencent.tws.util.TosUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import tws.component.log.TwsLog;

/**
 * V推荐列表详情页界面
 */
public class MusicRecommendDetailActivity extends TwsActivity implements Handler.Callback {

    private static final String TAG = "MusicRecommendDetailActivity";

    /**
     * Created with no data in initViews; items arrive only through setData, either on a successful
     * load or from an existing transfer task when loading fails.
     */
    private MusicAdapter<MusicItem> adapter;

    /**
     * Bound to this activity as its Callback, so every listener message ends in handleMessage on
     * the thread that built it in onCreate.
     */
    private Handler handler;
    private MusicDataSourceManager detailManager;

    private MultiUIStatesView statesView;
    private View errorView;
    private NetworkImageView coverImageView;// 歌单封面
    private TextView descriptionView;// 歌单描述
    private StickyListView contentListView;// 歌单
    private TwsButton actionButton;// 行为按钮

    /**
     * Filled from intent extras in onCreate; its name is the title and the key MusicTaskManager
     * uses to find this playlist's task.
     */
    private MusicListItem listInfo;

    /**
     * Reads the MusicDetailInfo that updateActionButton stores as the tag. Before any detail has
     * loaded the tag is null, so a click is only logged and ignored.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MusicDetailInfo detailInfo = null;
            if (view.getTag() == null) {

            } else {
                detailInfo = (MusicDetailInfo) view.getTag();
            }
            if (detailInfo == null) {
                TwsLog.e(TAG, "ActionBtn onclick occur an error"
                        + " , tag data : detailInfo  is null !!");
                return;
            } else {
                handleActionClick(detailInfo);
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MusicRecommendDetailActivity.this.onRetryClicked();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy so the holder's stack only contains live instances.
        ActivityHolder.getInstance().pushActivity(this);
        // Window features must be requested before setContentView; the overlay action bar is why
        // adjustTopMargin pushes the error view down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        this.setContentView(R.layout.music_recommend_detail_layout);

        // Created before setListener so that no callback can reach a null handler.
        handler = new Handler(this);
        // 初始化数据Manager
        detailManager = MusicDataSourceManager.getInstance();
        // The manager is a shared singleton with a single listener. Setting it here replaces any
        // earlier one, and onDestroy clears it. Message codes 1 (loaded), 2 (failed) and 3
        // (updated) must match handleMessage.
        detailManager.setListener(new MusicDataSourceManager.DetailListener() {

            @Override
            public void onDetailLoaded(MusicDetailInfo info) {
                Message msg = handler.obtainMessage(1, info);
                handler.sendMessage(msg);
            }

            @Override
            public void onDetailUpdated(MusicDetailInfo info) {
                Message msg = handler.obtainMessage(3, info);
                handler.sendMessage(msg);
            }

            @Override
            public void onDetailFailed(int code) {
                Message msg = handler.obtainMessage(2, code);
                handler.sendMessage(msg);
            }
        });

        // 读取歌单信息
        int listId = getIntent().getIntExtra("list_id", 0);
        // Missing extras fall back to id 0 and status 0, and status 0 shows the start-download
        // text.
        int listStatus = getIntent().getIntExtra("list_status", 0);
        String listName = getIntent().getStringExtra("list_name");
        String listDescription = getIntent().getStringExtra("list_description");
        String listPreviewUrl = getIntent().getStringExtra("list_preview_url");
        String listCoverUrl = getIntent().getStringExtra("list_cover_url");
        ArrayList<String> ids = getIntent().getStringArrayListExtra("list_item_ids");
        listInfo = new MusicListItem();
        listInfo.setId(listId);
        listInfo.setStatus(listStatus);
        listInfo.setName(listName);
        listInfo.setDescription(listDescription);
        listInfo.setPreviewUrl(listPreviewUrl);
        listInfo.setCoverUrl(listCoverUrl);
        listInfo.setItemIds(ids);
        // initViews must follow the listInfo setup because setupActionBar reads its name.
        // requestDetail must come after initViews because showLoading needs statesView.
        initViews();
        requestDetail();
    }

    private void initViews() {
        setupActionBar();
        statesView = (MultiUIStatesView) findViewById(R.id.multi_states_view);
        // The error state's own view holds the retry button configured below.
        errorView = statesView.getStateView(MultiUIStatesView.VIEW_STATE_ERROR);
        coverImageView = (NetworkImageView) findViewById(R.id.music_image_view);
        descriptionView = (TextView) findViewById(R.id.music_list_description);
        adapter = new MusicAdapter<>(MusicRecommendDetailActivity.this, null,
                MusicAdapter.UiType.UI_TYPE_MUSIC_1);

        contentListView = (StickyListView) findViewById(R.id.music_detail_content);
        contentListView.setAdapter(adapter);
        actionButton = (TwsButton) findViewById(R.id.music_detail_action_button);
        actionButton.setOnClickListener(actionClickListener);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.recommend_music_status_button_text_size));
        actionButton.setText(getString(R.string.recommend_music_detail_download_start));

        TwsButton errorButton = (TwsButton) errorView
                .findViewById(R.id.recommend_music_network_error_retry_view);
        errorButton.setOnClickListener(retryClickListener);
        errorButton.setText(getString(R.string.recommend_music_press_retry_when_network_error));
        errorButton.setTextColor(
                getResources().getColor(R.color.recommend_music_error_view_btn_text_color));
        errorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.recommend_music_error_view_retry_text_size));
        // Keeps the error view and its retry button from being hidden under the overlaid action
        // bar.
        adjustTopMargin(errorView);

    }

    private void dismissLoading(int state) {
        TwsLog.i(TAG, "dismissLoading() ...");
        statesView.setViewState(state);
    }

    /**
     * Top margin is action bar height plus second tab height minus shadow height. For example 144,
     * 120 and 6 px give 258 px. Both branches set the same margin. Views whose params are not
     * MarginLayoutParams are left unchanged.
     */
    private void adjustTopMargin(View view) {
        Resources resources = getResources();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = resources.getDimensionPixelSize(R.dimen.tws_action_bar_height)
                + resources.getDimensionPixelSize(R.dimen.tws_action_bar_tab_second_height) - resources
                .getDimensionPixelSize(R.dimen.tws_action_bar_shadow_height);
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            if (TosUtils.isTosPhone() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, height, 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, height, 0, 0);
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Acts on the status of the info taken from the button tag. 0 and 12 start a transfer, 10 and
     * 11 pause the download, and 13 and 22 resume it. Any other status, such as 20, 21 or 23, does
     * nothing.
     */
    private void handleActionClick(MusicDetailInfo detailInfo) {
        MusicListItem item = detailInfo.getListItem();
        String listName = item.getName();
        int status = item.getStatus();

        TwsLog.d(TAG,
                "ActionBtn onclick :" + listName
                        + " status :" + status
        );
        switch (status) {
            case 0:
            case 12: {
                // Checks run in order: no network shows a toast, then a false warning preference
                // shows the dialog, and only otherwise does the transfer start at once.
                if (!NetworkUtil.isNetworkAvailable()) {// 网络不可用
                    Toast.makeText(MusicRecommendDetailActivity.this,
                            R.string.recommend_music_no_network_warn_message, Toast.LENGTH_SHORT)
                            .show();
                } else if (!MusicPrefs.isWifiTransferWarn(MusicRecommendDetailActivity.this)) {
                    // 提示用户WIFI传输
                    showWifiTransferWarning(detailInfo);

                } else {
                    // 用户已选择不再提示
                    MusicTaskManager.getInstance().addTransfer(MusicRecommendDetailActivity.this,
                            detailInfo);
                }
            }
            break;
            case 10: // 点击停止任务
            case 11: {// 点击停止任务

                // Tasks are looked up by playlist name, not by id.
                MusicTaskManager.getInstance().pauseDownload(listName);
            }
            break;
            case 13:
            case 22: {// 点击继续传输
                MusicTaskManager.getInstance().doTransfer(listName);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The result never returns here; it arrives later through the listener and handler as message
     * 1 or 2.
     */
    private void requestDetail() {
        showLoading();
        detailManager.requestDetail(listInfo);
    }

    /**
     * An existing transfer task for this playlist name takes precedence over the error. Its items
     * fill the list and the info goes to MusicDataSourceProvider. Without a task, code 1 shows the
     * empty state and code 2 shows the error state with retry. Any other code leaves the state
     * unchanged.
     */
    private void handleDetailDataLoadError(int code) {
        TwsLog.w(TAG,
                "handleDetailDataLoadError ,  erroCode :" + code
        );

        // 检查是否已有,优先使用manager里的list
        MusicDetailInfo data = MusicTaskManager.getInstance().getTransferRequest(listInfo.getName());
        if (data != null) {// 有任务，获取最新的任务状态并更新
            adapter.setData(data.getItems());
            adapter.notifyDataSetChanged();
            MusicDataSourceProvider.getInstance().onDetailRequested(data);

        } else {
            switch (code) {
                case 1:
                    dismissLoading(MultiUIStatesView.VIEW_STATE_EMPTY);
                    break;
                case 2:
                    dismissLoading(MultiUIStatesView.VIEW_STATE_ERROR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The positive button starts the transfer. The negative button only dismisses the dialog. The
     * checkbox saves the preference on every toggle, so checking it and then cancelling still
     * stops later warnings.
     */
    private void showWifiTransferWarning(final MusicDetailInfo detailInfo) {
        View wifiTransferWarnDlgView = LayoutInflater.from(this)
                .inflate(R.layout.music_wifi_transfer_protocol_warn_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog wifiTransferWarnDlg = builder
                .setView(wifiTransferWarnDlgView)
                .setTitle(R.string.recommend_music_wifi_transfer_warn_title)
                .setPositiveButton(getString(R.string.recommend_music_wifi_transfer_warn_positive),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MusicTaskManager.getInstance().addTransfer(MusicRecommendDetailActivity.this,
                                        detailInfo);

                            }
                        }).setNegativeButton(
                        getString(R.string.recommend_music_wifi_transfer_warn_negative), null)
                .create();
        CheckBox checkBox = (CheckBox) wifiTransferWarnDlgView.findViewById(R.id.checkBox);
        checkBox.setText(R.string.recommend_music_wifi_transfer_warn_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicPrefs.saveWifiTransferWarn(MusicRecommendDetailActivity.this, isChecked);
            }
        });
        TextView msg = (TextView) wifiTransferWarnDlgView.findViewById(R.id.message);
        msg.setText(R.string.recommend_music_wifi_transfer_warn_message);
        wifiTransferWarnDlg.show();
    }

    private void showLoading() {
        statesView.setViewState(MultiUIStatesView.VIEW_STATE_LOADING);
    }

    /**
     * Does not call setData, so the list redraws whatever items the adapter already holds; only
     * the button gets the new info.
     */
    private void refreshDetail(MusicDetailInfo info) {
        adapter.notifyDataSetChanged();
        updateActionButton(info);

    }

    private void onRetryClicked() {
        requestDetail();
    }

    /**
     * Switches to the content state first, then back to empty if data is null. Otherwise it fills
     * the cover, description, header and list, and sets the button from the data's status.
     */
    private void handleDetailDataLoaded(MusicDetailInfo data) {
        dismissLoading(MultiUIStatesView.VIEW_STATE_CONTENT);
        if (data == null) {
            TwsLog.e(TAG,
                    "handleDetailDataLoaded occur an erro , info is null , show empty view !!!"
            );
            statesView.setViewState(MultiUIStatesView.VIEW_STATE_EMPTY);
        } else {
            MusicListItem info = data.getListItem();
            // Spaces in the image URL are percent-encoded before loading, so "a b.jpg" becomes
            // "a%20b.jpg"; no other characters are escaped.
            coverImageView.setImageUrl(info.getImageUrl().replaceAll(" ", "%20"),
                    ImageLoaderCreator.getInstance().getImageLoader());
            descriptionView.setText(info.getDescription());
            int count = data.getCount();
            long size = data.getTotalSize();

            // The header shows the item count and the total size, with the size run through
            // FileUtils.formatSize.
            String detailText = String.format(getString(R.string.music_list_detail), String.valueOf(count),
                    FileUtils.formatSize(size));
            contentListView.setHeaderText(detailText);
            adapter.setData(data.getItems());
            adapter.notifyDataSetChanged();
            updateActionButton(data);
        }
    }

    // 设置标题
    private void setupActionBar() {
        String listName = listInfo.getName();
        ActionBar actionBar = getTwsActionBar();
        
        actionBar.setTitle(listName);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommend_music_actionbar_bg));
    }

    // 设置状态
    private void updateActionButton(MusicDetailInfo info) {
        String btnText = "";
        int status = info.getListItem().getStatus();
        TwsLog.d(TAG, "updata detailInfo status:" + status);
        switch (status) {
            case 0: {
                btnText = getString(R.string.recommend_music_detail_download_start);
                actionButton.setText(btnText);
                actionButton
                        .setTextColor(getResources().getColor(R.color.tws_button_textColor_Recommended));
                actionButton.setProgress(0);
            }
            break;
            case 10:
            case 11: {// 下载中
                TwsLog.d(TAG, "updata detailInfo ,size:" + info.getDownloadedSize());
                // Shows download progress as a percentage through formatPercent, while the bar
                // uses the info's own getProgress value.
                btnText = formatPercent(info.getDownloadedSize(), info.getTotalSize());
                actionButton.setTextColor(getResources().getColor(R.color.tws_button_textColor_Progress));
                actionButton.setText(btnText);
                actionButton.setProgress(info.getProgress());
            }
            break;
            case 12: {
                btnText = getString(R.string.recommend_music_detail_download_pause);
                actionButton.setText(btnText);
                actionButton
                        .setTextColor(getResources().getColor(R.color.tws_button_textColor_Recommended));
                actionButton.setProgress(0);
            }
            break;
            case 20:
            case 21: {// 传输中
                btnText = String.format(getString(R.string.recommend_music_detail_transfer),
                        info.getTransferredCount(), info.getCount());
                actionButton.setTextColor(getResources().getColor(R.color.tws_button_textColor_Progress));
                actionButton.setText(btnText);
                // Integer division: 3 of 8 transferred gives 37.
                actionButton.setProgress(info.getTransferredCount() * 100 / info.getCount());
            }
            break;
            case 23: {// 传输完成
                btnText = getString(R.string.recommend_music_detail_transfer_finish);
                actionButton
                        .setTextColor(getResources().getColor(R.color.tws_button_textColor_Recommended));
                actionButton.setText(btnText);
                actionButton.setProgress(0);
            }
            break;
            case 13:
            case 22: {
                btnText = getString(R.string.recommend_music_detail_transfer_continue);
                actionButton
                        .setTextColor(getResources().getColor(R.color.tws_button_textColor_Recommended));
                actionButton.setText(btnText);
                actionButton.setProgress(0);
            }
            break;
            default:
                break;
        }
        // Set for every status, so the click handler always acts on the newest info, even when the
        // status is unknown.
        actionButton.setTag(info);
    }

    /**
     * Adds 1 to both values, so a total of 0 yields 100% instead of dividing by zero. For example
     * 499 of 999 gives 500/1000, shown as "50%". The percent format rounds to whole percent by
     * default.
     */
    private String formatPercent(long done, long total) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        return nf.format((float) (done + 1) / (total + 1));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes match the listener in onCreate: 1 loaded, 2 failed, 3 updated.
        switch (msg.what) {
            case 1:
                MusicDetailInfo info = (MusicDetailInfo) msg.obj;
                handleDetailDataLoaded(info);
                break;
            case 2:
                // The error code arrives as an autoboxed Integer from obtainMessage(2, code).
                int error = (Integer) msg.obj;
                handleDetailDataLoadError(error);
                break;
            case 3:
                MusicDetailInfo updatedInfo = (MusicDetailInfo) msg.obj;
                refreshDetail(updatedInfo);
                break;
            default:
                break;
        }
        // Returning false lets Handler's own handleMessage also run, which for a plain Handler
        // does nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        TwsLog.i(TAG, "onDestroy()...");
        ActivityHolder.getInstance().popActivity(this);
        super.onDestroy();

        // Detaches this activity from the shared manager so later results are not posted to a
        // destroyed page.
        if (detailManager != null) {
            detailManager.setListener(null);
        }
    }
}
