/*
 * Declares the bike log operations: single and batch inserts, time-based reads (since a moment,
 * paged, or within a range), a count, a full read and deletion before a cutoff.
 */
package com.du.dtc.bike.db;

import java.util.List;

public interface BikeLogDao {
    void insertLog(BikeLogEntity log);

    void insertLogsIgnoreConflict(List<BikeLogEntity> logs);

    List<BikeLogEntity> getLogsSince(long since);

    List<BikeLogEntity> getLogsSincePaginated(long since, int limit, int offset);

    List<BikeLogEntity> getLogsByTimeRange(long start, long end);

    int getLogsCountSince(long since);

    List<BikeLogEntity> getAllLogsSync();

    void deleteOlderThan(long cutoffDateMillis);
}
