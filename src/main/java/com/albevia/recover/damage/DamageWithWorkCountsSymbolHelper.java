/*
 * Builds damage map symbol text whose description is the number of restoration works for the
 * damage, looked up by the row's ID in a map the caller sets beforehand. Until that map is set,
 * every damage shows 0 works. Title, colours and symbol letter match the date-raised variant.
 */
package com.albevia.recover.damage;

import android.graphics.Color;

import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.recover.classes.RecoverSettings;

import java.util.HashMap;

public class DamageWithWorkCountsSymbolHelper extends DamageTypeSymbolHelper
{
	private HashMap<String,Long> rwCountsHashMap;

	public DamageWithWorkCountsSymbolHelper(RecoverSettings appSettings) 
	{
		super(appSettings);
	}

	@Override
	public String getTitle(CursorOptimiser co) 
	{
		return co.getString("DamageNumber");
	}
	
	@Override
	public String getDescription(CursorOptimiser co) 
	{
		long rwCount = getRestorationWorksCount(co.getString("ID"));

		return getRestorationWorksCountDescription(rwCount);
	}
	
	@Override
	public String[] getCustomSymbolColumnNames() 
	{
		return Damage.getCustomMapSymbolColumns();
	}

	private static String getRestorationWorksCountDescription(long numWorks)
	{		
		String plural = "s";
		
		// Only exactly one drops the plural: 1 gives "1 work", 0 gives "0 works" and 3 gives "3
		// works".
		if(numWorks == 1)
			plural = "";
		
		return String.format("%d work%s", numWorks, plural);
	}
	
	private long getRestorationWorksCount(String damageId)
	{
		// A map not yet set, or an ID absent from it, counts as zero rather than failing.
		if(getRestorationWorkCountsHashMap() == null)
			return 0;
		
		if(getRestorationWorkCountsHashMap().containsKey(damageId))
			return getRestorationWorkCountsHashMap().get(damageId);
		else
			return 0;
	}

	public HashMap<String, Long> getRestorationWorkCountsHashMap() 
	{
		return rwCountsHashMap;
	}

	public void setRestorationWorkCountsHashMap(HashMap<String, Long> rwCountsHashMap) 
	{
		this.rwCountsHashMap = rwCountsHashMap;
	}

	@Override
	public int getDefaultStandardBackColor()
	{
		return Color.WHITE;
	}
	
	@Override
	public int getDefaultStandardForeColor()
	{
		return Color.BLACK;
	}
	
	@Override
	public String getDefaultSymbol()
	{
		return "D";
	}
}
