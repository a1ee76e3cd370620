package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.model.DiscoveredBike;

/** A tap on a found device stops the scan and reads the device's firmware to offer the connection modes. */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    public final StartActivity activity;

    public DeviceItemClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StartActivity activity = this.activity;
        // visibleDevices (the rows) is built from allDevices in the same order.
        if (position < 0 || position >= activity.allDevices.size()) {
            return;
        }
        DiscoveredBike bike = (DiscoveredBike) activity.allDevices.get(position);
        if (activity.isScanning) {
            activity.bikeRepository.stopScan();
            activity.isScanning = false;
            activity.tvScanLabel.setText(activity.getString(R.string.btn_label_scan));
            activity.iconScan.setColorFilter(activity.getColor(R.color.text_sub));
        }
        String name = bike.getName() != null && !bike.getName().isEmpty() ? bike.getName() : bike.getAddress();
        activity.fetchFirmwareInfo(bike.getAddress(), name);
    }
}
