/*
 * ListView showing a string list through a one-line ArrayAdapter; add appends a row.
 */
package dvl.core.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class xListView extends ListView {
	/**
	 * The adapter wraps this list, so direct edits here show only after notifyDataSetChanged.
	 */
	public ArrayList<String> arrList = new ArrayList<String>();
	public ArrayAdapter<String> arrAdpt;  
	public xListView(Context ctx) {
		super(ctx);
		arrAdpt = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arrList);
		setAdapter(arrAdpt);
	}
	public void add(String msg) {
		arrAdpt.add(msg);
		arrAdpt.notifyDataSetChanged();
	}
}
