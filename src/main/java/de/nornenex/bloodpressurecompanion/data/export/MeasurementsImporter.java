/*
 * Imports measurements from lines in the CSV format written by the CSV builder in this package and
 * stores them in the app's database. parseMeasurement turns one line into a BloodPressure or
 * returns null when the line is malformed. measurementExists and storeMeasurement cast the
 * database back to Database, so they rely on getting the instance made by createDatabase.
 */
package de.nornenex.bloodpressurecompanion.data.export;

import android.content.Context;
import android.util.Log;

import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsImporter;
import de.nornenex.companion.commons.data.model.Measurement;

import java.security.InvalidParameterException;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrTokenizer;

public class MeasurementsImporter extends AbstractMeasurementsImporter
{
    public MeasurementsImporter(Context context)
    {
        super(context);
    }

    @Override
    protected AbstractDatabase createDatabase(Context context)
    {
        return new Database(context);
    }

    @Override
    protected Measurement parseMeasurement(String line)
    {
        BloodPressure bp = new BloodPressure();

        // The CSV tokenizer splits on commas, keeps commas inside double-quoted fields, and trims
        // whitespace around tokens.
        StrTokenizer st = StrTokenizer.getCSVInstance(line);
        // index of the current token; a valid line ends with index 10 (trailing "$$$" marker)
        int i = -1;
        try
        {
            while(st.hasNext())
            {
                i++;
                String token = st.nextToken();
                // Indexes past 9 match no case, so the trailing token is only counted, never
                // stored.
                switch(i)
                {
                    case 0:
                        // The timestamp is epoch milliseconds, e.g. "1500000000000"; a non-numeric
                        // value throws NumberFormatException and fails the whole line.
                        bp.setDateTime(new Date(Long.valueOf(token)));
                        break;

                    case 1:
                        bp.setSystolic(Integer.valueOf(token));
                        break;

                    case 2:
                        bp.setDiastolic(Integer.valueOf(token));
                        break;

                    case 3:
                        bp.setPulseRate(Double.valueOf(token));
                        break;

                    case 4:
                        bp.setPulsePressure(Double.valueOf(token));
                        break;

                    case 5:
                        bp.setLocationOfMeasurement(token);
                        break;

                    case 6:
                        bp.setPosition(token);
                        break;

                    case 7:
                        bp.setDevice(StringEscapeUtils.unescapeCsv(token));
                        break;

                    case 8:
                        bp.setSleepStatus(Double.valueOf(token));
                        break;

                    case 9:
                        bp.setComment(StringEscapeUtils.unescapeCsv(token));
                        break;
                }
            }

            // Accepted only if exactly eleven tokens were read (indexes 0 to 10). An empty line
            // leaves i at -1 and a line missing the final token leaves i at 9, and both are
            // rejected. The logged count is the last index, not the number of tokens.
            if(i == 10)
            {
                return bp;
            }
            else
            {
                Log.e(this.getClass().getSimpleName(), String.format("number of values in one line doesn't match csv format of *.bpc files. expected %d, but it was %d", 10, i));
                return null;
            }
        }
        catch (NumberFormatException | InvalidParameterException ex)
        {
            // An unparsable number or an unknown position or location code fails the line.
            Log.e(this.getClass().getSimpleName(), "value doesn't match expected format", ex);
            return null;
        }
    }

    @Override
    protected boolean measurementExists(AbstractDatabase database, Measurement m)
    {
        return ((Database)database).hasDuplicate((BloodPressure)m);
    }

    @Override
    protected void storeMeasurement(AbstractDatabase database, Measurement m)
    {
        ((Database)database).storeOrUpdateBloodPressureMeasurement((BloodPressure)m, true);
    }
}
