/*
 * Lets the user export the memo data to a folder on external storage, either as a CSV file in one
 * of two character encodings or as a byte copy of the database file, and optionally hand the
 * result to a share chooser. The radio-group callbacks set TYPE_FLAG, csvType and SEND_FLAG. The
 * export button saves csvType, checks for a network when sending, asks for confirmation, then runs
 * AsyncTaskHelper. The task opens DataHelper on the UI thread, runs exportCSV or exportDB in the
 * background, then closes the database and either shares the file or shows a result dialog. A null
 * string from either export method means success; otherwise it carries the error message.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.memorandums.db.DataHelper;
import com.welvemex.memorandums.db.DatabaseOpenHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

/*******************************************************************************
 * Name:
 *  The name of the class:ExportActivity
 *  Brief description: Export data
 * 
 *******************************************************************************/
public class ExportActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Name of the CSV file inside DataHelper.EXTERNAL_STORAGE_PATH; exportCSV writes it and
	 * onPostExecute shares it, so both rely on this one value.
	 */
	public static String CSV_FILENAME = "memorandums.csv";

	/**
	 * Opened in onPreExecute and closed in onPostExecute; exportCSV reads every memo row through
	 * it while it is open.
	 */
	private DataHelper db;

	/**
	 * Set when the export button is pressed; it is reused as the progress message and as the title
	 * of every doExit dialog.
	 */
	private String dialogTitle;

	/**
	 * Values of TYPE_FLAG, chosen through the export-type radio group.
	 */
	private final int EXPORT_CSV = 0;
	private final int EXPORT_DB = 1;

	/**
	 * 1 shares the exported file after a successful export; 0 shows a success dialog instead.
	 */
	private int SEND_FLAG;

	/**
	 * Chooses between exportCSV and exportDB in doInBackground; it starts at EXPORT_CSV to match
	 * the radio button checked in onCreate.
	 */
	private int TYPE_FLAG;

	/**
	 * 0 writes the CSV in the platform default charset and any other value writes SJIS; it is kept
	 * in the "csvType" preference between visits.
	 */
	private int csvType;

	/**
	 * Holds the encoding choices; it is hidden while the database export is selected.
	 */
	private LinearLayout ExCSVGroup;

	private RadioGroup expTypeRadioGroup;
	private RadioGroup ExCSVRadioGroup;
	private RadioGroup SendRadioGroup;

	private RadioButton csvExpRadio;
	private RadioButton exUTF8Radio;
	private RadioButton exSJISRadio;
	private RadioButton expNoSendRadio;

	public ExportActivity() {
		SEND_FLAG = 0;
		TYPE_FLAG = 0;
		csvType = 0;
		dialogTitle = "";
		ExCSVGroup = null;
		expTypeRadioGroup = null;
		ExCSVRadioGroup = null;
		SendRadioGroup = null;

		csvExpRadio = null;
		exUTF8Radio = null;
		exSJISRadio = null;
		expNoSendRadio = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Report uncaught exceptions
		Context myContext = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new CsUncaughtExceptionHandler(
				myContext));

		// Set title
		this.setTitle(this.getText(R.string.app_name) + ": "
				+ this.getText(R.string.export_activity_title));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the key is stored before the layout is built.
		sp.edit().putInt("Help_key", 11).commit();
		
		// Restores the encoding used last time, or 0 on the first run.
		csvType = sp.getInt("csvType", 0);

		setContentView(R.layout.dataexport);

		TextView BR_title = (TextView) this.findViewById(R.id.br_title);
		BR_title.setText(this.getText(R.string.save_dir)
				+ DataHelper.EXTERNAL_STORAGE_PATH);

		ExCSVGroup = (LinearLayout) this.findViewById(R.id.ExCSVGroup);

		csvExpRadio = (RadioButton) this.findViewById(R.id.csvExpRadio);
		exUTF8Radio = (RadioButton) this.findViewById(R.id.exUTF8Radio);
		exSJISRadio = (RadioButton) this.findViewById(R.id.exSJISRadio);
		expNoSendRadio = (RadioButton) this.findViewById(R.id.expNoSendRadio);

		// These defaults are checked before the listeners are attached below, so onCheckedChanged
		// does not run for them; the fields already hold matching values from the constructor and
		// the saved preference.
		csvExpRadio.setChecked(true);
		expNoSendRadio.setChecked(true);

		if (csvType == 0) {
			exUTF8Radio.setChecked(true);
		} else {
			exSJISRadio.setChecked(true);
		}
		
		expTypeRadioGroup = (RadioGroup) this.findViewById(R.id.expTypeRadioGroup);
		ExCSVRadioGroup = (RadioGroup) this.findViewById(R.id.ExCSVRadioGroup);
		SendRadioGroup = (RadioGroup) this.findViewById(R.id.SendRadioGroup);
		
		// One listener serves all three groups; onCheckedChanged tells them apart by the checked
		// button id, so ids must be distinct across the groups.
		expTypeRadioGroup.setOnCheckedChangeListener(this);
		ExCSVRadioGroup.setOnCheckedChangeListener(this);
		SendRadioGroup.setOnCheckedChangeListener(this);

		// Export button
		Button exportButtonCSV = (Button) findViewById(R.id.btnExport);
		exportButtonCSV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ExportActivity.this);
				// The encoding is saved even if the user then declines the dialog or the network
				// check fails.
				sp.edit().putInt("csvType", csvType).commit();
				
				if(SEND_FLAG == 1 ) {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
					NetworkInfo info = cm.getActiveNetworkInfo();
					// getActiveNetworkInfo returns null when no network is active; the method then
					// stops before any dialog or file is created.
					if (info == null) {
						Toast.makeText(ExportActivity.this, R.string.error_netowork_send, Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				String stMess;
				// dialogTitle is kept in the field rather than a local because the progress dialog
				// and doExit read it later.
				if (TYPE_FLAG == EXPORT_CSV) {
					dialogTitle = (String) getText(R.string.csv_exp);
					if (csvType == 0) {
						stMess = (String) getText(R.string.csv_expMsgUTF8);
					} else {
						stMess = (String) getText(R.string.csv_expMsgSJIS);
					}
				} else {
					dialogTitle = (String) getText(R.string.data_exp);
					stMess = (String) getText(R.string.data_expMsg);
				}
				
				new AlertDialog.Builder(ExportActivity.this)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(dialogTitle)
				.setMessage(stMess)
				.setPositiveButton(
						"Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface arg0, int arg1) {
								// Storage is checked at confirmation time, so storage that is not
								// mounted shows exp_Error instead of starting the task.
								if (isExternalStorageReady()) {
									// The argument is not read; doInBackground chooses by
									// TYPE_FLAG. A new task is built each time because an
									// AsyncTask can execute only once.
									new AsyncTaskHelper()
									.execute(0);
								} else {
									doExit((String) getText(R.string.exp_Error));
								}
							}
						})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								// Do Nothing;
							}
						}).show();
			}
		});

		// Cancel button
		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doStartMainActivity();
			}
		});
	}

	/*****
	 * Runs the export in the background
	 *****/
	public class AsyncTaskHelper extends
	AsyncTask<Integer, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				ExportActivity.this);

		/*
		 * Before the start of the main processing
		 */
		@Override
		protected void onPreExecute() {
			dialog.setMessage(dialogTitle + "...");
			dialog.show();
			// Opened on the UI thread before doInBackground runs; exportCSV depends on db already
			// being open.
			db = new DataHelper(ExportActivity.this);
			db.openDatabase();
		}

		/*
		 * Processing results are returned.
		 */
		@Override
		protected String doInBackground(Integer... args) {
			String result;
			
			switch (TYPE_FLAG) {
			case EXPORT_CSV:
				result = exportCSV();
				break;
			case EXPORT_DB:
				result = exportDB();
				break;
			default:
				// Reached only if TYPE_FLAG holds neither constant; the non-null string makes
				// onPostExecute show the error dialog.
				result = "Bad parameter";
			}
			return result;
		}

		/*
		 * Post-processing
		 * Caution :Called by the main thread
		 */
		@Override
		protected void onPostExecute(String errorMessage) {
			// close session in the database
			db.closeDatabase();
			// close dialog
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// After any finished export the cancel button is relabeled, since it now only leaves
			// the screen.
			Button cancelButton = (Button) findViewById(R.id.btnCancel);
			cancelButton.setText(getText(R.string.back_msg));
			
			// A null result means the export succeeded.
			if (errorMessage == null) {
				if(SEND_FLAG == 1 ) {
					switch (TYPE_FLAG) {
					case EXPORT_CSV:
						// Rebuilds the path exportCSV wrote to by plain string joining, which
						// names the same file only when EXTERNAL_STORAGE_PATH ends with a
						// separator.
						File file = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH
								+ CSV_FILENAME);
						// When sending, the chooser takes the place of the success dialog.
						shareFile(file, "application/*");
						break;
					case EXPORT_DB:
						// This name must equal DataHelper.DATABASE_NAME, because exportDB copies
						// under that name.
						File dbfile = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH
								+ "memorandums.db");
						shareFile(dbfile, "application/*");
						break;
					}
				} else {
					doExit((String) getText(R.string.success_msg));
				}
				
			} else {
				doExit(getText(R.string.error_msg)
						+ errorMessage);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		CsUncaughtExceptionHandler.SendBugReport(this);

	}

	/*****
	 * isExternalStorageReady
	 * 
	 * Check of storage state
	 *****/
	private boolean isExternalStorageReady() {
		// Only MEDIA_MOUNTED counts as ready; storage mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/*****
	 * exportCSV
	 * 
	 * Create memorandums.csv file
	 *****/
	private String exportCSV() {
		// Stays null unless an IOException is caught; this value is the method's result.
		String message = null;
		SQLiteDatabase grp = null;
		Cursor mCursor = null;
		BufferedWriter out = null;
		try {
			// A separate connection used only for the t_group lookups; the memo rows come from db.
			DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
			grp = dbHelper.getReadableDatabase();
			mCursor = db.queryAll();
			startManagingCursor(mCursor);

			File exportDir = new File(Environment
					.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
			if (!exportDir.exists()) {
				// If the folder cannot be created, opening the file stream below throws and its
				// message becomes the result.
				exportDir.mkdirs();
			}
			
			File file = new File(exportDir, CSV_FILENAME);
			
			OutputStreamWriter outStream;
			
			// An unsupported charset name throws UnsupportedEncodingException, an IOException, so
			// it is reported like a write failure.
			if (csvType == 0) {
				outStream = new OutputStreamWriter(new FileOutputStream(file));
			}  else {
				outStream = new OutputStreamWriter(new FileOutputStream(file), "SJIS");
			}

			out = new BufferedWriter(outStream);
			// On an empty table moveToFirst leaves the cursor after the last row, so an empty file
			// is written.
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				String title = mCursor.getString(mCursor
						.getColumnIndex("title"));
				String groupkb = mCursor.getString(mCursor
						.getColumnIndex("group_kb"));
				String groupnm = mCursor.getString(mCursor
						.getColumnIndex("group_nm"));
				String name1 = mCursor
						.getString(mCursor.getColumnIndex("name1"));
				String name2 = mCursor
						.getString(mCursor.getColumnIndex("name2"));
				String name3 = mCursor
						.getString(mCursor.getColumnIndex("name3"));
				String number1 = mCursor.getString(mCursor
						.getColumnIndex("number1"));
				String number2 = mCursor.getString(mCursor
						.getColumnIndex("number2"));
				String date1 = mCursor
						.getString(mCursor.getColumnIndex("date1"));
				String date2 = mCursor
						.getString(mCursor.getColumnIndex("date2"));
				String mail1 = mCursor
						.getString(mCursor.getColumnIndex("mail1"));
				String mail2 = mCursor
						.getString(mCursor.getColumnIndex("mail2"));
				String hpText = mCursor
						.getString(mCursor.getColumnIndex("hp"));
				String zipCodeT = mCursor.getString(mCursor
						.getColumnIndex("zipcode"));
				String addressT = mCursor.getString(mCursor
						.getColumnIndex("address"));
				String buildingT = mCursor.getString(mCursor
						.getColumnIndex("building"));
				String tel1 = mCursor
						.getString(mCursor.getColumnIndex("tel1"));
				String tel2 = mCursor
						.getString(mCursor.getColumnIndex("tel2"));
				String imageurl = mCursor.getString(mCursor
						.getColumnIndex("imageurl"));
				String memoran = mCursor.getString(mCursor
						.getColumnIndex("memoran"));
				String updateD = mCursor.getString(mCursor
						.getColumnIndex("udate"));

				String sql;

				/*
				 * set date format by group type
				 */
				if (!isNullOrZeroLength(date1) || !isNullOrZeroLength(date2)) {
					// If no t_group row matches group_kb, both dates are written as the stored
					// numbers.
					sql = "select * from t_group where grop_code = " + groupkb;
					Cursor sCursor = grp.rawQuery(sql, null);
					if (sCursor.getCount() > 0) {
						sCursor.moveToFirst();

						// Types 3 and 4 keep only date1, formatted with ymdFmt; 5 and 6 keep only
						// date1 with ymFmt; 10, 12, 13 and 15 keep both with ymdFmt; every other
						// type clears both. Example: a type 5 row with date2 set still gets an
						// empty date2 column.
						switch (sCursor.getInt(sCursor
								.getColumnIndex("type"))) {
						case 3:
						case 4:
							if (!isNullOrZeroLength(date1)) {
								// A date must hold digits only, because Long.parseLong throws
								// NumberFormatException for any other text.
								date1 = CalLib.ymdFmt.format(Long
										.parseLong(date1));
							}
							date2 = null;
							break;

						case 5:
						case 6:
							if (!isNullOrZeroLength(date1)) {
								date1 = CalLib.ymFmt.format(Long
										.parseLong(date1));
							}
							date2 = null;
							break;

						case 10:
						case 12:
						case 13:
						case 15:
							if (!isNullOrZeroLength(date1)) {
								date1 = CalLib.ymdFmt.format(Long
										.parseLong(date1));
							}
							if (!isNullOrZeroLength(date2)) {
								date2 = CalLib.ymdFmt.format(Long
										.parseLong(date2));
							}
							break;

						default:
							date1 = null;
							date2 = null;
							break;
						}
					}
					sCursor.close();
				}

				if (!isNullOrZeroLength(addressT)) {
					// Newlines are swapped for a spacer so a multi-line address or memo stays on
					// one CSV line.
					addressT = addressT.replace("\n","　　");
				}
				if (!isNullOrZeroLength(memoran)) {
					memoran = memoran.replace("\n", "　　");
				}

				// Each line has 21 fields joined by commas with no quoting; noComma keeps field
				// text from adding columns and turns null into an empty field.
				String line = noComma(title) + ",";
				line += noComma(groupkb) + ",";
				line += noComma(groupnm) + ",";
				line += noComma(name1) + ",";
				line += noComma(name2) + ",";
				line += noComma(name3) + ",";
				line += noComma(number1) + ",";
				line += noComma(number2) + ",";
				line += noComma(date1) + ",";
				line += noComma(date2) + ",";
				line += noComma(mail1) + ",";
				line += noComma(mail2) + ",";
				line += noComma(hpText) + ",";
				line += noComma(zipCodeT) + ",";
				line += noComma(addressT) + ",";
				line += noComma(buildingT) + ",";
				line += noComma(tel1) + ",";
				line += noComma(tel2) + ",";
				line += noComma(imageurl) + ",";
				line += noComma(memoran) + ",";
				line += noComma(updateD);

				out.write(line);
				out.newLine();
				mCursor.moveToNext();
			}
			// Closing flushes the buffer inside the try, so a write error becomes the result; the
			// second close in finally then does nothing.
			out.close();
		} catch (IOException e) {
			message = e.getMessage();
		} finally {
			// The writer, the cursor and the group database are closed on success and on error. The
			// cursor leaves the activity's care first, or a restart would requery it once closed.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			if (mCursor != null) {
				stopManagingCursor(mCursor);
				mCursor.close();
			}
			if (grp != null)
				grp.close();
		}

		return message;
	}

	/*****
	 * exportDB
	 * 
	 * Copy the database file to external storage
	 *****/
	private String exportDB() {
		String errorMessage = null;

		// The source is the app's private database file; the copy keeps its file name.
		File dbFile = getDatabasePath(DataHelper.DATABASE_NAME);
		File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		File file = new File(exportDir, dbFile.getName());

		try {
			// createNewFile returns false when the file already exists; the copy then overwrites
			// it, since FileOutputStream truncates.
			file.createNewFile();
			copyFile(dbFile, file);
		} catch (IOException e) {
			errorMessage = e.getMessage();
		}

		return errorMessage;
	}

	/*****
	 * copyFile
	 * 
	 * Copy src to dst
	 *****/
	private void copyFile(File src, File dst) throws IOException {
		// Opened before the try, so if the destination cannot be opened, finally still closes this
		// channel.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies the source from position 0 for its full size into the destination channel.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/*****
	 * doExit
	 *****/
	private void doExit(String Message) {
		// OK only dismisses the dialog; the activity stays open so the user can export again or
		// leave.
		new AlertDialog
				.Builder(ExportActivity.this)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(dialogTitle)
				.setMessage(Message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Do Nothing
							}
						}).show();
	}

	/*****
	 * doStartMainActivity
	 *****/
	private void doStartMainActivity() {
		// Always reports RESULT_OK, whether or not an export ran.
		setResult(RESULT_OK);
		finish();
	}

	/*****
	 * Replaces single quotes and commas with spaces, so each field stays in its own CSV column.
	 * 
	 * @return an empty string for null or empty input.
	 *****/
	private String noComma(String line) {
		// Example: "O'Neil, Inc" becomes "O Neil  Inc".
		if (isNullOrZeroLength(line))
			return "";
		else
			return line.replace('\'', ' ').replace(',', ' ');
	}

	public boolean isNullOrZeroLength(String text) {
		// True for null and for a zero-length string, so callers treat both alike.
		return TextUtils.isEmpty(text);
	}

	/*****
	 * onBackPressed
	 *****/
	@Override
	public void onBackPressed() {
		// Back leaves through the same path as the cancel button.
		doStartMainActivity();
		return;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onRestart
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*****
	 * shareFile
	 *****/
	void shareFile(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		// Uri.fromFile gives a file: URI pointing at the exported copy on external storage.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		String title = getResources().getString(R.string.send_title);
		this.startActivityForResult(Intent.createChooser(intent, title), 0);
	}

	/*****
	 * onCheckedChanged
	 *****/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids from different groups update separate fields, so the order in which the groups
		// change does not matter.
		switch (checkedId) {
		case R.id.csvExpRadio:
			TYPE_FLAG = EXPORT_CSV;
			// The encoding choices are shown only for CSV export.
			ExCSVGroup.setVisibility(View.VISIBLE);
			break;
		case R.id.dbExpRadio:
			TYPE_FLAG = EXPORT_DB;
			ExCSVGroup.setVisibility(View.GONE);
			break;
		case R.id.exUTF8Radio:
			csvType = 0;
			break;
		case R.id.exSJISRadio:
			csvType = 1;
			break;
		case R.id.expNoSendRadio:
			SEND_FLAG = 0;
			break;
		case R.id.expSendRadio:
			SEND_FLAG = 1;
		// Falling into default only breaks, so SEND_FLAG stays 1.
		default:
			break;
		}
	}
	/*****
	 * onCreateOptionMenu
	 * 
	 * @param menu
	 *            -
	 * @return true - menu
	 *****/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.manage, menu);
		return true;
	}

	/*****
	 * onOptionsItemSelected
	 * 
	 * @param item
	 *            -
	 * @return true - menu
	 *****/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_more:

			// Help
			Intent moreintent = new Intent(this, HelpActivity.class);
			// CLEAR_TOP reuses a HelpActivity already in the task, closing the activities above
			// it.
			moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreintent);
			break;
		default:
		}
		// Returns true for every item, handled or not.
		return true;
	}
}
