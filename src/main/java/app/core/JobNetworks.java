/*
 * Returns the network a scheduled job was given, read from its JobParameters.
 */
package app.core;

import android.app.job.JobParameters;
import android.net.Network;

public abstract class JobNetworks {

    public static Network getJobNetwork(JobParameters jobParameters) {
        return jobParameters.getNetwork();
    }
}
