package app.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The start screen's list of found devices, one text row each ("name\naddress (RSSI: n)"). */
public final class DeviceListAdapter extends ArrayAdapter<Object> {

    public DeviceListAdapter(Context context, int rowLayout, List<Object> rows) {
        super(context, rowLayout, rows);
    }
}
