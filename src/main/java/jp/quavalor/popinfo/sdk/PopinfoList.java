/*
 * Screen that lists stored messages through a CursorAdapter. The layout is built in onInitialized
 * rather than in onCreate, and the list and empty views are found by the platform's "list" and
 * "empty" ids. On resume and on message updates the adapter's cursor is swapped for a fresh query.
 * The last cursor is closed in onDestroy.
 */
package jp.quavalor.popinfo.sdk;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseList;

public class PopinfoList extends PopinfoBaseList {

	/**
	 * Stays null until setupDefaultWidgets runs from onInitialized. onResume relies on this to
	 * skip refreshing before the layout exists.
	 */
	private ListView mListView;
	private Cursor mCursor;

	private ListView getPopinfoListView() {
		
		if (mListView != null) {
			return mListView;
		}
		
		// The ids are looked up by name in the android package, so the layout must use
		// @android:id/list and @android:id/empty. A layout without the list leaves listView null
		// here, and the next call throws.
		ListView listView = (ListView) findViewById(getResources().getIdentifier("list", "id", "android"));
		View emptyView = findViewById(getResources().getIdentifier("empty", "id", "android"));
		listView.setEmptyView(emptyView);
		
		// Not cached here, because callers assign the result to mListView.
		return listView;
	}
	
	private void refreshList() {
		mListView = getPopinfoListView();
		mCursor = PopinfoUtils.getPopinfoMessageCursor(this);
		CursorAdapter adapter = (CursorAdapter) mListView.getAdapter();
		// The adapter installed by setupDefaultListAdapter must already be in place for this cast.
		// changeCursor closes the previous cursor, so only the latest mCursor is left for
		// onDestroy to close.
		adapter.changeCursor(mCursor);
	}
	
	private void setupDefaultListAdapter() {
		// Needs mListView, which setupDefaultWidgets has set just before.
		mCursor = PopinfoUtils.getPopinfoMessageCursor(this);
		PopinfoListAdapter adapter = new PopinfoListAdapter(this, mCursor);
		mListView.setAdapter(adapter);
	}
	
	private void setupDefaultWidgets() {
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.popinfo_imgbtn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopinfoUiUtils.goToMainActivity(PopinfoList.this);
			}
		});
		
		ImageButton btnSettings = (ImageButton) findViewById(R.id.popinfo_imgbtn_settings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopinfoUiUtils.showPopinfoSettings(PopinfoList.this);
			}
		});

		mListView = getPopinfoListView();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// For a CursorAdapter the id is the row's _id, and it is passed on as the message
				// id.
				PopinfoUiUtils.showMessageView(PopinfoList.this, id);
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mCursor != null) {
			mCursor.close();
		}
	}
	
	@Override
	protected void onInitialized(boolean isUpdated) {		

		// The order matters: the content view comes first, then the widgets (which set mListView),
		// then the adapter.
		setContentView(R.layout.popinfo_list);
		setupDefaultWidgets();
		setupDefaultListAdapter();
		
		PopinfoUiUtils.clearNotification(this);
	}

	@Override
	protected void onMessageUpdated() {
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Skips refreshing until onInitialized has built the list.
		if (mListView != null) {
			refreshList();
		}
	}
}
