/*
 * Reads and writes memo rows in t_memorandums and group rows in t_group through one
 * DatabaseOpenHelper, and every public method opens its own database and closes it in a finally
 * block before returning. Memo reads join each memo to the t_group row whose grop_code equals its
 * group_kb, adding that group's type and color, and getNpgDb maps the joined row to an NpgDb by
 * column position. save and saveg insert or update depending on whether the object already has a
 * row id, then reread the row through load or loadg. list builds its filter and sort order from
 * values held in the default shared preferences.
 */
package com.welvemex.memorandums.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NpgDbDao {

	/**
	 * Created once in the constructor and shared by every method; each method gets a database from
	 * it and closes that database itself.
	 */
	private DatabaseOpenHelper helper = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public NpgDbDao(Context context) {
		helper = new DatabaseOpenHelper(context);
	}

	/**
	 * メモの保存
	 * 
	 * @param memo
	 */
	public NpgDb save(NpgDb memo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("title", memo.getTitle());
			values.put("group_kb", memo.getGroupKb());
			values.put("group_nm", memo.getGroupNm());
			values.put("name1", memo.getName1());
			values.put("name2", memo.getName2());
			values.put("name3", memo.getName3());
			values.put("number1", memo.getNumber1());
			values.put("number2", memo.getNumber2());
			values.put("date1", memo.getDate1());
			values.put("date2", memo.getDate2());
			values.put("mail1", memo.getMail1());
			values.put("mail2", memo.getMail2());
			values.put("hp", memo.getHp());
			values.put("zipcode", memo.getZipCode());
			values.put("address", memo.getAddress());
			values.put("building", memo.getBuilding());
			values.put("tel1", memo.getTel1());
			values.put("tel2", memo.getTel2());
			values.put("memoran", memo.getMemoran());
			values.put("imageurl", memo.getImageUrl());
			// Stamped on every save, insert or update alike, so the udate sorts in list reflect
			// the most recent write.
			Date date = new Date();
			// Every field is fixed width and zero padded, so comparing these strings as text puts
			// them in time order, e.g. month 09 sorts before month 10.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String udate = sdf.format(date);
			values.put("udate", udate);

			Long rowId = memo.getRowid();
			// A null row id means a new memo; insert returns the new _id, or -1 if the insert
			// fails, and loading -1 then finds no row and yields null.
			if (rowId == null) {
				rowId = db.insert("t_memorandums", null, values);
			} else {
				db.update("t_memorandums", values, "_id"
						+ "=?", new String[] { String.valueOf(rowId) });
			}

			// Rereads through the group join, so a memo whose group_kb matches no
			// t_group.grop_code comes back as null even though its row was written.
			return load(rowId);
		} finally {
			db.close();
		}
	}

	/**
	 * メモの削除
	 * 
	 * @param memo
	 */
	public void delete(NpgDb memo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Matches on _id alone; no other field of the memo is used.
			db.delete("t_memorandums", "_id" + "=?",
					new String[] { String.valueOf(memo.getRowid()) });
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * メモの取得
	 * 
	 * @param rowId
	 */
	public NpgDb load(Long rowId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		NpgDb memo = null;
		Cursor cursor = null;
		try {
			// Uses the same join and column list as list(), so getNpgDb finds type and color at
			// the same positions for both.
			cursor = db.rawQuery("SELECT t_memorandums.*, t_group.type, t_group.color FROM t_memorandums INNER JOIN t_group ON t_memorandums.group_kb = t_group.grop_code WHERE t_memorandums._id = ?",
					new String[] { String.valueOf(rowId) });
			// When no row matches, moveToFirst returns false and the first read in getNpgDb
			// throws; the catch then leaves memo null, so null is returned for a missing or
			// unjoinable id.
			cursor.moveToFirst();

			memo = getNpgDb(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return memo;
	}

	/**
	 * メモのリスト
	 * 
	 * @param context
	 */
	public List<NpgDb> list(Context context) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);

			// When a key is unset the defaults apply: title sort, group 0 (no group filter), full
			// listing and an empty search word.
			String sortflag = pref.getString("Sortlist_key", "title");
			String groupflag = pref.getString("Group_key", "0");
			String searchflag = pref.getString("searchlist_key",
					"searchlist_full");
			String searcwrd = pref.getString("searchlist_word", "");

			String wherenm = "SELECT t_memorandums.*, t_group.type, t_group.color FROM t_memorandums INNER JOIN t_group ON t_memorandums.group_kb = t_group.grop_code ";
			// 検索語はバインド引数で渡す
			String[] likeArgs = null;

			// Full mode ignores the search word and filters only by group, and only when a group
			// other than 0 is chosen.
			if (searchflag.equals("searchlist_full")) {
				if (!(groupflag.equals("0"))) {
					String weqty = "(((t_memorandums.group_kb)=" + groupflag
							+ ")) ";
					wherenm = wherenm + "WHERE " + weqty;
				}
			} else {
				// Example: word abc with group 0 gives WHERE (title Like ? or name1 Like ? or
				// name2 Like ? or name3 Like ? or memoran Like ?) with %abc% bound to all five
				// placeholders; an empty word gives %%, which matches every non-null value.
				String likeword = "%" + searcwrd + "%";
				likeArgs = new String[] { likeword, likeword, likeword,
						likeword, likeword };
				wherenm = wherenm + "WHERE (";
				String werd = "((t_memorandums.title) Like ?) or ";
				wherenm = wherenm + werd;
				werd = "((t_memorandums.name1) Like ?) or ";
				wherenm = wherenm + werd;
				werd = "((t_memorandums.name2) Like ?) or ";
				wherenm = wherenm + werd;
				werd = "((t_memorandums.name3) Like ?) or ";
				wherenm = wherenm + werd;
				werd = "((t_memorandums.memoran) Like ?)";
				wherenm = wherenm + werd;

				if (groupflag.equals("0")) {
					wherenm = wherenm + ") ";
				} else {
					String weqty = "((t_memorandums.group_kb)=" + groupflag
							+ ")) ";
					wherenm = wherenm + " AND " + weqty;
				}
			}

			// Any sort value other than the four named ones falls back to title order, taken
			// through lower() so upper and lower case titles sort together.
			if (sortflag.equals("input_asc")) {
				wherenm = wherenm + "ORDER BY t_memorandums._id;";
			} else if (sortflag.equals("input_desc")) {
				wherenm = wherenm + "ORDER BY t_memorandums._id desc;";
			} else if (sortflag.equals("update_asc")) {
				wherenm = wherenm + "ORDER BY t_memorandums.udate;";
			} else if (sortflag.equals("update_desc")) {
				wherenm = wherenm + "ORDER BY t_memorandums.udate desc;";
			} else {
				wherenm = wherenm + "ORDER BY lower(t_memorandums.title);";
			}
			// likeArgs stays null in full mode, where the built query has no placeholders to bind.
			Cursor cursor = db.rawQuery(wherenm, likeArgs);

			List<NpgDb> memoList = new ArrayList<NpgDb>();
			// Walking from the first row until isAfterLast also covers an empty result:
			// isAfterLast is true at once and an empty list is returned.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				memoList.add(getNpgDb(cursor));
				cursor.moveToNext();
			}
			cursor.close();

			return memoList;
		} finally {
			db.close();
		}
	}

	/**
	 * Indexes follow the select in list() and load(): the t_memorandums columns, then t_group.type and color
	 * at 22 and 23. Index 21 is never read, and image url and memo come in the reverse of the
	 * order save() writes them.
	 */
	private NpgDb getNpgDb(Cursor cursor) {
		NpgDb memo = new NpgDb();
		memo.setRowid(cursor.getLong(0));
		memo.setTitle(cursor.getString(1));
		memo.setGroupKb(cursor.getInt(2));
		memo.setGroupNm(cursor.getString(3));
		memo.setName1(cursor.getString(4));
		memo.setName2(cursor.getString(5));
		memo.setName3(cursor.getString(6));
		memo.setNumber1(cursor.getString(7));
		memo.setNumber2(cursor.getString(8));
		memo.setDate1(cursor.getLong(9));
		memo.setDate2(cursor.getLong(10));
		memo.setMail1(cursor.getString(11));
		memo.setMail2(cursor.getString(12));
		memo.setHp(cursor.getString(13));
		memo.setZipCode(cursor.getString(14));
		memo.setAddress(cursor.getString(15));
		memo.setBuilding(cursor.getString(16));
		memo.setTel1(cursor.getString(17));
		memo.setTel2(cursor.getString(18));
		memo.setImageUrl(cursor.getString(19));
		memo.setMemoran(cursor.getString(20));
		memo.setType(cursor.getString(22));
		memo.setColor(cursor.getString(23));

		return memo;
	}

	/**
	 * 分類の保存
	 * 
	 * @param group
	 */
	public NpgDbGrp saveg(NpgDbGrp group) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(NpgDbGrp.GROP_CODE, group.getGropCode());
			values.put(NpgDbGrp.GROP_NAME, group.getGropName());
			values.put(NpgDbGrp.GROP_TYPE, group.getGropType());
			values.put(NpgDbGrp.GROP_TYPENM, group.getTypeName());
			values.put(NpgDbGrp.GROP_COLOR, group.getGropColor());

			Long rowId = group.getRowid();
			if (rowId == null) {
				// Same insert-or-update choice as save, keyed on t_group._id rather than on
				// grop_code.
				rowId = db.insert(NpgDbGrp.GROP_TNAME, null, values);
			} else {
				db.update(NpgDbGrp.GROP_TNAME, values, NpgDbGrp.GROP_ID
						+ "=?", new String[] { String.valueOf(rowId) });
			}

			// A failed insert returns -1, for which loadg finds no row and returns null.
			return loadg(rowId);
		} finally {
			db.close();
		}
	}

	/**
	 * 分類の削除
	 * 
	 * @param group
	 */
	public void deleteg(NpgDbGrp group) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Only the group row goes; memos whose group_kb still holds its grop_code then fail
			// the join in load and list and drop out of both.
			db.delete(NpgDbGrp.GROP_TNAME, NpgDbGrp.GROP_ID + "=?",
					new String[] { String.valueOf(group.getRowid()) });
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * 分類の取得
	 * 
	 * @param rowId
	 */
	public NpgDbGrp loadg(Long rowId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		NpgDbGrp group = null;
		Cursor cursor = null;
		try {
			// Passing null for the column list selects every column, so getNpgDbGrp's positions
			// depend on the table's column order.
			cursor = db.query(NpgDbGrp.GROP_TNAME, null,
					NpgDbGrp.GROP_ID + "=?", new String[] { String
							.valueOf(rowId) }, null, null, null);
			cursor.moveToFirst();

			group = getNpgDbGrp(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return group;
	}

	/**
	 * 分類のリスト
	 * 
	 * @param context
	 */
	public List<NpgDbGrp> glist(Context context) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String wherenm = "SELECT t_group.* FROM t_group ORDER BY t_group.grop_code;";
			Cursor cursor = db.rawQuery(wherenm, null);

			List<NpgDbGrp> groupList = new ArrayList<NpgDbGrp>();
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				groupList.add(getNpgDbGrp(cursor));
				cursor.moveToNext();
			}
			cursor.close();

			return groupList;
		} finally {
			db.close();
		}
	}

	/**
	 * Reads by position, expecting t_group's columns in the order _id, grop_code, grop_name, type,
	 * type_nm, color; the type is read as an int and boxed into the Integer field.
	 */
	private NpgDbGrp getNpgDbGrp(Cursor cursor) {
		NpgDbGrp group = new NpgDbGrp();
		group.setRowid(cursor.getLong(0));
		group.setGropCode(cursor.getString(1));
		group.setGropName(cursor.getString(2));
		group.setGropType(cursor.getInt(3));
		group.setTypeName(cursor.getString(4));
		group.setGropColor(cursor.getString(5));
		return group;
	}

	/**
	 * True for null or a zero-length string, as TextUtils.isEmpty decides; a string of spaces
	 * returns false.
	 */
	public boolean isNullOrZeroLength(String s) {
		if (TextUtils.isEmpty(s)) {
			return true;
		} else {
			return false;
		}
	}
}
