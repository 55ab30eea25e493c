/*
 * Base for push-notification handlers. Subclasses implement handle and share a stored context.
 * Helpers supply the launcher icon as a fallback large icon, scale any bitmap to the system's
 * notification large-icon size, and give the app name as a default title.
 */
package com.obladex.prometheus.common.pushnotification.handler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.pushnotification.NotificationModel;

public abstract class PushDataHandler {

    protected Context mContext;
    
    public PushDataHandler(Context context){
        mContext = context;
    }
    
    public abstract void handle(NotificationModel notificationModel, int notificationId);

    protected Bitmap getDefaultLargeIcon(){
        Resources res = mContext.getResources();
        Bitmap defaultIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        
        return defaultIcon;
    }
    
    protected Bitmap getRightSizeLargeIcon(Bitmap src){
        int height = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int width = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // Scales to exactly the system width and height without keeping the aspect ratio. false
        // turns off bitmap filtering.
        return Bitmap.createScaledBitmap(src, width, height, false);
    }
    
    protected String getDefaultTitle(){
        return mContext.getString(R.string.app_name);
    }
}
