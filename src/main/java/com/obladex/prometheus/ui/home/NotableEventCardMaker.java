/*
 * Fills NotableEventCardView instances for two kinds of event through the single instance from
 * getDefault. renderNotableEventCard maps the event type to title and subtitle strings and passes
 * them with the event time. renderTimezoneChangeCard copies avatar, title, message and time
 * straight from its data.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.NotableEventCardView;
import com.obladex.prometheus.ui.home.uidata.NotableEventUIData;
import com.obladex.prometheus.ui.home.uidata.TimezoneChangeUIData;

public class NotableEventCardMaker {

    private static NotableEventCardMaker sDefaultInstance;

    public static synchronized NotableEventCardMaker getDefault() {
        if(sDefaultInstance == null) {
            sDefaultInstance = new NotableEventCardMaker();
        }

        return sDefaultInstance;
    }

    private NotableEventCardMaker() {

    }

    public void renderNotableEventCard(Context mContext, final NotableEventCardView notableEventCardView, NotableEventUIData uiData) {
        final String date = uiData.getTime();
        int eventType = uiData.getEventType();
        // Types other than 2 pass both texts on as empty strings.
        String title = "";
        String subTitle = "";
        // event type 2: activity goal met
        if(eventType == 2) {
            title = mContext.getString(R.string.goal_met);
            subTitle = mContext.getString(R.string.hit_goal_activity);
        }
        // Icon style is set on every render, so it does not keep state from an earlier event drawn
        // on the same view.
        notableEventCardView.getIcon().setFullFill(false);
        notableEventCardView.getIcon().setIsSetImageOffset(false);
        notableEventCardView.setData(title, subTitle, date);
    }

	public void renderTimezoneChangeCard(final NotableEventCardView notableEventCardView, TimezoneChangeUIData timezoneChangeUIData) {
		// Uses the four-argument setData with the avatar URL first, and leaves the icon styling as
		// it was.
		notableEventCardView.setData(timezoneChangeUIData.getAvatarUrl(), timezoneChangeUIData.getTitle(), timezoneChangeUIData.getMessage(), timezoneChangeUIData.getTime());
	}
}
