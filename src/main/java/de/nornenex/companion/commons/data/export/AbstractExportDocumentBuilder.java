/*
 * Base for CSV document builders: each cell is written followed by a comma, and the importer
 * recognizes a record's end by the END_OF_LINE marker.
 */
package de.nornenex.companion.commons.data.export;

import java.io.IOException;
import java.io.OutputStreamWriter;

public abstract class AbstractExportDocumentBuilder implements ExportDocumentBuilder {

    protected static final String DELIMITER = ",";
    public static final String EMPTY_VALUE = "%";
    public static final String END_OF_LINE = ",$$$";

    protected static void addCell(String cellContent, OutputStreamWriter csvWriter) throws IOException {

        csvWriter.append(cellContent);
        csvWriter.append(DELIMITER);
    }

}
