package com.jalrolix.maps.v3.services;

/**
 * Administrative return type
 */
public enum AdminReturnType {
	/** Return Code */
	CODE(1),

	/** Return Name */
	NAME(2),

	/** Return Path */
	PATH(4),

	/** Return Index Color */
	INDEX_COLOR(8),

	/** Return Object ID */
	OBJ_ID(16),

	/** Return Bound */
	BOUND(32),

	/** Return all data */
	ALL(255);

	private int adminReturnType = 0;

	private AdminReturnType(int returnType) {
		adminReturnType = returnType;
	}

	/**
	 * Values are bit flags combined with OR. For example, CODE, NAME and BOUND give 1 | 2 | 32 =
	 * 35. Null or empty input gives 0.
	 */
	public static int joinReturnType(AdminReturnType... types) {
		if ((null == types) || (types.length == 0))
			return 0;

		int returnType = 0;
		int length = types.length;
		for (byte i = 0; i < length; i++) {
			returnType = returnType | types[i].toInt();
		}
		return returnType;
	}

	/**
	 * Convert admin return type int to type
	 */
	public static AdminReturnType toReturnType(int adminTypeInt) {
		// Only a single flag value or 255 matches exactly. A combined mask such as 35 falls back
		// to ALL.
		AdminReturnType type = ALL;

		AdminReturnType[] returnTypes = { CODE, NAME, PATH, INDEX_COLOR, OBJ_ID, BOUND, ALL };
		for (int i = 0; i < returnTypes.length; i++) {
			if (returnTypes[i].toInt() == adminTypeInt) {
				type = returnTypes[i];
				break;
			}
		}

		return type;
	}

	/**
	 * Convert admin return type to int
	 */
	public int toInt() {
		return adminReturnType;
	}
}
