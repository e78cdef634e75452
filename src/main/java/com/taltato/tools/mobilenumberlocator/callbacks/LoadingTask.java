/*
 * Base AsyncTask that shows a please-wait progress dialog before the work starts and removes it
 * when the task finishes or is cancelled, then passes the result to an optional TaskCallback.
 * Subclasses supply doInBackground. The dialog is created in the constructor, shown in
 * onPreExecute, and dismissed and dropped in onPostExecute or onCancelled, all of which run on the
 * UI thread.
 */
package com.taltato.tools.mobilenumberlocator.callbacks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;

public abstract class LoadingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private TaskCallback<Result> listener;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean showProgress = true;

    public LoadingTask(Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait) + "...");
    }

    private void showDialog() {
        // Recreates the dialog if dismissDialog has already cleared it.
        if (progressDialog == null)
            createDialog();
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissDialog() {
        // Any exception from dismissing is reported as an analytics event rather than thrown to
        // the caller.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            AnalyticsHelper.sendEvent(context, "dismissing dialog failed: " + e.toString(), false);
        }
    }

    public void setListener(TaskCallback<Result> listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        // The dialog is closed before the listener runs; with no listener set, the result is
        // dropped.
        dismissDialog();
        if (listener != null)
            listener.onResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            showDialog();
    }
}
