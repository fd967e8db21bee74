/*
 * Gson target for one page of server readings: z holds the readings, zHighUSN the highest update
 * number in the page and updateCount the server's total, and the last two together end the paging
 * loop.
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

public class GetSyncZResponse extends Response {
    private long zHighUSN;

    private long updateCount;

    private BloodPressure[] z;
    
    public long getZHighUSN() {
        return zHighUSN;
    }

    public void setZHighUSN(long zHighUSN) {
        this.zHighUSN = zHighUSN;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    public BloodPressure[] getZ() {
        return z;
    }

    public void setZ(BloodPressure[] z) {
        this.z = z;
    }

}
