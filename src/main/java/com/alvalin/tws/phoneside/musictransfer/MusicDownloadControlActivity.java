/*
 * Lists music transfer tasks from MusicTaskManager and lets the user select and delete them in a
 * multiple-choice delete mode. The list is loaded once in initView and then kept current by
 * onTaskChanged, which the manager can call while the activity is registered as an observer, from
 * initView until onDestroy. A long press enters delete mode: ongoing work is paused, the list
 * switches to CHOICE_MODE_MULTIPLE, an action mode with a delete item starts, and checkedItems
 * tracks the selection, each selected task also being marked with setPaused(true). The delete item
 * opens a confirm dialog, and either answer leaves delete mode, which resumes ongoing work and
 * clears every task's paused flag.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskInfo;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskListener;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.views.MusicDownloadViewHolder;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.MusicItemAdapter;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.assistant.app.TwsDialog;
import com.tencent.tws.assistant.widget.AdapterView;
import com.tencent.tws.assistant.widget.ListView;
import com.tencent.tws.assistant.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tws.component.log.TwsLog;

public class MusicDownloadControlActivity extends TwsActivity implements MusicTaskListener {
    private static final String TAG = "MusicDownloadControlActivity";
    /**
     * Same id for showTwsDialog, onCreateTwsDialog and dismissTwsDialog; the three must agree for
     * the confirm dialog to be built and closed.
     */
    private static final int DIALOG_DELETE_DOWNLOADING = 1;

    private ListView listView;
    private View emptyView;
    private Handler handler;

    private MusicItemAdapter<MusicTaskInfo> adapter;
    private ArrayList<MusicTaskInfo> taskList;

    /**
     * Null outside delete mode. enterDeleteMode creates it and exitDeleteMode sets it back to
     * null, so updateTitle and deleteCheckedTasks, which read it without a check, may run only in
     * delete mode.
     */
    private List<MusicTaskInfo> checkedItems;
    private ToggleButton selectAllToggle;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_download_manager_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicTaskManager.getInstance().removeTaskObserver(this);
    }

    private void initView() {
        setupActionBar();

        taskList = MusicTaskManager.getInstance()
                .getAllTaskData();

        adapter = new MusicItemAdapter<MusicTaskInfo>();
        adapter.init(this, MusicDownloadViewHolder.class);
        adapter.setData(taskList);

        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        handler = new Handler();

        // Paired with removeTaskObserver in onDestroy; without that removal the manager would keep
        // calling a destroyed activity.
        MusicTaskManager.getInstance().addTaskObserver(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // While delete mode is already on, the long press is reported as not handled, and
                // selection is left to the click listener.
                if (isDeleteMode()) {
                    return false;
                }
                enterDeleteMode();

                ListView parentListView = (ListView) parent;
                MusicTaskInfo item = (MusicTaskInfo) parentListView.getItemAtPosition(position);
                // If no item is at that position, delete mode is still entered with nothing
                // selected.
                if (item == null) {
                    return true;
                }
                TwsLog.i(TAG, "onItemLongClick position = " + position + ", " + item.getListName());

                // The pressed row becomes the first selection. The title, the select-all toggle
                // and the delete item's enabled state are then refreshed to match.
                toggleItem(view, position, item);
                updateTitle();
                updateSelectAllState();
                invalidateActionMode();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ListView parentListView = (ListView) parent;
                MusicTaskInfo item = (MusicTaskInfo) parentListView.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                // Outside delete mode a tap on a row does nothing.
                if (isDeleteMode()) {
                    toggleItem(view, position, item);
                    updateTitle();
                    updateSelectAllState();
                    invalidateActionMode();

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Flips the row's checkbox and copies the new state to both the task's paused flag and
     * checkedItems. deleteCheckedTasks later trusts the paused flag. A row view without a checkbox
     * changes nothing.
     */
    private void toggleItem(View view, int position, MusicTaskInfo item) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        TwsLog.w(TAG, "onItemClick position = " + position + ", " + item.getListName());
        if (checkBox != null) {
            checkBox.toggle();
            if (checkBox.isChecked()) {
                item.setPaused(true);
                checkedItems.add(item);
            } else {
                item.setPaused(false);
                checkedItems.remove(item);
            }
        }
    }

    /**
     * Walks the adapter positions after the header views. With checked true it marks every task
     * paused and adds those not already in checkedItems, so there are no duplicates; with false it
     * unmarks them and removes them. Outside delete mode it returns at once. The toggle itself is
     * not touched here.
     */
    private void setAllChecked(boolean checked) {
        if (checkedItems == null) {
            return;
        }
        final int count = listView.getAdapter().getCount();
        for (int i = listView.getHeaderViewsCount(); i < count; i++) {
            MusicTaskInfo item = (MusicTaskInfo) listView.getItemAtPosition(i);
            if (checked) {
                item.setPaused(true);
                if (checkedItems.contains(item)) {
                    continue;
                }
                checkedItems.add(item);
            } else {
                item.setPaused(false);
                checkedItems.remove(item);
            }
            adapter.notifyDataSetChanged();
        }
        updateTitle();
        invalidateActionMode();
    }

    /**
     * Matches by list name with equals and returns the first hit. An event object that is a
     * different instance but has the same list name therefore resolves to the entry already
     * listed.
     */
    private MusicTaskInfo findTask(MusicTaskInfo task) {
        if (taskList == null || taskList.isEmpty() || task == null) {
            return null;
        }
        Iterator<MusicTaskInfo> iterator = taskList.iterator();
        while (iterator.hasNext()) {
            MusicTaskInfo info = iterator.next();
            if (info.getListName().equals(task.getListName())) {
                return info;
            }
        }
        return null;
    }

    private void setupActionBar() {
        ActionBar actionBar = getTwsActionBar();
        actionBar.setTitle(R.string.activity_music_downloadmanager);

        final int color = getResources().getColor(R.color.action_bar_bg_color);
        actionBar.setActionBarBGColor2(color);
    }

    @Override
    public void onTaskChanged(final MusicTaskInfo data) {
        TwsLog.d(TAG, "onTaskStateChanged data:" + data.getListName() + " status:" + data.getStatus());
        // The list change and the adapter refresh run on the looper of the thread that built
        // handler in initView, the activity's thread, whatever thread the manager calls from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int status = data.getStatus();
                MusicTaskInfo task = findTask(data);
                // statuses 23 and 0 drop the task from the list
                if (status == 23 || status == 0) {
                    if (task != null) {
                        taskList.remove(task);
                    }
                } else if (task == null){
                    taskList.add(data);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing unless the list is in multiple-choice mode, which makes a second call harmless.
     * The confirm dialog calls this with false, and then actionMode.finish() leads to
     * onDestroyActionMode calling it with true, which returns at this guard.
     */
    private void exitDeleteMode(boolean updateUIWithAdapter) {
        final int choiceMode = listView.getChoiceMode();
        // 2: multiple choice mode
        if (choiceMode != AbsListView.CHOICE_MODE_MULTIPLE) {
            TwsLog.w(TAG, "exitDeleteMode choiceMode = " + choiceMode);
            return;
        }

        MusicTaskManager.getInstance().resumeOngoingTask();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        clearTaskSelection();
        selectAllToggle = null;
        checkedItems = null;
        if (updateUIWithAdapter) {
            adapter.notifyDataSetChanged();
        }
        getTwsActionBar().twsSetActionModeBackOnClickListener(null);
    }

    /**
     * A checked toggle means "not every row is selected". With 3 rows, no headers and 3 selected,
     * 3 - 0 == 3 sets it unchecked; with 2 selected it is set checked. The listener is detached
     * during setChecked so that this sync does not call setAllChecked.
     */
    private void updateSelectAllState() {
        if (selectAllToggle == null) {
            return;
        }
        int checkedItemsCount = checkedItems.size();
        int headerViewsCount = listView.getHeaderViewsCount();
        int listItemCount = listView.getAdapter().getCount();
        selectAllToggle.setOnCheckedChangeListener(null);
        if (listItemCount - headerViewsCount == checkedItemsCount) {
            selectAllToggle.setChecked(false);
        } else {
            selectAllToggle.setChecked(true);
        }
        selectAllToggle.setOnCheckedChangeListener(checkedChangeListener);
    }

    private boolean isDeleteMode() {
        return listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
    }

    /**
     * Needs checkedItems and actionMode to be set, so it may be called only in delete mode. The
     * selected count is formatted into the music_select_count string, for example 2 selected rows
     * give that string with 2 filled in.
     */
    private void updateTitle() {
        final int checkedItemCount = checkedItems.size();
        TwsLog.w(TAG, "checkedItemCount = " + checkedItemCount);
        String titleFormat = getString(R.string.music_select_count);
        String title = String.format(titleFormat, checkedItemCount);
        actionMode.setTitle(title);
    }

    private void invalidateActionMode() {
        // btn for delete
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * Passes the inverse state. The toggle's "on" text is the select-all label, so a tap that
     * turns it off selects all rows, and one that turns it on clears them.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setAllChecked(!isChecked);
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            TwsLog.e(TAG, "onActionItemClicked");
            showTwsDialog(DIALOG_DELETE_DOWNLOADING);
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            TwsLog.e(TAG, "onCreateActionMode");
            MenuItem item = menu.add(R.string.music_delete);
            item.setIcon(getResources().getDrawable(R.drawable.ic_music_delete));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            TwsLog.e(TAG, "onDestroyActionMode");
            exitDeleteMode(true);
        }

        // The delete item is enabled only with at least one selection. The null check covers a
        // prepare call made before checkedItems is created.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            TwsLog.e(TAG, "onPrepareActionMode");
            if (checkedItems != null) {
                MenuItem item = menu.getItem(0);
                item.setEnabled(!checkedItems.isEmpty());
            }
            return true;
        }
    };

    /**
     * The first button (which == 0) deletes the selected tasks. Both buttons then leave delete
     * mode, end the action mode, refresh the list and dismiss the dialog.
     */
    private TwsDialog createDeleteConfirmDialog() {
        String items[] = new String[] {
                getString(R.string.music_dialog_delete),
                getString(R.string.music_dialog_cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this, true);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TwsLog.v(TAG, "createDeleteConfirmDialog which = " + which);
                // 0 delete; 1 cancel
                if (which == 0) {
                    deleteCheckedTasks();
                }
                // Called before actionMode.finish(), so the later exitDeleteMode(true) from
                // onDestroyActionMode stops at its guard. False skips a refresh here because the
                // adapter is notified a few lines below.
                exitDeleteMode(false);
                if (actionMode != null) {
                    actionMode.finish();
                }
                adapter.notifyDataSetChanged();
                dismissTwsDialog(DIALOG_DELETE_DOWNLOADING);
            }
        };
        builder.setMessage(R.string.music_dialog_delete_download_task);
        builder.setBottomButtonItems(items, listener);
        builder.setBottomButtonColorItems(new int[] {
                1, -1 });
        return builder.create(true);
    }

    /**
     * Unknown ids yield null.
     */
    @Override
    protected TwsDialog onCreateTwsDialog(int id) {
        TwsDialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_DOWNLOADING:
                dialog = createDeleteConfirmDialog();
                break;
        }
        return dialog;
    }

    /**
     * Candidates go into a separate list first, because checkedItems is changed while removing.
     * Only items whose paused flag is still true are deleted, each through the manager by its list
     * name.
     */
    private void deleteCheckedTasks() {
        List<MusicTaskInfo> removeTask = new ArrayList<MusicTaskInfo>();
        int count = checkedItems.size();
        for (int i = 0; i < count; i++) {
            MusicTaskInfo item = checkedItems.get(i);
            TwsLog.v(TAG, "handleDeleteTask i = " + i + ", checked = "
                    + item.isPaused() + ", listName = " + item.getListName());

            if (item.isPaused()) {
                removeTask.add(item);
            }
        }

        for (int i = 0; i < removeTask.size(); i++) {
            MusicTaskInfo item = removeTask.get(i);
            if (item != null) {
                checkedItems.remove(item);
                MusicTaskManager.getInstance().deleteMusicTask(
                        item.getListName());
            }
        }
    }

    /**
     * Returns at once if any choice mode is already set. checkedItems is created after
     * startActionMode, so any prepare call made during start sees null. The toggle is set checked
     * before its listener is attached, so this does not select every row.
     */
    private void enterDeleteMode() {
        final int choiceMode = listView.getChoiceMode();
        if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
            TwsLog.w(TAG, "enterDeleteMode choiceMode = " + choiceMode);
            return;
        }

        MusicTaskManager.getInstance().pauseOngoingTask();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.clearChoices();
        actionMode = startActionMode(actionModeCallback);
        ((Button) getTwsActionBar().getCloseView()).setText(R.string.music_cancel);

        selectAllToggle = (ToggleButton) getTwsActionBar().getMultiChoiceView();
        selectAllToggle.setTextOn(getString(R.string.music_select_all));
        selectAllToggle.setTextOff(getString(R.string.music_unselect_all));
        selectAllToggle.setChecked(true);
        selectAllToggle.setOnCheckedChangeListener(checkedChangeListener);

        checkedItems = new ArrayList<MusicTaskInfo>();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the paused flag on every listed task, not only the selected ones; a null or empty
     * list is skipped.
     */
    private void clearTaskSelection() {
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        int count = taskList.size();

        for (int i = 0; i < count; i++) {
            MusicTaskInfo info = taskList.get(i);
            info.setPaused(false);
        }
    }
}
