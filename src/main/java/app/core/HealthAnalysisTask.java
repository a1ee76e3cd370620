/*
 * Reads every bike log row since a timestamp in pages of 5000 and accumulates temperature, charge,
 * idle, cell-balance and regeneration statistics. From these it derives a usage score, estimated
 * cycle life, state of health and remaining years, storing them in TripData fields. The report is
 * saved through HealthReportStore and cached in HealthActivity.cachedReport. Progress is posted to
 * the HealthActivity UI thread through HealthUpdateTask, and the result through ActivityMessage
 * code 18; errors and the no-data text use code 17.
 */
package app.core;

import android.content.Context;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HealthAnalysisTask implements Runnable {
    public final HealthReportStore store;
    public final Context context;
    public final long sinceTimestamp;
    public final ActivityRef activityRef;
    public final BikeData bikeData;
    /**
     * Install time in epoch milliseconds, used to compute the battery's age.
     */
    public final long installTime;

    public HealthAnalysisTask(HealthReportStore store, Context context, long sinceTimestamp, ActivityRef activityRef, BikeData bikeData, long installTime) {
        this.store = store;
        this.context = context;
        this.sinceTimestamp = sinceTimestamp;
        this.activityRef = activityRef;
        this.bikeData = bikeData;
        this.installTime = installTime;
    }

    @Override
    public final void run() {
        try {
            BikeDatabase db = BikeDatabase.getInstance(context);
            int totalLogs = db.bikeLogDao().getLogsCountSince(sinceTimestamp);
            // Returning here also prevents the division by totalLogs further down.
            if (totalLogs == 0) {
                ((HealthActivity) activityRef.target).runOnUiThread(
                        new ActivityMessage(activityRef, 17, "Chưa có đủ dữ liệu hành trình trong database để phân tích."));
                return;
            }

            long totalScore = 0;
            int chunkSize = 5000;
            int offset = 0;
            float maxPinTemp = 0;
            double sumTemp = 0;
            int tempCount = 0;
            double sumSoc = 0;
            int socCount = 0;
            int idleCount = 0;
            int lowSocCount = 0;

            long minTimestamp = -1;
            long maxTimestamp = -1;
            double totalRegenPower = 0;
            int regenCount = 0;
            boolean hasUnbalancedLogs = false;
            boolean hasHighPowerLogs = false;

            boolean inIdlePeriod = false;
            int idlePeriodsStarted = 0;
            int heavyBrakeCount = 0;

            while (true) {
                List<BikeLogEntity> chunk = db.bikeLogDao().getLogsSincePaginated(sinceTimestamp, chunkSize, offset);
                // Pages are fetched by offset until the first empty page is returned.
                if (chunk.isEmpty()) break;

                for (BikeLogEntity log : chunk) {
                    if (minTimestamp == -1) minTimestamp = log.timestamp;
                    maxTimestamp = log.timestamp;

                    int logScore = 0;
                    // A row below 20% charge sets the score to 2; above 95% adds 1.
                    if (log.soc < 20.0) { lowSocCount++; logScore = 2; }
                    if (log.soc > 95.0) { logScore += 1; }
                    sumSoc += log.soc;
                    socCount++;

                    // Hottest of the four pack sensors and the motor for this row.
                    float currentMaxTemp = (float) Math.max(Math.max(log.tempPin1, log.tempPin2), Math.max(log.tempPin3, Math.max(log.tempPin4, log.tempMotor)));
                    if (currentMaxTemp > maxPinTemp) maxPinTemp = currentMaxTemp;
                    sumTemp += currentMaxTemp;
                    tempCount++;

                    // Current drawn while standing still counts as idle load
                    if (log.current > 0.5 && log.speed == 0) {
                        idleCount++;
                        // A hot idle row adds 3 and is counted in heavyBrakeCount.
                        if (currentMaxTemp > 45.0f) {
                            logScore += 3;
                            heavyBrakeCount++;
                        }
                        // Consecutive idle rows form a single period, and any non-idle row ends
                        // it; the flag carries across page boundaries.
                        if (!inIdlePeriod) {
                            idlePeriodsStarted++;
                            inIdlePeriod = true;
                        }
                    } else {
                        inIdlePeriod = false;
                    }

                    List<Double> cellV = log.cellVoltages;
                    if (cellV != null && !cellV.isEmpty()) {
                        Iterator<Double> it = log.cellVoltages.iterator();
                        double minV = Double.MAX_VALUE;
                        double maxV = Double.MIN_VALUE;
                        while (it.hasNext()) {
                            double volt = it.next();
                            if (volt < minV) minV = volt;
                            if (volt > maxV) maxV = volt;
                        }
                        // Cells at 3.95 V and 4.06 V give a spread of 0.11, which adds 2 to the
                        // score and marks the logs as unbalanced.
                        double spread = (float) (maxV - minV);
                        if (spread > 0.08) logScore += 2;
                        if (spread > 0.1) hasUnbalancedLogs = true;
                    }

                    totalScore += logScore;

                    if (log.speed > 5 && log.current < -1.0) {
                        // At 60 V, -10 A and speed 20, this adds 30; the sum is averaged into
                        // cadence.
                        totalRegenPower += log.voltage * Math.abs(log.current) / log.speed;
                        regenCount++;
                    }
                    if (log.throttle > 0.8 && log.voltage < 62.0) {
                        hasHighPowerLogs = true;
                    }
                }
                offset += chunkSize;
                // The offset grows by a full page, so progress is capped at the total row count.
                int processed = Math.min(offset, totalLogs);
                ((HealthActivity) activityRef.target).runOnUiThread(new HealthUpdateTask(activityRef, processed, totalLogs));
                System.gc();
            }

            TripData report = new TripData();
            report.points = new ArrayList<>();

            // energy holds the mean hottest temperature and altitude the mean charge, with
            // defaults of 25 and 50 when there are no rows.
            report.energy = tempCount > 0 ? (float)(sumTemp / tempCount) : 25.0f;
            report.altitude = socCount > 0 ? (float)(sumSoc / socCount) : 50.0f;

            // Time span of the logs in days, never less than 1.
            float durationDays = Math.max(1.0f, (float)(maxTimestamp - minTimestamp) / (24 * 3600 * 1000.0f));
            boolean isLongView = (durationDays < 60) || (totalLogs < 18000);
            report.isVisible = isLongView;

            // ascent is idle periods per day; descent is the fraction of idle rows that were hot.
            report.ascent = (float)idlePeriodsStarted / durationDays;
            report.descent = idleCount > 0 ? (float)heavyBrakeCount / idleCount : 0.0f;
            report.cadence = regenCount > 0 ? (float)(totalRegenPower / regenCount) : 0.0f;
            report.hasGps = hasUnbalancedLogs;
            report.hasHeartRate = hasHighPowerLogs;

            float nominalPower = 180.0f;
            if (bikeData != null && bikeData.frame != null) {
                String f = bikeData.frame.toUpperCase();
                if (f.contains("S1") || f.contains("S2") || f.contains("QUANTUM")) {
                    nominalPower = 250.0f;
                }
            }

            // The mean score per row is scaled by 1.25 and capped at 10; a mean of 2 gives 2.5
            // (wise) and a mean of 4 gives 5 (normal).
            float stressFactor = (float) totalScore / totalLogs;
            float userTypeScore = Math.min(10.0f, stressFactor * 1.25f);
            report.distance = userTypeScore;

            if (userTypeScore < 3.0f) {
                report.distanceUnit = context.getString(R.string.user_type_wise);
            } else if (userTypeScore < 6.0f) {
                report.distanceUnit = context.getString(R.string.user_type_normal);
            } else {
                report.distanceUnit = context.getString(R.string.user_type_abusive);
            }

            float totalCycles = bikeData != null ? (float)Math.max(bikeData.cycles, 0.0) : 0.0f;
            boolean hasEverExceeded80 = lowSocCount > 0;
            float ratingFactor = 0.5f;
            // ratingFactor becomes 1.3 if any row was below 20% charge, otherwise 1.1, which gives
            // a batteryHealth of 0.61 or 0.67.
            float baseRating = hasEverExceeded80 ? 0.8f : 0.6f;
            ratingFactor += baseRating;

            // With a score of 3 and no low-charge rows: 4000 × 0.8 × 0.67 ≈ 2144 cycles.
            float estimatedTotalLife = 4000.0f * (1.0f - (userTypeScore / 15.0f));
            float batteryHealth = 1.0f - (0.3f * ratingFactor);
            estimatedTotalLife *= batteryHealth;
            report.temperature = estimatedTotalLife;

            float healthPercentage = 100.0f;
            if (estimatedTotalLife > 0.0f) {
                float lifeRatio = totalCycles / estimatedTotalLife;
                // With 300 cycles against 2144, the ratio is 0.14, its 0.7th power is about 0.252,
                // and health is about 74.8%.
                healthPercentage = 100.0f * (1.0f - (float)Math.pow((double)lifeRatio, 0.7));
            }

            long installMillis = installTime;
            long currentMillis = System.currentTimeMillis();
            // 3.15576E10 ms is 365.25 days, and age is floored at 0.01 years.
            float ageYears = Math.max(0.01f, (currentMillis - installMillis) / 3.15576E10f);

            // Ageing is 2.2 points per year, raised 3% for each degree of mean temperature above
            // 25 and by up to 50% for a high mean charge.
            float tempMultiplier = 1.0f + (0.03f * Math.max(0.0f, report.energy - 25.0f));
            float altitudeMultiplier = 1.0f + (0.5f * (report.altitude / 100.0f));
            float agingDecrement = ageYears * 2.2f * tempMultiplier * altitudeMultiplier;

            float calculatedSoh = 100.0f - agingDecrement;
            // The lower of the cycle-based and age-based figures is kept, floored at 0; isLocked
            // records that age was the limiting factor.
            float finalSoh = Math.max(0.0f, Math.min(healthPercentage, calculatedSoh));
            report.avgSpeed = finalSoh;
            boolean isExtremeAging = calculatedSoh < healthPercentage;
            report.isLocked = isExtremeAging;

            if (finalSoh > 90.0f) {
                report.speedUnit = context.getString(R.string.soh_good);
            } else if (finalSoh >= 80.0f) {
                report.speedUnit = context.getString(R.string.soh_normal);
            } else {
                report.speedUnit = context.getString(R.string.soh_warning);
            }

            float cyclesPerYear = totalCycles / ageYears;
            // With no recorded cycles, it falls back to 150 cycles per year.
            if (cyclesPerYear <= 0.0f || Float.isInfinite(cyclesPerYear)) {
                cyclesPerYear = 150.0f;
            }

            // Remaining years is the lesser of the cycles left divided by the yearly rate and a
            // 15-year calendar life (shortened by heat) minus the current age.
            float remainingByCycles = Math.max(0.0f, (report.temperature - totalCycles) / cyclesPerYear);
            float mileageYears = 15.0f / tempMultiplier;
            float remainingByFinalSoh = Math.max(0.0f, mileageYears - ageYears);
            float finalMaxYears = Math.max(0.0f, Math.min(remainingByCycles, remainingByFinalSoh));
            report.humidity = finalMaxYears;

            float conditionalLife = Math.min(Math.max(0.0f, report.temperature - totalCycles), cyclesPerYear * remainingByFinalSoh);
            // Cycles left within that time, multiplied by the nominal power and scaled by the
            // health percentage.
            float totalEnergyCapacity = conditionalLife * nominalPower;
            report.pressure = (report.avgSpeed / 100.0f) * totalEnergyCapacity;

            // Saved and cached before the UI is notified, so the activity can read the cached
            // report.
            HealthReportStore.save(context, report);
            HealthActivity.cachedReport = report;

            ((HealthActivity) activityRef.target).runOnUiThread(new ActivityMessage(activityRef, 18, report));

        } catch (Exception e) {
            // Any failure, including a database error, is reported with code 17; the message may
            // be null.
            String errorMsg = e.getMessage();
            ((HealthActivity) activityRef.target).runOnUiThread(new ActivityMessage(activityRef, 17, errorMsg));
        }
    }
}
