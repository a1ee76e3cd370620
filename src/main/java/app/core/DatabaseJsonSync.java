/*
 * Copies one table of the bike database to and from JSON, with the table chosen by mode. Mode 0
 * selects the bike logs under "database_logs"; any other value selects trips under
 * "database_trips". Export reads every row and adds one JSON array to the caller's object. Import
 * reads that array back, rebuilds each entity field by field and gives the whole batch to the DAO
 * in a single insert. Both directions use the same key names, so renaming a key on one side breaks
 * round trips.
 */
package app.core;

import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.db.TripEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseJsonSync {
    /**
     * Chooses the table: 0 means bike logs, and any other value means trips.
     */
    public final int mode;
    public final BikeDatabase database;

    public DatabaseJsonSync(BikeDatabase database, int mode) {
        this.mode = mode;
        this.database = database;
    }

    /**
     * Puts exactly one key into exportData and replaces any value already under that key. An empty
     * table still writes an empty array.
     */
    public final void exportJson(JSONObject exportData) throws JSONException {
        switch (mode) {
            case 0:
                JSONArray logsArray = new JSONArray();
                // Loads every log into memory at once, so the resulting array grows with the
                // table.
                for (BikeLogEntity log : this.database.bikeLogDao().getAllLogsSync()) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", log.id);
                    obj.put("timestamp", log.timestamp);
                    obj.put("speed", log.speed);
                    obj.put("odo", log.odo);
                    obj.put("voltage", log.voltage);
                    obj.put("current", log.current);
                    obj.put("soc", log.soc);
                    obj.put("maxCharge", log.maxCharge);
                    obj.put("maxDischarge", log.maxDischarge);
                    obj.put("tempFet", log.tempFet);
                    obj.put("tempMotor", log.tempMotor);
                    obj.put("tempController", log.tempController);
                    obj.put("tempPin1", log.tempPin1);
                    obj.put("tempPin2", log.tempPin2);
                    obj.put("tempPin3", log.tempPin3);
                    obj.put("tempPin4", log.tempPin4);
                    obj.put("tempBalanceReg", log.tempBalanceReg);
                    obj.put("adc1", log.adc1);
                    obj.put("adc2", log.adc2);
                    obj.put("throttle", log.throttle);
                    // The cellVoltages key is written only for a non-null, non-empty list. A log
                    // with an empty list therefore exports no key, and import then skips setting
                    // the field.
                    if (log.cellVoltages != null && !log.cellVoltages.isEmpty()) {
                        JSONArray cellsArray = new JSONArray();
                        for (Double cell : log.cellVoltages) {
                            cellsArray.put(cell);
                        }
                        obj.put("cellVoltages", cellsArray);
                    }
                    logsArray.put(obj);
                }
                exportData.put("database_logs", logsArray);
                break;
            default:
                JSONArray tripsArray = new JSONArray();
                for (TripEntity trip : (ArrayList<TripEntity>) this.database.tripDao().getAllTripsSync()) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", trip.id);
                    obj.put("startTime", trip.startTime);
                    obj.put("endTime", trip.endTime);
                    obj.put("startOdo", trip.startOdo);
                    obj.put("endOdo", trip.endOdo);
                    obj.put("distance", trip.distance);
                    obj.put("maxSpeed", trip.maxSpeed);
                    obj.put("avgSpeed", trip.avgSpeed);
                    obj.put("startSoc", trip.startSoc);
                    obj.put("endSoc", trip.endSoc);
                    tripsArray.put(obj);
                }
                exportData.put("database_trips", tripsArray);
                break;
        }
    }

    /**
     * A missing top-level key makes this a no-op. If the key holds something other than an array,
     * or an element is not an object, JSONException is thrown.
     */
    public final void importJson(JSONObject importData) throws JSONException {
        switch (mode) {
            case 0:
                if (importData.has("database_logs")) {
                    JSONArray logsArray = importData.getJSONArray("database_logs");
                    List<BikeLogEntity> logsList = new ArrayList<>();
                    for (int i = 0; i < logsArray.length(); i++) {
                        JSONObject obj = logsArray.getJSONObject(i);
                        BikeLogEntity log = new BikeLogEntity();
                        // Each missing or non-numeric field falls back to 0 or 0.0. For example,
                        // an entry of {"speed": 12} gives a log with speed 12 and every other
                        // number 0. The id comes from the JSON, so reimported rows keep their ids.
                        log.id = obj.optLong("id", 0);
                        log.timestamp = obj.optLong("timestamp", 0);
                        // Speed is read as an int, so a stored 12.7 comes back as 12.
                        log.speed = obj.optInt("speed", 0);
                        log.odo = obj.optDouble("odo", 0.0);
                        log.voltage = obj.optDouble("voltage", 0.0);
                        log.current = obj.optDouble("current", 0.0);
                        log.soc = obj.optDouble("soc", 0.0);
                        // maxCharge and maxDischarge are floats, so the double read from JSON is
                        // narrowed.
                        log.maxCharge = (float) obj.optDouble("maxCharge", 0.0);
                        log.maxDischarge = (float) obj.optDouble("maxDischarge", 0.0);
                        log.tempFet = obj.optDouble("tempFet", 0.0);
                        log.tempMotor = obj.optDouble("tempMotor", 0.0);
                        log.tempController = obj.optDouble("tempController", 0.0);
                        log.tempPin1 = obj.optDouble("tempPin1", 0.0);
                        log.tempPin2 = obj.optDouble("tempPin2", 0.0);
                        log.tempPin3 = obj.optDouble("tempPin3", 0.0);
                        log.tempPin4 = obj.optDouble("tempPin4", 0.0);
                        log.tempBalanceReg = obj.optDouble("tempBalanceReg", 0.0);
                        log.adc1 = obj.optDouble("adc1", 0.0);
                        log.adc2 = obj.optDouble("adc2", 0.0);
                        log.throttle = obj.optDouble("throttle", 0.0);
                        if (obj.has("cellVoltages")) {
                            JSONArray cellsArray = obj.getJSONArray("cellVoltages");
                            log.cellVoltages = new ArrayList<>();
                            for (int j = 0; j < cellsArray.length(); j++) {
                                // A non-numeric cell entry becomes 0.0 instead of failing, so the
                                // list length always equals the array length.
                                log.cellVoltages.add(cellsArray.optDouble(j, 0.0));
                            }
                        }
                        logsList.add(log);
                    }
                    // Runs only after every entry has parsed, so a malformed entry aborts the
                    // import before anything is written.
                    this.database.bikeLogDao().insertLogsIgnoreConflict(logsList);
                }
                break;
            default:
                if (importData.has("database_trips")) {
                    JSONArray tripsArray = importData.getJSONArray("database_trips");
                    List<TripEntity> tripsList = new ArrayList<>();
                    for (int i = 0; i < tripsArray.length(); i++) {
                        JSONObject obj = tripsArray.getJSONObject(i);
                        TripEntity trip = new TripEntity();
                        // Trip ids are read as int, while log ids are read as long. Missing fields
                        // default to 0, as they do for logs.
                        trip.id = obj.optInt("id", 0);
                        trip.startTime = obj.optLong("startTime", 0);
                        trip.endTime = obj.optLong("endTime", 0);
                        trip.startOdo = obj.optDouble("startOdo", 0.0);
                        trip.endOdo = obj.optDouble("endOdo", 0.0);
                        trip.distance = obj.optDouble("distance", 0.0);
                        trip.maxSpeed = obj.optDouble("maxSpeed", 0.0);
                        trip.avgSpeed = obj.optDouble("avgSpeed", 0.0);
                        trip.startSoc = obj.optDouble("startSoc", 0.0);
                        trip.endSoc = obj.optDouble("endSoc", 0.0);
                        tripsList.add(trip);
                    }
                    // As with logs, trips are inserted as one batch after the whole array has
                    // parsed.
                    this.database.tripDao().insertTrips(tripsList);
                }
                break;
        }
    }
}
