/*
 * Holds up to eleven string-to-string maps, one per kind of contact detail such as organization,
 * phone, email or SIP address, each read and replaced through a plain getter and setter pair.
 * Integer codes 0 to 10 name the same eleven kinds, in the same order as the fields, but nothing
 * in this class maps a code to its field.
 */
package com.ixtavex.hidisk.backup.contacts;

import java.util.HashMap;

public class TagToStateInfo {
	/**
	 * The codes run without gaps from 0 to 10, so they can index an array of length 11; a new kind
	 * would take 11 to keep that range gapless.
	 */
	public static final int iOrganization = 0;
	public static final int iDateList = 1;
	public static final int iPostalAddressList = 2;
	public static final int iPhoneList = 3;
	public static final int iEmailList = 4;
	public static final int iIMList = 5;
	public static final int iWebsiteList = 6;
	public static final int iNickName = 7;
	public static final int iSocialDataList = 8;
	public static final int iRelationList = 9;
	public static final int iSipAddressList = 10;

	
	
	/**
	 * Every map starts as null rather than empty, so a kind that was never set reads back as null.
	 */
	private HashMap<String,String> Organization = null;
	private HashMap<String,String> DateList = null;
	private HashMap<String,String> PostalAddressList = null;
	private HashMap<String,String> PhoneList = null;
	private HashMap<String,String> EmailList = null;
	private HashMap<String,String> IMList = null;
	private HashMap<String,String> WebsiteList = null;
	private HashMap<String,String> NickName = null;
	private HashMap<String,String> SocialDataList = null;
	private HashMap<String,String> RelationList = null;
	private HashMap<String,String> SipAddressList = null;
	/**
	 * Returns the stored reference itself, so changes a caller makes to the returned map are seen
	 * through this object too.
	 */
	public HashMap<String, String> getOrganization() {
		return Organization;
	}
	/**
	 * Keeps the passed map without copying it; passing null puts the kind back into its unset
	 * state.
	 */
	public void setOrganization(HashMap<String, String> organization) {
		Organization = organization;
	}
	public HashMap<String, String> getDateList() {
		return DateList;
	}
	public void setDateList(HashMap<String, String> dateList) {
		DateList = dateList;
	}
	public HashMap<String, String> getPostalAddressList() {
		return PostalAddressList;
	}
	public void setPostalAddressList(HashMap<String, String> postalAddressList) {
		PostalAddressList = postalAddressList;
	}
	public HashMap<String, String> getPhoneList() {
		return PhoneList;
	}
	public void setPhoneList(HashMap<String, String> phoneList) {
		PhoneList = phoneList;
	}
	public HashMap<String, String> getEmailList() {
		return EmailList;
	}
	public void setEmailList(HashMap<String, String> emailList) {
		EmailList = emailList;
	}
	public HashMap<String, String> getIMList() {
		return IMList;
	}
	public void setIMList(HashMap<String, String> iMList) {
		IMList = iMList;
	}
	public HashMap<String, String> getWebsiteList() {
		return WebsiteList;
	}
	public void setWebsiteList(HashMap<String, String> websiteList) {
		WebsiteList = websiteList;
	}
	public HashMap<String, String> getNickName() {
		return NickName;
	}
	public void setNickName(HashMap<String, String> nickName) {
		NickName = nickName;
	}
	public HashMap<String, String> getSocialDataList() {
		return SocialDataList;
	}
	public void setSocialDataList(HashMap<String, String> socialDataList) {
		SocialDataList = socialDataList;
	}
	public HashMap<String, String> getRelationList() {
		return RelationList;
	}
	public void setRelationList(HashMap<String, String> relationList) {
		RelationList = relationList;
	}
	public HashMap<String, String> getSipAddressList() {
		return SipAddressList;
	}
	/**
	 * As with the other setters, a later call replaces the whole map rather than merging entries
	 * into it.
	 */
	public void setSipAddressList(HashMap<String, String> sipAddressList) {
		SipAddressList = sipAddressList;
	}
	
	
}
