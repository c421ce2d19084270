/*
 * Sets up two action-bar tabs, each bound to one fragment instance created in onCreate that
 * replaces the content view whenever its tab is selected. The activity is pushed onto
 * ActivityHolder for its lifetime and popped in onDestroy. When an action mode ends, tab
 * navigation is switched back on.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TwsActivity;
import android.os.Bundle;
import android.view.ActionMode;

import com.alvalin.tws.phoneside.musictransfer.views.ActivityHolder;

/**
 * Hosts the music fragments as action-bar tabs, the watch's playlists first. The selected tab's
 * fragment fills the content view.
 */
public class MusicMainActivity extends TwsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // Tab mode is set before the tabs are added, and the first tab added becomes the selected
        // one, so the watch fragment shows first.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(actionBar, R.string.music_tab_watch, new MusicWatchFragment());
        addTab(actionBar, R.string.music_tab_recommend, new MusicRecommendFragment());
        ActivityHolder.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Popped before super.onDestroy, pairing the push made at the end of onCreate.
        ActivityHolder.getInstance().popActivity(this);
        super.onDestroy();
    }

    /** The playlists' select mode turns the tabs off (navigation mode 0); they come back with the bar. */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    private void addTab(ActionBar actionBar, int titleId, final Fragment fragment) {
        actionBar.addTab(actionBar.newTab().setText(titleId).setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The same fragment object is reused on every selection of its tab; replace swaps
                // out whichever fragment the other tab had put into the content view.
                ft.replace(android.R.id.content, fragment);
            }

            // Nothing to undo here, because the newly selected tab's replace removes this tab's
            // fragment.
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        }));
    }
}
