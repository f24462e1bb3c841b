package com.avoscloud.chat.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs doInBack on a worker thread behind a progress dialog, then onPost on the UI thread with
 * the exception it threw, or null.
 */
public abstract class NetAsyncTask extends AsyncTask<Void, Void, Exception> {
    private final Context mContext;
    private ProgressDialog mDialog;

    protected NetAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        mDialog = ProgressDialog.show(mContext, null, null, true, false);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            doInBack();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        onPost(e);
    }

    protected abstract void doInBack() throws Exception;

    protected abstract void onPost(Exception e);
}
