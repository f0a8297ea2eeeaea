/*
 * Holds one t_group row as a Java-serializable bean, with constants naming the table and its
 * columns that NpgDbDao uses in saveg, deleteg and loadg.
 */
package com.welvemex.memorandums.db;

import java.io.Serializable;

/**
 * 分類データ
 */
public class NpgDbGrp implements Serializable{

	// データベース等の構造体
	public static final String GROP_TNAME = "t_group";
	public static final String GROP_ID = "_id";
	/**
	 * This code, not _id, is the value memos keep in group_kb and are joined on when NpgDbDao
	 * reads them.
	 */
	public static final String GROP_CODE = "grop_code";
	public static final String GROP_NAME = "grop_name";
	public static final String GROP_TYPE = "type";
	public static final String GROP_TYPENM = "type_nm";
	public static final String GROP_COLOR = "color";
	
	private Long rowid;
	private String grop_code;
	private String grop_name;
	private Integer type;
	private String type_nm;
	private String color;

	/**
	 * コンストラクタ
	 */
	public NpgDbGrp() {
		// Every field starts null, and a null rowid is what makes NpgDbDao.saveg insert a new row
		// rather than update one.
		rowid = null;
		grop_code = null;
		grop_name = null;
		type = null;
		type_nm = null;
		color = null;
	}


	public Long getRowid() {
		return rowid;
	}

	public void setRowid(Long rowid) {
		this.rowid = rowid;
	}

	public String getGropCode() {
		return grop_code;
	}

	public void setGropCode(String gropcode) {
		this.grop_code = gropcode;
	}

	public String getGropName() {
		return grop_name;
	}

	public void setGropName(String gropname) {
		this.grop_name = gropname;
	}

	public Integer getGropType() {
		return type;
	}

	public void setGropType(Integer type) {
		this.type = type;
	}

	public String getTypeName() {
		return type_nm;
	}

	public void setTypeName(String type_nm) {
		this.type_nm = type_nm;
	}

	public String getGropColor() {
		return color;
	}

	public void setGropColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		// Concatenating onto an empty string turns a null name into the text null instead of
		// throwing.
		return "" + getGropName();
	}
}
