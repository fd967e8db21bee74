package app.report;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import model.Measurement;
import storage.BackupStore;
import org.apache.commons.io.IOUtils;

/**
 * Describes a class which is able to read a backup file
 * to restore data.
 */
public abstract class BackupReader {

    private BackupStore store;

    /**
     * openStore runs inside the constructor, before subclass fields are initialized.
     */
    public BackupReader(final Context context) {
        this.store = openStore(context);
    }

    protected abstract BackupStore openStore(Context context);

    /**
     * Reads entries from given CSV file.
     *
     * @param file Where to read entries from.
     * @return List of 3 integer: [imported, already existing, invalid]
     */
    public List<Integer> readBackup(File file) {
        // Fixed positions: 0 imported, 1 already present, 2 unparseable.
        List<Integer> imported = new ArrayList<>();
        imported.add(0, 0);
        imported.add(1, 0);
        imported.add(2, 0);

        BufferedReader reader;
        Measurement entry;
        try {
            // The backup must be UTF-16 encoded.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
        } catch (FileNotFoundException e) {
            Log.e(getClass().getSimpleName(), "given backup file not found: " + file.getAbsolutePath(), e);
            store.close();
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getSimpleName(), "encoding not supported, try default");
            reader = null;
        }

        // read data ...
        try {
            String line = reader.readLine();
            int index = 0;
            while (line != null) {
                String nextLine = reader.readLine();
                if (index > 0) {
                    // A record can span several physical lines; they are joined with "\n" until
                    // the text ends with ",$$$".
                    while (!line.endsWith(",$$$") && nextLine != null) {
                        line += "\n" + nextLine;
                        nextLine = reader.readLine();
                    }
                    // End of file without a terminator aborts the whole import with null, but
                    // records saved before this stay saved.
                    if (!line.endsWith(",$$$")) {
                        Log.e(getClass().getSimpleName(), "line doesn't end as expected");
                        IOUtils.closeQuietly(reader);
                        reader.close();
                        throw new IOException();
                    }

                    // A null from parseEntry counts as invalid. Duplicates are counted but not
                    // saved again.
                    entry = parseEntry(line);
                    if (entry != null) {
                        if (!containsEntry(store, entry)) {
                            saveEntry(store, entry);
                            imported.set(0, imported.get(0) + 1);
                        } else {
                            imported.set(1, imported.get(1) + 1);
                        }
                    } else {
                        imported.set(2, imported.get(2) + 1);
                    }
                }

                // nextLine was already read ahead and starts the next record.
                line = nextLine;
                index++;
            }

            IOUtils.closeQuietly(reader);
        } catch (IOException e) {
            // no entries to be imported
            Log.e(getClass().getSimpleName(), "reading backup file failed", e);
            IOUtils.closeQuietly(reader);
            store.close();
            return null;
        }

        // The store opened in the constructor is closed here, so each instance supports one
        // successful readBackup call.
        store.close();
        return imported;
    }

    protected abstract boolean containsEntry(BackupStore store, Measurement entry);

    /**
     * Parses single CSV line.
     * <p/>
     * Extract each field and return the object.
     *
     * @param line Line to be parsed.
     * @return Parsed object, or null if the line is invalid.
     */
    protected abstract Measurement parseEntry(String line);

    protected abstract void saveEntry(BackupStore store, Measurement entry);
}
