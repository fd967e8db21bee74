/*
 * Turns one line of a .bpc backup into a BloodPressureReading and saves it in the
 * MeasurementDatabase, treating a stored reading with the same timestamp as a duplicate. Columns
 * are matched by position to the layout BpcExporter writes. A line with unparsable number text, or
 * with a count of values other than eleven, yields null instead of a reading.
 */
package app.report2;

import android.content.Context;
import android.util.Log;

import app.measurement.BloodPressureReading;
import app.report.BackupReader;
import model.Measurement;
import storage.BackupStore;
import org.apache.commons.lang3.StringEscapeUtils;
import reader.CsvLineReader;
import storage.MeasurementDatabase;
import storage.QueryOptions;

import java.util.Date;

public class BpcImporter extends BackupReader {
    public BpcImporter(Context context) {
        super(context);
    }

    @Override
    protected BackupStore openStore(Context context) {
        // containsEntry and saveEntry cast the store back to MeasurementDatabase, so they need the
        // store created here.
        return new MeasurementDatabase(context);
    }

    @Override
    protected boolean containsEntry(BackupStore store, Measurement m) {
        BloodPressureReading reading = (BloodPressureReading) m;

        MeasurementDatabase db = (MeasurementDatabase) store;
        // Both bounds are the reading's own date, so only the timestamp decides whether an entry
        // counts as present; the other values are not compared.
        return !db.findBetween(reading.getDate(), reading.getDate(), QueryOptions.ASC).isEmpty();
    }

    @Override
    protected Measurement parseEntry(String row) {
        BloodPressureReading reading = new BloodPressureReading();

        // Starting at -1 and incrementing before each value makes index the position of the
        // current value, and after the loop the position of the last value read.
        int index = -1;
        CsvLineReader r = CsvLineReader.open(row);
        try {
            while (r.hasNext()) {
                index += 1;
                String value = r.nextValue();
                // columns 4 (pulse pressure) and 10 (end marker) are skipped
                switch (index) {
                    case 0:
                        reading.setDate(new Date(Long.valueOf(value)));
                        break;
                    case 1:
                        reading.setSystolic(Integer.valueOf(value));
                        break;
                    case 2:
                        reading.setDiastolic(Integer.valueOf(value));
                        break;
                    case 3:
                        reading.setPulse(Double.valueOf(value));
                        break;
                    case 5:
                        reading.setLocation(value);
                        break;
                    case 6:
                        reading.setPosition(value);
                        break;
                    case 7:
                        // The unescape calls pair with the StringEscapeUtils.escapeCsv calls used by
                        // BpcExporter.
                        reading.setDevice(StringEscapeUtils.unescapeCsv(value));
                        break;
                    case 8:
                        reading.setDuration(Double.valueOf(value));
                        break;
                    case 9:
                        reading.setComment(StringEscapeUtils.unescapeCsv(value));
                        break;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(this.getClass().getSimpleName(), "value doesn't match expected format", e);
            // The partly filled reading is discarded after logging.
            return null;
        }
        // Exactly eleven values pass, ending at index 10. A ten-value line stops at index 9 and is
        // logged as expected 10, but it was 9. An empty line leaves index at -1.
        if (index != 10) {
            String msg = "number of values in one line doesn't match csv format of *.bpc files. " +
                    "expected %d, but it was %d";
            Log.e(this.getClass().getSimpleName(), String.format(msg, 10, index));
            return null;
        } else {
            return reading;
        }
    }

    @Override
    protected void saveEntry(BackupStore store, Measurement m) {
        BloodPressureReading reading = (BloodPressureReading) m;

        MeasurementDatabase db = (MeasurementDatabase) store;
        db.saveMeasurement(reading);
    }
}
