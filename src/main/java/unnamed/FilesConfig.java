/*
 * Pairs an Android Context with the FileStore used to locate event files.
 */
package unnamed;

import android.content.Context;

final class FilesConfig {
    final Context context;
    final FileStore fileStore;

    public FilesConfig(Context context, FileStore fileStore) {
        this.context = context;
        this.fileStore = fileStore;
    }
}
