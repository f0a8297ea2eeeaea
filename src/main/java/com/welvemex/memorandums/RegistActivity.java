/*
 * Shows an edit form for one memorandum record, picking one of sixteen layouts from the InputType
 * preference and filling, clearing, pasting and saving only the fields that layout carries.
 * onCreate reads the record passed as the t_memorandums extra, or starts a new one in the group
 * named by the Group_key preference. It then looks up the group name in t_group and sets up the
 * two dates and the optional picture. The options menu saves through NpgDbDao, deletes after
 * confirmation, clears the form, or pastes from clp_* preferences. Date labels open pickers that
 * write epoch milliseconds into date1 and date2, a context menu on the picture picks, shoots,
 * shares or removes the image held in mSelectImage, and ViewCache carries that picture across a
 * configuration change.
 */
package com.welvemex.memorandums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.memorandums.db.DatabaseOpenHelper;
import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbDao;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class RegistActivity extends Activity implements View.OnClickListener {

	/**
	 * Record being edited; null while composing a new one. clear() resets it to null so the next
	 * save builds a fresh NpgDb instead of overwriting the loaded record.
	 */
	private NpgDb MyDb = null;

	private EditText titleText = null;
	private EditText name1Text = null;
	private EditText name2Text = null;
	private EditText name3Text = null;
	private EditText number1Text = null;
	private EditText number2Text = null;
	private TextView date1Text = null;
	private TextView date2Text = null;
	private TextView datemText = null;

	private EditText zipCodeText = null;
	private EditText addressText = null;
	private EditText buildingText = null;

	private ImageButton mapButton = null;

	private EditText tel1Text = null;
	private EditText tel2Text = null;
	private EditText mail1Text = null;
	private EditText mail2Text = null;
	private EditText hpText = null;

	private EditText memoranText = null;

	/**
	 * Group code saved with the record: taken from the passed record, or parsed from the Group_key
	 * preference for a new one. It also selects the t_group row whose third column becomes
	 * groupKbnm.
	 */
	private Integer groupKbcd = null;
	private String groupKbnm = null;

	/**
	 * Request code for the gallery pick, told apart from REQUEST_PHOTO in onActivityResult.
	 */
	private static final int ACTION_PICK_IMAGE = 0;
	/**
	 * Context menu item ids; CONTEXT_SEND is also reused as the request code for the share
	 * chooser.
	 */
	static final int CONTEXT_IMAGE = 1000;
	static final int CONTEXT_PHOTO = 1001;
	static final int CONTEXT_SEND = 1002;
	static final int CONTEXT_CLEAR = 1003;

	/**
	 * ImageSelect and mImageView both come from R.id.ImageSelect, but mImageView is assigned only
	 * for layouts 0, 4, 8, 14 and 15.
	 */
	private ImageView ImageSelect = null;
	private ImageView mImageView;

	/**
	 * Dates as epoch milliseconds. onCreate never leaves them null or 0, but a paste sets them to
	 * 0 when the clipboard has no date, and onClickButton then opens no picker.
	 */
	private Long date1 = null;
	private Long date2 = null;

	/**
	 * Tells the shared mDatePickListner which date to update: 1 means date1, any other value means
	 * date2. It is set just before each dialog is shown.
	 */
	private Integer dateflag = null;

	/**
	 * Layout selector read once from the InputType preference; 0 and any value outside 1 to 15 use
	 * the full default layout.
	 */
	private int InputType = 0;

	private static final String APPLICATION_NAME = "memorandums";
	/**
	 * Folder under external storage where camera shots are written; computed once when the class
	 * is loaded.
	 */
	private static final String PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/"
			+ APPLICATION_NAME;
	private static final int REQUEST_PHOTO = 1;

	/**
	 * Carries the picture across a configuration change. onRetainNonConfigurationInstance fills
	 * it, and onCreate reads it back instead of decoding the image again.
	 */
	private static class ViewCache {
		private Bitmap bmp;
		private Uri imgeuri;
	}

	/**
	 * URI of the current picture, or null. It is saved as the record's image URL and offered for
	 * sharing. CONTEXT_PHOTO sets it before the camera starts, so a camera that returns no data
	 * still leaves a usable file URI.
	 */
	private Uri mSelectImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(getText(R.string.app_name) + ": "
				+ getText(R.string.reg_activity_title));
		// Help_key is rewritten to 4 each time this screen opens. InputType is read here and stays
		// fixed for the activity's lifetime.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.edit().putInt("Help_key", 4)
				.commit();
		InputType = sp.getInt("InputType", 0);

		// 背景色
		int bkcolor = sp.getInt("GrpColor", 0);
		// Picks the theme by the brightness of the group colour. A sum of R+G+B above 384 counts
		// as light: grey 192,192,192 sums to 576 and gets Theme_Light, while the default 0 (black)
		// gets white_style. setTheme has to run before setContentView for the theme to apply.
		int r = Color.red(bkcolor);
		int g = Color.green(bkcolor);
		int b = Color.blue(bkcolor);

		if ((r + g + b) > 128 * 3) {
			setTheme(android.R.style.Theme_Light);
		} else {
			setTheme(R.style.white_style);
		}

		// 入力タイプごとのレイアウト
		switch (InputType) {
		// Each InputType from 1 to 15 has its own layout resource; every other value falls through
		// to the full layout regist.
		case 1:
			setContentView(R.layout.regist01);
			break;

		case 2:
			setContentView(R.layout.regist02);
			break;

		case 3:
			setContentView(R.layout.regist03);
			break;

		case 4:
			setContentView(R.layout.regist04);
			break;

		case 5:
			setContentView(R.layout.regist05);
			break;

		case 6:
			setContentView(R.layout.regist06);
			break;

		case 7:
			setContentView(R.layout.regist07);
			break;

		case 8:
			setContentView(R.layout.regist08);
			break;

		case 9:
			setContentView(R.layout.regist09);
			break;

		case 10:
			setContentView(R.layout.regist10);
			break;

		case 11:
			setContentView(R.layout.regist11);
			break;

		case 12:
			setContentView(R.layout.regist12);
			break;

		case 13:
			setContentView(R.layout.regist13);
			break;

		case 14:
			setContentView(R.layout.regist14);
			break;

		case 15:
			setContentView(R.layout.regist15);
			break;

		default:
			setContentView(R.layout.regist);
			break;
		}

		// The MainForm result is used without a check, so every layout needs a view with that id
		// to take the group colour.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.MainForm);
		linearLayout.setBackgroundColor(bkcolor);

		// Lookups run for every field whatever the layout. The per-layout switches below decide
		// which of these references are actually used.
		titleText = (EditText) findViewById(R.id.titleText);

		name1Text = (EditText) findViewById(R.id.name1Text);
		name2Text = (EditText) findViewById(R.id.name2Text);
		name3Text = (EditText) findViewById(R.id.name3Text);
		number1Text = (EditText) findViewById(R.id.number1Text);
		number2Text = (EditText) findViewById(R.id.number2Text);
		date1Text = (TextView) findViewById(R.id.date1Text);
		date2Text = (TextView) findViewById(R.id.date2Text);
		datemText = (TextView) findViewById(R.id.datemText);

		zipCodeText = (EditText) findViewById(R.id.zipCodeText);
		addressText = (EditText) findViewById(R.id.addressText);
		buildingText = (EditText) findViewById(R.id.buildingText);

		mapButton = (ImageButton) findViewById(R.id.mapButton);

		tel1Text = (EditText) findViewById(R.id.tel1Text);
		tel2Text = (EditText) findViewById(R.id.tel2Text);
		mail1Text = (EditText) findViewById(R.id.mail1Text);
		mail2Text = (EditText) findViewById(R.id.mail2Text);
		hpText = (EditText) findViewById(R.id.hpText);

		memoranText = (EditText) findViewById(R.id.memoranText);

		// onCreateContextMenuによるContextMeneの生成
		this.ImageSelect = (ImageView) findViewById(R.id.ImageSelect);
		// Only layouts 0 and 15 wire the map button; these are the two whose fill case includes
		// the address field.
		if (InputType == 0
				|| InputType == 15) {
			// Google map
			mapButton.setOnClickListener(this);
		}
		registerForContextMenu(ImageSelect);

		// A record in the t_memorandums extra means edit mode. Title and memo are filled for every
		// layout, the other fields per layout.
		MyDb = (NpgDb) getIntent().getSerializableExtra(
				"t_memorandums");
		if (MyDb != null) {
			titleText.setText(MyDb.getTitle());

			memoranText.setText(MyDb.getMemoran());

			// Case groups share their tails by fall-through. InputType 3 fills number1 and tel1,
			// then continues into case 2's name1, name2, mail1 and hp. Case 13 fills name2, name3
			// and tel1, then case 10's name1, then case 12's number1. clear(), save and paste
			// repeat exactly these groups, so a field change for a layout must be made in all four
			// switches.
			switch (InputType) {
			default:
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				name3Text.setText(MyDb.getName3());
				number1Text.setText(MyDb.getNumber1());
				number2Text.setText(MyDb.getNumber2());
				zipCodeText.setText(MyDb.getZipCode());
				addressText.setText(MyDb.getAddress());
				buildingText.setText(MyDb.getBuilding());
				tel1Text.setText(MyDb.getTel1());
				tel2Text.setText(MyDb.getTel2());
				mail1Text.setText(MyDb.getMail1());
				mail2Text.setText(MyDb.getMail2());
				hpText.setText(MyDb.getHp());
				break;

			case 1:
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				name3Text.setText(MyDb.getName3());
				number1Text.setText(MyDb.getNumber1());
				number2Text.setText(MyDb.getNumber2());
				hpText.setText(MyDb.getHp());
				mail1Text.setText(MyDb.getMail1());
				break;

			case 3:
				number1Text.setText(MyDb.getNumber1());
				tel1Text.setText(MyDb.getTel1());
			case 2: // fall-through
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				mail1Text.setText(MyDb.getMail1());
				hpText.setText(MyDb.getHp());
				break;

			case 4:
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				name3Text.setText(MyDb.getName3());
				tel1Text.setText(MyDb.getTel1());
				break;

			case 5:
			case 6:
				hpText.setText(MyDb.getHp());
			case 9: // fall-through
				tel1Text.setText(MyDb.getTel1());
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				name3Text.setText(MyDb.getName3());
				number1Text.setText(MyDb.getNumber1());
				number2Text.setText(MyDb.getNumber2());
				break;

			case 7:
				name2Text.setText(MyDb.getName2());
				break;

			case 8:
				break;

			case 13:
				name2Text.setText(MyDb.getName2());
				name3Text.setText(MyDb.getName3());
				tel1Text.setText(MyDb.getTel1());
			case 10: // fall-through
				name1Text.setText(MyDb.getName1());
			case 12: // fall-through
				number1Text.setText(MyDb.getNumber1());
				break;

			case 14:
				name3Text.setText(MyDb.getName3());
				tel2Text.setText(MyDb.getTel2());
			case 11: // fall-through
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				number1Text.setText(MyDb.getNumber1());
				tel1Text.setText(MyDb.getTel1());
				break;

			case 15:
				name1Text.setText(MyDb.getName1());
				name2Text.setText(MyDb.getName2());
				number1Text.setText(MyDb.getNumber1());
				number2Text.setText(MyDb.getNumber2());
				zipCodeText.setText(MyDb.getZipCode());
				addressText.setText(MyDb.getAddress());
				buildingText.setText(MyDb.getBuilding());
				tel1Text.setText(MyDb.getTel1());
				tel2Text.setText(MyDb.getTel2());
				mail1Text.setText(MyDb.getMail1());
				mail2Text.setText(MyDb.getMail2());
				break;
			}
		}

		// A readable database is opened only for the group-name lookup and is closed right after
		// it.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		if (MyDb != null) {
			groupKbcd = MyDb.getGroupKb();
			date1 = MyDb.getDate1();
			date2 = MyDb.getDate2();
			// A stored date of null or 0 is replaced by the current time, so the date labels and
			// pickers always start from a real date.
			if (date1 == null || date1 == 0) {
				Date date = new Date();
				date1 = date.getTime();
			}
			if (date2 == null || date2 == 0) {
				Date date = new Date();
				date2 = date.getTime();
			}
		} else {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// A new record takes its group from the Group_key preference, which must hold a
			// decimal integer string for parseInt to succeed.
			String groupflag = pref.getString("Group_key", null);
			groupKbcd = Integer.parseInt(groupflag);
			final Date date = new Date();
			date1 = date.getTime();
			date2 = date.getTime();
		}

		// groupKbcd is an Integer, so concatenating it cannot change the shape of the query.
		String sql = "SELECT * FROM t_group WHERE grop_code = " + groupKbcd + ";";
		Cursor cursor = null;

		cursor = db.rawQuery(sql, null);

		// The group name is the third column of the first matching row. With no matching row,
		// groupKbnm stays null and is saved that way.
		if (cursor.moveToFirst()) {
			groupKbnm = cursor.getString(2);
		}
		cursor.close();
		db.close();

		// 年月日選択ボタンの書き換え
		switch (InputType) {
		// Date display per layout: 3 and 4 show date1 only, 5 and 6 show date1 as year and month,
		// the listed layouts show no date, and all others show both dates.
		case 3:
		case 4:
			date1Text.setText(Utils.sFmt.format(date1));
			break;
		case 5:
		case 6:
			datemText.setText(Utils.ymFmt.format(date1));
			break;
		case 1:
		case 2:
		case 7:
		case 8:
		case 9:
		case 11:
		case 14:
			break;
		default:
			date1Text.setText(Utils.sFmt.format(date1));
			date2Text.setText(Utils.sFmt.format(date2));
			break;
		}

		// Only these layouts hold a picture. After a configuration change the cached bitmap and
		// URI are reused. Otherwise the record's image URL is decoded.
		if (InputType == 0
				|| InputType == 4
				|| InputType == 8
				|| InputType == 14
				|| InputType == 15) {
			mImageView = (ImageView) findViewById(R.id.ImageSelect);

			final ViewCache cache = (ViewCache) getLastNonConfigurationInstance();
			if (cache == null) {
				if (MyDb != null && MyDb.getImageUrl() != null) {
					Uri uri = Uri.parse(MyDb.getImageUrl());
					// mSelectImage is adopted only when Utils.loadBitmap returns true, so an image
					// that failed to load is not saved back with the record.
					if (Utils.loadBitmap(this, mImageView, uri,
							Utils.SAVE_FITSIZE)) {
						mSelectImage = uri;
					}
				}
			} else {
				// The tag carries the bitmap so onRetainNonConfigurationInstance can cache it
				// again on the next change.
				mImageView.setTag(cache.bmp);
				if (cache.imgeuri != null) {
					mSelectImage = cache.imgeuri;
				}
				if (cache.bmp != null) {
					mImageView.setImageBitmap(cache.bmp);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Four menu resources are used. List_select 0 picks the new variants and any other value
		// the edit ones. The 0-suffixed resource is chosen unless clp_title is non-empty and the
		// clipboard was copied from this same InputType, so pasting is offered only into a
		// matching layout.
		int grpsel = pref.getInt("List_select", 0);
		final String clp_Title = pref.getString("clp_title", null);
		int clp_InputType = pref.getInt("clp_InputType", 0);

		if (isNullOrZeroLength(clp_Title) || clp_InputType != InputType) {
			if (grpsel == 0) {
				inflater.inflate(R.menu.regist_new0, menu);
			} else {
				inflater.inflate(R.menu.regist_edit0, menu);
			}
		} else {
			if (grpsel == 0) {
				inflater.inflate(R.menu.regist_new, menu);
			} else {
				inflater.inflate(R.menu.regist_edit, menu);
			}
		}
		return true;
	}

	/**
	 * Empties title, memo and the current layout's fields, and drops MyDb so the form becomes a
	 * new record. The dates, group and picture are left as they are.
	 */
	private void clear() {
		MyDb = null;
		titleText.setText(null);
		memoranText.setText(null);
		switch (InputType) {
		default:
			name1Text.setText(null);
			name2Text.setText(null);
			name3Text.setText(null);
			number1Text.setText(null);
			number2Text.setText(null);
			zipCodeText.setText(null);
			addressText.setText(null);
			buildingText.setText(null);
			tel1Text.setText(null);
			tel2Text.setText(null);
			mail1Text.setText(null);
			mail2Text.setText(null);
			hpText.setText(null);
			break;

		case 1:
			name1Text.setText(null);
			name2Text.setText(null);
			name3Text.setText(null);
			number1Text.setText(null);
			number2Text.setText(null);
			hpText.setText(null);
			mail1Text.setText(null);
			break;

		case 3:
			number1Text.setText(null);
			tel1Text.setText(null);
		case 2: // fall-through
			name1Text.setText(null);
			name2Text.setText(null);
			mail1Text.setText(null);
			hpText.setText(null);
			break;

		case 4:
			name1Text.setText(null);
			name2Text.setText(null);
			name3Text.setText(null);
			tel1Text.setText(null);
			break;

		case 5:
		case 6:
			hpText.setText(null);
		case 9: // fall-through
			tel1Text.setText(null);
			name1Text.setText(null);
			name2Text.setText(null);
			name3Text.setText(null);
			number1Text.setText(null);
			number2Text.setText(null);
			break;

		case 7:
			name2Text.setText(null);
			break;

		case 8:
			break;

		case 13:
			name2Text.setText(null);
			name3Text.setText(null);
			tel1Text.setText(null);
		case 10: // fall-through
			name1Text.setText(null);
		case 12: // fall-through
			number1Text.setText(null);
			break;

		case 14:
			name3Text.setText(null);
			tel2Text.setText(null);
		case 11: // fall-through
			name1Text.setText(null);
			name2Text.setText(null);
			number1Text.setText(null);
			tel1Text.setText(null);
			break;

		case 15:
			name1Text.setText(null);
			name2Text.setText(null);
			number1Text.setText(null);
			number2Text.setText(null);
			zipCodeText.setText(null);
			addressText.setText(null);
			buildingText.setText(null);
			tel1Text.setText(null);
			tel2Text.setText(null);
			mail1Text.setText(null);
			mail2Text.setText(null);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save: {
			// When editing, the loaded record is updated in place, so fields the current layout
			// lacks keep their earlier values.
			if (MyDb == null) {
				MyDb = new NpgDb();
			}

			String title = titleText.getText().toString();

			// An empty title stops the save with a toast and keeps the screen open.
			if (title.length() == 0) {
				Toast toast = Toast.makeText(this, R.string.error_required,
						Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}

			MyDb.setTitle(title);
			MyDb.setGroupKb(groupKbcd);
			MyDb.setGroupNm(groupKbnm);
			MyDb.setMemoran(memoranText.getText().toString());

			// Dates are stored only by layouts that show them. Layouts 3, 4, 5 and 6 store date1;
			// the default layout and 10, 12, 13 and 15 store both dates.
			switch (InputType) {
			default:
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setNumber2(number2Text.getText().toString());
				MyDb.setDate1(date1);
				MyDb.setDate2(date2);
				MyDb.setZipCode(zipCodeText.getText().toString());
				MyDb.setAddress(addressText.getText().toString());
				MyDb.setBuilding(buildingText.getText().toString());
				MyDb.setTel1(tel1Text.getText().toString());
				MyDb.setTel2(tel2Text.getText().toString());
				MyDb.setMail1(mail1Text.getText().toString());
				MyDb.setMail2(mail2Text.getText().toString());
				MyDb.setHp(hpText.getText().toString());
				break;

			case 1:
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setNumber2(number2Text.getText().toString());
				MyDb.setMail1(mail1Text.getText().toString());
				MyDb.setHp(hpText.getText().toString());
				break;

			case 3:
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setDate1(date1);
				MyDb.setTel1(tel1Text.getText().toString());
			case 2: // fall-through
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setMail1(mail1Text.getText().toString());
				MyDb.setHp(hpText.getText().toString());
				break;

			case 4:
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setDate1(date1);
				MyDb.setTel1(tel1Text.getText().toString());
				break;

			case 5:
			case 6:
				MyDb.setDate1(date1);
				MyDb.setHp(hpText.getText().toString());
			case 9: // fall-through
				MyDb.setTel1(tel1Text.getText().toString());
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setNumber2(number2Text.getText().toString());
				break;

			case 7:
				MyDb.setName2(name2Text.getText().toString());
				break;

			case 8:
				break;

			case 13:
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setTel1(tel1Text.getText().toString());
			case 10: // fall-through
				MyDb.setName1(name1Text.getText().toString());
			case 12: // fall-through
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setDate1(date1);
				MyDb.setDate2(date2);
				break;

			case 14:
				MyDb.setName3(name3Text.getText().toString());
				MyDb.setTel2(tel2Text.getText().toString());
			case 11: // fall-through
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setTel1(tel1Text.getText().toString());
				break;

			case 15:
				MyDb.setName1(name1Text.getText().toString());
				MyDb.setName2(name2Text.getText().toString());
				MyDb.setNumber1(number1Text.getText().toString());
				MyDb.setNumber2(number2Text.getText().toString());
				MyDb.setDate1(date1);
				MyDb.setDate2(date2);
				MyDb.setZipCode(zipCodeText.getText().toString());
				MyDb.setAddress(addressText.getText().toString());
				MyDb.setBuilding(buildingText.getText().toString());
				MyDb.setTel1(tel1Text.getText().toString());
				MyDb.setTel2(tel2Text.getText().toString());
				MyDb.setMail1(mail1Text.getText().toString());
				MyDb.setMail2(mail2Text.getText().toString());
				break;
			}

			// With no picture, the URL is saved as an empty string rather than null.
			if (mSelectImage != null) {
				MyDb.setImageUrl(mSelectImage.toString());
			} else {
				MyDb.setImageUrl("");
			}

			NpgDbDao dao = new NpgDbDao(this);
			// The record returned by the DAO replaces MyDb. RESULT_OK then tells the caller that a
			// save happened before the screen closes.
			MyDb = dao.save(MyDb);

			Toast toast = Toast.makeText(this, R.string.saved,
					Toast.LENGTH_SHORT);
			toast.show();
			setResult(RESULT_OK);
			finish();
		}
			break;

		case R.id.menu_more:
			Intent moreintent = new Intent(this, HelpActivity.class);
			moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreintent);
			break;

		case R.id.menu_new:
			// Resets the form to a new record without leaving the screen.
			clear();
			break;

		case R.id.menu_paste: {
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Paste copies the clp_* preference values into the current layout's fields; the title
			// is not pasted.
			memoranText.setText(pref.getString("clp_memoran", null));
			// Both dates are always overwritten, with 0 when the clipboard stored no date.
			date1 = pref.getLong("clp_date1", 0);
			date2 = pref.getLong("clp_date2", 0);

			switch (InputType) {
			default:
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				name3Text.setText(pref.getString("clp_name3", null));
				number1Text.setText(pref.getString("clp_number1", null));
				number2Text.setText(pref.getString("clp_number2", null));
				zipCodeText.setText(pref.getString("clp_zipCode", null));
				addressText.setText(pref.getString("clp_address", null));

				buildingText.setText(pref.getString("clp_building", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
				tel2Text.setText(pref.getString("clp_tel2", null));
				mail1Text.setText(pref.getString("clp_mail1", null));
				mail2Text.setText(pref.getString("clp_mail2", null));
				hpText.setText(pref.getString("clp_hp", null));
				break;

			case 1:
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				name3Text.setText(pref.getString("clp_name3", null));
				number1Text.setText(pref.getString("clp_number1", null));
				number2Text.setText(pref.getString("clp_number2", null));
				hpText.setText(pref.getString("clp_hp", null));
				mail1Text.setText(pref.getString("clp_mail1", null));
				break;

			case 3:
				number1Text.setText(pref.getString("clp_number1", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
			case 2: // fall-through
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				mail1Text.setText(pref.getString("clp_mail1", null));
				hpText.setText(pref.getString("clp_hp", null));
				break;

			case 4:
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				name3Text.setText(pref.getString("clp_name3", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
				break;

			case 5:
			case 6:
				hpText.setText(pref.getString("clp_hp", null));
			case 9: // fall-through
				tel1Text.setText(pref.getString("clp_tel1", null));
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				name3Text.setText(pref.getString("clp_name3", null));
				number1Text.setText(pref.getString("clp_number1", null));
				number2Text.setText(pref.getString("clp_number2", null));
				break;

			case 7:
				name2Text.setText(pref.getString("clp_name2", null));
				break;

			case 8:
				break;

			case 13:
				name2Text.setText(pref.getString("clp_name2", null));
				name3Text.setText(pref.getString("clp_name3", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
			case 10: // fall-through
				name1Text.setText(pref.getString("clp_name1", null));
			case 12: // fall-through
				number1Text.setText(pref.getString("clp_number1", null));
				break;

			case 14:
				name3Text.setText(pref.getString("clp_name3", null));
				tel2Text.setText(pref.getString("clp_tel2", null));
			case 11: // fall-through
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				number1Text.setText(pref.getString("clp_number1", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
				break;

			case 15:
				name1Text.setText(pref.getString("clp_name1", null));
				name2Text.setText(pref.getString("clp_name2", null));
				number1Text.setText(pref.getString("clp_number1", null));
				number2Text.setText(pref.getString("clp_number2", null));
				zipCodeText.setText(pref.getString("clp_zipCode", null));
				addressText.setText(pref.getString("clp_address", null));
				buildingText.setText(pref.getString("clp_building", null));
				tel1Text.setText(pref.getString("clp_tel1", null));
				tel2Text.setText(pref.getString("clp_tel2", null));
				mail1Text.setText(pref.getString("clp_mail1", null));
				mail2Text.setText(pref.getString("clp_mail2", null));
				break;
			}

			// The date labels are redrawn with the same per-layout rules as in onCreate.
			switch (InputType) {
			case 3:
			case 4:
				date1Text.setText(Utils.sFmt.format(date1));
				break;
			case 5:
			case 6:
				datemText.setText(Utils.ymFmt.format(date1));
				break;
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 11:
			case 14:
				break; // 日付選択ボタンは表示しない
			default:
				date1Text.setText(Utils.sFmt.format(date1));
				date2Text.setText(Utils.sFmt.format(date2));
				break;
			}
		}
			break;

		case R.id.menu_delete: {
			// 作成済みのファイルを削除するときは、アラートダイアログを表示
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Deletion runs only after the user confirms in this dialog.
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirm_delete);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// dao.delete must run before clear(), because clear() sets MyDb to
							// null.
							NpgDbDao dao = new NpgDbDao(RegistActivity.this);
							dao.delete(MyDb);
							clear();
							Toast toast = Toast.makeText(RegistActivity.this,
									R.string.deleted, Toast.LENGTH_SHORT);
							toast.show();
							finish();
						}
					});
			// Cancel with a null listener just dismisses the dialog and keeps the record.
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
		default:
			break;
		}
		return true;
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {

		// Only the map button is registered with this listener, so any click here means showing
		// the address on a map. With no active network it stops at a toast.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			Toast toast = Toast.makeText(this, R.string.error_netowork,
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// geoコーダーの存否チェック
		boolean MapFlag = true;
		// MapFlag is false, which sends the address to the external maps app, in two cases: no
		// Geocoder is present on API 9 or later, or the device is the one model named below.
		// Otherwise the in-app MapActivity is used.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && !Geocoder.isPresent()) {
			MapFlag = false;
		}
		if (Build.MODEL.equals("SO-02E")) {
			MapFlag = false;
		}

		if (MapFlag == false) {
			// GMap起動用のIntentを生成
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The maps app is targeted by explicit class name, with the address URL-encoded into
			// the q parameter. If the app is missing, startActivity throws
			// ActivityNotFoundException and a toast is shown instead.
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			try {
				intent.setData(Uri.parse("http://maps.google.com/maps?q="
						+ Uri.encode(addressText.getText().toString())));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// ex. Activityが存在しない場合
				Toast toast = Toast.makeText(this, R.string.error_Gmap,
						Toast.LENGTH_SHORT);
				toast.show();
			}

		} else {
			// MapActivity gets the raw address text in the address extra. It starts only when the
			// network is actually connected, not merely present.
			if (info.isConnected()) {
				String address = addressText.getText().toString();
				Intent mapIntent = new Intent(this, MapActivity.class);
				mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mapIntent.putExtra("address", address);

				startActivity(mapIntent);
			} else {
				Toast toast = Toast.makeText(this, R.string.error_netowork,
						Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		}
		return;
	}

	/**
	 * Handles taps on the three date labels, dispatching on the view id. Each case opens a picker
	 * seeded from the stored milliseconds; a stored value of 0 opens nothing.
	 */
	public void onClickButton(View view) {
		// 年月日入力ダイアログを起動するボタン押下時の処理
		Calendar cal;
		switch (view.getId()) {
		case R.id.date1Text:
			if (date1 != 0) {// 年月日が設定されていることだけをﾁｪｯｸ
				// 年月日入力ダイアログで現在選択されている日付をDatePickerに反映
				cal = Calendar.getInstance();
				cal.setTimeInMillis(date1);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DATE);
				// One listener serves both date dialogs, so this records which date it must
				// update. Calendar months are 0-based, which DatePickerDialog also expects.
				dateflag = 1;
				DatePickerDialog dlg = new DatePickerDialog(this,
						mDatePickListner, year, month, day);
				dlg.show();
			}
			break;

		case R.id.date2Text:
			if (date2 != 0) {// 年月日が設定されていることだけをﾁｪｯｸ
				// 年月日入力ダイアログで現在選択されている日付をDatePickerに反映
				cal = Calendar.getInstance();
				cal.setTimeInMillis(date2);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DATE);
				dateflag = 2;
				DatePickerDialog dlg = new DatePickerDialog(this,
						mDatePickListner, year, month, day);
				dlg.show();
			}
			break;

		case R.id.datemText: // 年月入力ダイアログ
			if (date1 != 0) {// 年月日が設定されていることだけをﾁｪｯｸ
				// Year-month picker: a plain DatePicker inside an AlertDialog, with its day set to
				// 1 and the platform's day spinner hidden.
				final DatePicker datePicker = new DatePicker(this);
				cal = Calendar.getInstance();
				cal.setTimeInMillis(date1);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DATE);
				datePicker.init(year, month, day, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// DatePickerのコントロールのレイアウト的に、本来の年月日にちょっと変えておく
				datePicker.updateDate(year, month, 1);
				// DatePickerのコントロールから「日」のコントロールを隠す
				int day_id = Resources.getSystem().getIdentifier("day", "id",
						"android");
				// The day spinner's id is looked up by name in the android package at run time,
				// then that view is hidden.
				datePicker.findViewById(day_id).setVisibility(View.GONE);

				builder.setView(datePicker)
						.setTitle(Utils.ymFmt.format(date1))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d, int w) {
										// On OK the day is forced to 1, and the current time of
										// day is kept because Calendar.set(y, m, d) leaves hour,
										// minute and second alone. For example, picking month
										// index 2 stores the 1st of March at the moment's time.
										int year = datePicker.getYear();
										int month = datePicker.getMonth();
										// 日はこちらで適当に決定
										Calendar cal = Calendar.getInstance();
										cal.set(year, month, 1);
										Date date = cal.getTime();
										date1 = date.getTime();
										datemText.setText(Utils.ymFmt
												.format(date1));
									}
								}).setNegativeButton(android.R.string.cancel,
								null).create().show();
			}
		default:
			break;
		}
		return;
	}

	// 年月日入力ダイアログのリスナー
	private DatePickerDialog.OnDateSetListener mDatePickListner = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The date is built on the current moment, so the stored value carries the current
			// time of day. dateflag 1 updates date1, any other value date2, and the matching label
			// is refreshed with sFmt.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			Date date = cal.getTime();
			if (dateflag == 1) {
				date1 = date.getTime();
				date1Text.setText(Utils.sFmt.format(date1));
			} else {
				date2 = date.getTime();
				date2Text.setText(Utils.sFmt.format(date2));
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Pick and photo are always offered; send and clear appear only while mSelectImage holds a
		// picture.
		menu.setHeaderTitle(R.string.context_title);
		menu.add(0, CONTEXT_IMAGE, 0, R.string.context_image);
		menu.add(0, CONTEXT_PHOTO, 0, R.string.context_photo);
		if (mSelectImage != null) {
			menu.add(0, CONTEXT_SEND, 0, R.string.context_send);
			menu.add(0, CONTEXT_CLEAR, 0, R.string.context_clear);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent;
		String title;
		File dir;

		switch (item.getItemId()) {
		case CONTEXT_IMAGE:

			// Gallery pick; the chosen URI comes back in onActivityResult under ACTION_PICK_IMAGE.
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, ACTION_PICK_IMAGE);
			break;

		case CONTEXT_PHOTO: {
			// Camera capture: the folder is created if it is missing, and the file is named from
			// the current time to the second with a .jpg suffix.
			dir = new File(PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String filename = DateFormat.format("yyyy-MM-dd_kk.mm.ss",
					System.currentTimeMillis()).toString();
			filename += ".jpg";

			File file = new File(PATH + "/" + filename);

			intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// mSelectImage is set before launch. onActivityResult falls back to this file URI when
			// the camera returns no data, and clears it on cancel.
			mSelectImage = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_PHOTO);
		}
			break;
		case CONTEXT_SEND:
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network, sharing is refused with a long toast.
			if (info == null) {
				Toast toast = Toast.makeText(this, R.string.error_netowork_send,
						Toast.LENGTH_LONG);
				toast.show();
				break;
			}

			Intent sendintent = new Intent(Intent.ACTION_SEND);
			sendintent.setType("image/jpeg");
			sendintent.putExtra(Intent.EXTRA_STREAM, mSelectImage);
			sendintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			title = getResources().getString(R.string.send_title);
			// The chooser is started with CONTEXT_SEND, which onActivityResult leaves alone, so a
			// result from the send never replaces the picture.
			startActivityForResult(Intent.createChooser(sendintent, title),
					CONTEXT_SEND);

			break;

		case CONTEXT_CLEAR:
			// Clearing resets only the selection and the view. The record's stored URL changes at
			// the next save, when an empty string is written.
			mSelectImage = null;
			ImageSelect.setImageResource(R.drawable.noimage);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the pick and photo request codes are handled here.
		switch (requestCode) {
		case ACTION_PICK_IMAGE:
			// A cancelled pick leaves the current picture unchanged.
			if (resultCode == RESULT_OK) {
				mSelectImage = data.getData();
				Utils.loadBitmap(this, mImageView, mSelectImage,
						Utils.SAVE_FITSIZE);
			}
			break;

		case REQUEST_PHOTO:
			// For camera results, a returned data URI is used first. Without one, success loads
			// the file URI preset in CONTEXT_PHOTO, and a cancel drops it and shows the noimage
			// placeholder.
			if (data == null || data.getData() == null) {
				if (resultCode == RESULT_OK) {
					Utils.loadBitmap(this, mImageView, mSelectImage,
							Utils.SAVE_FITSIZE);
				} else {
					mSelectImage = null;
					mImageView.setImageResource(R.drawable.noimage);
				}
			} else {
				mSelectImage = data.getData();
				Utils.loadBitmap(this, mImageView, mSelectImage,
						Utils.SAVE_FITSIZE);
			}
			break;
		}

		return;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// A cache is always returned. For layouts without a picture both fields stay null, and
		// onCreate reads them only for picture layouts.
		final ViewCache cache = new ViewCache();
		if (InputType == 0
				|| InputType == 4
				|| InputType == 8
				|| InputType == 14
				|| InputType == 15) {
			cache.imgeuri = mSelectImage;
			// The view's tag holds the bitmap, as onCreate sets it when restoring, so the next
			// instance need not decode the image again.
			cache.bmp = (Bitmap) mImageView.getTag();
		}
		return cache;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True for null or an empty string; used to tell whether the clipboard holds a title.
	 */
	public boolean isNullOrZeroLength(String s){
		return TextUtils.isEmpty(s);
	}
}
