package com.jalrolix.maps.v3.services;

/**
 * Thể hiện trạng thái của một đối tượng GeoServiceResult 
 * 
 */
public enum ServiceStatus {
	/**
	 * Thành công
	 */
	OK(0), 
	/**
	 * Yêu cầu không hợp lệ
	 */
	INVALID_REQUEST(1), 
	/**
	 * Yêu cầu bị từ chối
	 */
	REQUEST_DENIED(2), 
	/**
	 * Lỗi không rõ
	 */
	UNKNOWN_ERROR(3), 
	/**
	 * Không có kết quả
	 */
	ZERO_RESULTS(4),
	/**
	 * Lỗi
	 */
	ERROR(5), 
	/**
	 * Số điểm vượt qua số điểm cho phép
	 */
	MAX_POINTS_EXCEEDED(6);
	
	private static final String mUnknowStatusName = "Trạng thái này chưa được định nghĩa";
	/**
	 * Names are indexed by the status code, so the order must follow the codes 0 to 6; a new
	 * constant needs a name added at its index.
	 */
	private static final String[] mStatusNames = {
		"Thành công",
		"Request không hợp lệ",
		"Request bị từ chối. Có thể do không có quyền truy cập dịch vụ",
		"Không rõ lỗi, có thể thành công nếu gửi lại",
		"Không có kết quả",
		"Có lỗi xảy ra trong quá trình xử lý",
		"Số điểm truyền vào quá nhiều"
	};
	
	private int status = 0;
	private ServiceStatus(int status) {
        this.status = status;
    }
	/**
	 * Chuyển số nguyên thành trạng thái ServiceStatus
	 * @param status int, Trạng thái kết quả trả về của GeoService
	 * @return ServiceStatus, Trạng thái kết quả trả về của GeoService (UNKNOWN_ERROR nếu không tìm thấy)
	 */
	public static ServiceStatus toStatus(int status) {
		// An unmatched code, such as a server status of 7 or -1, becomes UNKNOWN_ERROR, which is
		// also a real code (3), so the two cannot be told apart.
		ServiceStatus result = UNKNOWN_ERROR;
		ServiceStatus[] statuses = {
				OK, 
				INVALID_REQUEST, 
				REQUEST_DENIED, 
				UNKNOWN_ERROR, 
				ZERO_RESULTS,
				ERROR,
				MAX_POINTS_EXCEEDED
			};
		for (int i = 0 ; i < statuses.length; i++) {
			if (statuses[i].toInt() == status) {
				result = statuses[i];
				break;
			}
		}
		return result;
	}
	/**
	 * Chuyển trạng thái thành dạng int
	 * @return int, Trạng thái kết quả trả về của GeoService
	 */
	public int toInt() {
		return this.status;
	}
	/**
	 * Chuyển trạng thái thành dạng chuỗi giá trị
	 * @return String, Tên trạng thái kết quả trả về
	 */
	@Override
	public String toString() {
		// The bounds check lets a code beyond the table return mUnknowStatusName instead of
		// throwing.
		if (this.status >= 0 && this.status < mStatusNames.length) {
			return mStatusNames[this.status];
		}
		return mUnknowStatusName;
	}
}
