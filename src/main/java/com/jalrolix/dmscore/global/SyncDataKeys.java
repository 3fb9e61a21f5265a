/*
 * Holds fixed integer codes and string constants for sync results, with no behaviour of their own,
 * so any change to a value changes every place that compares against it.
 */
package com.jalrolix.dmscore.global;

public class SyncDataKeys {
	// ERROR_CODE
	public static final int ERROR_CODE_0 = 0;
	/**
	 * Each constant's value equals the number in its name, so the declaration order is not
	 * numeric; 217 sits before 215 and 216, and a new code can go anywhere in the list.
	 */
	public static final int ERROR_CODE_404 = 404;
	public static final int ERROR_CODE_200 = 200;
	public static final int ERROR_CODE_201 = 201;
	public static final int ERROR_CODE_205 = 205;
	public static final int ERROR_CODE_207 = 207;
	public static final int ERROR_CODE_208 = 208;
	public static final int ERROR_CODE_209 = 209;
	public static final int ERROR_CODE_211 = 211;
	public static final int ERROR_CODE_212 = 212;
	public static final int ERROR_CODE_213 = 213;
	public static final int ERROR_CODE_217 = 217;
	public static final int ERROR_CODE_215 = 215;
	public static final int ERROR_CODE_216 = 216;
	public static final int ERROR_CODE_242 = 242;
	public static final int ERROR_CODE_243 = 243;
	public static final int ERROR_CODE_301 = 301;
	public static final int ERROR_CODE_302 = 302;
	public static final int ERROR_CODE_401 = 401;
	public static final int ERROR_CODE_304 = 304;
	public static final int ERROR_CODE_241 = 241;
	public static final int ERROR_CODE_244 = 244;
	public static final int ERROR_CODE_245 = 245;
	public static final int ERROR_CODE_248 = 248;



	/**
	 * A separate group in the 600 range, kept apart from the 200 to 400 codes above.
	 */
	public static final int ERROR_CODE_601 = 601;
	public static final int ERROR_CODE_602 = 602;
	public static final int ERROR_CODE_603 = 603;
	public static final int ERROR_CODE_604 = 604;

	// ERROR MESSAGE kem theo code
	public static final String ERROR_CODE_KEY = "errorCode";
	/**
	 * These two string names are used as keys, with the code stored under one and the response
	 * under the other.
	 */
	public static final String RESPONSE_KEY = "response";

	// result syncdata
	public static final String SYNDATA_SUCCESS = "SYNDATA_SUCCESS";
	/**
	 * Each result string's value is the same as its constant name, so the text can be matched
	 * directly.
	 */
	public static final String SYNDATA_ERROR = "SYNDATA_ERROR";

}
