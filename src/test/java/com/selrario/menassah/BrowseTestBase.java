package com.selrario.menassah;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the browsing tests: the content screen's list and what its rows show. */
abstract class BrowseTestBase extends AppTestBase {

	/** Starts Home as a returning user and waits for the global feed's first rows. */
	protected void startOnGlobalFeed() throws Exception {
		startReturning();
		waitFor(() -> shown(R.id.title_txt).size() > 0);
	}

	/** The text of the view with this id in each row the list has laid out (what the user sees). */
	protected List<String> shown(int id) {
		ListView list = list();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString().trim());
		}
		return texts;
	}

	protected String firstShown(int id) {
		List<String> texts = shown(id);
		return texts.isEmpty() ? "" : texts.get(0);
	}

	/** Each row of the content list, built by its adapter as the list does. */
	protected List<View> rows() {
		ListView list = list();
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(adapter.getView(i, null, list));
		return rows;
	}

	/** The text of the view with this id in each row that has one. */
	protected List<String> texts(int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows()) {
			View v = row.findViewById(id);
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString().trim());
		}
		return texts;
	}

	/** The laid-out row whose view with this id shows the text. */
	protected View row(int id, String text) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View v = row.findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
				return row;
		}
		throw new AssertionError("no row shows " + text + " in " + shown(id));
	}
}
