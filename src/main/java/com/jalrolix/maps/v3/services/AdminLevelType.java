package com.jalrolix.maps.v3.services;

/**
 * Administrative level type
 */
public enum AdminLevelType {
	/** Return Province */
	PROVINCE(1),

	/** Return District */
	DISTRICT(2),

	/** Return Commune */
	COMMUNE(3);

	private int adminType = 0;

	private AdminLevelType(int levelType) {
		adminType = levelType;
	}

	/**
	 * Convert admin level type int to type
	 */
	public static AdminLevelType toLevelType(int adminLevelInt) {
		// Unknown values fall back to PROVINCE, so 0 or 7 both give PROVINCE instead of failing.
		AdminLevelType type = PROVINCE;

		AdminLevelType[] levelTypes = { PROVINCE, DISTRICT, COMMUNE };
		for (int i = 0; i < levelTypes.length; i++) {
			if (levelTypes[i].toInt() == adminLevelInt) {
				type = levelTypes[i];
				break;
			}
		}

		return type;
	}

	/**
	 * Convert admin level type to int
	 */
	public int toInt() {
		return adminType;
	}
}
