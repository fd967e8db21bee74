package de.nornenex.companion.commons.data.export;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.OutputStream;

/**
 * Writes the measurements of a statistics manager as one document into a stream.
 */
public interface ExportDocumentBuilder {

    void createDocument(OutputStream os, StatisticsManager statisticsManager, ExportOptions options) throws DocumentException;
}
