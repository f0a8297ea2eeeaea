/*
 * A SQLiteOpenHelper for memorandums.db at version 1. When the file is first created, onCreate
 * builds the t_memorandums, t_group and t_type tables in one transaction and seeds them.
 * t_memorandums gets the same layout as DataHelper's SQL_CREATE_TABLE and is seeded from datas.
 * t_group and t_type are filled from either the Japanese tables (grps, typej) or the English ones
 * (grpe, typee), chosen by the default locale at that moment. The stored names therefore keep that
 * language even if the locale changes later. onUpgrade does nothing, so a version bump leaves the
 * schema and rows unchanged.
 */
package com.welvemex.memorandums.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * DBオープンヘルパー
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * DBファイル名
     */
    private static final String     DB_NAME = "memorandums.db";
    /**
     * DBバージョン
     */
    private static final int        DB_VERSION = 1;

    /**
     * Each row would need 21 strings in the order the onCreate loop reads them. The array is
     * empty, so t_memorandums starts with no rows.
     */
    private String[][]		datas = {};

    /**
     * Each row is grop_code, grop_name, type, type_nm, color. Codes go up in steps of 10, and type
     * links to type_code in t_type. For example, code 30 shares type 2 with code 20. Every row
     * uses -1 for color.
     */
    private String[][] grps = {
	    		{"0","全て表示","0","全て","-1"},
	    		{"10","Eメール","1","Eメール","-1"},
	    		{"20","WEBアカウント","2","WEBアカウント","-1"},
	    		{"30","オンラインショッピング","2","WEBアカウント","-1"},
	    		{"40","ソフト","3","ソフト","-1"},
	    		{"50","家電製品","4","家電製品","-1"},
	    		{"60","クレジットカード","5","クレジットカード","-1"},
	    		{"70","メンバーシップ","6","メンバーシップ","-1"},
	    		{"80","パスワード","7","パスワード","-1"},
	    		{"90","メモ","8","メモ","-1"},
	    		{"100","銀行口座","9","銀行口座","-1"},
	    		{"110","運転免許","10","運転免許","-1"},
	    		{"120","車両登録情報","11","車両登録情報","-1"},
	    		{"130","パスポート","12","パスポート","-1"},
	    		{"140","保険","13","保険","-1"},
	    		{"150","処方箋","14","処方箋","-1"},
	    		{"160","家族関係","15","家族関係","-1"}
	    	};
    /**
     * The English counterpart of grps. It has the same codes, types and order, so a group code
     * means the same group in either language.
     */
    private String[][] grpe = {
    		{"0","All","0","All","-1"},
    		{"10","E-Mail","1","E-Mail","-1"},
    		{"20","Web Account","2","Web Account","-1"},
    		{"30","Online Shopping","2","Web Account","-1"},
    		{"40","Software","3","Software","-1"},
    		{"50","Home Electronics","4","Home Electronics","-1"},
    		{"60","Credit Card","5","Credit Card","-1"},
    		{"70","Membership","6","Membership","-1"},
    		{"80","Password","7","Password","-1"},
    		{"90","Memo","8","Memo","-1"},
    		{"100","Bank Account","9","Bank Account","-1"},
    		{"110","Driver's License","10","Driver's License","-1"},
    		{"120","Car Registration Info","11","Car Registration Info","-1"},
    		{"130","Passport","12","Passport","-1"},
    		{"140","Insurance","13","Insurance","-1"},
    		{"150","Prescription","14","Prescription","-1"},
    		{"160","Family Relations","15","Family Relations","-1"}
    	};

    /**
     * Each row is type_code and type_name. Codes run from 0 to 15 and match the type values in
     * grps and grpe.
     */
    private String[][] typej = {
    		{"0","全て表示"},
    		{"1","Eメール"},
    		{"2","WEBアカウント"},
    		{"3","ソフト"},
    		{"4","家電製品"},
    		{"5","クレジットカード"},
    		{"6","メンバーシップ"},
    		{"7","パスワード"},
    		{"8","メモ"},
    		{"9","銀行口座"},
    		{"10","運転免許"},
    		{"11","車両登録情報"},
    		{"12","パスポート"},
    		{"13","保険"},
    		{"14","処方箋"},
    		{"15","家族関係"}
    	};

    /**
     * The English counterpart of typej, with the same codes.
     */
    private String[][] typee = {
    		{"0","All"},
    		{"1","E-Mail"},
    		{"2","Web Account"},
    		{"3","Software"},
    		{"4","Home Electronics"},
    		{"5","Credit Card"},
    		{"6","Membership"},
    		{"7","Password"},
    		{"8","Memo"},
    		{"9","Bank Account"},
    		{"10","Driver's License"},
    		{"11","Car Registration Info"},
    		{"12","Passport"},
    		{"13","Insurance"},
    		{"14","Prescription"},
    		{"15","Family Relations"}
    	};


    public DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        ContentValues values = null;

        StringBuilder ddl = null;
        // No table or row is kept unless every step reaches setTransactionSuccessful. A failure
        // part-way rolls everything back in endTransaction.
        db.beginTransaction();
        try {
        	
	        // create table sql
            ddl = new StringBuilder();
            ddl.append("create table t_memorandums (");					// 1.        テーブル名：t_memorandums
            ddl.append("_id integer primary key autoincrement not null,");	// 2.           整数型 :           識別ID
            ddl.append("title text not null,");							// 3.      文字列型 :           タイトル(必須)          
            ddl.append("group_kb integer,");							// 4.          整数型 :          グループ区分
            ddl.append("group_nm text,");								// 5.      文字列型 :          グループ名称
            ddl.append("name1 text,");									// 6.      文字列型 :          名称1
            ddl.append("name2 text,");									// 7.      文字列型 :          名称2
            ddl.append("name3 text,");									// 8.      文字列型 :          名称3
            ddl.append("number1 text,");								// 9.      文字列型 :          番号1
            ddl.append("number2 text,");								// 10.      文字列型 :          番号2
            ddl.append("date1 LONG,");									// 11.     長整数型 :          日付1
            ddl.append("date2 LONG,");									// 12.     長整数型 :          日付2
            ddl.append("mail1 text,");									// 13.     文字列型 :          メール1
            ddl.append("mail2 text,");									// 14.     文字列型 :          メール2
            ddl.append("hp text,");										// 15.     文字列型 :          ＨＰ
            ddl.append("zipcode text,");								// 16.     文字列型 :          郵便番号
            ddl.append("address text,");								// 17.     文字列型 :          住所
            ddl.append("building text,");								// 18.     文字列型 :          住所(建物名)
            ddl.append("tel1 text,");									// 19.      文字列型 :          電話番号1
            ddl.append("tel2 text,");									// 20.      文字列型 :          電話番号2
            ddl.append("imageurl text,");								// 21.      文字列型 :         イメージURL
            ddl.append("memoran text,");								// 22.      文字列型 :          備考
            ddl.append("udate text");									// 23.      文字列型 :          登録・更新年月日/時間
            ddl.append(")");
            db.execSQL(ddl.toString());

           // data[18] goes to memoran and data[19] to imageurl, which is the reverse of their
           // order in the table.
           for (String[] data : datas) {
	           values = new ContentValues();
	           values.put("title",data[0]);
	           // Strings put into integer columns are converted by SQLite's integer affinity. For
	           // example, "10" is stored as the integer 10.
	           values.put("group_kb",data[1]);
	           values.put("group_nm",data[2]);
	           values.put("name1",data[3]);
	           values.put("name2",data[4]);
	           values.put("name3",data[5]);
	           values.put("number1",data[6]);
	           values.put("number2",data[7]);
	           values.put("date1",data[8]);
	           values.put("date2",data[9]);
	           values.put("mail1",data[10]);
	           values.put("mail2",data[11]);
	           values.put("hp",data[12]);
	           values.put("zipcode",data[13]);
	           values.put("address",data[14]);
	           values.put("building",data[15]);
	           values.put("tel1",data[16]);
	           values.put("tel2",data[17]);
	           values.put("memoran",data[18]);
	           values.put("imageurl",data[19]);
	           values.put("udate",data[20]);
	           db.insert("t_memorandums",null,values );
	           
	       }
           
           // create table sql
           ddl = new StringBuilder();
           ddl.append("create table t_group (");
           ddl.append("_id integer primary key autoincrement not null,");
           ddl.append("grop_code integer not null,");
           ddl.append("grop_name text not null,");
           ddl.append("type integer,");
           ddl.append("type_nm text,");
           ddl.append("color text");
           ddl.append(")");
           db.execSQL(ddl.toString());
           // Locale.JAPAN is ja_JP, and equals needs an exact match. A locale of plain ja, or any
           // other locale, gets the English names.
           if(Locale.JAPAN.equals(Locale.getDefault()) == true){
	           for (String[] data : grps) {
		           values = new ContentValues();
		           values.put("grop_code",data[0]);
		           values.put("grop_name",data[1]);
		           values.put("type",data[2]);
		           values.put("type_nm",data[3]);
		           values.put("color",data[4]);
		           db.insert("t_group",null,values );
		       }
           }else{
	           for (String[] data : grpe) {
		           values = new ContentValues();
		           values.put("grop_code",data[0]);
		           values.put("grop_name",data[1]);
		           values.put("type",data[2]);
		           values.put("type_nm",data[3]);
		           values.put("color",data[4]);
		           db.insert("t_group",null,values );
		       }
            	
            }
           
        // create table sql
        ddl = new StringBuilder();
        ddl.append("create table t_type (");
        ddl.append("_id integer primary key autoincrement not null,");
        ddl.append("type_code integer not null,");
        ddl.append("type_name text not null");
        ddl.append(")");
        db.execSQL(ddl.toString());
        if(Locale.JAPAN.equals(Locale.getDefault()) == true){
            for(String[] data : typej) {
 	           values = new ContentValues();
 	           values.put("type_code",data[0]);
 	           values.put("type_name",data[1]);
 	           db.insert("t_type",null,values );
 	       }
        }else{
            for(String[] data : typee) {
  	           values = new ContentValues();
  	           values.put("type_code",data[0]);
  	           values.put("type_name",data[1]);
  	           db.insert("t_type",null,values );
  	       }
              	
         }

        // This is reached only after all three tables are created and seeded. It is the point that
        // lets endTransaction commit.
        db.setTransactionSuccessful();
        } finally {
        	ddl = null;
            values = null;
            // endTransaction commits if setTransactionSuccessful was called and otherwise rolls
            // back, then lets any exception continue to the caller.
            db.endTransaction();
		}
		
    }

    /**
     * onUpgrade
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
}
