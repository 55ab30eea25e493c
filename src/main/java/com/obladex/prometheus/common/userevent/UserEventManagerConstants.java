/*
 * String event names passed as eventID to UserEventManager.logEvent, plus two nested groups of
 * parameter keys and parameter values for the params map. The class has no behavior and holds only
 * public static final Strings, which Java compiles as constants and copies into each caller.
 * Changing a value therefore needs the callers rebuilt, and it changes the name the analytics
 * receiver sees, so counts under the old and new names stay separate. Among the shown code,
 * UserEventManager itself refers only to kUserEventStartApp, kUserEventLinkShine and
 * kUserEventManualSync. The other names are meant for callers to pass in.
 */
package com.obladex.prometheus.common.userevent;

public class UserEventManagerConstants {
    //log user event
    public static final String kUserEventSetupNewDeviceLinkTry = "m_evlaria_event_new_device_link_try";
    /**
     * Each outcome of an action has its own event name here (try, success, fail). The outcome is
     * in the name itself, not carried as a "result" parameter the way logSuccessEvent and
     * logFailedEvent do it.
     */
    public static final String kUserEventSetupNewDeviceLinkSuccess = "m_evlaria_event_new_device_link_success";
    public static final String kUserEventSetupNewDeviceLinkFail = "m_evlaria_event_new_device_link_fail";
    public static final String kUserEventFirmwareUpdateTry = "m_evlaria_event_firmware_update_try";
    public static final String kUserEventFirmwareUpdateSuccess = "m_evlaria_event_firmware_update_success";
    public static final String kUserEventFirmwareUpdateFail = "m_evlaria_event_firmware_update_fail";
    /**
     * These names are separate from "ManualSync" and "LinkShine", which logSyncEvent sends with
     * the outcome in params, so a sync counted under one pattern does not appear under the other.
     */
    public static final String kUserEventSyncTry = "m_evlaria_event_sync_try";
    public static final String kUserEventSyncSuccess = "m_evlaria_event_sync_success";
    public static final String kUserEventSyncFail = "m_evlaria_event_sync_fail";
    public static final String kUserEventSocialFriendRequested = "m_evlaria_event_friend_requested";
    public static final String kUserEventSocialFriendIgnored = "m_evlaria_event_friend_ignored";
    /**
     * The value has a "login" segment and no "event" segment, unlike the names around it. It must
     * be passed exactly as written to match reports that use it.
     */
    public static final String kUserEventSignUp = "m_evlaria_login_signup";
    public static final String kUserEventSetupNewAccount = "m_evlaria_event_new_account";
    public static final String kUserEventSocialFriendAccepted = "m_evlaria_event_friend_accepted";
    public static final String kUserEventSocialFriendRemoved = "m_evlaria_event_friend_removed";
    public static final String kUserEventTsgHelpfulLowBattery = "m_evlaria_event_tsg_helpful_low_battery";
    public static final String kUserEventTsgContactCS = "m_evlaria_event_tsg_contact_CS";
    /**
     * Equal to the literals "success" and "failed" that UserEventManager puts under the "result"
     * key. Those methods use their own literals, so editing these two constants does not change
     * what they send.
     */
    public static final String kUserEventResultSuccess = "success";
    public static final String kUserEventResultFailure = "failed";
    
    
    //log evlaria page
    public static final String kEvlariaGoals = "m_evlaria_goals";
    /**
     * Names in this group lack the "_event_" segment that most action names above carry, except
     * for the three button names at its end, which have it.
     */
    public static final String kEvlariaFindFriends = "m_evlaria_find_friends";
    public static final String kEvlariaAccountInfo = "m_evlaria_account_info";
    public static final String kEvlariaLeaderboardToday = "m_evlaria_leaderboard_today";
    public static final String kEvlariaLeaderboardYesterday = "m_evlaria_leaderboard_yesterday";
    public static final String kEvlariaLeaderboardWorld = "m_evlaria_leaderboard_world";
    /**
     * Event names are compared as exact, case-sensitive strings, so the mixed-case
     * "Speedo_LapCounting" part must be kept as is.
     */
    public static final String kSignUpSpeedoLapCountingTutorialGotIt = "m_evlaria_signup_Speedo_LapCounting_tutorial_gotit";
    public static final String kAppGallery = "m_evlaria_app_gallery";
    /**
     * The three button names share the "m_evlaria_event_button_" stem and differ only in the last
     * word.
     */
    public static final String kUserEventButtonAssign = "m_evlaria_event_button_assign";
    public static final String kUserEventButtonEdit = "m_evlaria_event_button_edit";
    public static final String kUserEventButtonTutorial = "m_evlaria_event_button_tutorial";
    
    /**
     * These names have no "m_evlaria_" prefix, unlike most others. kUserEventSignOut and
     * kEventSignOut are different strings, so a sign-out logged through each shows up as two
     * separate events.
     */
    public static final String kUserEventSignOut = "SignOut";
    public static final String kUserEventSaveMyShineSetting = "SaveMyShineSetting";
    public static final String kUserEventOpenMyProfile = "OpenMyProfile";
    public static final String kUserEventSendFeedback = "SendFeedback";
    public static final String kUserEventOpenTerms = "OpenTermsAndConditions";
    public static final String kUserEventOpenPolicy = "OpenPrivacyPolicy";
    public static final String kUserEventAutoLapCountingUpdate = "UpdateAutoLapCountingPoolLengthSettings";
    
    // tsg
    public static final String kPageTsgResetBLE = "m_evlaria_tsg_reset_bluetooth";
    /**
     * The two kPageTsg names have no "_event_" segment. The kUserEventTsg names below do have it
     * and repeat the same topics, "reset_bluetooth" and "replace_battery".
     */
    public static final String kPageTsgReplaceBattery = "m_evlaria_tsg_replace_battery";
    
    public static final String kUserEventTsgHelpfulResetBle = "m_evlaria_event_tsg_helpful_reset_bluetooth";
    /**
     * For each topic there are try, success and close variants. The plain "replace_battery_video"
     * name has no reset-bluetooth counterpart.
     */
    public static final String kUserEventTsgVideoResetBleSuccess = "m_evlaria_event_tsg_reset_bluetooth_success";
    public static final String kUserEventTsgVideoResetBleTry = "m_evlaria_event_tsg_reset_bluetooth_try";
    public static final String kUserEventTsgVideoResetBleClose = "m_evlaria_event_tsg_reset_bluetooth_close";
    public static final String kUserEventTsgVideoReplaceBatterySuccess = "m_evlaria_event_tsg_replace_battery_success";
    public static final String kUserEventTsgVideoReplaceBatteryTry = "m_evlaria_event_tsg_replace_battery_try";
    public static final String kUserEventTsgVideoReplaceBatteryClose = "m_evlaria_event_tsg_replace_battery_close";
    public static final String kUserEventTsgVideoReplaceBattery = "m_evlaria_event_tsg_replace_battery_video";
    
    //splash page
    public static final String kEvlariaCampaignSplashPage = "m_evlaria_campaign_splash_page";
    /**
     * The clicked name is the page name with "_clicked" appended. The advertising group further
     * down follows the same shape with an "advertising" stem.
     */
    public static final String kEvlariaCampaignSplashPageClicked = "m_evlaria_campaign_splash_page_clicked";
    /**
     * The success name has no "activity", while kEvlariaCampaignLandingActivityPageLoadFail does.
     * Pairing the two requires both names exactly as written.
     */
    public static final String kEvlariaCampaignLandingPageLoadSuccess = "m_evlaria_campaign_landing_page_load_success";
    public static final String kEvlariaCampaignLandingActivityPageLoadFail = "m_evlaria_campaign_landing_activity_page_load_fail";
    public static final String kEvlariaCampaignNotificationClicked = "m_evlaria_campaign_notification_clicked";
    
    /**
     * Week and month variants pair up for activity, weight and sleep, giving six home names that
     * differ only in the last two segments.
     */
    public static final String kActivityActivityWeek = "m_evlaria_home_activity_week";
    public static final String kActivityActivityMonth = "m_evlaria_home_activity_month";
    public static final String kActivityWeightWeek = "m_evlaria_home_weight_week";
    public static final String kActivityWeightMonth = "m_evlaria_home_weight_month";
    public static final String kActivitySleepWeek = "m_evlaria_home_sleep_week";
    public static final String kActivitySleepMonth = "m_evlaria_home_sleep_month";
    public static final String kActivityAddActivity = "m_evlaria_add_activity";
    /**
     * The value ends in "tag_activity", not "edit_activity". Reports keyed on this event see that
     * string.
     */
    public static final String kActivityEditActivity = "m_evlaria_tag_activity";
    public static final String kActivityAddWeight = "m_evlaria_add_weight";
    public static final String kActivityEditWeight = "m_evlaria_edit_weight";
    public static final String kActivityAddHeartRate = "m_evlaria_add_heart_rate";
    public static final String kActivityAddSleep = "m_evlaria_add_sleep";
    public static final String kActivityEditSleep = "m_evlaria_edit_sleep";
    /**
     * Action names in this run share the "m_evlaria_event_" prefix and describe settings or
     * account changes.
     */
    public static final String kEventShareAttempt = "m_evlaria_event_share_attempt";
    public static final String kEventEditUserInfo = "m_evlaria_event_edit_account_info";
    public static final String kEventEditGoal = "m_evlaria_event_edit_goal";
    public static final String kEventSignOut = "m_evlaria_event_signout";
    public static final String kEventChangeTheme = "m_evlaria_event_change_theme";
    public static final String kEventChangeWeightUnit = "m_evlaria_event_change_weight_unit";
    public static final String kEventChangeDistanceUnit = "m_evlaria_event_change_distance_unit";
    /**
     * "m_evlaria_profile" and "m_evlaria_me" are distinct strings, so the two constants never
     * count toward the same event.
     */
    public static final String kProfile = "m_evlaria_profile";
    public static final String kProfileMe = "m_evlaria_me";
    public static final String kDevices = "m_evlaria_devices";
    
    /**
     * The sign-up names share the "m_evlaria_signup_" stem.
     */
    public static final String kSignUpAccount = "m_evlaria_signup_account";
    public static final String kSignUpGoal = "m_evlaria_signup_goal";
    public static final String kSignUpTutorialGotIt = "m_evlaria_signup_tutorial_gotit";
    public static final String kSignUpDeviceType = "m_evlaria_signup_device_type";
    public static final String kSignUpDeviceList = "m_evlaria_signup_device_list";

    /**
     * These four have no prefix. "StartApp" is sent by initialize, and "LinkShine" and
     * "ManualSync" are chosen by logSyncEvent. "ManualSync" is also the base that
     * logManualSyncEvent extends with "OfDeviceType" plus a number.
     */
    public static final String kUserEventChangeProfile = "ChangeProfile";
    public static final String kUserEventUnlinkShine = "UnlinkShine";
    public static final String kUserEventStartApp = "StartApp";
    public static final String kUserEventLinkShine = "LinkShine";
    public static final String kUserEventManualSync = "ManualSync";
    /**
     * Enable and disable variants come in pairs with separate names, not one name with an on/off
     * parameter.
     */
    public static final String kUserEventContactsUploaded = "m_evlaria_event_contacts_uploaded";
    public static final String kUserEventEvlariaMoveEnabled = "m_evlaria_event_evlaria_move_enabled";
    public static final String kUserEventEvlariaMoveDisabled = "m_evlaria_event_evlaria_move_disabled";
    public static final String kUserEventCallTextNotificationEnabled = "m_evlaria_event_call_text_notif_enabled";
    public static final String kUserEventCallTextNotificationDisabled = "m_evlaria_event_call_text_notif_disabled";
    public static final String kUserEventAlarmEnabled = "m_evlaria_event_alarm_enabled";
    public static final String kUserEventAlarmDisabled = "m_evlaria_event_alarm_disabled";
    /**
     * The constant name has no "Event" part, but the value does contain "_event_".
     */
    public static final String kUserSignIn = "m_evlaria_event_signin";
    // navigation tab
    public static final String kEventHomeTabMe = "m_evlaria_event_tab_me_clicked";
    /**
     * Tab clicks have one name per tab, each ending in "_clicked".
     */
    public static final String kEventHomeTabSocial = "m_evlaria_event_tab_social_clicked";
    public static final String kEventHomeAddActivity = "m_evlaria_event_tab_add_button_clicked";
    public static final String kEventHomeTabHome = "m_evlaria_event_tab_home_clicked";
    public static final String kEventHomeTabDevice = "m_evlaria_event_tab_devices_clicked";
    /**
     * Sits in the navigation group, but its value has no "tab" segment.
     */
    public static final String kEventDeviceRemove = "m_evlaria_event_device_remove";
    
    // activity record edit
    public static final String kEventWeightEditSaved = "m_evlaria_event_weight_edit_saved";
    public static final String kEventWeightEditCanceled = "m_evlaria_event_weight_edit_cancled";
    /**
     * Saved, canceled and deleted outcomes each have their own name, not a shared name with an
     * outcome parameter.
     */
    public static final String kEventSleepEditSaved = "m_evlaria_event_sleep_edit_saved";
    public static final String kEventSleepEditCanceled = "m_evlaria_event_sleep_edit_cancled";
    public static final String kEventSleepDeleted = "m_evlaria_event_sleep_deleted";
    public static final String kEventActivityDeleted = "m_evlaria_event_activity_deleted";
    public static final String kEventActivityEditSaved = "m_evlaria_event_activity_edit_saved";
    public static final String kEventActivityEditCanceled = "m_evlaria_event_activity_edit_canceled";
    /**
     * Tagging has enable, disable and select names, so the chosen tag itself would have to travel
     * in params.
     */
    public static final String kEventTaggingEnable = "m_evlaria_event_activity_tagging_enable";
    public static final String kEventTaggingDisable = "m_evlaria_event_activity_tagging_disable";
    public static final String kEventTaggingSelect = "m_evlaria_event_activity_tagging_select";
    /**
     * Heart rate has saved, deleted and redo names, while kHeartRateMeasure further down has no
     * "_event_" segment.
     */
    public static final String kEventHeartRateSaved = "m_evlaria_event_heartrate_saved";
    public static final String kEventHeartRateDeleted = "m_evlaria_event_heartrate_deleted";
    public static final String kEventHeartRateRedo = "m_evlaria_event_heartrate_redo";
    
    // home - activity - center
    public static final String kEventHomeGraphChanged = "m_evlaria_event_home_data_graph_changed";
    /**
     * These names share the "m_evlaria_event_home_" stem, followed by the area (activity, sleep or
     * graph) and the element clicked.
     */
    public static final String kEventHomeGraphActivityClicked = "m_evlaria_event_home_activity_center_clicked";
    public static final String kEventHomeGraphActivityLineBarClicked = "m_evlaria_event_home_activity_linebar_clicked";
    public static final String kEventHomeCaloriesClicked = "m_evlaria_event_home_activity_calories_clicked";
    public static final String kEventHomeStepsClicked = "m_evlaria_event_home_activity_steps_clicked";
    public static final String kEventHomeMilsClicked = "m_evlaria_event_home_activity_miles_clicked";
    /**
     * Day goal and day intensity pairs exist for activity and sleep only, with no weight
     * counterpart.
     */
    public static final String kActivityActivityDayGoal = "m_evlaria_home_activity_day_goal";
    public static final String kActivityActivityDayIntensity = "m_evlaria_home_activity_day_intensity";
    public static final String kActivitySleepDayGoal = "m_evlaria_home_sleep_day_goal";
    public static final String kActivitySleepDayIntensity = "m_evlaria_home_sleep_day_intensity";
    public static final String kEventHomeGraphSleepLinebarClicked = "m_evlaria_event_home_sleep_linebar_clicked";
    public static final String kEventHomeGraphSleepCenterClicked = "m_evlaria_event_home_sleep_center_clicked";
    /**
     * The value orders its words as "measure_heartrate", unlike the event names above that put
     * "heartrate" first.
     */
    public static final String kHeartRateMeasure = "m_evlaria_measure_heartrate";
    public static final String kEventHomeGraphPointClicked = "m_evlaria_event_home_graph_point_clicked";
    // standalone
    public static final String kEventStandaloneSleep = "m_evlaria_standalone_tonight";
    /**
     * The standalone action names share "m_evlaria_event_standalone_". The last one in this group
     * uses "sleep_today" and has no "standalone" segment.
     */
    public static final String kEventStandaloneSleepStart = "m_evlaria_event_standalone_startsleep";
    public static final String kEventStandaloneSleepStop = "m_evlaria_event_standalone_stopsleep";
    public static final String kEventStandaloneSleepSnooze = "m_evlaria_event_standalone_snooze";
    public static final String kEventStandaloneSleepChangeAlarm = "m_evlaria_event_standalone_changealarm";
    public static final String kEventStandaloneOnboardingShareAttempt = "m_evlaria_event_standalone_onboarding_share_attempt";
    public static final String kEventStandaloneOnboardingShareSkip = "m_evlaria_event_standalone_onboarding_share_skip";
    public static final String kEventStandaloneSleepReadyClicked = "m_evlaria_event_sleep_today_ready_clicked";
    
    // swipe
    public static final String kEventHomeSwipeLeft = "m_evlaria_event_home_swipe_left";
    /**
     * Left and right swipes have separate names, so a direction never needs to go in params.
     */
    public static final String kEventHomeSwipeRight = "m_evlaria_event_home_swipe_right";
    
    // Advertising
    public static final String kEventAdPage = "m_evlaria_advertising_page";
    /**
     * These are the advertising counterparts of the campaign names above, each with its own stem.
     */
    public static final String kEventAdPageClicked = "m_evlaria_advertising_page_clicked";
    public static final String kEventAdActivityPageLoadSuccess = "m_evlaria_advertising_activity_page_load_success";
    public static final String kEventAdActivityPageLoadFail = "m_evlaria_advertising_activity_page_load_fail";
    public static final String kEventAdNotification = "m_evlaria_advertising_notification_clicked";
    
    // Contact Us
    public static final String kUserEventSyncFailContactUsTapSubmit = "m_evlaria_sync_fail_contact_us_tap_submit";
    /**
     * Submit and cancel taps are named separately under the same "sync_fail_contact_us" stem.
     */
    public static final String kUserEventSyncFailContactUsTapCancel = "m_evlaria_sync_fail_contact_us_tap_cancel";
    
    // Device Switch
    public static final String kEventDeviceSwitch = "m_evlaria_event_device_switch";
    /**
     * Paired with EventValue.DEVICE_SELECT_PHONE and EventKey.DEVICE, a call such as
     * logEvent(kEventDeviceSwitch, EventKey.DEVICE, EventValue.DEVICE_SELECT_PHONE) sends
     * {"device"="phone"}.
     */
    public static final String kEventDeviceTypeSelect = "m_evlaria_event_device_type_select";
    
    /**
     * These strings go on the value side of a params map, not as event names. NEW_ACCOUNT_MANUAL
     * and SIGN_IN_MANUAL are both "manual", so only the event name tells the two apart. SLEEP,
     * ACTIVITY and WEIGHT are capitalized, unlike the other values.
     */
    public static class EventValue {
    	public static final String SYNC_HOME_MANUAL = "home_manual";
    	public static final String SYNC_DEVICES_SYNC = "devices_sync";
    	public static final String DEVICE_SELECT_PHONE = "phone";
    	public static final String NEW_ACCOUNT_MANUAL = "manual";
    	public static final String SLEEP = "Sleep";
    	public static final String ACTIVITY = "Activity";
    	public static final String WEIGHT = "Weight";
    	public static final String SIGN_IN_MANUAL = "manual";
    	
    	public static final String SHARE_ACTIVITY_PROGRESS = "activity_progress";
    }
    
    /**
     * These strings go on the key side of a params map. Keys are case-sensitive, so SHARE_FOOD's
     * "Food" and a lowercase "food" would be two different keys.
     */
    public static class EventKey {
    	/**
    	 * The key string is plural ("failure_codes") even though the constant name is singular.
    	 */
    	public static final String SYNC_FAILURE_CODE = "failure_codes";
    	public static final String DEVICE = "device";
    	public static final String ORIGIN = "origin";
    	public static final String CONTENT = "content";
    	public static final String SOCIAL = "social";
    	public static final String METHOD = "method";
    	public static final String SHARE_FOOD = "Food";
    	public static final String GOAL = "goal";
    	
    }
}
