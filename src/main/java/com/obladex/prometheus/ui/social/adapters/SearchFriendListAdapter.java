/*
 * Backs a list of friend search results, drawing each row's avatar, name and handle plus either an
 * add button (status 0) or a pending marker (status 1). Tapping add marks the row pending in the
 * shared mMyFriends list, stores the friend with status 1 locally, sends a friend request and
 * shows a snackbar whose Undo sends a delete request. forgetRequest is the common rollback: it
 * runs when the create call fails or the delete call succeeds, resets status to 0, removes the
 * local record and redraws. The context must be a SearchFriendsActivity, since the constructor
 * casts to it and the snackbar attaches to its list view.
 */
package com.obladex.prometheus.ui.social.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.SocialFriendshipRequest;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.common.widget.Snackbar;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.service.SnackBarManager;
import com.obladex.prometheus.ui.social.SearchFriendsActivity;

import java.util.List;

public class SearchFriendListAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, so status changes made by updateFromMemory are seen by anyone
     * holding it, and getFriends returns this same list.
     */
    private final List<FriendWrapper> mMyFriends;
    private SearchFriendsActivity mContext;
    private Snackbar mSnackbar;

    public SearchFriendListAdapter(Context activity, List<FriendWrapper> friends) {
        this.mContext = (SearchFriendsActivity) activity;
        this.mMyFriends = friends;
    }

    public List<FriendWrapper> getFriends() {
        return mMyFriends;
    }

    @Override
    public int getCount() {
        return mMyFriends.size();
    }

    @Override
    public Object getItem(final int position) {
        return mMyFriends.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        final ViewHolder viewHolder;

        // A row is inflated only when no recycled view is given. A recycled view already carries
        // its ViewHolder as its tag, so view lookups and the click listener are set up once per
        // row view.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_social_search_friends_list, null);
            viewHolder = new ViewHolder();

            viewHolder.avatarImg = (ImageView) view.findViewById(R.id.friends_list_item_avatar);
            viewHolder.fullNameTv = (TextView) view.findViewById(R.id.friends_list_item_fullname_tv);
            viewHolder.handleTv = (TextView) view.findViewById(R.id.friends_list_item_handle_tv);
            viewHolder.addBtn = (ImageView) view.findViewById(R.id.friend_list_item_add_btn);
            viewHolder.pendingBtn = (ImageView) view.findViewById(R.id.friend_list_item_pending_btn);
            // The listener is attached once but reads viewHolder.friend when tapped, so it acts on
            // whatever friend the row was last bound to.
            viewHolder.setButtonClickCallback();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final FriendWrapper friend = mMyFriends.get(position);

        if (friend != null) {
            ImageLoader.getInstance().displayAvatar(friend.getFriend().getAvatar(), viewHolder.avatarImg, R.drawable.ic_avatar_default, view.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal));
            viewHolder.fullNameTv.setText(friend.getFriend().getName());
            viewHolder.handleTv.setText(friend.getFriend().getHandle());

            // Status 0 means no request yet and shows the add button. Status 1 means a request is
            // pending and shows the pending marker instead.
            if (friend.getStatus() == 0) {
                viewHolder.addBtn.setVisibility(View.VISIBLE);
                viewHolder.pendingBtn.setVisibility(View.GONE);
            } else if (friend.getStatus() == 1) {
                viewHolder.addBtn.setVisibility(View.GONE);
                viewHolder.pendingBtn.setVisibility(View.VISIBLE);
            }

            // Rebinding replaces the holder's friend, so a recycled row's add button targets this
            // position's friend rather than the one it showed before.
            viewHolder.friend = friend.getFriend();
        }

        return view;
    }

    /**
     * Caches a row's child views and the friend it currently shows. It is an inner class so its
     * click listener can reach the adapter's addFriend and showCanceledFriendToast.
     */
    public class ViewHolder {
        ImageView avatarImg;
        TextView fullNameTv;
        TextView handleTv;
        ImageView addBtn;
        ImageView pendingBtn;
        Friend friend;

        public void setButtonClickCallback() {
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFriend(friend);
                    showCanceledFriendToast(friend);
                }
            });
        }
    }

    protected void showCanceledFriendToast(final Friend friend) {
        Snackbar currentBar = Snackbar.with(mContext)
                .text(mContext.getResources().getString(R.string.friend_request_sent))
                .actionLabel("Undo")
                .actionColor(Color.parseColor("#FF8A80"))
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .attachToAbsListView(mContext.getFiendListView());
        SnackBarManager.getInstance().show(currentBar, mContext);

        // The undo listener is set on this snackbar's own undo view and captures this friend, so
        // each snackbar cancels only the request it announced.
        currentBar.getUndoTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFriend(friend);
            }
        });
    }

    protected void cancelFriend(Friend friend) {
        // Without a network connection the undo does nothing and the row stays pending.
        if (PrometheusUtils.isNetworkAvailable()) {
            // Each undo gets its own listener holding its uid, so overlapping responses act on
            // their own friend.
            final String uid = friend.getUid();
            APIClient.SocialApi.deleteFriendRequest(uid, new RequestListener<SocialFriendshipRequest>() {
                @Override
                public void onResponse(final SocialFriendshipRequest response) {
                    // Only a successful delete rolls the row back. On error the row stays pending
                    // and an alert is shown.
                    forgetRequest(uid);
                }
                @Override
                public void onErrorResponse(final VolleyError error) {
                    DialogDisplayer.alertUnexpectedError();
                }
            });
        }
    }

    /**
     * This updates memory, then local storage, then sends the request and redraws, so the row
     * shows pending before the server answers. On failure the pending state and local record are
     * reverted and the user is told.
     */
    private void addFriend(Friend friend) {
        if (PrometheusUtils.isNetworkAvailable()) {
            // status 1: request pending
            updateFromMemory(friend.getUid(), 1);
            // Saves the friend record, then sets its stored status to 1 by uid; forgetRequest
            // later deletes the same uid.
            QueryManager.getInstance().save(friend);
            QueryManager.getInstance().changeFriendsStatusByUid(friend.getUid(), 1);
            final String uid = friend.getUid();
            APIClient.SocialApi.createFriendRequest(uid, new RequestListener<SocialFriendshipRequest>() {
                @Override
                public void onResponse(final SocialFriendshipRequest response) {
                    // Success changes nothing on screen, because the row was already marked
                    // pending before the call; only a user event is logged.
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_requested");
                }
                @Override
                public void onErrorResponse(final VolleyError error) {
                    forgetRequest(uid);
                    DialogDisplayer.alertUnexpectedError();
                }
            });
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the friend back to no request (status 0), in memory and in local storage, and redraws.
     */
    private void forgetRequest(String uid) {
        updateFromMemory(uid, 0);
        // The rollback deletes the record by uid rather than storing status 0.
        QueryManager.getInstance().deleteFriendsByUid(uid);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first wrapper whose friend uid matches and sets the status on both the
     * wrapper, which getView reads, and the wrapped Friend. If nothing matches, nothing changes.
     * Example: uid "a" with status 1 marks that row pending and stops the scan there.
     */
    private void updateFromMemory(String uid, int status) {
        for (FriendWrapper wrappedFriend : mMyFriends) {
            if (wrappedFriend.getFriend().getUid().equals(uid)) {
                wrappedFriend.setStatus(status);
                wrappedFriend.getFriend().setStatus(status);
                break;
            }
        }
    }
}
