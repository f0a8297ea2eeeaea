/*
 * Shows the memos of one group as a colored list and reloads them on every resume and every
 * search. Taps open ShowActivity and long taps open RegistActivity. The group arrives as the
 * "t_group" extra. Its code, the search mode and word, the input type and the group color travel
 * to other screens through default shared preferences, not intent extras. DataLoadTask fills the
 * static dataList off the main thread, then MemoAdapter renders it once onPostExecute has replaced
 * its contents.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.memorandums.db.DatabaseOpenHelper;
import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbDao;
import com.welvemex.memorandums.db.NpgDbGrp;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity  implements View.OnKeyListener{
	EditText mEditText;
	private ListView listView;
	static List<NpgDb> dataList = new ArrayList<NpgDb>();
	static MemoAdapter adapter = null;
	private NpgDbGrp group = null;
	private Integer dtcount = 0;
	/**
	 * Sort label for the title, set in onResume from "Sortlist_key".
	 */
	private String sortname = null;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    setContentView(R.layout.main);

		Intent intent = getIntent();
		// Precondition: the starting intent carries the group, because getGropCode is called on it
		// a few lines below.
		group = (NpgDbGrp)intent.getSerializableExtra("t_group");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Group code "0" later selects the list_all menu in onCreateOptionsMenu.
		sp.edit().putString("Group_key", group.getGropCode()).commit();
		sp.edit().putInt("Help_key", 2).commit();
		// Every new screen starts unfiltered; QCheckList switches this to searchlist_ok once a
		// word is entered.
		sp.edit().putString("searchlist_key", "searchlist_full").commit();

		mEditText = (EditText) findViewById(R.id.EditText01);

	    listView = (ListView) findViewById(R.id.list);

	    adapter = new MemoAdapter();
	    listView.setAdapter(adapter);

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only key-down runs the search, so one Enter press triggers one reload rather
				// than two.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode){
					case KeyEvent.KEYCODE_ENTER:
						QCheckList();
						result = true;
						break;
					}
				}
				return result;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				NpgDb memo = (NpgDb)av.getItemAtPosition(pos);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
						ListActivity.this);
				// The memo type is a numeric string, and parseInt turns it into the input type
				// that the next screen can read from preferences.
				sp.edit().putInt("InputType", Integer.parseInt(memo.getType())).commit();
				// An empty color string or a stored 0 both give white. Otherwise the decimal
				// string is used as the ARGB int, so "-1" stays -1, opaque white.
				// MemoAdapter.getView applies the same rule.
				int bkcolor = Color.WHITE;
				if(!(isNullOrZeroLength(memo.getColor()))){
					bkcolor = Integer.parseInt(memo.getColor());
					if(bkcolor == 0){
						bkcolor = Color.WHITE;
					}
				}
				sp.edit().putInt("GrpColor", bkcolor).commit();

				Intent showIntent = new Intent(ListActivity.this, ShowActivity.class);
				showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				showIntent.putExtra("t_memorandums", memo);
				startActivity(showIntent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int pos,
					long id) {

				NpgDb memo = (NpgDb)av.getItemAtPosition(pos);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
						ListActivity.this);
				sp.edit().putInt("InputType", Integer.parseInt(memo.getType())).commit();
				int bkcolor = Color.WHITE;
				if(!(isNullOrZeroLength(memo.getColor()))){
					bkcolor = Integer.parseInt(memo.getColor());
					if(bkcolor == 0){
						bkcolor = Color.WHITE;
					}
				}
				sp.edit().putInt("GrpColor", bkcolor).commit();

				Intent registIntent = new Intent(getApplicationContext(), RegistActivity.class);
				registIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				registIntent.putExtra("t_memorandums", memo);
				// Nothing here handles request code 1; the list is refreshed by the reload in
				// onResume when this screen comes back.
				startActivityForResult(registIntent,1);
				// Returning true consumes the long press, so onItemClick does not also open
				// ShowActivity.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String Group_key = pref.getString("Group_key", null);

		MenuInflater inflater = getMenuInflater();
		// Relies on onCreate having stored the group code. Code "0" gets the list_all menu and any
		// other code gets list.
		if (Group_key.equals("0")){
			inflater.inflate(R.menu.list_all, menu);
		}else{
			inflater.inflate(R.menu.list, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()){
		case R.id.menu_new:
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// List_select is 0 while a memo is being added from here; onResume sets it back to 1.
			pref.edit().putInt("List_select", 0).commit();

            DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
    		SQLiteDatabase db = dbHelper.getReadableDatabase();

    		// Looks up the current group's row to read its default input type from column index 3.
    		// If no row matches, InputType keeps whatever the last item tap stored.
    		String sql = "SELECT * FROM t_group WHERE grop_code = ?;";

            Cursor cursor = db.rawQuery(sql, new String[] { group.getGropCode() });
            if (cursor.moveToFirst()) {
            	pref.edit().putInt("InputType", cursor.getInt(3)).commit();
            }
            cursor.close();
            db.close();

			Intent registIntent = new Intent(this, RegistActivity.class);
			registIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(registIntent);
			break;
		case R.id.menu_more:
			Intent moreintent = new Intent(this, HelpActivity.class);
			moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreintent);
			break;
		default:
			break;
		}
		return true;
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.Button01:
			QCheckList();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, stores the search word and a mode in preferences, then reloads. An empty
	 * field sets searchlist_full; any text, even a single space, sets searchlist_ok, since
	 * TextUtils.isEmpty checks only length. The load call itself receives nothing but a context.
	 */
	public void QCheckList() {
		InputMethodManager imm = (InputMethodManager)
			getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		String search = mEditText.getText().toString();

		sp.edit().putString("searchlist_word", search).commit();

		if(!isNullOrZeroLength(search)){
			sp.edit().putString("searchlist_key", "searchlist_ok").commit();
		}else{
			sp.edit().putString("searchlist_key", "searchlist_full").commit();
		}

		DataLoadTask task = new DataLoadTask();
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The task starts before sortname is set below. Its onPostExecute is posted to the main
		// thread, which is still running this method, so the title always sees the new sort label.
		DataLoadTask task = new DataLoadTask();
		task.execute();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Unknown or missing values fall through to the title sort label.
		String sortflag = pref.getString("Sortlist_key", "title");

		pref.edit().putInt("List_select", 1).commit();
		pref.edit().putInt("Help_key", 2).commit();

		if (sortflag.equals("input_asc")){
			sortname = (String) this.getText(R.string.sort_input_asc);
		}else if (sortflag.equals("input_desc")) {
			sortname = (String) this.getText(R.string.sort_input_desc);
		}else if (sortflag.equals("update_asc")) {
			sortname = (String) this.getText(R.string.sort_update_asc);
		}else if (sortflag.equals("update_desc")) {
			sortname = (String) this.getText(R.string.sort_update_desc);
		}else{
			sortname = (String) this.getText(R.string.sort_title);
		}


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean isNullOrZeroLength(String string){
		return TextUtils.isEmpty(string);
	}

	/**
	 * Shows an indeterminate progress dialog and loads every memo through NpgDbDao on a background
	 * thread. It then replaces dataList on the main thread and puts the sort label and count in
	 * the title.
	 */
	public class DataLoadTask extends AsyncTask<Object, Integer, List<NpgDb>> {
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ListActivity.this);
			progressDialog.setMessage(getResources().getText(R.string.data_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected List<NpgDb> doInBackground(Object... params) {
			NpgDbDao dao = new NpgDbDao(ListActivity.this);
			List<NpgDb> memos = dao.list(getApplicationContext());
			return memos;
		}

		@Override
		protected void onPostExecute(List<NpgDb> result) {
			progressDialog.dismiss();

			// dtcount follows the list size inside the loop, so with 3 memos it ends at 3. With an
			// empty result it stays 0.
			dataList.clear();
			dtcount = 0;
		    for(NpgDb memo : result) {
				dataList.add(memo);
				dtcount = dataList.size();
				adapter.notifyDataSetChanged();
		    }
			adapter.notifyDataSetChanged();
			// The title reads as the sort label, " : ", the count label and the number, for
			// example ending in " 5" for five memos.
			ListActivity.this.setTitle(sortname + " : " + getText(R.string.count)
					+ " " + dtcount);
		}

	}

	/**
	 * Item ids are just positions, so they change whenever the list is reloaded or reordered.
	 */
	private class MemoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
     		return dataList.get(position);
    	}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so gravity, text colors, texts and background are set on every
			// call, not only when a row is inflated.
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)
					getSystemService(LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item, null);
			}

			NpgDb memo = (NpgDb)getItem(position);
			if (memo != null) {
				TextView name = (TextView)v.findViewById(R.id.name);
				TextView mail = (TextView)v.findViewById(R.id.comment);
				// Right alignment is the default here; only memo text (type 8) switches to left
				// below.
				mail.setGravity(Gravity.RIGHT);
				String Wkname = null;
				// Chooses the detail line under the title by memo type. Types 7 and 12 show
				// nothing, and any type not listed shows name1.
				switch(Integer.parseInt(memo.getType())){
				case 1:	//Mail
					Wkname = memo.getMail1();
					break;
				case 8:	//Memo
					Wkname = memo.getMemoran();
					mail.setGravity(Gravity.LEFT);
					break;
				case 14:	//Number
					Wkname = memo.getNumber1();
					break;
				case 15:	//Date
					Wkname = Utils.sFmt.format(memo.getDate1());
					break;
				case 7:
		        case 12:
					Wkname = "";
					break;
				default:
					Wkname = memo.getName1();
					break;
				}

				int bkcolor = Color.WHITE;
				if(!(isNullOrZeroLength(memo.getColor()))){
					bkcolor = Integer.parseInt(memo.getColor());
					if(bkcolor == 0){
						bkcolor = Color.WHITE;
					}
				}

				int r=Color.red(bkcolor);
				int g=Color.green(bkcolor);
				int b=Color.blue(bkcolor);

				// Dark text on light backgrounds, white text on dark ones
				if(384 < r + g + b){
					name.setTextColor(Color.BLACK);
					mail.setTextColor(Color.BLACK);
				}else{
					name.setTextColor(Color.WHITE);
					mail.setTextColor(Color.WHITE);
				}

				name.setText(memo.getTitle());
				mail.setText(Wkname);

				v.setBackgroundColor(bkcolor);
			}

			return v;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
