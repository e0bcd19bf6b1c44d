/*
 * Runs a user lookup off the main thread: unless PV.isSyncEnabled is set, doInBackground passes
 * the first string argument to the database helper's fetchUser. onPostExecute then hands the
 * integer result to the creating context as a UserCompleteCallback. When showProgress is true, a
 * progress dialog is shown in onPreExecute and dismissed just before that callback.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;

public class UserFetchTask extends AsyncTask {

    ProgressDialog progressDialog;
    boolean showProgress;
    private Context context;
    private UserCompleteCallback callback;

    public UserFetchTask(Context context, boolean showProgress) {
        try {
            this.context = context;
            // The context must also implement UserCompleteCallback; if the cast fails, the
            // exception is caught and callback stays null.
            callback = (UserCompleteCallback) context;

            this.showProgress = showProgress;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected Integer doRequest(String... params) {
        try {
            Integer result = -1;

            if(!PV.isSyncEnabled) {
                DatabaseHelper helper = DatabaseHelper.getInstance(context);
                helper.getDatabase().fetchUser(params[0]);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    protected void onResult(Integer userId) {
        // progressDialog is only created when showProgress is true, so the same flag guards the
        // dismiss.
        if(showProgress)
            progressDialog.dismiss();
        callback.GetUserComplete(userId);
    }

    protected void updateProgress(String... args) {
        progressDialog.setMessage(args[0]);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Copies the raw arguments into a String[]; a non-String argument makes this copy throw
        // ArrayStoreException, outside doRequest's catch.
        return doRequest(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((Integer) o);
    }

    @Override
    public void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.getting_details));
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }


}
