/*
 * Imports measurements from exported text files into the database returned by the subclass. The
 * first line of each file is skipped as a header. Physical lines are joined until a record ends
 * with the END_OF_LINE marker, so values containing line breaks survive. The subclass parses each
 * record, and records not already present are stored. Returns counts of imported, ignored and
 * failed records, or null if a file is missing or cannot be read; records stored before that point
 * stay in the database.
 */
package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.util.Log;

import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMeasurementsImporter {

    protected abstract Measurement parseMeasurement(String line);

    protected abstract boolean measurementExists(AbstractDatabase db, Measurement measurement);

    protected abstract void storeMeasurement(AbstractDatabase db, Measurement measurement);

    protected abstract AbstractDatabase createDatabase(Context context);

    /**
     * Also the indexes of the counts in the list returned by importMeasurements.
     */
    public static final int RESULT_IMPORTED = 0;
    public static final int RESULT_IGNORED = 1;
    public static final int RESULT_FAILED = 2;

    private AbstractDatabase database;

    public AbstractMeasurementsImporter(Context context) {

        // The database is closed at the end of importMeasurements or when reading fails.
        database = createDatabase(context);
    }

    public List<Integer> importMeasurements(List<File> files) {

        List<Integer> imports = new ArrayList<Integer>();
        // Counts are added in index order 0, 1, 2 so each lands at its constant's position.
        imports.add(RESULT_IMPORTED, 0);
        imports.add(RESULT_IGNORED, 0);
        imports.add(RESULT_FAILED, 0);

        String line;
        for (File file : files) {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(file));
            }
            catch (FileNotFoundException e) {
                Log.e(getClass().getSimpleName(), "given file to import not found: " + file.getAbsolutePath());
                // Returns at once, dropping the counts of earlier files.
                return null;
            }
            int lineNumber = 0;
            // read file
            try {
                while ((line = reader.readLine()) != null) {
                    // lineNumber only serves to skip the first line of each file.
                    if (lineNumber == 0) {
                        lineNumber++;
                        continue;
                    } // head line
                    else {
                        // consider end-of-line token and combine lines if necessary
                        while (!line.endsWith(AbstractExportDocumentBuilder.END_OF_LINE)) {
                            String followingLine = reader.readLine();
                            if (followingLine != null) {
                                line = line + "\n" + followingLine;
                            }
                            else {
                                break;
                            }
                        }
                        // The end of the file was reached without the marker; this is handled as a
                        // read failure, so the whole import returns null.
                        if (!line.endsWith(AbstractExportDocumentBuilder.END_OF_LINE)) {
                            Log.e(getClass().getSimpleName(), "line doesn't end as expected");
                            throw new IOException();
                        }
                    }

                    Measurement measurement = parseMeasurement(line);

                    if (measurement != null) {
                        // check whether measurement exists in db
                        if (!measurementExists(database, measurement)) {
                            storeMeasurement(database, measurement);
                            Integer imported = imports.get(RESULT_IMPORTED);
                            // remove(int) removes by index, and add puts the new total back at the
                            // same index.
                            imports.remove(RESULT_IMPORTED);
                            imports.add(RESULT_IMPORTED, imported + 1);
                        }
                        else { // measurement already exists, ignore measurement
                            Integer ignored = imports.get(RESULT_IGNORED);
                            imports.remove(RESULT_IGNORED);
                            imports.add(RESULT_IGNORED, ignored + 1);
                        }
                    }
                    else { // parsing of measurement line failed
                        // A null from parseMeasurement counts as failed without stopping the
                        // import.
                        Integer failed = imports.get(RESULT_FAILED);
                        imports.remove(RESULT_FAILED);
                        imports.add(RESULT_FAILED, failed + 1);
                    }
                    lineNumber++;
                }
            }
            catch (IOException e) {
                Log.e(getClass().getSimpleName(), "reading file to import failed");
                database.close();
                return null;
            }
            finally {
                try {
                    // Runs after every file, including when reading failed and the method returns
                    // null.
                    reader.close();
                }
                catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "closing file to import failed");
                }
            }
        }

        database.close();

        return imports;
    }

}
