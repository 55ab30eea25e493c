package com.obladex.prometheus.ui;

import android.support.v4.app.Fragment;

import com.obladex.prometheus.common.widget.EvlariaToolBar;

/**
 * Base of the home screen's tab fragments. The tab the user sees becomes the activity's current
 * tab and sets up the shared toolbar for itself.
 */
public abstract class MainTabFragment extends Fragment {

    protected EvlariaToolBar getToolBar() {
        return ((HomeStoryActivity) getActivity()).getToolBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may show a tab before it is attached; onResume catches that case.
        if (isVisibleToUser && getActivity() != null) {
            onBecomeCurrentTab();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onBecomeCurrentTab();
        }
    }

    private void onBecomeCurrentTab() {
        ((HomeStoryActivity) getActivity()).setCurrentTabFragment(this);
        // Each tab builds its own options menu items (the profile tab its Settings item).
        getActivity().supportInvalidateOptionsMenu();
        onToolBarTabLayoutNeedSwitch();
    }

    /**
     * The tab became the one shown: show its part of the toolbar.
     */
    protected void onToolBarTabLayoutNeedSwitch() {
    }

    /**
     * The skin changed while this tab is current: restyle its part of the toolbar.
     */
    public void onToolbarTabLayoutNeedRefresh() {
    }
}
