package com.obladex.prometheus.service;

import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.SleepSessionRequest;

import java.util.List;

/**
 * Sends synced sessions to an outside fitness service.
 */
public interface ExportDataService {
    void startExporting(List<ActivitySessionRequest> activitySessionRequestList, List<SleepSessionRequest> sleepSessionRequestList);
}
