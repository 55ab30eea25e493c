/*
 * A vertical card that shows a user's avatar, name and either an early-user label or a handle and
 * joined-date line, plus a slot for a view the caller supplies. init inflates the layout into the
 * card and binds the annotated fields through ButterKnife, and setValues fills them from a
 * Profile. Avatar clicks go through the bound onClickedAvatar to the listener set with
 * setOnAvatarClickedListener.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class UserInfoCardView extends LinearLayout {
    @Bind(R.id.action_avatar)
    ImageView mAvatarNetIv;
    @Bind(R.id.tv_profile_name)
    TextView mNameTv;
    @Bind(R.id.container_custom)
    RelativeLayout mCustomViewContainer;
    @Bind(R.id.tv_handle_and_joined_date)
    TextView mHandleAndJoinedTv;
    @Bind(R.id.tv_original_evlaria)
    TextView mOriginalTv;

    private SimpleDateFormat mDateFormat;
    private OnClickListener mListener;

    public UserInfoCardView(Context context) {
        super(context);
        init(context, null);
    }


    public UserInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the layout's children join this card and root is the
        // card itself; the bind call must follow, or the fields stay null.
        final View root = inflater.inflate(R.layout.widget_user_info_card, UserInfoCardView.this, true);
        ButterKnife.bind(this, root);

        // The default avatar shows until setValues loads another one.
        mAvatarNetIv.setImageResource(R.drawable.ic_avatar_default);
        // The month is spelled out, followed by a two-digit day and a four-digit year, in the
        // device's default locale.
        mDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
    }

    public void setOnAvatarClickedListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Package-private rather than private so the ButterKnife binder can call it.
     */
    @OnClick(R.id.action_avatar)
    void onClickedAvatar(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    public void setCustomView(View view) {
        // Any earlier custom view is removed, so the slot holds one view at a time.
        mCustomViewContainer.removeAllViews();
        mCustomViewContainer.addView(view);
    }

    public void setValues(Profile userNetProfile) {
        // A null profile leaves the card as it was.
        if (userNetProfile != null) {
            mNameTv.setText(userNetProfile.getName());
            if (TextUtils.isEmpty(userNetProfile.getAvatar())) {
                mAvatarNetIv.setImageResource(R.drawable.ic_avatar_default);
            } else {
                int size = this.getResources().getDimensionPixelSize(R.dimen.profile_user_avatar_height);
                // Loads at the avatar height dimension in pixels, with the default avatar as
                // placeholder.
                ImageLoader.getInstance().displayAvatar(userNetProfile.getAvatar(), mAvatarNetIv, R.drawable.ic_avatar_default, size);
            }
            // Early users take precedence: the label is shown and the handle line hidden, whatever
            // isAverageUser returns.
            if (userNetProfile.isEarlyUser()) {
                mOriginalTv.setVisibility(VISIBLE);
                mHandleAndJoinedTv.setVisibility(GONE);
            } else {
                mOriginalTv.setVisibility(GONE);
                mHandleAndJoinedTv.setVisibility(VISIBLE);
                if (userNetProfile.isAverageUser()) {
                    mHandleAndJoinedTv.setText(R.string.evlaria_metrics);
                } else {
                    // The creation time is formatted with mDateFormat, using the default time
                    // zone's offset at the current moment.
                    String timestampDateTemp = DateUtil.convertTimestampDateStringWithFormat(
                            userNetProfile.getCreatedAt(), DateUtil.getTimeZoneOffset(TimeZone.getDefault(),
                                    Calendar.getInstance().getTimeInMillis()), mDateFormat
                    );

                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    // Falls back to the name when the handle is empty; the line reads handle, then
                    // a bold separator, then the joined text built from the string resource with
                    // the date.
                    ssb.append(TextUtils.isEmpty(userNetProfile.getHandle()) ? userNetProfile.getName() : userNetProfile.getHandle());
                    StyleSpan spanBread = new StyleSpan(Typeface.BOLD);
                    PrometheusUtils.appendSpannable(ssb, " · ", spanBread);
                    ssb.append(getResources().getString(R.string.user_joined_from, timestampDateTemp));
                    mHandleAndJoinedTv.setText(ssb);
                }
            }
        }
    }

}
