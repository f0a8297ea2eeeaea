/*
 * Manages the memorandums.db file directly and runs row operations on t_memorandums.
 * createDatabase makes the file only when it is missing: either an empty database through
 * SQLiteOpenHelper plus SQL_CREATE_TABLE, or a byte copy of a bundled asset of the same name.
 * openDatabase then opens the file read-write into the static mDb, which addRow, queryAll,
 * queryRow, updateRow, deleteRow and deleteAll all use. The required order is createDatabase, then
 * openDatabase, then row calls, then closeDatabase. mDb and mContext are static, so every instance
 * shares them, and each constructor call replaces the context. DatabaseOpenHelper uses the same
 * file name, so if it creates the file first, existingDatabase returns true and createDatabase
 * does nothing.
 */
package com.welvemex.memorandums.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DBヘルパー
 */
public class DataHelper {
    /**
     * The usual databases folder of this package on a device. The file itself is found through
     * Context.getDatabasePath(DATABASE_NAME), where SQLiteOpenHelper creates it.
     */
    public static final String      DATABASE_PATH = File.separator + "data" + File.separator + "data" + File.separator + "com.welvemex.memorandums" + File.separator + "databases" + File.separator;
    /**
     * Joined with DATABASE_NAME this gives /memorandums/memorandums.db as EXTERNAL_DATABASE, and
     * DATABASE_PATH gives the matching internal path.
     */
    public static final String      EXTERNAL_STORAGE_PATH = File.separator + "memorandums" + File.separator;
    public static final String      DATABASE_NAME = "memorandums.db";
    private static final int        DATABASE_VERSION = 1;

    /**
     * GROP_TNAME and the GROP_ column names match the t_group table that DatabaseOpenHelper
     * creates. Only t_memorandums is created in this class.
     */
    public static final String      DATABASE_TABLE = "t_memorandums";
    public static final String      GROP_TNAME = "t_group";
    public static final String      EXTERNAL_DATABASE = EXTERNAL_STORAGE_PATH + DATABASE_NAME;
    public static final String      INTERNAL_DATABASE = DATABASE_PATH + DATABASE_NAME;

    /**
     * These names must match the column names in SQL_CREATE_TABLE and in DatabaseOpenHelper's DDL,
     * because ContentValues keys are sent to SQLite unchanged.
     */
    public static final String      COLUMN_ID = "_id";                  // 識別ID
    public static final String      COLUMN_TITLE = "title";             // タイトル
    public static final String      COLUMN_GROUP_KB = "group_kb";       // ｸﾞﾙｰﾌﾟ区分
    public static final String      COLUMN_GROUP_NM = "group_nm";       // ｸﾞﾙｰﾌﾟ名称
    public static final String      COLUMN_NAME1 = "name1";             // 名称1
    public static final String      COLUMN_NAME2 = "name2";             // 名称2
    public static final String      COLUMN_NAME3 = "name3";             // 名称3
    public static final String      COLUMN_NUMBER1 = "number1";         // 番号1
    public static final String      COLUMN_NUMBER2 = "number2";         // 番号2
    public static final String      COLUMN_DATE1 = "date1";             // 日付1
    public static final String      COLUMN_DATE2 = "date2";             // 日付2
    public static final String      COLUMN_MAIL1 = "mail1";             // メール1
    public static final String      COLUMN_MAIL2 = "mail2";             // メール2
    public static final String      COLUMN_HP = "hp";                   // HP
    public static final String      COLUMN_ZIP_CODE = "zipcode";      // 郵便番号
    public static final String      COLUMN_ADDRESS = "address";         // 住所
    public static final String      COLUMN_BUILDING = "building";       // 住所(建物名)
    public static final String      COLUMN_TEL1 = "tel1";               // 電話番号1
    public static final String      COLUMN_TEL2 = "tel2";               // 電話番号2
    public static final String      COLUMN_IMAGEURL = "imageurl";       // 画像
    public static final String      COLUMN_MEMORAN = "memoran";         // 備考
    public static final String      COLUMN_UDATE = "udate";             // 登録・更新年月日/時間

    public static final String      GROP_ID           = "_id";          // 識別ID
    public static final String      GROP_CODE         = "grop_code";    // グループコード
    public static final String      GROP_NAME         = "grop_name";      // グループ名称
    public static final String      GROP_TYPE         = "type";          // タイプ
    public static final String      GROP_TYPENM       = "type_nm";          // タイプ名称
    public static final String      GROP_COLOR        = "color";            // 色

    /**
     * Static, so it stays null until openDatabase runs. Every row method dereferences it.
     */
    private static SQLiteDatabase mDb;
    private static Context mContext = null;
    /**
     * When false, the createDatabase trace logs are skipped. Errors are still logged.
     */
    private Boolean DEBUG = false;

    /**
     * The LONG type name matches none of SQLite's INT, TEXT, BLOB or REAL rules, so date1 and
     * date2 get numeric affinity. udate is stored as text.
     */
    private static final String SQL_CREATE_TABLE =
    		"CREATE TABLE "
            + DATABASE_TABLE + "("
            + COLUMN_ID + " integer primary key autoincrement not null, "//                   integer primary key
            + COLUMN_TITLE + " text not null, "	//                   タイトル(必須)
            + COLUMN_GROUP_KB + " Integer, "	//          グループ区分
            + COLUMN_GROUP_NM + " text, "		//          グループ名称
            + COLUMN_NAME1 + " text, "			//          名称1
            + COLUMN_NAME2 + " text, "			//          名称2
            + COLUMN_NAME3 + " text, "			//          名称3
            + COLUMN_NUMBER1 + " text, "		//          番号1
            + COLUMN_NUMBER2 + " text, "		//          番号2
            + COLUMN_DATE1 + " LONG, "			//          日付1
            + COLUMN_DATE2 + " LONG, "			//          日付2
            + COLUMN_MAIL1 + " text, "			//          メール1
            + COLUMN_MAIL2 + " text, "			//          メール2
            + COLUMN_HP + " text, "				//          HP
            + COLUMN_ZIP_CODE + " text, "		//          郵便番号
            + COLUMN_ADDRESS + " text, "		//          住所
            + COLUMN_BUILDING + " text, "
            + COLUMN_TEL1 + " text, "			//          電話番号1
            + COLUMN_TEL2 + " text, "			//          電話番号2
            + COLUMN_IMAGEURL + " text, "		//          イメージURL
            + COLUMN_MEMORAN + " text, "		//          備考
            + COLUMN_UDATE + " text"			//          登録・更新年月日/時間
            + ");";

    public DataHelper(Context context) {
        mContext = context;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Left empty so that getWritableDatabase in createDatabase produces a file with no tables.
         * The table is then either created there or replaced by the asset copy.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // テーブルは createDatabase で作成する
        }

        /**
         * This only runs if DATABASE_VERSION is raised above the version stored in the file. It
         * drops t_memorandums and all its rows, and the onCreate it calls creates nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(toString(), "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " +DATABASE_TABLE);
            onCreate(db);
        }

    }

    /**
     * This does nothing when the file already exists, even if the file is empty or was created by
     * DatabaseOpenHelper.
     */
    public void createDatabase() {
        // see if the database exists already
        if (existingDatabase()) {
            if (DEBUG)Log.d(toString(), "createDatabase: database already exists");
        } else {
        	// 存在しない場合は新規で作成する
            // by calling getWriteable, a new empty database will be created
            // (if it doesn_t already exist)
        	DatabaseHelper mDataHelper = new DatabaseHelper(mContext);
            // This call creates the empty file and its directory. The file must exist before the
            // asset bytes are written over it.
            SQLiteDatabase db = mDataHelper.getWritableDatabase();


            if (!existsInAssets(DATABASE_NAME)) {
                if (DEBUG)Log.d(toString(), "assets/" + DATABASE_NAME + " does NOT exist, creating table");
                db.execSQL(SQL_CREATE_TABLE);
                // The table is created on this helper's connection, which is then closed. Later
                // access goes through openDatabase.
                db.close();
            } else {
                // copy the database from the assets directory
                try {
                    // close the database
                    db.close();

                    // open the db as an asset input stream
                    InputStream inStream = mContext.getAssets().open(DATABASE_NAME);
                    if (DEBUG)Log.d(toString(), "inStream: " + DATABASE_NAME);

                    // open a stream for writing to our internal db storage
                    File dbFile = mContext.getDatabasePath(DATABASE_NAME);
                    // With append set to false the file is truncated, so the asset fully replaces
                    // the empty database.
                    OutputStream outStream = new BufferedOutputStream(
                            new FileOutputStream(dbFile, false));
                    if (DEBUG)Log.d(toString(), "outStream: " + dbFile.toString());

                    // copy the db
                    copyFile(inStream, outStream);
                    if (DEBUG)Log.d(toString(), "copied dbFile");
                } catch (IOException e) {
                    Log.e(toString(), "Error: " + e.toString());
                    // A file left without its table would be taken as a database on the next run.
                    mContext.getDatabasePath(DATABASE_NAME).delete();
                }
            }
        }
    }
    

    /**
     * 行を追加する
     * 
     * @param initialValues
     * @return long
     */
    public long addRow(ContentValues initialValues) {
        // insert returns the new _id, or -1 if the insert fails, for example when title is
        // missing, because it is declared not null.
        long ret = 0;
        ret = mDb.insert(DATABASE_TABLE, null, initialValues);
        return ret;
    }
    
    /**
     * データベースを閉じる
     */
    public void closeDatabase() {
        // After this, every row method needs openDatabase to be called again.
        mDb.close();
    }

    /**
     * データをすべて削除する
     */
    public void deleteAll() {
        // A null where clause removes every row. The vacuum then rebuilds the file to give back
        // the freed space, and it has to run outside a transaction.
        mDb.delete(DATABASE_TABLE, null, null);
        mDb.execSQL("vacuum");
    }


    /**
     * データベースを削除する
     */
    public void deleteDatabase() {
        // The connection is closed before the file is deleted, so no handle stays open on the
        // removed file.
        this.closeDatabase();
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        dbFile.delete();

    }

    /**
     * 行を削除する
     * 
     * @param rowId
     * @return boolean
     */
    public boolean deleteRow(long rowId) {
        // _id is the primary key, so at most one row matches, and the method returns true only
        // when that row existed.
        return mDb.delete(DATABASE_TABLE, COLUMN_ID + "=" + rowId, null) > 0;
    }

    /**
     * データベースの存在を確認する
     * 
     * @return Boolean
     */
    public Boolean existingDatabase() {
        // check for existence of database; return true or false
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        // True for any file at this path, whatever its contents.
        return dbFile.exists();
    }
    
    /**
     * ファイルが存在を確認する
     * 
     * @return Boolean
     */
    public Boolean existsInAssets(String fileName) {
        // open the asset
        try {
            // The stream is opened only to test that the asset exists and is closed at once. An
            // IOException means the asset is absent.
            mContext.getAssets().open(fileName).close();
        } catch (IOException e) {
            return false;
        }
        
        // success
        return true;
    }
    
    /**
     * データベースを開く
     */
    public void openDatabase() {
          // OPEN_READWRITE without CREATE_IF_NECESSARY makes this throw if the file is missing, so
          // createDatabase has to run first.
          mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null,
                  SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * すべてのデータを取得する
     * @return Cursor
     */
    public Cursor queryAll() {
        // Returns all columns of all rows, sorted by title. The caller closes the cursor.
        return mDb.query(DATABASE_TABLE, null, null, null, null, null, COLUMN_TITLE);
    }

    /**
     * 指定IDのデータを取得する
     * @param rowId 
     * @return Cursor
     * @throws SQLException
     */
    public Cursor queryRow(long rowId) throws SQLException {
        // The rowId is a long, so the where clause always ends up as _id=<digits>.
        Cursor mCursor = mDb.query(true, 
                                DATABASE_TABLE, 
                                null, 
                                COLUMN_ID + "=" + rowId, 
                                null,
                                null, 
                                null, 
                                null, 
                                null);
        if (mCursor != null) {
            // The cursor is moved onto the single row. If no row matches it is empty and
            // moveToFirst returns false, so callers should check getCount before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * データを更新する
     * 
     * @param args
     * @return Boolean
     */
    public boolean updateRow(ContentValues args) {
        // args must contain _id. Without it getAsInteger returns null and unboxing throws a
        // NullPointerException. The _id value stays in args, so the row keeps the same id.
        long rowId = args.getAsInteger(COLUMN_ID);
        return mDb.update(DATABASE_TABLE, args, COLUMN_ID + "=" + rowId, null) > 0;
    }

    /**
     * ファイルをコピーする
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1 KB chunks until read returns -1. Both streams are closed in finally, even
        // when the copy fails.
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
