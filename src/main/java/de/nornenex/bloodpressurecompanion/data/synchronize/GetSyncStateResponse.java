/*
 * Gson target for the sync-state reply; full_sync_before and update_count match its JSON keys.
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

public class GetSyncStateResponse extends Response {

    private long full_sync_before;

    private long update_count;
    
    public long getFullSyncBefore() {
	return full_sync_before;
    }

    public long getUpdateCount() {
	return update_count;
    }

}
