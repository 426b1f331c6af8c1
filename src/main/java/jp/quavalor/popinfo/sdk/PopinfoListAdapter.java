/*
 * Fills message list rows from a cursor: newView inflates the row and bindView writes the row's
 * data into it. The cursor needs the columns title, read and sent_time, or getColumnIndexOrThrow
 * throws.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Rows of PopinfoList (layout popinfo_list_row): title, bold while unread, and sent date.
 */
public class PopinfoListAdapter extends CursorAdapter {

	public PopinfoListAdapter(Context context, Cursor cursor) {
		// Flags of 0 mean no auto-requery or content observer, so the caller must change or swap
		// the cursor to refresh the list.
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.popinfo_list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.popinfo_row_title);
		title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		boolean read = cursor.getInt(cursor.getColumnIndexOrThrow("read")) != 0;
		// Any non-zero read value counts as read. A null typeface keeps the default family while
		// the style is set.
		title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
		TextView date = (TextView) view.findViewById(R.id.popinfo_row_date);
		// sent_time is read as epoch milliseconds and shown with the user's date format, without
		// the time.
		date.setText(DateFormat.getDateFormat(context).format(cursor.getLong(cursor.getColumnIndexOrThrow("sent_time"))));
	}
}
