/*
 * Holds one memo as a plain Serializable bean whose getters and setters store values as given,
 * with no checks or conversion. Every field is a wrapper type, so null means unset. For a blank
 * memo the tests put empty text in the strings and 0 in the dates. AppScreens.memo finds the
 * string setters by name through reflection, so renaming one of those setters breaks that helper.
 */
package com.welvemex.memorandums.db;

import java.io.Serializable;

/**
 * メモデータ
 */
public class NpgDb implements Serializable{

	/**
	 * Null until the memo is stored. NpgDbDao.save inserts when it is null and updates
	 * otherwise. type and color come from the memo's t_group row.
	 */
	private Long rowid;
	/**
	 * Free text. GroupTest and DataTest show that a comma in it comes back as two spaces after a
	 * CSV export and import.
	 */
	private String title;
	/**
	 * Code of the memo's group, for example 110. Changing a group's code on its edit screen
	 * rewrites this value in the group's memos.
	 */
	private Integer group_kb;
	/**
	 * Copy of the group's name kept on the memo. Renaming the group updates it, as GroupTest
	 * checks with "Locks".
	 */
	private String group_nm;
	private String name1;
	private String name2;
	private String name3;
	private String number1;
	private String number2;
	/**
	 * Epoch milliseconds, where 0 means no date. The CSV export writes it as a day or as a month,
	 * depending on the memo's group.
	 */
	private Long date1;
	/**
	 * Same form as date1.
	 */
	private Long date2;
	private String mail1;
	private String mail2;
	private String hp;
	private String zipcode;
	private String address;
	private String building;
	private String tel1;
	private String tel2;
	private String imageurl;
	/**
	 * Memo text that may hold line breaks; they survive a CSV export and import.
	 */
	private String memoran;
	private String type;
	/**
	 * A decimal string of an ARGB int, the form the group rows use.
	 */
	private String color;


	public Long getRowid() {
		return rowid;
	}

	public void setRowid(Long rowid) {
		this.rowid = rowid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getGroupKb() {
		return group_kb;
	}

	public void setGroupKb(Integer group_kb) {
		this.group_kb = group_kb;
	}

	public String getGroupNm() {
		return group_nm;
	}

	public void setGroupNm(String group_nm) {
		this.group_nm = group_nm;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getName3() {
		return name3;
	}

	public void setName3(String name3) {
		this.name3 = name3;
	}

	public String getNumber1() {
		return number1;
	}

	public void setNumber1(String number1) {
		this.number1 = number1;
	}

	public String getNumber2() {
		return number2;
	}

	public void setNumber2(String number2) {
		this.number2 = number2;
	}

	public Long getDate1() {
		return date1;
	}

	public void setDate1(Long date1) {
		this.date1 = date1;
	}

	public Long getDate2() {
		return date2;
	}

	public void setDate2(Long date2) {
		this.date2 = date2;
	}

	public String getMail1() {
		return mail1;
	}

	public void setMail1(String mail1) {
		this.mail1 = mail1;
	}

	public String getMail2() {
		return mail2;
	}

	public void setMail2(String mail2) {
		this.mail2 = mail2;
	}

	public String getHp() {
		return hp;
	}

	public void setHp(String hp) {
		this.hp = hp;
	}

	public String getZipCode() {
		return zipcode;
	}

	public void setZipCode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getImageUrl() {
		return imageurl;
	}

	public void setImageUrl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getMemoran() {
		return memoran;
	}

	public void setMemoran(String memoran) {
		this.memoran = memoran;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
