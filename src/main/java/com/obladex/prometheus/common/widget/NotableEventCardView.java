/*
 * Shows one event as a card with a round icon, title, message and time, with one background color
 * shared by the card and its icon. Styled attributes give the initial color and drawable; setData
 * fills the texts and, when given a URL, loads the icon asynchronously, after which setNotableIcon
 * no longer changes it.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.common.widget.EventCircleView.EventCircleView;

public class NotableEventCardView extends RelativeLayout {

    private View backgroudView;
    private EventCircleView icon;
    private TextView titleTv, messageTv, timeTv;

    /**
     * Inputs reused by refresh; iconUrl stays null until the four-argument setData sets it.
     */
    private String iconUrl, title, message, timeString;

    public NotableEventCardView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public NotableEventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.misfitx_story_notable_event_card, this, true);
        backgroudView = findViewById(R.id.notable_event_card_background);
        icon = (EventCircleView) findViewById(R.id.notable_event_card_icon);
        titleTv = (TextView) findViewById(R.id.notable_event_title_tv);
        messageTv = (TextView) findViewById(R.id.notable_event_message_tv);
        timeTv = (TextView) findViewById(R.id.notable_event_time);
        // Index 0 of the styleable is the background color, defaulting to colorAccent, and index 1
        // the icon drawable, which is null when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NotableEventCardView);
        int notableBackgroundColor = ta.getColor(0, ContextCompat.getColor(context, R.color.colorAccent));
        setNotableBackgroundColor(notableBackgroundColor);
        Drawable notableIcon = ta.getDrawable(1);
        setNotableIcon(notableIcon);
        ta.recycle();
    }

    /**
     * Keeps any iconUrl from an earlier call, so refresh loads that image again.
     */
    public void setData(String title, String message, String timeString) {
        this.title = title;
        this.message = message;
        this.timeString = timeString;
        refresh();
    }

    public void setData(String iconUrl, String title, String message, String timeString) {
        this.title = title;
        this.message = message;
        this.iconUrl = iconUrl;
        this.timeString = timeString;
        // setFullFill(true) is applied before refresh starts the image load.
        icon.setFullFill(true);
        refresh();
    }

    public void setNotableBackgroundColor(int backgroundColor) {
        // The same color is given for the normal and pressed states.
        icon.setButtonColor(backgroundColor);
        icon.setButtonColorPressed(backgroundColor);
        backgroudView.setBackgroundColor(backgroundColor);
    }

    public void setNotableIcon(Drawable drawable) {
        // Only a null URL lets the drawable through; an empty URL also does, though refresh then
        // loads nothing.
        if (iconUrl == null) {
            icon.setImageDrawable(drawable);
        }
    }

    private void refresh() {
        // A null or empty URL skips loading and leaves the current drawable.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().loadAvatar(iconUrl, getResources().getDimensionPixelSize(R.dimen.story_event_card_icon_width), new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // A null bitmap, like onFailed, keeps whatever drawable the icon already
                    // shows.
                    if (icon != null && bitmap != null) {
                        icon.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
        // Texts are set at once, before any image arrives.
        titleTv.setText(title);
        messageTv.setText(message);
        timeTv.setText(timeString);
    }

    public EventCircleView getIcon() {
        return icon;
    }



}
