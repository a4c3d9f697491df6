package com.raltenor;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import host.Backend;
import host.Launcher;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does, against the backend stand-in, and works its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	protected Principal app;

	/** onCreate only: the splash, before its 2.5 s. */
	protected void launch() throws Exception {
		backend = Backend.start();
		app = (Principal) Launcher.launch();
	}

	/** The start through the registration to the groups screen. */
	protected void open() throws Exception {
		launch();
		Launcher.throughStart();
	}

	protected Fragment screen() {
		return app.getFragmentManager().findFragmentById(R.id.container);
	}

	protected void tap(int list, int position) throws Exception {
		AdapterView<?> view = (AdapterView<?>) app.findViewById(list);
		view.performItemClick(view.getChildAt(position), position, position);
		Launcher.settle();
	}

	protected void click(int id) throws Exception {
		app.findViewById(id).performClick();
		Launcher.settle();
	}

	protected void back() throws Exception {
		app.onBackPressed();
		Launcher.settle();
	}

	protected String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	protected List<String> shown() {
		return Launcher.texts(app.getWindow().getDecorView(), new ArrayList<>());
	}

	protected List<String> rows(String table) {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = app.openOrCreateDatabase("oferta", 0, null);
		Cursor cursor = db.rawQuery("select * from " + table, null);
		while (cursor.moveToNext()) rows.add(cursor.getString(0));
		cursor.close();
		db.close();
		return rows;
	}
}
