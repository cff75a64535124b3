package in.dortalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.model.DataModel;

/*
 * This Create a Custom Drawer list Item .
 * According to need you can create custom layout according to your
 * needs.
 * 
 */

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {
	Context mContext;
	int layoutResourceId;
	DataModel data[] = null;


	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId,
			DataModel[] data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;

	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no state carries over between
	 * rows. mContext must be an Activity for the cast.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View listItem;

		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		listItem = inflater.inflate(layoutResourceId, parent, false);

		ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);

		TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);

		// position indexes the array held in this class directly.
		DataModel folder = data[position];
		
		

		imageViewIcon.setImageResource(folder.icon);
		textViewName.setText(folder.name);

		return listItem;
	}

	// The count and the items come from the array held here, so an array given to update
	// replaces the one given to the constructor.
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public DataModel getItem(int position) {
		return data[position];
	}

	public void update(DataModel[] data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
