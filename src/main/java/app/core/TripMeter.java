/*
 * Tracks one ride at a time from a stream of BikeData samples. processData starts a trip on the
 * first valid odometer reading, adds up maximum and summed speed while it runs, and calls
 * finishTrip on power-off or after a day of invalid readings. The running state lives in fields
 * and is mirrored into the "trip_meter_prefs" preferences by saveState; the constructor and the
 * static loadTripState read it back, so a restarted process carries on the same trip. A finished
 * trip of at least 1 odometer unit becomes a TripEntity handed to a single-thread executor.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.TripEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 行程仪 (Trip Meter)
 * 职责：
 * 1. 监听数据变化，判断行程开始/结束。
 * 2. 实时更新内存状态 (最大速度、平均速度等)。
 * 3. 持久化行程状态（防止进程被杀导致数据断裂）。
 * 4. 行程结束时生成 TripEntity。
 */
public final class TripMeter {
    /**
     * Kept only in memory, so after a restart it is 0 and the first in-trip sample triggers a
     * save.
     */
    public long lastSaveTime = 0L;

    public final SharedPreferences prefs;
    public final BikeDatabase database;
    public final ExecutorService executor;

    // --- 内存中的实时状态 ---
    public boolean tripActive;
    public long startTime;
    public double startOdo;
    public double startSoc;

    public double maxSpeed;
    public double speedSum;
    public long speedCount;
    public long lastUpdateTime;

    public TripMeter(Context context) {
        this.prefs = context.getSharedPreferences("trip_meter_prefs", Context.MODE_PRIVATE);
        this.database = BikeDatabase.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
        this.tripActive = prefs.getBoolean("is_trip_active", false);
        
        // 使用安全的读取方法避免类型转换异常
        try {
            // Each read tries the long form first and falls back to an int when the stored key
            // holds an int, because getLong throws ClassCastException on an Integer entry.
            this.startTime = prefs.getLong("start_time", 0);
        } catch (ClassCastException e) {
            this.startTime = prefs.getInt("start_time", 0);
        }
        
        try {
            // Doubles are stored as their raw long bit pattern; the default is the bit pattern of
            // 0.0, so a missing key decodes to 0.0.
            startOdo = Double.longBitsToDouble(prefs.getLong("start_odo", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            startOdo = prefs.getInt("start_odo", 0);
        }
        
        try {
            startSoc = Double.longBitsToDouble(prefs.getLong("start_soc", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            startSoc = prefs.getInt("start_soc", 0);
        }
        
        try {
            maxSpeed = Double.longBitsToDouble(prefs.getLong("max_speed", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            maxSpeed = prefs.getInt("max_speed", 0);
        }
        
        try {
            speedSum = Double.longBitsToDouble(prefs.getLong("speed_sum", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            speedSum = prefs.getInt("speed_sum", 0);
        }
        
        try {
            speedCount = prefs.getLong("speed_count", 0L);
        } catch (ClassCastException e) {
            speedCount = prefs.getInt("speed_count", 0);
        }
        
        // Unlike the other keys, this read has no int fallback.
        lastUpdateTime = prefs.getLong("last_update_time", 0L);
    }

    /**
     * 从持久化存储中读取当前的行程状态（快照）；没有进行中的行程时返回 null。
     */
    public static TripState loadTripState(Context context, BikeData data) {
        // Reads the same preference file as the constructor without needing a TripMeter instance,
        // so callers can show a trip in progress without owning the meter.
        SharedPreferences sp = context.getSharedPreferences("trip_meter_prefs", Context.MODE_PRIVATE);
        boolean active = sp.getBoolean("is_trip_active", false);
        if (!active) {
            return null;
        }
        TripState state = new TripState();
        state.active = true;
        
        // 使用安全的读取方法避免类型转换异常
        try {
            sp.getLong("start_time", 0);
        } catch (ClassCastException e) {
            sp.getInt("start_time", 0);
        }
        
        try {
            state.startOdo = Double.longBitsToDouble(sp.getLong("start_odo", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            state.startOdo = sp.getInt("start_odo", 0);
        }
        
        // 读取其他字段，结果不使用
        try {
            Double.longBitsToDouble(sp.getLong("start_soc", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            sp.getInt("start_soc", 0);
        }
        
        try {
            Double.longBitsToDouble(sp.getLong("max_speed", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            sp.getInt("max_speed", 0);
        }
        
        try {
            Double.longBitsToDouble(sp.getLong("speed_sum", Double.doubleToRawLongBits(0.0)));
        } catch (ClassCastException e) {
            sp.getInt("speed_sum", 0);
        }
        
        try {
            sp.getLong("speed_count", 0L);
        } catch (ClassCastException e) {
            sp.getInt("speed_count", 0);
        }
        
        if (data != null) {
            // Distance is the current odometer minus the stored start, clamped at zero. For
            // example, odo 1250.5 with startOdo 1240.0 gives 10.5, while a reading below the start
            // gives 0.
            state.distance = Math.max(0, data.odo - state.startOdo);
        } else {
            state.distance = 0;
        }
        
        return state;
    }

    public void processData(BikeData data) {
        if (data == null) return;

        long now = System.currentTimeMillis();

        // 避免过于频繁的更新 (例如 200ms 一次)
        if (now - lastUpdateTime < 200) {
            // Samples closer than 200 ms to lastUpdateTime are dropped before any start or end
            // check, so they neither count towards the average nor end a trip.
            return;
        }

        boolean isPowerOff = data.isPCBOff();
        // A reading counts as valid only when 0 < odo < 1,000,000. An odometer of exactly 0 is
        // invalid, so such a sample never starts a trip.
        boolean isInvalidOdo = !(data.odo > 0 && data.odo >= 0 && data.odo < 1000000);

        // --- 行程结束判定 ---
        // 关电或里程无效时，检查是否需要结束行程
        if (isPowerOff || isInvalidOdo) {
            // With no trip running, power-off and invalid samples are ignored.
            if (!tripActive) return;

            // 关电了，判定为行程结束
            if (isPowerOff) {
                finishTrip(data);
                return;
            }

            // 异常值保护：行程已持续超过 24 小时，强制结束
            if (now - startTime > 24 * 60 * 60 * 1000L) {
                // An invalid odometer alone ends a trip only once more than 86,400,000 ms have
                // passed since startTime; until then such samples are skipped without touching the
                // statistics.
                finishTrip(data);
            }
            return;
        }

        // --- 行程开始判定 ---
        if (!tripActive) {
            // 启动行程
            tripActive = true;
            // The starting sample only fixes startOdo and startSoc; its speed is not added, so the
            // statistics begin with the next accepted sample.
            startTime = System.currentTimeMillis();
            startOdo = data.odo;
            startSoc = data.soc;

            // 重置内存状态
            maxSpeed = 0;
            speedSum = 0;
            speedCount = 0;
            lastUpdateTime = startTime;

            // A synchronous commit puts the start on disk at once, instead of leaving it to
            // apply's background write.
            saveState(true); // 立即保存
            return;
        }

        // --- 行程中更新 ---
        double speed = data.speed;
        // For example, speeds 20, 30 and 25 give maxSpeed 30, speedSum 75 and speedCount 3.
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
        speedSum += speed;
        speedCount++;

        lastUpdateTime = now;

        // 定期保存到 SP (5秒一次)
        if (now - lastSaveTime > 5000) {
            // This save uses apply, so up to about 5 s of in-trip progress can be lost if the
            // process dies.
            saveState(false);
        }
    }

    /**
     * lastData must not be null, since its odometer and charge fields are read directly.
     */
    public void finishTrip(BikeData lastData) {
        long endTime = System.currentTimeMillis();
        double endOdo = lastData.odo;
        double endSoc = lastData.soc;

        // This check accepts 0. Out of range, it returns with the trip still active.
        if (!(endOdo >= 0 && endOdo < 1000000)) {
            return;
        }

        double dist = endOdo - startOdo;
        // An odometer below the start also returns without clearing tripActive, so a later
        // power-off sample tries again.
        if (dist < 0) {
            return;
        }

        // 距离不足 1 时不记录行程，只结束当前行程
        if (dist < 1.0) {
            // For example, startOdo 1240.0 and endOdo 1240.6 give 0.6, so the trip is dropped.
            // Only the active flag is cleared; the other stored keys are overwritten when the next
            // trip starts.
            tripActive = false;
            // 清除持久化的行程标记
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_trip_active", false);
            editor.commit();
            return;
        }

        // Mean of the accepted in-trip samples, for example 75 / 3 = 25; with no samples it is 0
        // instead of a division by zero.
        double avgSpeed = speedCount > 0 ? speedSum / speedCount : 0;

        TripEntity trip = new TripEntity(0);
        trip.startTime = startTime;
        trip.endTime = endTime;
        trip.startOdo = startOdo;
        trip.endOdo = endOdo;
        trip.distance = dist;
        trip.maxSpeed = maxSpeed;
        trip.avgSpeed = avgSpeed;
        trip.startSoc = startSoc;
        trip.endSoc = endSoc;
        tripActive = false; // ended now: samples before the insert has run do not finish it again

        // 在后台线程中保存行程
        executor.execute(new ActivityMessage(this, trip, dist));
    }

    /**
     * Persists every in-memory field so the constructor can rebuild the trip. commit blocks until
     * the write finishes, while apply writes in the background.
     */
    public void saveState(boolean commit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_trip_active", tripActive);
        editor.putLong("start_time", startTime);
        editor.putLong("start_odo", Double.doubleToRawLongBits(startOdo));
        editor.putLong("start_soc", Double.doubleToRawLongBits(startSoc));
        editor.putLong("max_speed", Double.doubleToRawLongBits(maxSpeed));
        editor.putLong("speed_sum", Double.doubleToRawLongBits(speedSum));
        editor.putLong("speed_count", speedCount);
        editor.putLong("last_update_time", lastUpdateTime);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        // Stamped after the write is queued; processData compares against it for its 5000 ms
        // interval.
        lastSaveTime = System.currentTimeMillis();
    }
}
