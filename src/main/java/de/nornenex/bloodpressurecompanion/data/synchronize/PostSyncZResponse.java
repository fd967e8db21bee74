/*
 * Gson target for the reply to posted readings, with the returned readings in z.
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

public class PostSyncZResponse extends Response {

    private BloodPressure[] z;

    public BloodPressure[] getZ() {
        return z;
    }

    public void setZ(BloodPressure[] z) {
        this.z = z;
    }

}
