package com.obladex.prometheus.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A friend with the friendship status shown for it, which the lists change without touching the
 * stored friend.
 */
public class FriendWrapper {
    private Friend mFriend;
    private int mStatus;

    public FriendWrapper(Friend friend, int status) {
        mFriend = friend;
        mStatus = status;
    }

    public Friend getFriend() {
        return mFriend;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Wraps every friend with the same status. A null list gives an empty one.
     */
    public static LinkedList<FriendWrapper> wrappList(List<Friend> friends, int status) {
        LinkedList<FriendWrapper> wrappers = new LinkedList<>();
        if (friends != null) {
            for (Friend friend : friends) {
                wrappers.add(new FriendWrapper(friend, status));
            }
        }
        return wrappers;
    }
}
