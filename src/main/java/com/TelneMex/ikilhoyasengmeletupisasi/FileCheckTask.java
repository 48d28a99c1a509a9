package com.TelneMex.ikilhoyasengmeletupisasi;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file in the background and answers on the main thread whether it is gone */
public class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    public interface FileCheckCallback {
        void onChecked(boolean adiResult);
    }

    private final FileCheckCallback callback;

    FileCheckTask(FileCheckCallback adiCallback) {
        callback = adiCallback;
    }

    @Override
    protected Boolean doInBackground(String... adiPaths) {
        File file = new File(adiPaths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean adiGone) {
        callback.onChecked(adiGone);
    }
}
