/*
 * Shared fixed values: base server URLs, scan-type codes, a message code, the welcome delay and
 * notification action strings.
 */
package me.someway.ghshop.Util;

public class Constants {
	/**
	 * Each base address ends with a slash, so a relative path can be appended directly.
	 */
	public static final String SERVER_ADDRESS			= "http://www.mall.example/";
	public static final String WAP_ADDRESS				= "http://www.mall.example/wap/";
	public static final String API_ADDRESS				= "http://www.mall.example/mobile/";
	public static final String WELCOME_PIC_URL			= "http://www.mall.example/mobile/resource/APP/welcome.jpg";
	
	public static final int SCAN_TYPE_OOP					= 2;
	public static final int SCAN_TYPE_OOC					= 1;
	
	public static final int MSG_LOAD_END				= 22;
	
	/**
	 * The l suffix makes the literal a long.
	 */
	public static final long WELCOME_TIME				= 3000l;
	
	public static final String NOTIFY_ACTION_OOP_SELLER		= "oop_seller";
	public static final String NOTIFY_ACTION_OOC_SELLER		= "ooc_seller";
	public static final String NOTIFY_ACTION_PD_CASH		= "pd_cash_audit";
	
	/**
	 * User-side actions mirror the seller-side ones above, differing in suffix.
	 */
	public static final String NOTIFY_ACTION_OOP_USER		= "oop_user";
	public static final String NOTIFY_ACTION_OOC_USER		= "ooc_user";
	public static final String NOTIFY_ACTION_PG_CASH		= "pg_cash_audit";
}
