package com.jalrolix.maps.v3.services;

/**
 * Thể hiện các loại đối tượng địa lí
 * 
 */
public enum GeoObjType {
	/**
	 * Tất cả loại
	 */
	ALL(0), 
	/**
	 * Cây xăng
	 */
	GAS_STATION(1), 
	/**
	 * Dịch vụ xe
	 */
	CAR_SERVICE(2), 
	/**
	 * Cây ATM
	 */
	ATM(3), 
	/**
	 * Ngân hàng
	 */
	BANK(4), 
	/**
	 * Giáo dục
	 */
	EDUCATION(5), 
	/**
	 * Y tế
	 */
	HEALTHCARE(6), 
	/**
	 * Hoạt động vui chơi
	 */
	ENTERTAINMENT(7), 
	/**
	 * Các cơ quan nhà nước
	 */
	GOVERNMENT(8),
	/**
	 * Dịch vụ
	 */
	SERVICE(9), 
	/**
	 * Khu giải trí/du lịch
	 */
	RECREATION(10), 
	/**
	 * Công trình xây dựng
	 */
	BUILDING(11), 
	/**
	 * Mua sắm
	 */
	SHOPPING(12), 
	/**
	 * Địa điểm tham quan
	 */
	SIGHT(13),
	/**
	 * Giao thông vận tải
	 */
	TRANSPORTATION(14), 
	/**
	 * Ủy ban
	 */
	COMMITTEE(15), 
	/**
	 * Tên đường
	 */
	ROAD(16), 
	/**
	 * Loại khác
	 */
	OTHER(17);
	private static final String mUnknowTypeName = "Không rõ kiểu đối tượng";
	/**
	 * The table is empty, so toString always falls back to mUnknowTypeName for every constant;
	 * adding names here must keep index i equal to the code i.
	 */
	private static final String[] mTypeNames = {
		
	};
	private int type = 0;
	private GeoObjType(int type) {
        this.type = type;
    }
	/**
	 * Chuyển kiểu số nguyên thành kiểu GeoObjType
	 * @param type int, kiểu đối tượng
	 * @return GeoObjType, kiểu đối tượng (ALL nếu không tìm thấy)
	 */
	public static GeoObjType toType(int type) {
		GeoObjType result = ALL;
		// The search is linear over every constant. An unmatched int, such as -1 or 18, yields ALL
		// rather than null, so callers cannot tell "all types" from "unknown code".
		GeoObjType[] types = {
				ALL, GAS_STATION, CAR_SERVICE, ATM, BANK, EDUCATION, HEALTHCARE, ENTERTAINMENT, 
				GOVERNMENT, SERVICE, RECREATION, BUILDING, SHOPPING, SIGHT, TRANSPORTATION, COMMITTEE, 
				ROAD, OTHER};
		for (int i = 0 ; i < types.length; i++) {
			if (types[i].toInt() == type) {
				result = types[i];
				break;
			}
		}
		return result;
	}
	/**
	 * Chuyển kiểu phần tử đối tượng địa lí thành số nguyên
	 * @return int, kiểu đối tượng địa lí
	 */
	public int toInt() {
		return this.type;
	}
	/**
	 * Lấy kiểu đối tượng địa lí dưới dạng chuỗi ký tự
	 * @return String, loại đối tượng địa lý
	 */
	@Override
	public String toString() {
		// The code doubles as the index into mTypeNames, so the bounds check keeps a short table
		// from throwing.
		if (this.type >= 0 && this.type < mTypeNames.length) {
			return mTypeNames[this.type];
		}
		return mUnknowTypeName;
	}
}
