/*
 * Creates or edits one group record. onCreate fills the form from an NpgDbGrp passed as "t_group"
 * (or starts blank), lists types from t_type in a spinner, and tints the layout from preferences.
 * Menu actions check the form, then save through NpgDbDao.saveg, delete through deleteg, or copy
 * and paste the group colour through the "clp_bcolor" preference. The def* fields keep the code,
 * name and type as loaded, and save compares the form against them to decide whether memos in
 * t_memorandums are renumbered or renamed. selectColor is shared by the colour picker, paste and
 * save.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.memorandums.db.DatabaseOpenHelper;
import com.welvemex.memorandums.db.NpgDbDao;
import com.welvemex.memorandums.db.NpgDbGrp;

//**************************************************************
// Group登録アクティビティ
//**************************************************************
public class RegistGActivity extends Activity implements View.OnClickListener {
	/**
	 * Record being edited; null for a new form until save creates one, and both save and delete
	 * act on it.
	 */
	private NpgDbGrp group = null;

	private EditText groupCodeText = null;
	private EditText groupNameText = null;
	private TextView groupColor = null;
	/**
	 * A colour as a decimal int string, read from the group or from the "clp_bcolor" preference.
	 */
	private String gropbackc = null;

	private Spinner groupTypeText = null;
	/**
	 * Type code chosen in the spinner: the loaded group's type, 1 for a new form, then whatever
	 * the selection listener reports.
	 */
	private Integer groupTypecd = null;
	private String groupTypenm = null;

	/**
	 * ARGB colour shown on the groupColor swatch and saved as String.valueOf, so white is stored
	 * as "-1".
	 */
	int selectColor;
	
	/**
	 * Code as loaded, or 0 for a new form; save compares the typed code against it.
	 */
	private Integer defGroupcd = null;
	/**
	 * Kept in a field because the dialog's Yes handler runs after onOptionsItemSelected has
	 * returned.
	 */
	private String chgGroupcd = null;

	private String defGroupnm = null;
	/**
	 * Type as loaded; 0 makes save skip the type-change check.
	 */
	private Integer defTypecd = null;
	private String groupck = null;

	//---------------------------------------------------------------------------
	//　Activity立ち上げ
	//---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル設定
		setTitle(getText(R.string.app_name) + ": " + getText(R.string.regg_activity_title));
		int bkcolor, grpsel,r1,g1,b1;
		int ct;  
        
	    // プリファレンス取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Stores 5 under Help_key, the key SearchCActivity sets to 10.
		sp.edit().putInt("Help_key", 5).commit();
		bkcolor = sp.getInt("GrpColor",0);
		grpsel = sp.getInt("Group_select",0);
		// Group_select 0 forces a white background whatever GrpColor holds.
		if (grpsel == 0) {
			bkcolor = Color.WHITE;
		}

		r1 = Color.red(bkcolor);
		g1 = Color.green(bkcolor);
		b1 = Color.blue(bkcolor);

		// 背景が明るい場合はライトテーマ
		if (r1+g1+b1 > 0x180) {
			setTheme(android.R.style.Theme_Light);
		} else {
			setTheme(R.style.white_style);
		}

		// Viewの設定
		setContentView(R.layout.registg);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.MainForm);
		linearLayout.setBackgroundColor(bkcolor);
		
		groupCodeText = (EditText) findViewById(R.id.groupCodeText);
		groupNameText = (EditText) findViewById(R.id.groupNameText);
		groupTypeText = (Spinner) findViewById(R.id.groupTypeSp);
		groupColor = (TextView) findViewById(R.id.groupColor);

		// 取り込みデータ表示
		group = (NpgDbGrp) getIntent().getSerializableExtra("t_group");
		if (group != null) {
			groupCodeText.setText(group.getGropCode());
			groupNameText.setText(group.getGropName());
			groupTypeText.setTag(group.getGropType());
			gropbackc = group.getGropColor();
			// An empty stored colour means white; otherwise the decimal string is parsed back,
			// e.g. "-1" gives Color.WHITE.
			if(isNullOrZeroLength(gropbackc)) {
				selectColor = Color.WHITE;
			}else {
				selectColor = Integer.parseInt(gropbackc);				
			}
			// 変更時のキー保持
			defGroupcd = Integer.parseInt(group.getGropCode());
			defGroupnm = group.getGropName();
			defTypecd = group.getGropType();
			groupTypecd = defTypecd ;
		} else {
			// With defGroupcd and defTypecd at 0, save treats the form as a new group.
			selectColor  = Color.WHITE;
			defGroupcd = 0;
			defGroupnm = null;
			defTypecd = 0;
		}

		// DBより可変分野の表示
		// DatabaseOpenHelper　の　OpenHelper　生成
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);

		// DBのOpen
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 種別一覧SQL生成
		String sql = "SELECT '0' AS _id, type_code, type_name FROM t_type WHERE ((type_code>0)) ORDER BY type_code";

		// SQLの発行
		Cursor cursor = db.rawQuery(sql, null);
		
		// SimpleCursorAdapter を生成する.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter (this,
		                            R.layout.spinner,      // Spinner を表示するレイアウト
		                            cursor,             // Cursor object
		                            new String[] {"type_name"}, // データを表す時に使用するカラム名
		                            new int[] {R.id.SPgroupKb}  // 上記データを表示する TextView のリソース ID 配列
		                              );
		// ドロップダウンリストが表示される時に設定するレイアウトを指定してあげる。
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		
		// SimpleCursorAdapter needs an _id column, so the query adds a constant '0' AS _id and
		// every row gets id 0. Types with code 0 or below are left out of the list.
		Spinner spinner2 =( Spinner)findViewById(R.id.groupTypeSp);
		spinner2.setAdapter (adapter);

		if (group == null) {
			groupTypecd = 1;
		}
		// Finds the spinner row for groupTypecd among rows ordered by type_code. With codes 1, 2,
		// 5 and groupTypecd 5, ct ends at 2. If no row matches, ct ends equal to the row count.
		ct = 0;
		boolean isEof = cursor.moveToFirst();
		while( isEof ){
			if(groupTypecd == cursor.getInt(1)) {
				break;
			}else {
				isEof = cursor.moveToNext();
				ct++;
			}
		}
		spinner2.setSelection(ct);
		// Keeps groupTypecd and groupTypenm in step with the spinner. Android also calls
		// onItemSelected for the initial selection once the spinner is laid out.
		spinner2.setOnItemSelectedListener (
		    new AdapterView.OnItemSelectedListener(){
		      public void onItemSelected(
		        AdapterView<?> parent, View view, int position, long id
		      ) {
		        Spinner spinner = (Spinner)parent;
		        // The adapter's item is the cursor moved to the selected row, so columns are read
		        // by name.
		        Cursor cursor = (Cursor)spinner.getSelectedItem();
		        int categoryId = cursor.getInt((cursor.getColumnIndex("type_code")));
		        String item = cursor.getString((cursor.getColumnIndex("type_name")));
				groupTypecd  = categoryId;
				groupTypenm  = item;
		      }
		      public void onNothingSelected(AdapterView<?> parent) {
		      }
		    }
		);
		// Only the picker callback changes the swatch's text colour; here the swatch gets just the
		// background.
		groupColor.setBackgroundColor(selectColor);
	}

	//---------------------------------------------------------------------------
	//　メニュー作成
	//---------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Picks one of four menus. An empty "clp_bcolor" (nothing copied yet) gives the "0"
		// variants, and Group_select 0 gives the "new" rather than the "edit" variant. This also
		// overwrites gropbackc.
		MenuInflater inflater = getMenuInflater();
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		gropbackc = pref.getString("clp_bcolor", null);
		int grpsel = pref.getInt("Group_select", 0); 
		if(isNullOrZeroLength(gropbackc)) {
			if(grpsel == 0) {
				inflater.inflate(R.menu.registg_new0, menu);
			}else {
				inflater.inflate(R.menu.registg_edit0, menu);
			}
		}else {
			if(grpsel == 0) {
				inflater.inflate(R.menu.registg_new, menu);
			}else {
				inflater.inflate(R.menu.registg_edit, menu);
			}
		}
		return true;
	}
	
	//---------------------------------------------------------------------------
	//　画面クリア
	//---------------------------------------------------------------------------
	private void clear() {
		// Puts the form back to new-group state; menu_new and the delete confirmation call it.
		group = null;
		groupCodeText.setText(null);
		groupNameText.setText(null);
		// The form is a new group from here on, so the save checks compare as for one; selectColor
		// keeps its value.
		defGroupcd = 0;
		defGroupnm = null;
		defTypecd = 0;
		groupTypeText = null;
	}

	//---------------------------------------------------------------------------
	//　メニュー操作
	//---------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens one helper and database per call, shared by the save and delete queries below.
		int id = item.getItemId();
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// DatabaseOpenHelperのインスタンス生成
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);

		// DBのOpen
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (id) {
		case R.id.menu_new:
			clear();
			break;
		case R.id.menu_save:
			// A new form gets an empty record here so the setters further down have a target.
			if (group == null) {
				group = new NpgDbGrp();
			}
			String sql;
			Cursor cursor;
			Toast toast;
			String gropCode = groupCodeText.getText().toString();
			if (gropCode.length() == 0 || isNullOrZeroLength(gropCode)) {
				// 入力チェック 
				toast = Toast.makeText(this, R.string.error_required,
						Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
			// parseInt throws on a non-numeric code. It is parsed again at the later checks.
			int gropCd =  Integer.parseInt(gropCode);
			if(gropCd == 0){
				// 「全て」コード指定エラー 
				toast = Toast.makeText(this, R.string.gerror_double,
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
			// 入力チェック Group Type
			sql = "select * from t_memorandums" + " where " + "group_kb" + "=" + groupCodeText.getText().toString();

			// SQL文の実行
			cursor = db.rawQuery(sql, null);
			// Blocks a type change only when the loaded group had a type, the spinner type
			// differs, and memos already use the typed code. Example: loaded type 2, picked 3, and
			// 4 memos with that code means rejected.
			int chktype = groupTypecd - defTypecd;
			if((defTypecd > 0 ) && (chktype != 0) && (cursor.getCount() > 0)){
				// 入力エラー((Typeが０のときはチェックしない) 
				toast = Toast.makeText(this, R.string.gerror_type,
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
			sql = "select * from t_group" + " where " + "grop_code" + "=" + groupCodeText.getText().toString();

			// SQL文の実行
			cursor = db.rawQuery(sql, null);
			// Rejects a code that differs from the loaded one and already exists in t_group. A new
			// form has defGroupcd 0, so any existing code is rejected.
			if(Integer.parseInt(gropCode) != defGroupcd && (cursor.getCount() > 0)){
				// 入力エラー((すでに登録がある) 
				toast = Toast.makeText(this, R.string.gerror_double,
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
			// Counts memos under the loaded code; the update check further down reuses this
			// cursor.
			sql = "select * from t_memorandums" + " where " + "group_kb" + "=" + defGroupcd;
			// SQL文の実行
			cursor = db.rawQuery(sql, null);
			// If the code changed and memos exist under the old code, the dialog finishes the
			// save. Returning false here leaves the form open until the user answers.
			if(Integer.parseInt(gropCode) != defGroupcd && (cursor.getCount() > 0)){
				// 入力情報の書き換えチェック（Type以外　書換あり）
				chgGroupcd = gropCode;
				new AlertDialog.Builder( RegistGActivity.this )
				   .setTitle( R.string.gerror_edittitle )
				   .setMessage( R.string.gerror_editmss)
				   .setPositiveButton( getText(R.string.exit_yes ),
				        new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog,int whichButton){
							// Yes moves the memos from the old code to the new one and sets their
							// name. It then saves the group under the new code and finishes. SQL
							// errors are only logged, and the group is saved either way.
							DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(RegistGActivity.this);
							SQLiteDatabase db = dbHelper.getReadableDatabase();
							String upsql;
							upsql = "UPDATE t_memorandums SET " ; 
							upsql = upsql + "group_kb"   + "=" + chgGroupcd;
							upsql = upsql + ", " + "group_nm" + "= ?";
							// The name goes in as a bound argument; the codes are concatenated as
							// numbers.
							upsql = upsql + " WHERE ((" + "group_kb" + "=" + defGroupcd + "));";
							Log.d("SQL", upsql);
							try {
								db.execSQL(upsql, new Object[] { groupNameText.getText().toString() }) ;
							} catch (SQLException e) {
								Log.e("SQL", e.toString());
							}
				            group.setGropCode(chgGroupcd);
				            group.setGropName(groupNameText.getText().toString());
				            group.setGropType(groupTypecd);
				            group.setTypeName(groupTypenm);
							group.setGropColor(String.valueOf(selectColor));
							NpgDbDao dao = new NpgDbDao(RegistGActivity.this);
							// The record saveg returns replaces the one held.
							group = dao.saveg(group);
							Toast toast = Toast.makeText(RegistGActivity.this, R.string.saved,
									Toast.LENGTH_SHORT);
							toast.show();
							setResult(RESULT_OK);
						    finish();
				        }
				      })
				   .setNegativeButton( getText(R.string.exit_no ), new DialogInterface.OnClickListener(){
				         // No just closes the dialog and leaves the form as it is.
				         public void onClick( DialogInterface dialog, int whichButton){                                
				        	 return;
				         }
				   })
				   .setCancelable(false)
				   .show();
				return false;
			}
			
			// True only when a name was loaded and the field now differs from it, so a new form
			// never renames memos.
			boolean updtck = false;
			if (isNullOrZeroLength(defGroupnm) || defGroupnm.equals(groupNameText.getText().toString())) {
			}else{
				updtck = true;
			}

			// Reaching here means the code is unchanged or no memos use the old code. So a count
			// above 0 means gropCode equals defGroupcd, and the update hits the same memos.
			if (updtck && (cursor.getCount() > 0)) {
				Log.d("SQL", "名称更新");
				// DBのOpen
				db = dbHelper.getReadableDatabase();
				String upsql;
				upsql = "UPDATE t_memorandums SET " ; 
				upsql = upsql + "group_nm"   + "= ?";
				upsql = upsql + " WHERE ((" + "group_kb" + "=" + gropCode + "));";
				try {
					db.execSQL(upsql, new Object[] { groupNameText.getText().toString() }) ;
				} catch (SQLException e) {
					Log.e("SQL", e.toString());
				}
			}
			// Copies the form into the record; the colour is saved as a decimal string.
			group.setGropCode(gropCode);
			group.setGropName(groupNameText.getText().toString());
            group.setGropType(groupTypecd);
            group.setTypeName(groupTypenm);
            group.setGropColor(String.valueOf(selectColor));
			
			NpgDbDao dao = new NpgDbDao(this);

			group = dao.saveg(group);

			toast = Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT);
			toast.show();
			// RESULT_OK tells the caller a save happened.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.menu_ccopy:
			// Copies the group's colour (white's string when empty) into "clp_bcolor", the key
			// onCreateOptionsMenu reads to choose the menus that offer paste.
			if(isNullOrZeroLength(group.getGropColor())){
				sp.edit().putString("clp_bcolor", String.valueOf(Color.WHITE)).commit();
			}else {
				sp.edit().putString("clp_bcolor", group.getGropColor()).commit();
			}
		    Toast.makeText(this, getText(R.string.menu_ccopyMsg), Toast.LENGTH_LONG).show();
			break;
		case R.id.menu_cpaste:
	        // Paste changes only selectColor and the swatch background; the colour is written at
	        // the next save.
	        gropbackc = sp.getString("clp_bcolor", null); 
			if(isNullOrZeroLength(gropbackc)) {
				selectColor = Color.WHITE;
			}else {
				selectColor = Integer.parseInt(gropbackc);				
			}
			groupColor.setBackgroundColor(selectColor);			
			break;
		case R.id.menu_delete:
			String gropCodeD = groupCodeText.getText().toString();
			if(gropCodeD.equals("0")){
				// 全てコード指定エラー 
				toast = Toast.makeText(this, R.string.gerror_required,
						Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
			
			// 入力チェック: the memos of the group that is deleted, under its code as loaded
			sql = "select * from t_memorandums" + " where " + "group_kb" + "=" + defGroupcd;

			// SQL文の実行
			cursor = db.rawQuery(sql, null);
			// Any memo still filed under the loaded code blocks deletion.
			if(cursor.getCount() > 0){
				// 入力エラー 
				toast = Toast.makeText(this, R.string.gerror_count,
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}

			// OK deletes the held record through deleteg, clears the form and finishes without
			// calling setResult; cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirm_delete);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// グループ削除
							NpgDbDao dao = new NpgDbDao(RegistGActivity.this);

							dao.deleteg(group);
							clear();

							Toast toast = Toast.makeText(RegistGActivity.this,
									R.string.deleted, Toast.LENGTH_SHORT);
							toast.show();
							finish();
						}
					});
			builder.setNegativeButton(android.R.string.cancel, null);

			builder.show();
			break;
		case R.id.menu_more:
	    	// Help画面表示
            Intent moreintent = new Intent(this, HelpActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HelpActivity in the task to the front and
            // removes the activities above it.
            moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(moreintent);
			break;
		}
		// Returns true for the handled items and for any other id.
		return true;
	}

	/**
	 * Both buttons set groupck and dismiss. show() returns at once, so the toast below is built
	 * from groupck as it is before either button is pressed.
	 */
	public void group_movedata(){
		// グループ移動確認ダイアログ
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getText(R.string.gerror_edittitle));

		dialog.setMessage(getText(R.string.gerror_editmss));

		// Yesボタンが押された時の挙動
		dialog.setPositiveButton(getText(R.string.exit_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				groupck = "はい";
				dialog.dismiss(); //ダイアログを閉じる
			}
		});

		// Noボタンが押された時の挙動
		dialog.setNegativeButton(getText(R.string.exit_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				groupck = "はい";
				dialog.dismiss(); //ダイアログを閉じる
			}
		});

		dialog.setCancelable(false);  //ダイアログ以外でキャンセルできないようになる
		dialog.show();
		Toast toast = Toast.makeText(this, groupck, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Does nothing; button clicks are handled in onClickButton.
	 */
	@Override
	public void onClick(View arg0) {
	}
	//Button用イベントリスナ
	public void onClickButton(final View view) {
	    // The colour button opens ColorPickerDialog seeded with selectColor. The callback stores
	    // the choice and gives the swatch black text when the channel sum is over 384, white text
	    // otherwise. That is the same threshold onCreate uses for the theme.
	    switch (view.getId()) {
	    case R.id.groupColorB:
			// ダイヤログ Color Picker 呼び出し
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(this,
					new ColorPickerDialog.OnColorChangedListener() {

						public void colorChanged(int color) {
							selectColor = color;
							int r = Color.red(selectColor);
							int g = Color.green(selectColor);
							int b = Color.blue(selectColor);
							if(r+g+b > 0x180){
									groupColor.setTextColor(Color.BLACK);
							}else{
								groupColor.setTextColor(Color.WHITE);
							}
							groupColor.setBackgroundColor(selectColor);
							}
					}, selectColor);
			mColorPickerDialog.show();
	        break;
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True for null or "" (TextUtils.isEmpty); a string of spaces is not empty.
	 */
	public boolean isNullOrZeroLength(String str) {
		return TextUtils.isEmpty(str);
	}
}
