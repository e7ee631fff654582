/*
 * Turns a cursor of damage IDs and restoration works counts into a map from DamageID to the
 * RWCount column. It reads the cursor off the main thread, then passes the map to the callback on
 * the main thread. The cursor is closed once it has been read, and a null or absent cursor gives
 * the callback a null map.
 */
package com.albevia.recover.damage;

import android.database.Cursor;
import android.os.AsyncTask;

import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.listeners.ObjectCallback;

import java.util.HashMap;

public class GetRestorationWorksCountsTask extends AsyncTask<Cursor, Void, HashMap<String,Long>>
{
	public static final String C_RW_COUNT = "RWCount";
	ObjectCallback<HashMap<String,Long>> completeCallback; 

	public GetRestorationWorksCountsTask(ObjectCallback<HashMap<String,Long>> completeCallback)
	{
		this.completeCallback = completeCallback;
	}

	@Override
	protected HashMap<String,Long> doInBackground(Cursor... params) 
	{
		HashMap<String,Long> rwCounts = null;
		if(params == null || params.length == 0)
			return rwCounts;

		Cursor cursor = params[0];

		if(cursor == null)
			return null;

		rwCounts = new HashMap<String,Long>();
		
		CursorOptimiser co = new CursorOptimiser(cursor);
		
		// An empty cursor gives an empty map rather than null; a repeated DamageID keeps the count
		// from the last row.
		if (cursor.moveToFirst())
		{
			// get the restoration works count for each damage
			do
			{
				rwCounts.put(co.getString("DamageID"), co.getLong(C_RW_COUNT));
			}
			while (cursor.moveToNext()); 
		}

		// close the input cursor
		cursor.close();

		return rwCounts;
	}
    
    @Override
    protected void onPostExecute(HashMap<String,Long> rwCounts) 
    {
        super.onPostExecute(rwCounts);
        
        if(this.completeCallback == null)
        	return;
        
        this.completeCallback.listen(rwCounts);
    }
}
