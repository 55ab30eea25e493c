/*
 * Turns raw activity data into ActivitySession model objects using the native Shine or Flash
 * session algorithms. Each entry point runs the algorithm's first pass into activity and gap
 * vectors, then takes the start-time range of both. It loads the Settings covering that range and
 * runs buildUserSessions with tags built from those settings and the current profile. Finally it
 * converts both result vectors into one list. Profile and Settings are read from their singleton
 * services, so those must be ready before a build.
 */
package com.obladex.prometheus.algorithm;

import com.evlaria.cloud.algorithm.algos.ActivitySessionsFlashAlgorithm;
import com.evlaria.cloud.algorithm.algos.ActivitySessionsShineAlgorithm;
import com.evlaria.cloud.algorithm.models.ACEEntryVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShine;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.ActivityShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShine;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.GenderShine;
import com.evlaria.cloud.algorithm.models.ProfileShine;
import com.evlaria.cloud.algorithm.models.SWLEntryVect;
import com.evlaria.cloud.algorithm.models.SessionShine;
import com.evlaria.cloud.algorithm.models.SessionShineVect;
import com.evlaria.cloud.algorithm.models.SessionType;
import com.evlaria.cloud.algorithm.models.UnitSystemShine;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;

import java.util.ArrayList;
import java.util.List;

public class ActivitySessionBuilder {

	private static final String TAG = "ActivitySessionBuilder";

	/**
	 * Returns an empty list when the first pass produces no activity or gap sessions. Otherwise
	 * the list holds all activity sessions first, then all gap sessions.
	 */
	public static List<ActivitySession> buildActivitySessionForShine(
			ActivityShineVect activities, ACEEntryVect aces,
			SWLEntryVect swls, long syncStartTime, String deviceSerial) {
		MLog.d(TAG, "buildActivitySessionForShine");
		List<ActivitySession> activitySessions = new ArrayList<ActivitySession>();
		ActivitySessionsShineAlgorithm activitySessionsAlgo = new ActivitySessionsShineAlgorithm();
		ActivitySessionShineVect activitySessionShineVect = new ActivitySessionShineVect();
		GapSessionShineVect gapSessionShineVect = new GapSessionShineVect();
		// Fills the two empty output vectors in place, and the later steps read them.
		activitySessionsAlgo.buildActivitySession(activities, aces, swls,
				activitySessionShineVect, gapSessionShineVect);

		if (activitySessionShineVect.isEmpty() && gapSessionShineVect.isEmpty()) {
			MLog.d(TAG, "not session build");
		} else {
			SessionShineVect activitySessionShineVector = convertSubVect2SessionShineVect(activitySessionShineVect);
			// The range is the earliest and latest session start times, not session end times.
			int[] activitySessionsSartEndTime = getActivitySessionsStartEndTime(activitySessionShineVector);

			SessionShineVect gapSessionShineVector = convertSubVect2SessionShineVect(gapSessionShineVect);
			int[] gapSessionSessionsSartEndTime = getActivitySessionsStartEndTime(gapSessionShineVector);

			// Merges the activity range and the gap range into one long range, which decides which
			// Settings are loaded.
			long[] startEndTime = AlgorithmUtils
					.getStartEndTimeFromTwoSessions(
							activitySessionsSartEndTime,
							gapSessionSessionsSartEndTime);
			List<Settings> settingsList = AlgorithmUtils
					.getSettingsByStartEndTime(startEndTime);
			ActivitySessionShineVect newActivitySessions = new ActivitySessionShineVect();
			GapSessionShineVect newGapSessions = new GapSessionShineVect();
			// The second pass reads the first-pass vectors and writes into fresh vectors, so the
			// first-pass results stay unchanged.
			activitySessionsAlgo.buildUserSessions(activitySessionShineVect,
					gapSessionShineVect, newActivitySessions, newGapSessions,
					AlgorithmUtils.buildActivityChangeTagShineVect(settingsList),
					buildProfileShine());

			activitySessions = convertActivitySessionAndGapSessionToList(
					newActivitySessions, newGapSessions, syncStartTime,
					deviceSerial);
		}
		return activitySessions;
	}

	/**
	 * Same pipeline as the Shine variant, but the Flash algorithm takes only the activity vector,
	 * with no ACE or SWL entries.
	 */
	public static List<ActivitySession> buildActivitySessionForFlash(
			ActivityShineVect activities, long syncStartTime, String deviceSerial) {
		List<ActivitySession> activitySessions = new ArrayList<ActivitySession>();
		ActivitySessionsFlashAlgorithm activitySessionsAlgo = new ActivitySessionsFlashAlgorithm();
		ActivitySessionShineVect activitySessionShineVect = new ActivitySessionShineVect();
		GapSessionShineVect gapSessionShineVect = new GapSessionShineVect();
		activitySessionsAlgo.buildActivitySession(activities,
				activitySessionShineVect, gapSessionShineVect);

		// Both vectors were created above and Java calls cannot reassign them, so this condition
		// is false. The conversion path runs even when the algorithm produced no sessions.
		if (activitySessionShineVect == null && gapSessionShineVect == null) {
			MLog.d(TAG, "not session build");
		} else {
			SessionShineVect activitySessionShineVector = convertSubVect2SessionShineVect(activitySessionShineVect);
			int[] activitySessionsSartEndTime = getActivitySessionsStartEndTime(activitySessionShineVector);

			SessionShineVect gapSessionShineVector = convertSubVect2SessionShineVect(gapSessionShineVect);
			int[] gapSessionSessionsSartEndTime = getActivitySessionsStartEndTime(gapSessionShineVector);

			long[] startEndTime = AlgorithmUtils
					.getStartEndTimeFromTwoSessions(
							activitySessionsSartEndTime,
							gapSessionSessionsSartEndTime);
			List<Settings> settingsList = AlgorithmUtils
					.getSettingsByStartEndTime(startEndTime);
			ActivitySessionShineVect newActivitySessions = new ActivitySessionShineVect();
			GapSessionShineVect newGapSessions = new GapSessionShineVect();
			activitySessionsAlgo.buildUserSessions(activitySessionShineVect,
					gapSessionShineVect, newActivitySessions, newGapSessions,
					AlgorithmUtils.buildActivityChangeTagShineVect(settingsList),
					buildProfileShine());
			activitySessions = convertActivitySessionAndGapSessionToList(
					newActivitySessions, newGapSessions, syncStartTime,
					deviceSerial);
		}
		return activitySessions;
	}

	/**
	 * Keeps the order of each vector and appends gaps after activities, without sorting by time.
	 */
	private static List<ActivitySession> convertActivitySessionAndGapSessionToList(
			ActivitySessionShineVect activitySessionShineVect,
			GapSessionShineVect gapSessionShineVect, long syncStartTime,
			String deviceSerial) {
		MLog.d(TAG, "convertActivitySessionAndGapSessionToList: activity sessions size "
				+ activitySessionShineVect.size()
				+ "gap sessions size "
				+ gapSessionShineVect.size());
		List<ActivitySession> activitySessions = new ArrayList<ActivitySession>();
		for (int i = 0; i < activitySessionShineVect.size(); i++) {
			ActivitySession activitySession = convertActivitySessionShineToActivitySession(
					activitySessionShineVect.get(i), syncStartTime,
					deviceSerial);
			activitySessions.add(activitySession);
			MLog.d(TAG,
					"activitySession: timestamp:"
							+ activitySession.getStartTime() + " points:"
							+ activitySession.getPoints());
		}
		for (int i = 0; i < gapSessionShineVect.size(); i++) {
			ActivitySession activitySession = convertGapActivitySessionShineToActivitySession(
					gapSessionShineVect.get(i), syncStartTime, deviceSerial);
			activitySessions.add(activitySession);
			MLog.d(TAG,
					"activitySession: timestamp:"
							+ activitySession.getStartTime() + " points:"
							+ activitySession.getPoints());
		}

		return activitySessions;
	}

	private static final ActivitySession convertActivitySessionShineToActivitySession(
			ActivitySessionShine asn, long syncStartTime, String deviceSerial) {
		ActivitySession as = buildBaseActivitySession(asn, syncStartTime,
				deviceSerial);
		as.setRawPoints(asn.getRawPoint());
		as.setGapSession(false);
		// swigValue gives the integer behind the native enum, and that integer is stored as the
		// activity type.
		int actType = asn.getType().swigValue();
		as.setActivityType(actType);
		MLog.d(TAG, "activity session type " + actType);
		// Settings are looked up by this session's start time, so lap-counting state and pool
		// length can differ per session.
		Settings s = SettingsService.getInstance()
				.getLastSettingChangeCreateDefaultIfNotExist(as.getStartTime());
		// All three must hold: an SWL session, activity type 3, and lap counting enabled in the
		// settings. Only then does the session get tracking method 5 and laps with pool length.
		// Every other session gets method 1 and lap counting off.
		if (asn.getSType() == SessionType.SESSION_TYPE_SWL
				&& as.getActivityType() == 3 && s.getLapCountingState()) {
			as.setTrackingMethod(5);
			as.setLapCounting(true);
			as.setLaps(asn.getLaps());
			as.setPoolLength(s.getPoolLength());
			as.setPoolLengthUnit(s.getPoolLengthUnit());
		} else {
			as.setTrackingMethod(1);
			as.setLapCounting(false);
		}
		return as;
	}

	/**
	 * Gap sessions carry only the shared base fields plus the gap flag, with no raw points, type
	 * or tracking method.
	 */
	private static final ActivitySession convertGapActivitySessionShineToActivitySession(
			GapSessionShine asn, long syncStartTime, String deviceSerial) {
		ActivitySession as = buildBaseActivitySession(asn, syncStartTime,
				deviceSerial);
		as.setGapSession(true);
		return as;
	}

	/**
	 * Shared by both session kinds through their common SessionShine type.
	 */
	private static final ActivitySession buildBaseActivitySession(
			SessionShine asn, long syncStartTime, String deviceSerial) {
		ActivitySession as = new ActivitySession();
		as.setPoints(asn.getPoint());
		as.setStartTime(asn.getStartTime());
		as.setCalories(asn.getCalorie());
		as.setDuration(asn.getDuration());
		as.setDistance(asn.getDistance());
		as.setSteps(asn.getStep());
		// Narrows to int, so a sync start beyond the int range wraps around.
		as.setSyncStartTime((int) syncStartTime);
		as.setDeviceSerial(deviceSerial);
		return as;
	}

	/**
	 * Built from the current profile at call time, so every session in one build uses the same
	 * profile values.
	 */
	private static ProfileShine buildProfileShine() {
		Profile p = ProfileService.getInstance().getCurrentProfile();
		ProfileShine ps = new ProfileShine();
		ps.setAge(p.getAge());
		ps.setGender(convertGenderToGenderShine(p.getGender()));
		ps.setHeight((float) p.getHeight());
		ps.setWeight((float) p.getWeight());
		ps.setDisplayUnit(convertWeightUnitToUnitSystemShine(p
				.getDisplayedWeightUnit()));
		return ps;
	}

	private static GenderShine convertGenderToGenderShine(int gender) {
		// 0 maps to MALE, 1 to FEMALE, and any other value falls back to MALE.
		return gender == 0 ? GenderShine.MALE
				: gender == 1 ? GenderShine.FEMALE : GenderShine.MALE;
	}

	private static UnitSystemShine convertWeightUnitToUnitSystemShine(int weightUnit) {
		UnitSystemShine us;
		// 0 maps to US, 1 to SI, and any other value falls back to US.
		switch (weightUnit) {
		case 0:
			us = UnitSystemShine.US;
			break;
		case 1:
			us = UnitSystemShine.SI;
			break;
		default:
			us = UnitSystemShine.US;
			break;
		}
		return us;
	}

	/**
	 * Null or empty input gives {0, 0}. Otherwise it returns the minimum and maximum start times,
	 * so starts 100, 50, 200 give {50, 200}.
	 */
	private static int[] getActivitySessionsStartEndTime(
			SessionShineVect activitySessions) {
		int start;
		int end;
		int[] result;
		if (activitySessions == null || activitySessions.isEmpty()) {
			result = new int[2];
			result[0] = 0;
			result[1] = 0;
		} else {
			start = activitySessions.get(0).getStartTime();
			end = activitySessions.get(0).getStartTime();

			for (int i = 1; i < activitySessions.size(); i++) {
				SessionShine asn = activitySessions.get(i);
				// The else is sound because a value below start cannot also exceed end, given that
				// both begin at the first element.
				if (asn.getStartTime() < start) {
					start = asn.getStartTime();
				} else {
					if (asn.getStartTime() > end) {
						end = asn.getStartTime();
					}
				}
			}

			result = new int[2];
			result[0] = start;
			result[1] = end;
		}
		return result;
	}

	/**
	 * Copies the elements into a base-type vector so that activity and gap sessions can share
	 * getActivitySessionsStartEndTime. A null input gives an empty vector.
	 */
	private static SessionShineVect convertSubVect2SessionShineVect(
			ActivitySessionShineVect sub) {
		SessionShineVect main = new SessionShineVect();
		if (sub != null) {
			long size = sub.size();
			// The native size is a long and is narrowed to int for indexing.
			int _size = (int) size;
			for (int i = 0; i < _size; i++) {
				main.add(sub.get(i));
			}
		}
		return main;
	}

	/**
	 * Overload for gap sessions with the same copy and null handling.
	 */
	private static SessionShineVect convertSubVect2SessionShineVect(
			GapSessionShineVect sub) {
		SessionShineVect main = new SessionShineVect();
		if (sub != null) {
			long size = sub.size();
			int _size = (int) size;
			for (int i = 0; i < _size; i++) {
				main.add(sub.get(i));
			}
		}
		return main;
	}
}
