package com.velnezo.newversion.account.entity;

/**
 * One region of the province and city selectors, with the letter it is sorted and grouped under.
 */
public class SortModel {

	private String code;

	private String name;

	// Upper-case first letter of the name's pinyin, or "#".
	private String sortLetters;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
