/*
 * Shows each item's toString() in a spinner's drop-down, inflating a multiline row layout when no
 * row is being reused and recycling the given TextView otherwise. The text is set first, then
 * wrapping is switched on through a posted task.
 */
package pl.norvoria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.norvoria.R;

public class CustomArrayAdapter<T> extends ArrayAdapter<T>
{
	private final Context mContext;
	private final List<T> mObjects;

	public CustomArrayAdapter(Context context, int resource, List<T> objects)
	{
		super(context, resource, objects);
		mContext = context;
		mObjects = objects;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent)
	{
		final TextView finalItem = (convertView == null) ?
			(TextView) ((LayoutInflater) mContext.getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE)).inflate(
		            R.layout.spinner_dropdown_multiline, parent, false) :
		            (TextView) convertView;
		finalItem.setText(mObjects.get(position).toString());
		// The task runs after the row has been handed back and attached, so wrapping is turned on
		// for text that was already set.
		finalItem.post(new Runnable()
		{
		    @Override
		    public void run()
		    {
			finalItem.setSingleLine(false); // setting it false here
		    }
		});
		return finalItem;
	}
}
