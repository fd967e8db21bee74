package de.nornenex.companion.commons.activities;

import de.nornenex.companion.commons.data.AbstractDatabase;

/**
 * Base of the export and the import screen, both behind the in-app product for export and import.
 */
public abstract class AbstractExImportActivity extends AbstractActivity {

    protected abstract AbstractDatabase createDatabase();

    /**
     * Opens the purchase screen for the export and import product.
     */
    protected abstract void startPurchaseActivity();

    protected abstract String getInAppExImportKey();

    /**
     * @return the extension of exported measurement files, without the dot
     */
    public abstract String getFileExtensionForPlainText();
}
