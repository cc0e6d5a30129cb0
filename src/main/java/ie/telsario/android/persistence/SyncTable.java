/*
 * Integer sync states for stored rows: synced, or locally deleted, saved or updated.
 */
package ie.telsario.android.persistence;

public abstract class SyncTable {

	public static final int SYNCED  = 0;
	public static final int DELETED = 1;
	public static final int SAVED   = 2;
	public static final int UPDATED = 3;

}
