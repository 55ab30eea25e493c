/*
 * A horizontal bar of navigation items whose clicks all go to one listener. init inflates the
 * layout into the bar, binds it, then fixes the bar's height from a dimension. onClickedNav
 * forwards the clicked view, so the listener tells the items apart by its id.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;

public class UserInfoNavigationBar extends LinearLayout {
    @Bind(R.id.action_friends)
    TextView mFriendsTv;

    private OnClickListener mListener;

    public UserInfoNavigationBar(Context context) {
        super(context);
        init(context, null);
    }

    public UserInfoNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root =
                inflater.inflate(R.layout.widget_user_info_navigation_bar, UserInfoNavigationBar.this, true);
        ButterKnife.bind(this, root);
        // Width matches the parent, and height comes from the dimension, truncated to an int.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.user_info_navigation_bar_height)));
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setFriendsCount(int count) {
        // Example: a count of 3 gives "3 " followed by the friends string; %d formats with the
        // default locale.
        mFriendsTv.setText(String.format("%d %s", count, getResources().getString(R.string.friends)));
    }

    public void setOnNavigationClickedListener(OnClickListener listener) {
        mListener = listener;
    }

    @OnClick({R.id.action_friends, R.id.action_setting_goal, R.id.action_apps_gallery})
    void onClickedNav(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
