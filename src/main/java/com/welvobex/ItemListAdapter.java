package com.welvobex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/* ItemListAdapter shows each Item on the "item" layout. The check box mirrors the ListView's check
 * state of its row, and tapping it sets that state. */
public class ItemListAdapter extends BaseAdapter
{
	Context context;
	List<Item> data;

	public ItemListAdapter(Context context, List<Item> data)
	{
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	// The row's id is its position, since ExceptionListActivity uses the checked ids as indexes
	// into its sorted list.
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		// The adapter only works inside a ListView.
		final ListView list = (ListView) parent;
		Item item = data.get(position);
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.itemCaption)).setText(item.getCaption());
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
		// Rows are reused, so the box is set from the list's state every time and not left over
		// from an earlier row.
		check.setChecked(list.isItemChecked(position));
		// A new listener on each bind keeps the captured position equal to the row now shown.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box.
				list.setItemChecked(position, check.isChecked());
			}
		});
		return convertView;
	}
}
