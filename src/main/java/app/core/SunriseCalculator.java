/*
 * Computes sunrise and sunset in epoch milliseconds for a time and position, plus whether the sun
 * is currently up. Results are stored in the fields instead of being returned, so callers read
 * them after the call.
 */
package app.core;

public final class SunriseCalculator {
    public long sunrise;
    public long sunset;
    // 0 while the sun is up, 1 while it is down
    public int sunState;
    public static SunriseCalculator instance;

    /**
     * Works in days from the J2000 reference. It derives the mean anomaly, the equation of center,
     * the ecliptic longitude, the solar transit and the declination, then the hour angle at a
     * fixed solar altitude.
     */
    public final void computeSunTimes(long dateTime, double latitude, double longitude) {
        // Days since the J2000 epoch
        float days = (dateTime - 946728000000L) / 86400000f;
        float anomaly = 0.01720197f * days + 6.24006f;
        double center = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        center = Math.sin(2f * anomaly) * 0.00034906598739326 + center;
        double eclipticLongitude = Math.sin(anomaly * 3f) * 5.236000106378924E-6 + center + 1.796593063 + Math.PI;
        double j2 = -longitude / 360.0;
        double solarNoon = Math.round(days - 9.0E-4f - j2) + 9.0E-4f + j2;
        solarNoon = Math.sin(anomaly) * 0.0053 + solarNoon;
        solarNoon = Math.sin(2.0 * eclipticLongitude) * -0.0069 + solarNoon;
        double declination = Math.asin(Math.sin(0.4092797040939331) * Math.sin(eclipticLongitude));
        double latitudeRad = 0.01745329238474369 * latitude;
        double cosHourAngle = (Math.sin(-0.10471975803375244) - Math.sin(declination) * Math.sin(latitudeRad))
                / (Math.cos(declination) * Math.cos(latitudeRad));
        // At or above 1, the sun never reaches the threshold that day, so state is down and both
        // times are -1. At or below -1, it never drops below it, so state is up and both times are
        // -1.
        if (cosHourAngle >= 1.0) {
            sunState = 1;
            sunrise = -1L;
            sunset = -1L;
        } else if (cosHourAngle <= -1.0) {
            sunState = 0;
            sunrise = -1L;
            sunset = -1L;
        } else {
            // dayFraction is half the daylight span as a fraction of a day. Rise and set lie that
            // far either side of solar noon, converted from days back to epoch milliseconds.
            double dayFraction = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
            sunrise = Math.round((solarNoon - dayFraction) * 8.64E07) + 946728000000L;
            sunset = Math.round((solarNoon + dayFraction) * 8.64E07) + 946728000000L;
            // The sun counts as up only strictly between sunrise and sunset.
            sunState = sunrise < dateTime && sunset > dateTime ? 0 : 1;
        }
    }

}
