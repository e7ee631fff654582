/*
 * Drives the damages list and map for the selected event. Markers cannot be dragged, delete is
 * off, completed damages are hidden by default, and rows sort by damage number unless an inherited
 * order exists. Adding a damage from menu item 9000 first checks that an event is selected and is
 * not archived, locked or damage-locked. With no event selected, the user is sent to pick one, and
 * selectingEventBeforeAdding resumes the add after a successful pick or is cleared on cancel.
 */
package com.albevia.recover.damage;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.recover.classes.RecoverListItemMappings;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventMapActivity;

public class DamagesActivity extends EventMapActivity<Damage> 
{
	@Override
	public boolean getAllowMarkerDrag()
	{
		return false;
	}

	@Override
	protected String getIncompleteOnlyFilter()
	{
		return FilterHelper.getIsEmptyFilter("CompletionDate");
	}

	@Override
	public DamageWithDateRaisedSymbolHelper getMarkerBitmapHelper()
	{
		// Created lazily and reused, so every marker shares one symbol helper.
		if(symbolHelper == null)
			symbolHelper = new DamageWithDateRaisedSymbolHelper(getAppSettings());

		return symbolHelper;
	}
	
	@Override
	public Damage getBlankObject() 
	{
		// Built once and filled from the event if one is selected; with no event, the template
		// keeps its defaults.
		if(blankObject == null)
		{
			blankObject = this.createBlankObject();
			Event event = getEvent();
			if(event != null)
				blankObject.updateFromEvent(this.getAppSettings(), event);
		}
		
		return blankObject;
	}

	@Override
	public Damage createBlankObject()
	{
		return new Damage();
	}

	@Override
	public String getListLabel() 
	{
		return "Damages List";
	}

	@Override
	public String getMapLabel() 
	{
		return "Damages Map";
	}

	@Override
	protected String getLabel()
	{
		return String.format("%s : %s", "Damages",this.getEventLabel());
	}

	@Override
	protected String getEventIDColumnName() 
	{
		return "EventID";
	}

	@Override
	protected void handleEventSelectCancelled()
	{
		super.handleEventSelectCancelled();

		selectingEventBeforeAdding = false;
	}

	@Override
	protected void handleEventSelected(Long eventID) 
	{
		super.handleEventSelected(eventID);

		// Drops the cached template so getBlankObject rebuilds it from the newly selected event.
		blankObject = null;

		if(this.getEvent() != null)
		{
			// Only resumes an add the user started with no event selected; a plain event change
			// adds nothing.
			if(selectingEventBeforeAdding)
			{
				// Cleared before addDamage runs, so an archived or locked event stops the add
				// without leaving it pending for a later selection.
				selectingEventBeforeAdding = false;
				addDamage();
			}
		}
	}
	
	private void addDamage()
	{
		// The checks run in order, and each stops at its own alert: no event, then archived, then
		// locked, then damages locked.
		if(this.getEvent() == null)
		{
			AlertHelper.showAlert(this, "No Event Selected", "Please select an Event to add a Damage to", 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Set only when the user accepts the alert, so the later selection
						// callback knows to continue the add.
						selectingEventBeforeAdding = true;
						selectEvent();
					}
				});
			return;
		}
		
		else if(this.getEvent().Archived == true)
		{
			AlertHelper.showAlert(this, "Event Archived", "Damages cannot be added to an archived Event");
			return;
		}
		
		else if(this.getEvent().Locked == true)
		{
			AlertHelper.showAlert(this, "Event Locked", "Damages cannot be added to a locked Event");
			return;
		}

		else if(getEvent().LockDamages == true)
		{
			AlertHelper.showAlert(this, "Damages Locked", "Damages are locked for this Event");
			return;
		}
		
		// Creates the damage under the selected event at the current map position and opens it.
		this.getCreateObjectHelper().createAndOpen(Damage.class, this.getEvent(), this.getCurrentLatLng());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addAddDamageMenuItem(menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void addAddDamageMenuItem(Menu menu)
	{
		// 9000 is the item ID matched in onOptionsItemSelected; the two must stay equal.
		MenuHelper.showAddMenuItem(menu,9000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) 
        {
            case 9000:
            	addDamage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    } 

	@Override
	public FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter() 
	{
		return FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly;
	}

	@Override
	protected String getActivityPreferences()
	{
		return PREFERENCES;
	}

	@Override
	public ListItemMapping getDefaultListItemMapping() 
	{
		return RecoverListItemMappings.getDamageBuilder().createDefaultListItemMapping();
	}
	
	@Override
	protected <T extends DbObject> void showObjectDialog(T object)
	{
		super.showObjectDialogWithoutCustomFunctions(object);
	}
	
	@Override
	public boolean getAllowDelete()
	{
		return false;
	}
	
	@Override
	protected RecoverSettings createAppSettings() 
	{
		return new RecoverSettings(this);
	}
	
	@Override
	protected String getOrderBy()
	{
		String orderBy = super.getOrderBy();
		
		// A null or empty inherited order falls back to DamageNumber.
		if(TextUtils.isEmpty(orderBy))
			orderBy = "DamageNumber";
		
		return orderBy;
	}
	private DamageWithDateRaisedSymbolHelper symbolHelper;
	private Damage blankObject;
	private boolean selectingEventBeforeAdding;
	public static final String PREFERENCES = "DamagesActivity";
}
