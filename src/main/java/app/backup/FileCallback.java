/*
 * Single-method callback that hands over one File.
 */
package app.backup;

import java.io.File;

public interface FileCallback {
    void accept(File file);
}
