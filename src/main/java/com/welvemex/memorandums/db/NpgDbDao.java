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

/**
 * Data access for the t_memorandums and t_group tables. Every method opens its own database handle
 * and closes it before returning.
 */
public class NpgDbDao {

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
	 * @param bizCard
	 */
	public NpgDb save(NpgDb bizCard) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("title", bizCard.getTitle());
			values.put("group_kb", bizCard.getGroupKb());
			values.put("group_nm", bizCard.getGroupNm());
			values.put("name1", bizCard.getName1());
			values.put("name2", bizCard.getName2());
			values.put("name3", bizCard.getName3());
			values.put("number1", bizCard.getNumber1());
			values.put("number2", bizCard.getNumber2());
			values.put("date1", bizCard.getDate1());
			values.put("date2", bizCard.getDate2());
			values.put("mail1", bizCard.getMail1());
			values.put("mail2", bizCard.getMail2());
			values.put("hp", bizCard.getHp());
			values.put("zipcode", bizCard.getZipCode());
			values.put("address", bizCard.getAddress());
			values.put("building", bizCard.getBuilding());
			values.put("tel1", bizCard.getTel1());
			values.put("tel2", bizCard.getTel2());
			values.put("memoran", bizCard.getMemoran());
			values.put("imageurl", bizCard.getImageUrl());
			Date date = new Date();
			// Fixed-width, zero-padded fields make text order match time order, which the udate
			// sorts in list() depend on.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String udate = sdf.format(date);
			values.put("udate", udate);

			// A null row id means the memo is not stored yet, so it is inserted and the new id is
			// used for the reload below.
			Long rowId = bizCard.getRowid();
			if (rowId == null) {
				rowId = db.insert("t_memorandums", null, values);
			} else {
				db.update("t_memorandums", values, "_id"
						+ "=?", new String[] { String.valueOf(rowId) });
			}

			// Reads the row back so the caller gets what was stored, not the object it passed in.
			return load(rowId);
		} finally {
			// Runs after load(), which opens and closes a handle of its own.
			db.close();
		}
	}

	/**
	 * メモの削除
	 * 
	 * @param bizCard
	 */
	public void delete(NpgDb bizCard) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("t_memorandums", "_id" + "=?",
					new String[] { String.valueOf(bizCard.getRowid()) });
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
		// Any failure, including no matching row, is swallowed and results in null.
		SQLiteDatabase db = helper.getReadableDatabase();
		NpgDb bizCard = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT t_memorandums.*, t_group.type, t_group.color FROM t_memorandums INNER JOIN t_group ON t_memorandums.group_kb = t_group.grop_code WHERE t_memorandums._id = ?",
					new String[] { String.valueOf(rowId) });
			cursor.moveToFirst();

			bizCard = getNpgDb(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return bizCard;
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

			// The default "title" falls through to the title sort at the end of the chain.
			String sortflag = pref.getString("Sortlist_key", "title");
			String groupflag = pref.getString("Group_key", "0");
			String searchflag = pref.getString("searchlist_key",
					"searchlist_full");
			String searcwrd = pref.getString("searchlist_word", "");

			String wherenm = "SELECT t_memorandums.*, t_group.type, t_group.color FROM t_memorandums INNER JOIN t_group ON t_memorandums.group_kb = t_group.grop_code ";
			// 検索語はバインド引数で渡す
			String[] likeArgs = null;

			// "0" as the group means no group filter.
			if (searchflag.equals("searchlist_full")) {
				if (!(groupflag.equals("0"))) {
					String weqty = "(((t_memorandums.group_kb)=" + groupflag
							+ ")) ";
					wherenm = wherenm + "WHERE " + weqty;
				}
			} else {
				// Wrapping the word in % matches it anywhere in the field. An empty word gives
				// "%%", which matches every non-null value.
				String likeword = "%" + searcwrd + "%";
				// One argument per "?" below, so the count (five) must change whenever a LIKE term
				// is added or removed.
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
					// The third closing parenthesis here also closes the "WHERE (" opened above.
					String weqty = "((t_memorandums.group_kb)=" + groupflag
							+ ")) ";
					wherenm = wherenm + " AND " + weqty;
				}
			}

			if (sortflag.equals("input_asc")) {
				wherenm = wherenm + "ORDER BY t_memorandums._id;";
			} else if (sortflag.equals("input_desc")) {
				wherenm = wherenm + "ORDER BY t_memorandums._id desc;";
			} else if (sortflag.equals("update_asc")) {
				wherenm = wherenm + "ORDER BY t_memorandums.udate;";
			} else if (sortflag.equals("update_desc")) {
				wherenm = wherenm + "ORDER BY t_memorandums.udate desc;";
			} else {
				// lower() makes the title sort ignore letter case.
				wherenm = wherenm + "ORDER BY lower(t_memorandums.title);";
			}
			Cursor cursor = db.rawQuery(wherenm, likeArgs);

			List<NpgDb> bizCardList = new ArrayList<NpgDb>();
			cursor.moveToFirst();
			// An empty result leaves the cursor after the last row at once, so the list comes back
			// empty.
			while (cursor.isAfterLast() == false) {
				bizCardList.add(getNpgDb(cursor));
				cursor.moveToNext();
			}
			cursor.close();

			return bizCardList;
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
		NpgDb bizCard = new NpgDb();
		bizCard.setRowid(cursor.getLong(0));
		bizCard.setTitle(cursor.getString(1));
		bizCard.setGroupKb(cursor.getInt(2));
		bizCard.setGroupNm(cursor.getString(3));
		bizCard.setName1(cursor.getString(4));
		bizCard.setName2(cursor.getString(5));
		bizCard.setName3(cursor.getString(6));
		bizCard.setNumber1(cursor.getString(7));
		bizCard.setNumber2(cursor.getString(8));
		bizCard.setDate1(cursor.getLong(9));
		bizCard.setDate2(cursor.getLong(10));
		bizCard.setMail1(cursor.getString(11));
		bizCard.setMail2(cursor.getString(12));
		bizCard.setHp(cursor.getString(13));
		bizCard.setZipCode(cursor.getString(14));
		bizCard.setAddress(cursor.getString(15));
		bizCard.setBuilding(cursor.getString(16));
		bizCard.setTel1(cursor.getString(17));
		bizCard.setTel2(cursor.getString(18));
		bizCard.setImageUrl(cursor.getString(19));
		bizCard.setMemoran(cursor.getString(20));
		bizCard.setType(cursor.getString(22));
		bizCard.setColor(cursor.getString(23));

		return bizCard;
	}

	/**
	 * 分類の保存
	 * 
	 * @param bizCardG
	 */
	public NpgDbGrp saveg(NpgDbGrp bizCardG) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(NpgDbGrp.GROP_CODE, bizCardG.getGropCode());
			values.put(NpgDbGrp.GROP_NAME, bizCardG.getGropName());
			values.put(NpgDbGrp.GROP_TYPE, bizCardG.getGropType());
			values.put(NpgDbGrp.GROP_TYPENM, bizCardG.getTypeName());
			values.put(NpgDbGrp.GROP_COLOR, bizCardG.getGropColor());

			// Same rule as save(): a null row id inserts, otherwise the row with that id is
			// updated.
			Long rowId = bizCardG.getRowid();
			if (rowId == null) {
				rowId = db.insert(NpgDbGrp.GROP_TNAME, null, values);
			} else {
				db.update(NpgDbGrp.GROP_TNAME, values, NpgDbGrp.GROP_ID
						+ "=?", new String[] { String.valueOf(rowId) });
			}

			return loadg(rowId);
		} finally {
			db.close();
		}
	}

	/**
	 * 分類の削除
	 * 
	 * @param bizCardG
	 */
	public void deleteg(NpgDbGrp bizCardG) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(NpgDbGrp.GROP_TNAME, NpgDbGrp.GROP_ID + "=?",
					new String[] { String.valueOf(bizCardG.getRowid()) });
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
		NpgDbGrp bizCardG = null;
		Cursor cursor = null;
		try {
			cursor = db.query(NpgDbGrp.GROP_TNAME, null,
					NpgDbGrp.GROP_ID + "=?", new String[] { String
							.valueOf(rowId) }, null, null, null);
			cursor.moveToFirst();

			bizCardG = getNpgDbGrp(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return bizCardG;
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

			List<NpgDbGrp> bizCardList = new ArrayList<NpgDbGrp>();
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				bizCardList.add(getNpgDbGrp(cursor));
				cursor.moveToNext();
			}
			cursor.close();

			return bizCardList;
		} finally {
			db.close();
		}
	}

	/**
	 * Indexes assume t_group columns in the order of the NpgDbGrp name constants, _id first.
	 */
	private NpgDbGrp getNpgDbGrp(Cursor cursor) {
		NpgDbGrp bizCard = new NpgDbGrp();
		bizCard.setRowid(cursor.getLong(0));
		bizCard.setGropCode(cursor.getString(1));
		bizCard.setGropName(cursor.getString(2));
		bizCard.setGropType(cursor.getInt(3));
		bizCard.setTypeName(cursor.getString(4));
		bizCard.setGropColor(cursor.getString(5));
		return bizCard;
	}

	/**
	 * True for null and for "".
	 */
	public boolean isNullOrZeroLength(String s) {
		if (TextUtils.isEmpty(s)) {
			return true;
		} else {
			return false;
		}
	}
}
