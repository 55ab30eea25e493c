/*
 * Binds the friends text view to its field and attaches debounced click listeners to the friends,
 * goal setting and apps gallery views, each of which calls onClickedNav with the clicked view. All
 * three lookups are required and fail with the given description when the id is missing.
 */
package com.obladex.prometheus.common.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class UserInfoNavigationBar$$ViewBinder<T extends com.obladex.prometheus.common.widget.UserInfoNavigationBar> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.action_friends, "field 'mFriendsTv' and method 'onClickedNav'");
        target.mFriendsTv = finder.castView(view, R.id.action_friends, "field 'mFriendsTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedNav(p0);
            }
        });
        // This view and the next are not kept in fields; only their listeners are set.
        view = finder.findRequiredView(source, R.id.action_setting_goal, "method 'onClickedNav'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedNav(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.action_apps_gallery, "method 'onClickedNav'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedNav(p0);
            }
        });
    }

  /**
   * Clears only mFriendsTv, the one bound field; the listeners remain attached.
   */
  @Override public void unbind(T target) {
        target.mFriendsTv = null;
    }
}
