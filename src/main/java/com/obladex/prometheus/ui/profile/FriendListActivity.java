/*
 * Lists the user's approved friends and opens a friend's profile on tap. onCreate sets the
 * toolbar, the list, its empty view and an ArrayAdapter of FriendWrapper. onResume, which runs
 * after onCreate and on each return, refills the adapter from ProfileDataLoader's local store.
 * Each row reuses the social search layout with its request buttons hidden, and ImageLoader loads
 * the avatar. A tap passes the friend's uid, name and status to UserProfileActivity.
 */
package com.obladex.prometheus.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.service.ProfileDataLoader;
import com.obladex.prometheus.ui.BaseActionBarActivity;

/**
 * The user's approved friends, as stored locally. A tap opens the friend's profile; the list is
 * read again on each resume, since a friend can be removed there.
 */
public class FriendListActivity extends BaseActionBarActivity {

    /**
     * Created in onCreate, then emptied and refilled on every resume.
     */
    private FriendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.friend_list_title);

        ListView listView = (ListView) findViewById(R.id.friend_list);
        // Shown by the list whenever the adapter holds no items.
        listView.setEmptyView(findViewById(R.id.empty_friend_tv));
        mAdapter = new FriendAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so a position maps straight to an adapter item.
                Friend friend = mAdapter.getItem(position).getFriend();
                startActivity(UserProfileActivity.getOpenIntent(FriendListActivity.this,
                        friend.getUid(), friend.getName(), friend.getStatus()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from adding the same friends twice.
        mAdapter.clear();
        mAdapter.addAll(ProfileDataLoader.getDefault().getFriendApprovedFromLocal());
    }

    private class FriendAdapter extends ArrayAdapter<FriendWrapper> {

        FriendAdapter() {
            // getView inflates its own rows, so the layout passed here is not used to build them.
            super(FriendListActivity.this, R.layout.item_social_search_friends_list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every field of it is set again below.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(
                    R.layout.item_social_search_friends_list, parent, false);
            // The friend request buttons of the row have no use for approved friends.
            view.findViewById(R.id.friend_list_item_add_btn).setVisibility(View.GONE);
            // Both buttons are hidden on every bind, whichever row the view showed before.
            view.findViewById(R.id.friend_list_item_pending_btn).setVisibility(View.GONE);

            Friend friend = getItem(position).getFriend();
            // Shows the default avatar drawable until the image loads, sized to the normal avatar
            // dimension.
            ImageLoader.getInstance().displayAvatar(friend.getAvatar(),
                    (ImageView) view.findViewById(R.id.friends_list_item_avatar),
                    R.drawable.ic_avatar_default,
                    getResources().getDimensionPixelSize(R.dimen.avatar_size_normal));
            ((TextView) view.findViewById(R.id.friends_list_item_fullname_tv)).setText(friend.getName());
            ((TextView) view.findViewById(R.id.friends_list_item_handle_tv)).setText(friend.getHandle());
            return view;
        }
    }
}
