package com.renvedor.surattalak;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then tells its FileDeleteCallback on the main thread whether
 * every one of them is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            if (!file.delete() && file.exists()) deleted = false;
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
