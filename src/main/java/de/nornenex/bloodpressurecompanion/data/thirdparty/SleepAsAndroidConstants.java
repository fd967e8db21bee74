/*
 * Holds the provider authority, table name, column keys and content URI for reading another app's
 * sleep-history records through an Android content provider. The nested record class groups the
 * column keys with the URI and MIME type built from the outer constants.
 */
package de.nornenex.bloodpressurecompanion.data.thirdparty;

import android.net.Uri;

public class SleepAsAndroidConstants {

	public static final String AUTHORITY = "com.urbandroid.sleep.history";

	public static final String RECORDS_TABLE = "records";

	/**
	 * Column keys of the records table, used to read values from a cursor. RECORD_ID uses the
	 * Android _id column convention.
	 */
	public static class Record {

		public static final String RECORD_ID = "_id";

		public static final String START_TIME = "startTime";

		public static final String FRAMERATE = "framerate";

		public static final String TO_TIME = "toTime";

		public static final String LATEST_TO_TIME = "latestToTime";

		public static final String RATING = "rating";

		public static final String COMMENT = "comment";

		public static final String RECORD_DATA = "recordData";

		public static final String LEN_ADJUST = "lenAdjust";


		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + RECORDS_TABLE);

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of records.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.urbandroid.sleep.history";

	}

}
