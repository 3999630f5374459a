/*
 * Holds the string keys under which the app's values are named: balances, lives and the life timer
 * start, user and install identity, sync times, settings flags, and play records. Only the first
 * three are final; the rest can be reassigned at run time.
 */
package com.fenlezo.wordpursuit.app;

public class Parameter {
	public static final String DICTIONARY_POPULATED = "DICTIONARY_POPULATED";
	public static final String OPT_OUT="OPT_OUT";
	public static final String RATING_REWARD_PENDING="RATING_REWARD_PENDING";
	/**
	 * The constant names do not always match the key strings. The gold balance uses
	 * "PAPER_BILL_BALANCE", the silver balance uses "COIN_BALANCE", and the install key uses
	 * "INSTALL_ID", so data stored under those strings keeps being found.
	 */
	public static String GOLD_COIN_BALANCE = "PAPER_BILL_BALANCE";
	public static String USER_NAME = "USER_NAME";
	public static String SILVER_COIN_BALANCE= "COIN_BALANCE";
	public static String LIFE= "LIFE";
	public static String LIFE_TIMER_START= "LIFE_TIMER_START";
	public static String INSTALL_KEY= "INSTALL_ID";
	public static String FACEBOOK_ID= "FACEBOOK_ID";
	public static String LAST_DOWN_SYNC= "LAST_DOWN_SYNC";
	public static String LAST_GET_MESSAGE= "LAST_GET_MESSAGE";
	public static String REGISTERED = "REGISTERED";
	public static String SOUND = "SOUND";
	public static String FACEBOOK_LIKE = "FACEBOOK_LIKE";
	public static String FACEBOOK_CONNECT = "FACEBOOK_CONNECT";
	public static String ASK_GOOGLE_PLAY_RATING = "ASK_GOOGLE_PLAY_RATING";
	public static String CONSECUTIVE_PASS_COUNT = "CONSECUTIVE_PASS_COUNT";
	public static String MAX_CONSECUTIVE_PASS_COUNT = "MAX_CONSECUTIVE_PASS_COUNT";
	public static String MAX_WORD_LENGTH = "MAX_WORD_LENGTH";
	public static String MAX_POINTS = "MAX_POINTS";
	public static String TOP_WORD = "TOP_WORD";
}
