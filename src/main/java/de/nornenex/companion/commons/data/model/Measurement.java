package de.nornenex.companion.commons.data.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * Measurement is the top level type for measurements like bloodpressure or pulse.
 * 
 */
public abstract class Measurement implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the field layout stays
	 * compatible. Changing it makes earlier serialized measurements fail to deserialize.
	 */
	private static final long serialVersionUID = -5532495981218201987L;

	/**
	 * A String representation which should be used, if the measurement wasn't set.
	 */
	public static final String NO_STRING_ENTRY = "-";

	/**
	 * Not initialised here, so it stays null until setDateTime is called.
	 */
	protected Date dateTime;

	/**
	 * An android specific database id to store the measurement into a database.
	 */
	protected Integer databaseId = null;

	protected String client = null;

	protected Integer conflict = null;

	protected Integer modified = null;

	/**
	 * Returns the date and time when the measurement was taken.
	 * 
	 * @return Returns the date and time of the measurement.
	 */
	public Date getDateTime() {
		return dateTime;
	}

	/**
	 * Joins the date and the time, each in the default locale's SHORT style, with a single space
	 * between them. New DateFormat instances are created on every call, so no formatter is shared
	 * between callers.
	 */
	public String getFormattedDateTime() {

		final DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		final DateFormat dt = DateFormat.getTimeInstance(DateFormat.SHORT);

		return String.format("%s %s", df.format(this.getDateTime()), dt.format(this.getDateTime()));
	}

	/**
	 * Sets the date and time when the measurement was taken.
	 * 
	 * @param dateTime The date and time of the measurement.
	 */
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Returns the database id of the measurement, or null, if the measurement was not inserted
	 * into the database.
	 * 
	 * @return Returns the database id of the measurement, or null, if the measurement was not
	 *         inserted into the database.
	 */
	public Integer getDatabaseId() {
		return databaseId;
	}

	/**
	 * Sets the database id of the measurement. This value only get used, if the measurement was
	 * loaded from the database.
	 * 
	 * @param databaseId The database id of the measurement.
	 */
	public void setDatabaseId(int databaseId) {
		// Takes a primitive int, so once an id is set it cannot be cleared back to null through
		// this setter.
		this.databaseId = databaseId;
	}

	/**
	 * Returns the client id of a measurement or null, if the measurement still not uploaded to the
	 * backend.
	 * 
	 * @return Returns the client id of a measurement or null, if the measurement still not uploaded
	 *         to the backend.
	 */
	public String getClient() {
		return client;
	}

	/**
	 * Stores the client id of a measurement.
	 * 
	 * @param client The client id of a measurement.
	 */
	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * Returns a value bitmap on what has changed on the backends record.
	 * 
	 * @return Returns a value bitmap on what has changed on the backends record.
	 */
	public Integer getConflict() {
		return conflict;
	}

	/**
	 * Sets a value bitmap on what has changed on the backends record.
	 * 
	 * @param conflict A value bitmap on what has changed on the backends record.
	 */
	public void setConflict(Integer conflict) {
		// Unlike setDatabaseId and setModified, this takes an Integer, so the conflict bitmap can
		// be cleared with null.
		this.conflict = conflict;
	}

	/**
	 * Returns a value bitmap on what has changed on the local record.
	 * 
	 * @return Returns a value bitmap on what has changed on the local record.
	 */
	public Integer getModified() {
		return modified;
	}

	/**
	 * Sets a value bitmap on what has changed on the local record.
	 * 
	 * @param modified A value bitmap on what has changed on the local record.
	 */
	public void setModified(int modified) {
		// Takes a primitive int, so the modified bitmap cannot be reset to null here.
		this.modified = modified;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Unset fields print as "null". A measurement that has never been stored gives
		// "null:null:null". dateTime and modified are not part of the output.
		sb.append(databaseId).append(":");
		sb.append(client).append(":");
		sb.append(conflict);
		return sb.toString();
	}
}
