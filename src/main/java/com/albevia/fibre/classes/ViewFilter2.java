/*
 * Holds one view's list filter and sort choice and keeps it as JSON in a per-user setting. get
 * finds the setting named after the view and decodes it through Gson with the custom serializer
 * below, and save encodes the same way, creating the setting if needed. clone round-trips through
 * that serializer, giving fresh criteria objects. getSort and getAdhocFilterSelectionArgs turn the
 * stored state into an ORDER BY string and bound query arguments.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

import com.albevia.fibre.dbobjects.FilterCriteria;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.SerializationHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewFilter2 implements Serializable
{
	private static final long serialVersionUID = 4631284289403350004L;

	/**
	 * The _SAFE constants spell the same names without spaces.
	 */
	public static final String DEFECTS = "Defects";
	public static final String PLANNED_WORKS = "Planned Works";
	public static final String PLANNED_WORKS_SAFE = "PlannedWorks";
	public static final String INCIDENTS = "Incidents";
	public static final String ELECTRONIC_FORMS = "Electronic Forms";
	public static final String ELECTRONIC_FORMS_SAFE = "ElectronicForms";
	public static final String ACCOMPLISHMENT = "Accomplishment";

	public String sortField;

	public String sortOrder;

	public boolean useAdhocFilter;
	public boolean useExistingFilter;
	/**
	 * Null when no criteria were stored, which is kept distinct from an empty list across
	 * serialization.
	 */
	public ArrayList<FilterCriteria> adhocFilterCriterion;
	public String existingFilterId;
	public String existingFilterName;

	/**
	 * Builds a new Gson on each call with both adapters registered, so nested FilterCriteria go
	 * through their own serializer.
	 */
	private static Gson getGson()
	{
		// Configure Gson to support serialisation of objects.
		GsonBuilder builder = new GsonBuilder();

		builder.registerTypeAdapter(ViewFilter2.class, new ViewSettingFilterSerializer());
		builder.registerTypeAdapter(FilterCriteria.class, new FilterCriteria.FilterCriteriaSerializer());

		return builder.create();
	}

	private static String getSettingName(String viewName)
	{
		// For example, view "Defects" gives "Android.FilterV2.Defects".
		return String.format("Android.FilterV2.%s", viewName);
	}

	public static <S extends FibreSettings> ViewFilter2 get(S settings, String owner, String settingType, String view)
	{
		String settingName = getSettingName(view);

		UserSetting userSetting = UserSetting.getBySettingName(settings.getDefaultDatabase(), settingName, owner, settingType);

		// Returns null when there is no setting or its name is empty, so callers must supply their
		// own defaults.
		if ((userSetting == null) || (TextUtils.isEmpty(userSetting.SettingName)))
			return null;

		String json = userSetting.SettingValue;
		ViewFilter2 settings2 = getGson().fromJson(json, ViewFilter2.class);

		return settings2;
	}

	@Override
	public ViewFilter2 clone()
	{
		Gson gson = getGson();

		// A deep copy via JSON that copies exactly the fields the serializer writes.
		return gson.fromJson(gson.toJson(this), ViewFilter2.class);
	}

	public String[] getAdhocFilterSelectionArgs()
	{
		ArrayList<String> args = new ArrayList<String>();

		// Returns no arguments when adhocFilterCriterion is null, which happens whenever the stored JSON had no
		// criteria array. The argument order follows criterion order.
		if (adhocFilterCriterion != null)
			for (FilterCriteria criterion : adhocFilterCriterion)
				args.add(criterion.Value);

		return args.toArray(new String[args.size()]);
	}

	public <S extends FibreSettings> void save(S settings, String owner, String settingType, String view)
	{
		String settingName = getSettingName(view);

		UserSetting userSetting = UserSetting.getBySettingName(settings.getDefaultDatabase(), settingName, owner, settingType);

		// Creates a setting only when none exists; otherwise the existing value is overwritten.
		if (userSetting == null)
		{
			userSetting = UserSetting.create(settingName, owner, settingType);
		}

		userSetting.SettingValue = getGson().toJson(this);

		userSetting.save(settings);
	}

	public String getSortField()
	{
		return sortField;
	}

	public void setSortField(String sortField)
	{
		this.sortField = sortField;
	}

	public String getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(String sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public String getSort()
	{
		// no sort if there's no sort field
		if (!TextUtils.isEmpty(getSortField()))
		{
			// Sort order is optional
			String sortStringWithOrder = "";
			if (!TextUtils.isEmpty(getSortOrder()))
				sortStringWithOrder = String.format(" %s", getSortOrder());

			String sort = String.format("%s%s", getSortField(), sortStringWithOrder);

			return sort;
		}
		else
		{
			return "";
		}
	}

	public static class ViewSettingFilterSerializer implements JsonSerializer<ViewFilter2>, JsonDeserializer<ViewFilter2>
	{
		// Deserialise from JSON into object.
		@Override
		public ViewFilter2 deserialize(JsonElement json, Type arg1, JsonDeserializationContext context)
				throws JsonParseException
		{
			// Get the JsonElement as JsonObject.
			JsonObject jsonObject = json.getAsJsonObject();

			// Attempt to get each element individually.
			boolean useExistingFilter = jsonObject.get("useExistingFilter").getAsBoolean();
			// Both flags must be present. A missing key makes get return null, and the
			// getAsBoolean call then throws.
			boolean useAdhocFilter = jsonObject.get("useAdhocFilter").getAsBoolean();
			String existingFilterId = SerializationHelper.getString(jsonObject, "existingFilterId");
			String existingFilterName = SerializationHelper.getString(jsonObject, "existingFilterName");
			String sortField = SerializationHelper.getString(jsonObject, "sortField");
			String sortOrder = SerializationHelper.getString(jsonObject, "sortOrder");

			// Get the array here but we've got to deserialise later.
			JsonElement adhocFilterCriterionJ = jsonObject.get("adhocFilterCriterion");

			// Criteria are decoded only when the key exists; otherwise the list stays null.
			FilterCriteria[] filterCriterion = null;
			if (adhocFilterCriterionJ != null)
				filterCriterion = context.deserialize(adhocFilterCriterionJ, FilterCriteria[].class);

			ViewFilter2 filterSettings = new ViewFilter2();
			filterSettings.useAdhocFilter = useAdhocFilter;
			filterSettings.useExistingFilter = useExistingFilter;
			filterSettings.existingFilterId = existingFilterId;
			filterSettings.existingFilterName = existingFilterName;
			// Wrapped in an ArrayList because Arrays.asList is fixed-size, so callers can still
			// add or remove criteria.
			if (filterCriterion != null)
				filterSettings.adhocFilterCriterion = new ArrayList<FilterCriteria>(Arrays.asList(filterCriterion));
			filterSettings.sortField = sortField;
			filterSettings.sortOrder = sortOrder;

			return filterSettings;
		}

		// Serialise from object to JsonElement.
		@Override
		public JsonElement serialize(ViewFilter2 filterSettings, Type typeOfSrc, JsonSerializationContext context)
		{
			JsonObject jObject = new JsonObject();
			jObject.addProperty("useAdhocFilter", filterSettings.useAdhocFilter);
			jObject.addProperty("useExistingFilter", filterSettings.useExistingFilter);
			jObject.addProperty("existingFilterId", filterSettings.existingFilterId);
			jObject.addProperty("existingFilterName", filterSettings.existingFilterName);
			// A null list omits the key, which the deserializer turns back into null. An empty
			// list writes [] and comes back as an empty list.
			if (filterSettings.adhocFilterCriterion != null)
			{
				jObject.add("adhocFilterCriterion", context.serialize(filterSettings.adhocFilterCriterion));
			}
			jObject.addProperty("sortField", filterSettings.sortField);
			jObject.addProperty("sortOrder", filterSettings.sortOrder);

			return jObject;
		}
	}
}
