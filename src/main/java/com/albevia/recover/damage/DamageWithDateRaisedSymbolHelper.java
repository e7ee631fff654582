/*
 * Supplies the text and default look of a damage map symbol: the damage number as title, the
 * raised date as its description, a white background, black foreground and the letter D, with the
 * custom symbol columns taken from Damage.
 */
package com.albevia.recover.damage;

import android.graphics.Color;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.recover.classes.RecoverSettings;

import java.util.Date;

public class DamageWithDateRaisedSymbolHelper extends DamageTypeSymbolHelper
{
	public DamageWithDateRaisedSymbolHelper(RecoverSettings appSettings) 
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
		// The stored date text is parsed into a Date first, so the description uses the display
		// pattern, for example dd/MM/yyyy, not the storage form.
		Date dateRaised = DateFormatHelper.getStorageDate(co.getString("DateRaised"));
		return DateFormatHelper.formatDate(dateRaised,"dd/MM/yyyy");
	}
	
	@Override
	public String[] getCustomSymbolColumnNames() 
	{
		return Damage.getCustomMapSymbolColumns();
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
