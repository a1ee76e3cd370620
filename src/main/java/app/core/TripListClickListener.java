/*
 * Mode 0 closes the trip list. Any other mode writes the activity's filtered trips to a CSV file
 * in an "exports" folder under the cache directory, then offers the file through a share chooser
 * with a FileProvider URI. A toast explains the outcome when there are no trips, when the file
 * cannot be written, or when sharing fails.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.db.TripEntity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TripListClickListener implements View.OnClickListener {
    /**
     * 0 finishes the activity, and every other value exports and shares.
     */
    public final int mode;
    public final TripListActivity activity;

    public TripListClickListener(TripListActivity tripListActivity, int mode) {
        this.mode = mode;
        this.activity = tripListActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String suffix;
        TripListActivity tripListActivity = this.activity;
        switch (this.mode) {
            case 0:
                tripListActivity.finish();
                break;
            default:
                if (tripListActivity.filteredTrips != null && !tripListActivity.filteredTrips.isEmpty()) {
                    // Index 0, or any index outside monthItems, counts as all months and gives the
                    // suffix "_all".
                    if (tripListActivity.selectedMonth <= 0 || tripListActivity.selectedMonth >= tripListActivity.monthItems.size()) {
                        suffix = "_all";
                    } else {
                        // The month label loses its resource prefix, and its slashes become dashes
                        // so the label can sit in a file name.
                        suffix = "_" + tripListActivity.monthItems.get(tripListActivity.selectedMonth).replace(tripListActivity.getString(R.string.trip_month_prefix), "").replace("/", "-");
                    }
                    String timestamp = tripListActivity.fileNameFormat.format(new Date());
                    File file = new File(tripListActivity.getCacheDir(), "exports");
                    // The result of mkdirs is not checked. If the folder cannot be made, opening
                    // the writer throws IOException and the error toast is shown.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File exportFile = new File(file, "trips" + suffix + "_" + timestamp + ".csv");
                    // try-with-resources closes the writer on both success and failure.
                    try (FileWriter fileWriter = new FileWriter(exportFile)) {
                        // byte order mark so spreadsheet apps read the file as Unicode
                        fileWriter.write(65279);
                        fileWriter.write(tripListActivity.getString(R.string.trip_csv_header));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        int rowNumber = 1;
                        // Walks the list from last to first, so rows come out in reverse list
                        // order, numbered from 1.
                        for (int index = tripListActivity.filteredTrips.size() - 1; index >= 0; index--) {
                            TripEntity tripEntity = tripListActivity.filteredTrips.get(index);
                            Date startDate = new Date(tripEntity.startTime);
                            Date endDate = new Date(tripEntity.endTime);
                            // Distance and speeds use two decimals and charge levels one. The last
                            // column is startSoc - endSoc, so 80.0 and 55.5 give "24.5". The
                            // numbers are quoted so that a locale writing a decimal comma still
                            // produces one CSV field each.
                            fileWriter.write(String.format(Locale.getDefault(), "%d,%s,%s,%s,\"%.2f\",\"%.2f\",\"%.2f\",\"%.1f\",\"%.1f\",\"%.1f\"\n", Integer.valueOf(rowNumber), dateFormat.format(startDate), timeFormat.format(startDate), timeFormat.format(endDate), tripEntity.distance, tripEntity.avgSpeed, tripEntity.maxSpeed, Double.valueOf(tripEntity.startSoc), Double.valueOf(tripEntity.endSoc), Double.valueOf(tripEntity.startSoc - tripEntity.endSoc)));
                            rowNumber++;
                        }
                        fileWriter.flush();
                    } catch (IOException e) {
                        Toast.makeText(tripListActivity, tripListActivity.getString(R.string.trip_toast_error_creating_file) + e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        // The authority is the package name plus ".fileprovider" and must match a
                        // declared FileProvider. Otherwise getUriForFile throws, which the catch
                        // below turns into a toast.
                        Uri uri = FileProvider.getUriForFile(tripListActivity, tripListActivity.getPackageName() + ".fileprovider", exportFile);
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/csv");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.putExtra("android.intent.extra.SUBJECT", tripListActivity.getString(R.string.trip_share_subject));
                        // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
                        // the shared file.
                        intent.addFlags(1);
                        tripListActivity.startActivity(Intent.createChooser(intent, tripListActivity.getString(R.string.trip_share_chooser_title)));
                        return;
                    } catch (Exception e2) {
                        Toast.makeText(tripListActivity, tripListActivity.getString(R.string.trip_toast_cannot_share_file) + e2.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when the filtered list is null or empty, so no file is created.
                Toast.makeText(tripListActivity, tripListActivity.getString(R.string.trip_toast_no_data_export), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
