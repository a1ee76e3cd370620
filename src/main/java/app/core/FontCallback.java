package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a bike log's cell voltages in its TEXT column as comma-separated numbers, e.g.
 * "3.91,3.905,3.912". A null list is stored as NULL and an empty list as "".
 */
public class FontCallback {

    public static String formatCellVoltages(List<Double> cellVoltages) {
        if (cellVoltages == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Double volt : cellVoltages) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(volt);
        }
        return text.toString();
    }

    public static List<Double> parseCellVoltages(String text) {
        if (text == null) {
            return null;
        }
        List<Double> cellVoltages = new ArrayList<>();
        if (text.isEmpty()) {
            return cellVoltages;
        }
        for (String part : text.split(",")) {
            cellVoltages.add(Double.parseDouble(part.trim()));
        }
        return cellVoltages;
    }
}
