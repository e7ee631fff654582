/*
 * Runs a table query off the UI thread and hands the resulting Cursor to a
 * CursorTaskCompleteListener. It can show an indeterminate ProgressDialog from onPreExecute until
 * onPostExecute. GetListParameters chooses between reading every matching row and reading one page
 * by offset and count. The listener is called unconditionally, so setOnTaskCompleteListener must
 * be called before the task runs.
 */
package com.albevia.fibre.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.tasks.interfaces.CursorTaskCompleteListener;
import com.albevia.fibre.tasks.parameters.GetListParameters;

import java.util.Locale;

public class GetListTask extends AsyncTask<GetListParameters, Void, Cursor> {
    private Context context;
    private String title;
    private ProgressDialog alertDialog;
    private boolean showDialog;
    private CursorTaskCompleteListener listener;

    public GetListTask(Context context){
        this.context = context;
        showDialog = false;
    }

    public GetListTask(Context context, boolean showDialog){
        this.context = context;
        this.showDialog = showDialog;
    }

    /**
     * Passing a title always turns the dialog on; the other constructors leave the title null.
     */
    public GetListTask(Context context, String title){
        this.context = context;
        showDialog = true;
        this.title = title;
    }

    public void setOnTaskCompleteListener(CursorTaskCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a context no dialog is created, and onPostExecute then skips the dismiss because
        // alertDialog stays null.
        if(context == null){
            return;
        }
        if(showDialog) {
            alertDialog = new ProgressDialog(context);
            alertDialog.setTitle(title);
            alertDialog.setIndeterminate(true);
            alertDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor){
        // The listener receives the cursor before the dialog is dismissed.
        listener.onTaskComplete(cursor);
        super.onPostExecute(cursor);
        if(showDialog && alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected Cursor doInBackground(GetListParameters... params) {
        GetListParameters parameters = params[0];
        return getCursor(parameters);
    }

    protected Cursor getCursor(GetListParameters parameters){
        if(parameters.readAll){
            return (DbObject.getCursor(parameters.database, true, parameters.tableName, null, parameters.filter, null, null, null, parameters.sort, null));
        }
        // SQLite reads "offset, count" as skip, then take. A readOffset of 40 and a readCount of
        // 20 give "40, 20", which returns rows 41 to 60. Locale.US keeps the digits ASCII.
        String limit = String.format(Locale.US, "%d, %d", parameters.readOffset, parameters.readCount);

        return (DbObject.getCursor(parameters.database, true, parameters.tableName, null, parameters.filter, null, null, null, parameters.sort, limit));
    }
}
