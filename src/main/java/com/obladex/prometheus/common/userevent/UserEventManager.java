/*
 * Base class for sending analytics events, where subclasses supply the raw logEvent and
 * user-property setters and this class builds higher-level events on top of them. sharedInstance
 * lazily creates a single UserEventManagerSet wrapping a FlurryUserEventManager, and every caller
 * shares it. initialize must run first: it calls the subclass's onInitialize, then pushes age,
 * gender and email from the current profile and user when a signed-in user exists, then logs
 * StartApp at most once per instance. The helper methods put "result", "duration" or issue fields
 * into a HashMap and forward it to the two-argument logEvent.
 */
package com.obladex.prometheus.common.userevent;

import android.content.Context;
import android.text.TextUtils;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;

import java.util.HashMap;

public abstract class UserEventManager {
	public static final String TAG = UserEventManager.class.getSimpleName();
	/**
	 * Read and written only inside sharedInstance. Because that method is itself synchronized,
	 * only one thread runs the null check and creation at a time.
	 */
	private static volatile UserEventManager sInstance = null;
	/**
	 * Belongs to the instance, and the instance is shared, so StartApp is logged once per process
	 * even when initialize is called again.
	 */
	private boolean mIsAppStarted = false;
	
	protected abstract void onInitialize(Context context);
	public static synchronized UserEventManager sharedInstance() {
        if (sInstance == null) {
        	synchronized (UserEventManager.class) {
                if (sInstance == null) {
                	sInstance = new UserEventManagerSet(new FlurryUserEventManager());
                }
            }
        	
        }
        return sInstance;
    }
	
	public final void initialize(Context context) {
		onInitialize(context);
		setUserInfo();
		MLog.d(TAG, "Start session");
		if (!mIsAppStarted) {
			logEvent(UserEventManagerConstants.kUserEventStartApp);
			mIsAppStarted = true;
		}
	}
	
	private void setUserInfo() {
		// If there is no profile, no user or an empty authorization, nothing is sent. The subclass
		// keeps whatever user properties it already had.
		Profile profile = ProfileService.getInstance().getCurrentProfile(false);
		User user = User.getCurrentUser();
		if (profile == null || user == null || TextUtils.isEmpty(user.getAuthorization())) {
			return;
		}
		setAge(profile.getAge());
		// A gender of 0 maps to 'm' and any other value maps to 'f'; for example, 1 or 2 both give
		// 'f'.
		setGender((byte) (profile.getGender() == 0 ? 'm' : 'f'));
		// The user ID is the email, and it is set only when the email is non-empty.
		if (!TextUtils.isEmpty(user.getEmail())) {
			setUserID(user.getEmail());
		}
	}
	
	public void onActivityResume(){
		
	}
	
	public void onActivityPause(){
		
	}
	
	public abstract void logEvent(String eventID);
	public abstract void logEvent(final String eventID, final HashMap<String, String> params);
	public abstract void setUserID(String userId);
	public abstract void setAge(int age);
	public abstract void setGender(byte gender);
	
	/**
	 * Logged as the event "trackIssue" with the two keys "issueType" and "issueDetails". Null
	 * arguments go into the map unchanged.
	 */
	public final void trackIssue(String issueType, String issueDetails) {
		final HashMap<String, String> params = new HashMap<>();
		params.put("issueType", issueType);
		params.put("issueDetails", issueDetails);
		logEvent("trackIssue", params);
	}
	
	public final void logEvent(String eventID, String key, String value) {
		final HashMap<String, String> params = new HashMap<>();
		// A null or empty key drops the whole event, and the map built above is never sent.
		if(!TextUtils.isEmpty(key)) {
			params.put(key, value);
			logEvent(eventID, params);
		}
	}
	
	public final void logSuccessEvent(String eventID) {
		logEvent(eventID, "result", "success");
	}
	
	public final void logFailedEvent(String eventID) {
		logEvent(eventID, "result", "failed");
	}
	
	public final void logSyncSuccessEvent(CommunicateMode cm, int duration) {
		logSyncEvent(cm, duration, true);
	}
	
	public final void logSyncFailedEvent(CommunicateMode cm, int duration) {
		logSyncEvent(cm, duration, false);
	}
	
	public final void logSyncEvent(CommunicateMode cm, int duration, boolean isSuccess) {
		String eventID = null;
		
		// A null cm throws NullPointerException at the switch. LINK gives "LinkShine", and every
		// other mode gives "ManualSync".
		switch (cm) {
		case LINK:
			eventID = UserEventManagerConstants.kUserEventLinkShine;
			break;
		default:
			eventID = UserEventManagerConstants.kUserEventManualSync;
			break;
		}
		
		final HashMap<String, String> params = new HashMap<>();
		params.put("result", isSuccess ? "success" : "failed");
		// Stringified in decimal with no unit added. For example, duration 1500 with success gives
		// {"result"="success","duration"="1500"}.
		params.put("duration", String.valueOf(duration));
		logEvent(eventID, params);
	}
	
	public final void logManualSyncEvent(int deviceType) {
		// Sent without params. For example, deviceType 3 gives the event
		// "ManualSyncOfDeviceType3", so each device type produces a distinct event name.
		logEvent(UserEventManagerConstants.kUserEventManualSync + "OfDeviceType" + Integer.toString(deviceType));
	}
}
