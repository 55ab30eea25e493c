/*
 * Row view for one incoming friend request, showing the friend's name, handle and avatar with
 * confirm and not-now buttons. init inflates the row layout and binds its views and clicks, and
 * setValue supplies the FriendWrapper that the click handlers read. A click passes the friend and
 * a shared callback to the FriendRequestExecutor set from outside. On success the callback removes
 * the row from its parent; on failure the row stays.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.FriendWrapper;

public class FriendRequestView extends RelativeLayout {

    @Bind(R.id.tv_name)
    TextView mNameTv;

    @Bind(R.id.tv_handle)
    TextView mHandleTv;

    @Bind(R.id.iv_avatar)
    ImageView mAvatarNetIv;

    private FriendWrapper mFriendWrapper;
    private FriendRequestExecutor mExecutor;
    /**
     * One callback serves both actions, and both success paths end the same way, by taking this
     * view out of its parent.
     */
    private FriendRequestHandleCallback mCallback = new FriendRequestHandleCallback() {
        @Override
        public void onAcceptSuccess() {
            removeSelf();
        }

        @Override
        public void onIgnoreSuccess() {
            removeSelf();
        }

        @Override
        public void onFailed() {
        }
    };

    public FriendRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FriendRequestView(Context context) {
        super(context);
        // This constructor has no XML attributes, so it gives the row full width and content
        // height itself.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        init(context);
    }

    void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_reqeust, this, true);
        // Fills the @Bind fields and hooks up the @OnClick methods. It must run before setValue,
        // which writes into those fields.
        ButterKnife.bind(this, view);
    }

    /**
     * Must be called before any button is clicked, because the click handlers read the friend from
     * mFriendWrapper.
     */
    public void setValue(FriendWrapper friendWrapper) {
        mFriendWrapper = friendWrapper;
        mNameTv.setText(mFriendWrapper.getFriend().getName());
        mHandleTv.setText(mFriendWrapper.getFriend().getHandle());
        // The avatar loads at the normal avatar size, with ic_avatar_default as the fallback
        // image.
        ImageLoader.getInstance().displayAvatar(mFriendWrapper.getFriend().getAvatar(),
                mAvatarNetIv, R.drawable.ic_avatar_default, getResources().getDimensionPixelSize(R
                        .dimen.avatar_size_normal));
    }

    public void setRequestExecutor(FriendRequestExecutor executor) {
        mExecutor = executor;
    }

    @OnClick(R.id.btn_confirm)
    void onConfirm() {
        // Without an executor the click does nothing, and the row stays.
        if (mExecutor != null) {
            mExecutor.acceptFriend(mFriendWrapper.getFriend(), mCallback);
        }
    }

    @OnClick(R.id.btn_not_now)
    void onIgnore() {
        if (mExecutor != null) {
            mExecutor.ignoreFriend(mFriendWrapper.getFriend(), mCallback);
        }
    }

    private void removeSelf() {
        // Removal happens only when the parent is a ViewGroup; with no parent, or another kind of
        // parent, the view stays where it is.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            parentView.removeView(this);
        }
    }

    public interface FriendRequestExecutor {
        void acceptFriend(Friend friend, FriendRequestHandleCallback callback);

        void ignoreFriend(Friend friend, FriendRequestHandleCallback callback);
    }

    public interface FriendRequestHandleCallback {
        void onAcceptSuccess();

        void onIgnoreSuccess();

        void onFailed();
    }
}
