/*
 * Lets the user replace the app's stored data from a file in a folder on external storage, either
 * as CSV rows or as a copy of the database file. Two radio groups choose the source and, for CSV,
 * the text encoding, and onCheckedChanged keeps TYPE_FLAG and csvType in step with them. The
 * import button asks for confirmation, checks that storage is mounted, then runs AsyncTaskHelper.
 * AsyncTaskHelper opens the DataHelper in onPreExecute and calls importCSV or importDB off the UI
 * thread. In onPostExecute it closes the DataHelper and shows the returned error text, or success,
 * through doExit.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvemex.memorandums.db.DataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	// CSVファイル名
	public static String CSV_FILENAME = "memorandums.csv";

	// テーブル定義
	private DataHelper db;

	/**
	 * Set by the import button's handler before the task starts, and used as the title of the
	 * progress dialog and of every doExit dialog.
	 */
	private String dialogTitle = "";
	
	/**
	 * The two values of TYPE_FLAG, which doInBackground switches on.
	 */
	private final int IMPORT_CSV = 0;
	private final int IMPORT_DB = 1;
	// type flag
	private int TYPE_FLAG = IMPORT_CSV;
	/**
	 * Loaded from the csvType preference in onCreate and written back on each click of the import
	 * button, so the last choice is kept.
	 */
	private int csvType = 0;	// 0:UTF-8, 1:SJIS

	private LinearLayout ImCSVGroup = null;
	private RadioGroup impTypeRadioGroup = null;
	private RadioGroup ImCSVRadioGroup = null;
	private RadioButton csvTypeRadio = null;
	private RadioButton imUTF8Radio = null;
	private RadioButton imSJISRadio = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		Thread
				.setDefaultUncaughtExceptionHandler(new CsUncaughtExceptionHandler(
						context));

		// タイトル設定
        setTitle(getText(R.string.app_name) + ": " + getText(R.string.import_activity_title));

       	// Set preferences
      	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = sp.edit();
		// Writes the fixed value 12 under Help_key each time this screen is created.
		editor.putInt("Help_key", 12).commit();
		csvType = sp.getInt("csvType", 0);

		setContentView(R.layout.dataimport);

		TextView BR_title = (TextView) this.findViewById(R.id.br_title);
		BR_title.setText(getText(R.string.save_dir) +
				DataHelper.EXTERNAL_STORAGE_PATH);

		// Set RadioGroup
		ImCSVGroup = (LinearLayout) this.findViewById(R.id.ImCSVGroup);

		csvTypeRadio = (RadioButton) this.findViewById(R.id.csvTypeRadio);
		imUTF8Radio = (RadioButton) this.findViewById(R.id.imUTF8Radio);
		imSJISRadio = (RadioButton) this.findViewById(R.id.imSJISRadio);

		// These checks are set before the listeners are attached below, so onCheckedChanged does
		// not fire for them. TYPE_FLAG and csvType already hold the matching values.
		csvTypeRadio.setChecked(true);
		if( csvType == 0 )
			imUTF8Radio.setChecked(true);
		else
			imSJISRadio.setChecked(true);

		impTypeRadioGroup = (RadioGroup) this.findViewById(R.id.impTypeRadioGroup);
		ImCSVRadioGroup = (RadioGroup) this.findViewById(R.id.ImCSVRadioGroup);
		// One listener serves both groups, and onCheckedChanged tells them apart by the checked
		// button's id.
		impTypeRadioGroup.setOnCheckedChangeListener(this);
		ImCSVRadioGroup.setOnCheckedChangeListener(this);

    	// 「インポート」ボタン
        Button importButtonCSV = (Button) findViewById(R.id.btnImportCSV);
        importButtonCSV.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {

       			String stMess = "";

               	// Set preferences
              	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ImportActivity.this);
				final SharedPreferences.Editor editor2 = sp.edit();
				// Saved before the confirmation dialog, so the encoding choice is kept even when
				// the user answers No.
				editor2.putInt("csvType", csvType).commit();

            	if( TYPE_FLAG == IMPORT_CSV ) {
            		// This title and the message below depend on the current TYPE_FLAG and
            		// csvType, so the dialog matches what will run.
            		dialogTitle = (String) getText(R.string.csv_imp);
            		if( csvType == 0 )
            			stMess = (String) getText(R.string.csv_impMsgUTF8);
            		else
            			stMess = (String) getText(R.string.csv_impMsgSJIS);
            	} else {
            		dialogTitle = (String) getText(R.string.data_imp);
            		stMess = (String) getText(R.string.data_impMsg);
            	}

            	new AlertDialog.Builder(ImportActivity.this)
            	.setIcon(R.drawable.ic_dialog_alert)
            	.setTitle(dialogTitle)
            	.setMessage(stMess)
            	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface arg0, int arg1) {

            		// Only a mounted medium lets the task start; otherwise the error dialog is
            		// shown and no data is touched.
            		if( isExternalStorageReady() ) {
                    	// doInBackground never reads the Integer argument; TYPE_FLAG alone picks
                    	// the import kind.
                    	new AsyncTaskHelper().execute(0);
            		} else {
                		doExit((String) getText(R.string.imp_Error));
            		}
            	}
            	}).
            	setNegativeButton("No", new DialogInterface.OnClickListener() {
            		// No only closes the dialog.
            		public void onClick(DialogInterface arg0, int arg1) {
            		}
            	}).show();
            }
        });

        // 「キャンセル」ボタン
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener (new View.OnClickListener() {
          	public void onClick(View v) {
          		// Cancel and Back both leave this screen through the same method.
          		doStartMainActivity();
          	}
        });
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Send bug report
		CsUncaughtExceptionHandler.SendBugReport(this);
	}

	// 外部記憶の読み取り可否
	private boolean isExternalStorageReady() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// MEDIA_MOUNTED_READ_ONLY and every other state count as not ready, even though an import
		// only reads the file.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	// SDカードからデータインポート
	private String importCSV() {

		String errorMessage = null;

		try {
			File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
			File file = new File(exportDir, CSV_FILENAME);

			if (file.exists()) {

				if (file.canRead()) {

					InputStreamReader inStream;
		            // Encoding 0 passes no charset, so the platform default is used; 1 decodes the
		            // bytes as Shift_JIS.
		            if( csvType == 0 )
		            	inStream = new InputStreamReader(new FileInputStream(file));
		            else
		            	inStream = new InputStreamReader(new FileInputStream(file), "SJIS");

	                BufferedReader in = new BufferedReader(inStream);

					String line;

					// Every line is read before the existing rows are deleted, so a line that can't be
					// read leaves the earlier data as it was.
					List<ContentValues> rows = new ArrayList<ContentValues>();

					Date today = new Date();
					while (true) {
						line = in.readLine();

						if (line == null)
							break;

						// String.split drops trailing empty fields, so the added space keeps the
						// last field present; for example "a,...,," ends with the field " "
						// instead of losing its final empty columns.
						line += " ";

						// No quoting is handled, so a comma inside a value moves every later
						// field; a line with fewer than 21 fields throws
						// ArrayIndexOutOfBoundsException, which the catch below turns into the
						// error text.
						String[] mRowData = line.split(",");
						String title = mRowData[0];
						String groupkb = mRowData[1];
						String groupnm = mRowData[2];

						String name1 = mRowData[3];
						String name2 = mRowData[4];
						String name3 = mRowData[5];
						String number1 = mRowData[6];
						String number2 = mRowData[7];
						String date1 = mRowData[8];
						String date2 = mRowData[9];
						String mail1 = mRowData[10];
						String mail2 = mRowData[11];

						String hpText = mRowData[12];
						String ZipCodeT = mRowData[13];
						String addressT = mRowData[14];
						String BuildingT = mRowData[15];
						String tel1 = mRowData[16];
						String tel2 = mRowData[17];

						String imageurl = mRowData[18];
						String memoran = mRowData[19];
						String udate = mRowData[20];

						// 全角スペース2つを改行に戻す
						if( addressT != null && addressT.length() > 0 )
							addressT = addressT.replace("　　", "\n");
						if( memoran != null && memoran.length() != 0 )
							memoran = memoran.replace("　　", "\n");

						// Strips the space added above: "20120101 " becomes "20120101", and a lone
						// " " becomes "".
						if( udate.length() > 1 )
							udate = udate.substring(0, udate.length() -1);
						else
							udate ="";

						// Only values of 2 to 10 characters are passed to CalLib.toCalendar and
						// stored as a millisecond count; longer or one-character values are stored
						// unchanged.
						if( date1.length() > 1 && date1.length() <= 10)
							date1 = String.valueOf(CalLib.toCalendar(date1).getTime().getTime());
						if( date2.length() > 1 && date2.length() <= 10)
							date2 = String.valueOf(CalLib.toCalendar(date2).getTime().getTime());

						ContentValues values = new ContentValues();
						values.put("title", title);
						values.put("group_kb", groupkb);
						values.put("group_nm", groupnm);
						values.put("name1", name1);
						values.put("name2", name2);
						values.put("name3", name3);
						values.put("number1", number1);
						values.put("number2", number2);
						values.put("date1", date1);
						values.put("date2", date2);
						values.put("mail1", mail1);
						values.put("mail2", mail2);

						values.put("hp", hpText);
						values.put("zipcode", ZipCodeT);
						values.put("address", addressT);
						values.put("building", BuildingT);
						values.put("tel1", tel1);
						values.put("tel2", tel2);
						values.put("imageurl", imageurl);
						values.put("memoran", memoran);
						values.put("udate", udate);

						rows.add(values);
					}

					in.close();
					db.deleteAll();
					// Rows are inserted in file order through the DataHelper that onPreExecute
					// opened.
					for (ContentValues row : rows)
						db.addRow(row);
				} else {
					errorMessage = (String) getText(R.string.csv_impErrRd);
				}
			} else {
				errorMessage = (String) getText(R.string.csv_impErrEx);
			}
		} catch (IOException | RuntimeException e) {
			// The exception message becomes the error text shown to the user: a row with too few
			// fields or a date that is not one ends the import here.
			errorMessage = e.getMessage();
		}

		// null means success, which is exactly what onPostExecute tests.
		return errorMessage;
	}

	private String importDB() {

		String errorMessage = null;

		// 保存先のファイルとテーブル定義
		File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);

		// The backup is found by the internal database file's name, so the external copy must have
		// that same file name.
		File dbFile = getDatabasePath(DataHelper.DATABASE_NAME);
		File file = new File(exportDir, dbFile.getName());

		// Both checks return before any file is written, so the current database is untouched.
		if ( !file.exists() ) {
			return (String) getText(R.string.data_impErrEx);
		}
		if ( !file.canRead() ) {
			return (String) getText(R.string.data_impErrRd);
		}

		// The backup is copied beside the internal file first, and replaces it only once the copy
		// is whole. If the copy fails, the current data stays.
		File copy = new File(dbFile.getPath() + ".tmp");
		try {
			copyFile(file, copy);
			if (dbFile.exists())
				dbFile.delete();
			copy.renameTo(dbFile);
		} catch (IOException e) {
			// Removes a partial temporary copy so it is never mistaken for a finished one.
			copy.delete();
			Log.e(this.toString(), e.getMessage(), e);
			errorMessage = e.getMessage();
		}

		return errorMessage;
	}

	private void copyFile(File src, File dst) throws IOException {
		// The input channel is opened outside the try, so if that open throws there is no channel
		// to close.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;

		try {
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies from position 0 for the source's full size in one transferTo call.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Runs one import with a progress dialog; each instance can be executed only once, so the
	 * import button creates a new one every time.
	 */
	public class AsyncTaskHelper extends AsyncTask<Integer, Void, String> {

		/**
		 * Created when the task is constructed, which happens on the UI thread inside the dialog's
		 * click handler.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				ImportActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(dialogTitle + "...");
			dialog.show();

			// Open or create the database
		    db = new DataHelper(ImportActivity.this);
		    db.openDatabase();
		}

		@Override
		protected String doInBackground(final Integer... args) {

			String errorMessage;
			switch( TYPE_FLAG ) {
			case IMPORT_CSV:
				errorMessage = importCSV();
				break;
			case IMPORT_DB:
				errorMessage = importDB();
				break;
			default:
				// Reached only if TYPE_FLAG held something other than the two import constants.
				errorMessage = "Bad parameter";
			break;
		}

			return errorMessage;

		}

		@Override
		protected void onPostExecute(final String errorMessage) {

			// close the database
			db.closeDatabase();

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			Button cancelButton = (Button) findViewById(R.id.btnCancel);
			// Cancel is relabelled with back_msg after every finished import, whether it succeeded
			// or not.
			cancelButton.setText(getText(R.string.back_msg));

			if (errorMessage == null) {
		    	doExit((String) getText(R.string.success_msg));
			} else {
		    	// The error prefix is joined to the returned text, which for a caught exception is
		    	// its message and may be null.
		    	doExit(getText(R.string.error_msg) + errorMessage);
			}

		}
	}

	// エラーメッセージ表示
	private void doExit(String message) {

		// The OK button only closes the dialog; the activity stays open.
		new AlertDialog.Builder(ImportActivity.this)
		.setIcon(R.drawable.ic_dialog_info)
		.setTitle(dialogTitle)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();

	}

	// 画面切替
	private void doStartMainActivity() {
		// Reports RESULT_OK to the caller whether or not an import ran.
		setResult(Activity.RESULT_OK);

    	finish();
	}

	public boolean isNullOrZeroLength(String st) {

		// True for both null and the empty string.
		return TextUtils.isEmpty(st);
	}

	/**
	 * BackKey
	 */
	@Override
	public void onBackPressed() {
	    doStartMainActivity();
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * onRestart
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

	}

	/**
	 * Both radio groups call this; choosing the database source hides the encoding choices, since
	 * csvType has no effect on a database import.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    // checkedId には android:id で設定した id の値が int 型で渡されます
	    switch( checkedId ) {
	    case R.id.csvTypeRadio:
	        TYPE_FLAG = IMPORT_CSV;
	        ImCSVGroup.setVisibility(View.VISIBLE);
	        break;
	    case R.id.dbTypeRadio:
			TYPE_FLAG = IMPORT_DB;
	        ImCSVGroup.setVisibility(View.GONE);
	        break;
	    case R.id.imUTF8Radio:
			csvType = 0;
	        break;
	    case R.id.imSJISRadio:
			csvType = 1;
	        break;
		default:
	        break;
	    }
	}

    /**
     * Create options Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.manage, menu);
    	return true;
    }

    /**
     * Option Manu
     * @param item
     * @return bool value
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	// Only menu_more is handled, yet true is returned for every item, so any other item counts
    	// as consumed.
    	switch (item.getItemId()) {
    	case R.id.menu_more:
           	Intent moreintent = new Intent(ImportActivity.this, HelpActivity.class);
           	// With CLEAR_TOP, an existing HelpActivity in the task is brought forward and the
           	// activities above it are cleared.
           	moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(moreintent);
    		break;
    	}
    	return true;
    }
}
