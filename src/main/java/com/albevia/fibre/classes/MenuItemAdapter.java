/*
 * Binds a list of FibreMenuItem to list rows, inflating a row only when no recycled one is given
 * and caching its views in a holder kept in the row's tag. Each row shows only the item's title,
 * and its icon is cleared.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.shared.R;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<FibreMenuItem> {
	private List<FibreMenuItem> menuItems;
	private int layoutResourceId;

	/**
	 * Caches the views found by id so a recycled row skips findViewById.
	 */
	public static class MenuItemHolder {
		TextView itemName;
		ImageView icon;
		View.OnClickListener listener;
	}

	public MenuItemAdapter(Context context, int layoutResourceId, List<FibreMenuItem> menuItems) {
		super(context, layoutResourceId, menuItems);
		this.menuItems = menuItems;
		this.layoutResourceId = layoutResourceId;
	}

	public List<FibreMenuItem> getMenuItems() {
		return menuItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MenuItemHolder holder = null;

		// Position indexes the same list that was passed to the constructor.
		FibreMenuItem menuItem = getMenuItems().get(position);

		// The layout must contain R.id.text and R.id.icon; without them the holder fields stay
		// null and the setText below throws.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new MenuItemHolder();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder.itemName = (TextView) row.findViewById(R.id.text);
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			row.setTag(holder);
		} else {
			holder = (MenuItemHolder) row.getTag();
		}

		holder.itemName.setText(menuItem.getTitle());
		// Clearing the drawable matters for recycled rows, which would otherwise keep the previous
		// item's image.
		holder.icon.setImageDrawable(null);

		return row;
	}
}
