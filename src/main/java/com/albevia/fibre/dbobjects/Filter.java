/*
 * Represents one saved filter for a view and holds the shared logic that turns its stored criteria
 * into SQL fragments. Criteria and sort rows are linked to the filter by FilterID and read back in
 * numeric Sequence order. Each row's DBName is matched against the columns of the table named by
 * ViewName, and rows whose column cannot be found are skipped or reported. validateFilter first
 * uses isAdvancedFilter to decide whether the stored AND/OR joins and brackets may be rebuilt by
 * arrangeCriteriaSequenceAndBrackets. It then asks each criterion for its SQL and stops at the
 * first message a criterion reports.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.filtering.FilterCriteriaComparator;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Maps to the local table Filters and the server table Filter, keyed by FilterID, and each
 * annotated public field below is one column.
 */
@DbTableInfo(
		localTableName = "Filters",
		serverTableName = "Filter",
		idColumnName = "FilterID",
		labelSingular = "Filter",
		labelPlural = "Filters"
)
public class Filter extends DbObject {
	private static final long serialVersionUID = 1L;

	public static final String ADHOC_FILTER_NAME = "<Ad Hoc Filter>";
	public static final String SEARCH_FILTER = "<Search Filter>";

	public static final String C_FILTER_ID = "FilterID";
	public static final String C_VIEW_NAME = "ViewName";
	public static final String C_FILTER_NAME = "FilterName";
	public static final String C_SITE_NAME = "SiteName";
	public static final String C_USER_NAME = "UserName";
	public static final String C_GLOBAL = "Global";
	public static final String C_CREATED_BY = "CreatedBy";
	public static final String C_CREATED_ON = "CreatedOn";
	public static final String C_MODIFIED_BY = "ModifiedBy";
	public static final String C_MODIFIED_ON = "ModifiedOn";

	@DbColumnInfo(columnName = C_FILTER_ID, dataType = DataTypeEnum.Text, label = C_FILTER_ID)
	public String FilterID;
	@DbColumnInfo(columnName = C_VIEW_NAME, dataType = DataTypeEnum.Text, label = C_VIEW_NAME)
	public String ViewName;
	@DbColumnInfo(columnName = C_FILTER_NAME, dataType = DataTypeEnum.Text, label = C_FILTER_NAME)
	public String FilterName;
	@DbColumnInfo(columnName = C_SITE_NAME, dataType = DataTypeEnum.Text, label = C_SITE_NAME)
	public String SiteName;
	@DbColumnInfo(columnName = C_USER_NAME, dataType = DataTypeEnum.Text, label = C_USER_NAME)
	public String UserName;
	@DbColumnInfo(columnName = C_GLOBAL, dataType = DataTypeEnum.Boolean, label = C_GLOBAL)
	public boolean Global;
	@DbColumnInfo(columnName = C_CREATED_BY, dataType = DataTypeEnum.Text, label = C_CREATED_BY)
	public String CreatedBy;
	@DbColumnInfo(columnName = C_CREATED_ON, dataType = DataTypeEnum.DateTime, label = C_CREATED_ON)
	public Date CreatedOn;
	@DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DataTypeEnum.Text, label = C_MODIFIED_BY)
	public String ModifiedBy;
	@DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DataTypeEnum.DateTime, label = C_MODIFIED_ON)
	public Date ModifiedOn;

	public Filter() {
		super();
	}

	public Filter(Cursor c) {
		super(c);
	}
	
	/**
	 * Builds an unsaved, user-owned filter with a random UUID as its id. The username fills
	 * CreatedBy, ModifiedBy and UserName, and one Date object is shared by CreatedOn and
	 * ModifiedOn.
	 */
	public static Filter create(String viewName, String username, String sitename) {
		Filter e = new Filter();
		
		e.FilterID = UUID.randomUUID().toString();
		e.ModifiedBy = e.CreatedBy = username;
		e.ModifiedOn = e.CreatedOn = new Date();
		
		e.SiteName = sitename;
		e.UserName = username;
		e.ViewName = viewName;
		// Global is false, which is also what the view/name/user lookup below requires to find the
		// filter again.
		e.Global = false;
		
		return e;
	}
	
	/**
	 * Sorts the list in place with FilterCriteriaComparator, renumbers it and rewrites every
	 * criterion's AndOr and brackets. It returns the same list object it was given.
	 */
	public static ArrayList<FilterCriteria> arrangeCriteriaSequenceAndBrackets(ArrayList<FilterCriteria> filterCriteria) {
		Collections.sort(filterCriteria, new FilterCriteriaComparator());
		
		for(int i = 0; i < filterCriteria.size(); i++) {
			FilterCriteria fc = filterCriteria.get(i);
			
			// Sequence is set to the sorted position, so after saving, the numeric Sequence
			// ordering used by the readers reproduces this order.
			fc.Sequence = i;
		
			// if there are two or more or's on the same field, we must bracket.
			setBracketAndOrPerFilterCriterion(filterCriteria, i);
		}
		
		return filterCriteria;
	}
	
	/**
	 * Sets AndOr, OpenBracket and CloseBracket on the criterion at the given index by looking at
	 * every other criterion in the list. Criteria with "=", IN or ISB on the same field (field
	 * names compared ignoring case) form one OR group.
	 */
	public static void setBracketAndOrPerFilterCriterion(ArrayList<FilterCriteria> filterCriteria, int filterCriteriaIndex) {
		FilterCriteria fc = filterCriteria.get(filterCriteriaIndex);
		String fieldName = fc.DBName;
		String qualifier = fc.qualifier;
		
		int count = filterCriteria.size();
		// Cleared first so that values left from an earlier arrangement never survive when the
		// case below sets only some of them.
		fc.AndOr = "";
		fc.OpenBracket = "";
		fc.CloseBracket = "";
		
		// if it's a multiple or and is the first one on the field, then we need a bracket added
		// if it's a multiple or and is a following one, then we need an OR added in.
		// if it's a single And or single Or, then it just needs the AND or OR added in (unless it's the first one).
		
		// First - check to see if there is another filter like this.
		int firstOrIndex = -1;
		int lastOrIndex = 0;	// zero - we're only going to bother with the last or if we need to add a close bracket. So we only need it to be greater than zero.
		int multipleOrAndsOnTheSameColumn = 0;
		
		// Only these qualifiers can join an OR group, so any other qualifier always falls through
		// to the single-criterion AND case.
		if (qualifier.equals("=") || qualifier.equalsIgnoreCase("IN") || qualifier.equalsIgnoreCase("ISB")) {
			for (int i = 0; i < count; i++) {
				FilterCriteria fc1 = filterCriteria.get(i);
				// Throws if any criterion has a null qualifier.
				String qualifier1 = fc1.qualifier.toUpperCase();
				// The criterion matches itself, so a field with one such criterion gives a count
				// of 1.
				if (fieldName.equalsIgnoreCase(fc1.DBName) && (qualifier1.equals("=") || qualifier1.equalsIgnoreCase("IN") || qualifier1.equalsIgnoreCase("ISB"))) {
					if (firstOrIndex == -1) {
						firstOrIndex = i;
					}

					lastOrIndex = i;
					multipleOrAndsOnTheSameColumn++;
				}
			}
		}
		
		// Example: [Status = A, Status = B, Type = X] gives "(" on index 0, "OR" and ")" on index
		// 1, and "AND" on index 2, which reads ( Status = A OR Status = B ) AND Type = X.
		if(multipleOrAndsOnTheSameColumn > 1) {
			boolean isFirstOnColumn = false;
			
			if(filterCriteriaIndex == firstOrIndex) {
				isFirstOnColumn = true;
			}

			if(filterCriteriaIndex == 0) {
				if (isFirstOnColumn) {
					fc.OpenBracket = "(";
				} else {
					fc.AndOr = "OR";
				}
			} else {
				// if this is the first on this column, we need an open bracket
				if (isFirstOnColumn) {
					// The first member of a group that does not start the list still has to be
					// joined to the criteria before it with AND.
					fc.AndOr = "AND";
					fc.OpenBracket = "(";
				} else {
					// if it is not the first on the column, then we need an OR added in. Which we can say it anyway.
					fc.AndOr = "OR";
				}

				// it it's the last one on there, then we need to close it.
				if (filterCriteriaIndex == lastOrIndex) {
					fc.CloseBracket = ")";
				}
			}
		} else {
			// if it's just a single field, we still need the and
			if(filterCriteriaIndex != 0) {
				// Index 0 never gets a join word, because nothing comes before it.
				fc.AndOr = "AND";
			}
		}
	}

	public static Filter get(SQLiteDatabase db, Long id) {
		return (Filter) DbObject.getObject(Filter.class, db, id.longValue());
	}
	
	public static Filter get(SQLiteDatabase db, String id) {
		return (Filter) DbObject.getObject(Filter.class, db, C_FILTER_ID, id);
	}

	public static Filter getByColumnValue(SQLiteDatabase db, String column, String value) {
		return (Filter) DbObject.getObject(Filter.class, db, column, value);
	}
	
	public static String getObjectTableName() {
		return DbObject.getTableName(Filter.class);
	}
	
	public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveActionListener, DialogInterface.OnClickListener negativeActionListener) {
		promptDelete(context, Filter.class, positiveActionListener, negativeActionListener);
	}
	
	/**
	 * Finds the user's own non-global filter by view, filter name and username. The args list
	 * order must match the order of the three placeholder filters.
	 */
	public static Filter get(SQLiteDatabase db, String viewName, String filterName, String username) {
		ArrayList<String> args = new ArrayList<>();
		args.add(viewName);
		args.add(filterName);
		args.add(username);

		return DbObject.getObject(Filter.class, db, 
				String.format(
						"SELECT * FROM %s WHERE Global = 0 AND %s",
						getObjectTableName(),
						FilterHelper.combineFilters(
								FilterHelper.getEqualsSelectionArgFilter(C_VIEW_NAME),
								FilterHelper.getEqualsSelectionArgFilter(C_FILTER_NAME),
								FilterHelper.getEqualsSelectionArgFilter(C_USER_NAME)
						)
			), args.toArray(new String[0])
		);
	}

	/**
	 * Returns true when the stored joins or brackets are ones that
	 * setBracketAndOrPerFilterCriterion would not produce. validateFilter relies on this to avoid
	 * overwriting them. A single criterion counts only if it has any bracket. For later rows, each
	 * is compared with the row before it.
	 */
	public boolean isAdvancedFilter(SQLiteDatabase db) {
		boolean result = false;
		ArrayList<FilterCriteria> filterCriteria = getFilterCriteria(db);

		if (filterCriteria != null && filterCriteria.size() != 0) {
			if (filterCriteria.size() == 1) {
				FilterCriteria singlecriterion = filterCriteria.get(0);

				if ((singlecriterion.OpenBracket != null && singlecriterion.OpenBracket.length() > 0) || (singlecriterion.CloseBracket != null && singlecriterion.CloseBracket.length() > 0)) {
					result = true;
				}
			} else {
				String lastDbName = "";
				int rowNumber = 0;

				for (FilterCriteria filterCriterion : filterCriteria) {
					rowNumber++;

					String thisDbName = filterCriterion.DBName;

					if (rowNumber > 1) {
						if (thisDbName.equalsIgnoreCase(lastDbName)) {
							// Consecutive "=" or IN rows on one field are expected to be ORed, so
							// AND here means a custom layout. For example, [A = 1, A = 2 with AND]
							// returns true.
							if (filterCriterion.qualifier.equalsIgnoreCase("IN") || filterCriterion.qualifier.equals("=")) {
								// it's probably a multiple OR so should have the AndOr value as OR
								if (!TextUtils.isEmpty(filterCriterion.AndOr) && filterCriterion.AndOr.equalsIgnoreCase("AND")) {
									return true;
								}
							} else {
								if (!TextUtils.isEmpty(filterCriterion.AndOr) && filterCriterion.AndOr.equalsIgnoreCase("OR")) {
									return true;
								}
							}
						} else {
							// if it does not match the last one, then it must not be joined with OR
							if (!TextUtils.isEmpty(filterCriterion.AndOr) && filterCriterion.AndOr.equalsIgnoreCase("OR")) {
								return true;
							}
						}

						// Only rows after the first are checked for bracket length, so a lone "("
						// on row 1 is normal.
						int openLeng = 0;
						int closeLeng = 0;

						if (!TextUtils.isEmpty(filterCriterion.OpenBracket)) {
							openLeng = filterCriterion.OpenBracket.length();
						}

						if (!TextUtils.isEmpty(filterCriterion.CloseBracket)) {
							closeLeng = filterCriterion.CloseBracket.length();
						}

						// nested brackets, or a bracket opened and closed on the same row
						if ((openLeng > 1 || closeLeng > 1) || (openLeng >= 1 && closeLeng >= 1)) {
							return true;
						}
					}

					lastDbName = filterCriterion.DBName;
				}
			}
		}

		return result;
	}

	/**
	 * Reads this filter's criteria rows, skipping any with an empty or NULL DBName. Rows come back
	 * ordered by Sequence cast to a number, so "2" sorts before "10".
	 */
	public ArrayList<FilterCriteria> getFilterCriteria(SQLiteDatabase db) {
		ArrayList<FilterCriteria> result = new ArrayList<>();

		String filter = FilterHelper.combineFilters(
				String.format("IFNULL([%s], '') != ''", "DBName"),
				FilterHelper.getEqualsSelectionArgFilter("FilterID"));

		String[] filterArgs = new String[] { this.FilterID };

		Cursor cursor = DbObject.getCursor(db, FilterCriteria.getObjectTableName(), filter, filterArgs, String.format("CAST(%s AS NUMBER)", "Sequence"));

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					result.add(new FilterCriteria(cursor));

					cursor.moveToNext();
				}
			}

			cursor.close();
		}

		return result;
	}

	public ArrayList<SortCriteria> getSortCriteria(SQLiteDatabase db) {
		ArrayList<SortCriteria> result = new ArrayList<>();

		String filter = FilterHelper.combineFilters(
				String.format("IFNULL([%s], '') != ''", "DBName"),
				FilterHelper.getEqualsSelectionArgFilter("FilterID"));

		String[] filterArgs = new String[] { this.FilterID };

		Cursor cursor = DbObject.getCursor(db, SortCriteria.getObjectTableName(), filter, filterArgs, String.format("CAST(%s AS NUMBER)", "Sequence"));

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					result.add(new SortCriteria(cursor));

					cursor.moveToNext();
				}
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Builds an ORDER BY list such as "Name ASC, Date DESC". Sort rows with no DBName, or naming a
	 * column the view lacks, are left out. An empty string means no sort order.
	 */
	public String getSortCriteriaSql(SQLiteDatabase db, boolean includeTableAlias) {
		ArrayList<SortCriteria> sortCriteria = getSortCriteria(db);
		List<FibreColumn> fibreColumns = FibreTable.getFibreColumns(db, this.ViewName);
		String result = "";

		for(SortCriteria sc : sortCriteria) {
			if(TextUtils.isEmpty(sc.DBName)) {
				continue;
			}

			FibreColumn fc = FibreColumn.getFibreColumn(fibreColumns, sc.DBName);

			if(fc == null) {
				continue;
			}

			// trim removes the trailing space when ASCorDESC is empty, so the item becomes just
			// the column name.
			String resultItem = String.format("%s %s", fc.SafeColumnName, sc.ASCorDESC).trim();

			if(!TextUtils.isEmpty(resultItem)) {
				result = String.format("%s%s%s", result, (TextUtils.isEmpty(result) ? "" : ", "), resultItem);
			}
		}

		return result;
	}

	/**
	 * isValid stays false unless every criterion is processed. On failure, message holds the first
	 * problem found.
	 */
	public FilterValidation validateFilter(SQLiteDatabase db) {
		FilterValidation result = new FilterValidation();
		result.isValid = false;

		ArrayList<FilterCriteria> filterCriteria = getFilterCriteria(db);

		FibreTable table = FibreTable.getByServerTableName(db, this.ViewName);

		if(table == null) {
			result.message = "The table does not exist";
			return result;
		}

		List<FibreColumn> fibreColumns = FibreColumn.getFibreColumns(db, table.SafeTableName);

		// The arranged list is the same object being iterated below, so the rebuilt joins and
		// brackets are used only in memory here and nothing is saved.
		if (!isAdvancedFilter(db)) {
			arrangeCriteriaSequenceAndBrackets(filterCriteria);
		}

		String message;
		String params;
		String errorMessage = "";
		String openBracket;
		String closeBracket;
		String andORString;

		for (FilterCriteria filterCriterion : filterCriteria) {
			params = "";
			message = "";

			if(TextUtils.isEmpty(filterCriterion.DBName)) {
				// An empty DBName ends the loop rather than skipping the row, and the criteria
				// before it still count as valid.
				break;
			}

			FibreColumn fibreColumn = FibreColumn.getFibreColumn(fibreColumns, filterCriterion.DBName);

			if(fibreColumn == null) {
				message = String.format("The field '%s' does not exist on this device.", filterCriterion.DBName);
			} else {
				params = filterCriterion.getSql(fibreColumn);
				message = filterCriterion.lastMessage;
			}

			if(!TextUtils.isEmpty(message)) {
				result.message = message;
				return result;
			} else {
				openBracket = StringHelper.toEmptyIfNull(filterCriterion.OpenBracket);
				closeBracket = StringHelper.toEmptyIfNull(filterCriterion.CloseBracket);
				andORString = StringHelper.getString(filterCriterion.AndOr, "");

				if(!TextUtils.isEmpty(params)) {
					// Each criterion adds a line such as " AND (Status = 'A')" plus a newline.
					// After success, this accumulated text becomes the returned message.
					errorMessage = String.format("%s %s %s%s%s\n", errorMessage, andORString, openBracket, params, closeBracket);
				}
			}
		}

		result.isValid = true;
		result.message = errorMessage;

		return result;
	}

	/**
	 * Builds the WHERE criteria text directly from the criteria rows, without rearranging them.
	 * Each kept fragment is appended after a space, so any non-empty result starts with a space.
	 */
	public String getFilterString(SQLiteDatabase db, boolean includeTableAlias) {
		String criteriaString = "";
		boolean isFirstCriterion = true;

		Cursor filtersCursor = DbObject.getCursorByColumnValue(db, FilterCriteria.getObjectTableName(), "FilterID", this.FilterID, String.format("CAST(%s AS NUMBER)", "Sequence"));

		if(filtersCursor != null) {
			FibreTable table = FibreTable.getByServerTableName(db, this.ViewName);

			if(table == null) {
				// Returns "" when the view's table is not on the device, even if criteria exist.
				return "";
			}

			List<FibreColumn> fibreColumns = FibreColumn.getFibreColumns(db, table.SafeTableName);

			while (filtersCursor.moveToNext()) {
				FilterCriteria filterCriterion = new FilterCriteria(filtersCursor);

				if(TextUtils.isEmpty(filterCriterion.DBName)) {
					continue;
				}

				FibreColumn fibreColumn = FibreColumn.getFibreColumn(fibreColumns, filterCriterion.DBName);

				if(fibreColumn == null) {
					continue;
				}

				String resultSql = filterCriterion.getCriteriaString(fibreColumn, includeTableAlias, isFirstCriterion);

				if (!resultSql.equals("")) {
					criteriaString = String.format("%s %s", criteriaString, resultSql);
				}

				// Cleared after the first criterion that reaches getCriteriaString, even if that
				// criterion returned "", while skipped rows leave it set.
				isFirstCriterion = false;
			}

			filtersCursor.close();
		}

		return criteriaString;
	}

	/**
	 * Non-static inner class, so instances are created through a Filter, as validateFilter does.
	 */
	public class FilterValidation {
		public String message;
		public boolean isValid;
	}
}
