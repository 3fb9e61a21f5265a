package com.jalrolix.maps.v3.services;

import sdk.core.services.BaseService;
import sdk.core.services.constants.RequestParams;
import sdk.core.services.exceptions.ApiException;

import com.jalrolix.maps.v3.object.Address;
import com.jalrolix.maps.v3.object.Location;
import com.jalrolix.maps.v3.response.GetAddressResponse;
import com.jalrolix.maps.v3.response.GetAddressesResponse;
import com.jalrolix.maps.v3.response.GetLocationsResponse;
import com.jalrolix.maps.v3.util.MapUtils;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance keeps the function, radius, offset, limit and token set by the last call or setter.
 * Two overlapping requests on the same instance share that state.
 */
public class GeoService extends BaseService<GeoServiceResult, IGeoService> {	
	/**
	 * Nghe sự kiện khi bắt đầu và kết thúc thực hiện chức năng
	 */
	public interface GeoServiceListener {
		/**
		 * GeoServiceListener: Thực hiện trước khi gửi yêu cầu cho server
		 * @param service GeoService, Dịch vụ đối tượng địa lý
		 */
		void onGeoServicePreProcess(GeoService service);
		/**
		 * GeoServiceListener: Thực hiện khi nhận kết quả về
		 * @param result GeoServiceResult, danh sách đối tượng địa lý
		 */
		void onGeoServiceCompleted(GeoServiceResult result);
	}
	/**
	 * Debug or release URL is picked once, when the instance is built. A later change to debug
	 * mode does not affect an existing service, but baseUrl(String) can still override it.
	 */
	private String baseUrl = MapVT.getDebugMode() ? RequestParams.DEBUG_BASE_URL : RequestParams.BASE_URL;
	private String function;
	private LatLng pt;
	private List<LatLng> listPoint;
	private double radius;
	private int offset = 0;
	private int limit = 10;
	private String accessToken;
	
	/**
	 * Points are joined as "lat,lng;lat,lng". For example, two points give
	 * "21.0,105.8;10.7,106.6". A null or empty list gives "", which is still sent as the pt
	 * parameter.
	 */
	private String getListLatLngString() {
		String result = "";
		if (listPoint != null && !listPoint.isEmpty()) {
			for (LatLng pt : listPoint) {
				if (!result.isEmpty()) {
					result += ";";
				}
				result += pt.getLatitude() + "," + pt.getLongitude();
			} 
		}
		return result;
	}
	
	/**
	 * Tạo một dịch vụ lấy địa chỉ đối tượng địa lý
	 */
	public GeoService() {
		super(IGeoService.class);
	}
	/**
	 * Thực hiện các yêu cầu lấy danh sách địa chỉ đối tượng địa lý lân cận
	 * @param name String, tên đối tượng địa lý
	 * @param types List<GeoObjType>, loại đối tượng địa lý cần lấy
	 * @param center LatLng, toạ độ điểm trung tâm
	 * @param distance double, khoảng cách từ tâm đối với các đối tượng cần tìm
	 * @param listener GeoServiceListener, listener phục vụ việc lắng nghe lấy kết quả về
	 */
	public void getLocations(String name, final List<GeoObjType> types, LatLng center, double distance, final GeoServiceListener listener) {
		// Sets the shared function field and also overwrites radius, so a later getAddress call
		// reuses this distance.
		function = "search";
		radius = distance;
		// The token is checked before the listener's pre-process call. A missing token throws
		// ApiException and the listener is never notified.
		validateAccessToken();
		listener.onGeoServicePreProcess(this);
		final GeoServiceResult result = new GeoServiceResult();
		String typeParam = "";
		
		// Type codes are joined with commas, for example [ATM, BANK] gives "3,4". A null or empty
		// list sends an empty t parameter.
		if (types != null && !types.isEmpty()) {
			for (int i = 0; i < types.size() ; i++) {
				if(i > 0) {
					typeParam += ",";}
				typeParam += types.get(i).toInt();
			}
		}
		
		// The center is sent as "lat,lng". A null center throws here, before anything is enqueued.
		getService()
				.getLocationsAround(function, name, typeParam, center.getLatitude() + "," + center.getLongitude(), offset, limit, distance, accessToken, MapVT.getPackageName())
				.enqueue(new Callback<GetLocationsResponse>() {
					@Override
					public void onFailure(Call<GetLocationsResponse> call,
							Throwable t) {
						// A transport failure reports ERROR with no items. The listener is still
						// called exactly once.
						result.setStatus(ServiceStatus.ERROR);
						listener.onGeoServiceCompleted(result);
					}

					@Override
					public void onResponse(Call<GetLocationsResponse> call,
							Response<GetLocationsResponse> response) {
						// A missing body covers non-2xx responses and unparsable JSON; both are
						// reported as ZERO_RESULTS.
						if (response.body() != null) {
							List<Location> locations = response.body()
									.getItems();
							result.setStatus(response.body().getStatus());
							if (locations != null) {
								for (Location location : locations) {
									GeoObjItem item = new GeoObjItem();
									// Only the first decoded point is used. If the location string
									// decodes to no points, get(0) throws inside the callback.
									List<LatLng> listLatLng = MapUtils
											.decodePoints(
													location.getLocation(), 1);
									LatLng pt = listLatLng.get(0);
									item.setName(location.getName());
									item.setAddress(location.getAddress());
									item.setLocation(pt);
									result.addItem(item);
								}
							}
							// The total is overwritten with the count actually added, so any
							// server-side total is not kept.
							result.setTotal(result.getItemSize());
						} else {
							result.setStatus(ServiceStatus.ZERO_RESULTS);
						}
						listener.onGeoServiceCompleted(result);
					}

				});
	}
	/**
	 * Thực hiện các yêu cầu lấy danh sách địa chỉ đối tượng địa lý lân cận
	 * @param name String, tên đối tượng địa lý
	 * @param type int, loại đối tượng địa lý
	 * @param center LatLng, toạ độ điểm trung tâm
	 * @param radius double, khoảng cách từ tâm đối với các đối tượng cần tìm
	 * @param listener GeoServiceListener, listener phục vụ việc lắng nghe lấy kết quả về
	 * */
	public void getLocations(String name, int type, LatLng center, double radius, final GeoServiceListener listener) {
		
		// Same flow as the list version, but the single int code is sent as-is, with no check
		// against GeoObjType.
		function = "search";
		this.radius = radius;
		validateAccessToken();
		listener.onGeoServicePreProcess(this);
		final GeoServiceResult result = new GeoServiceResult();
		getService()
				.getLocationsAround(function, name, String.valueOf(type), center.getLatitude() + "," + center.getLongitude(), offset, limit, radius, accessToken, MapVT.getPackageName())
				.enqueue(new Callback<GetLocationsResponse>() {
					@Override
					public void onFailure(Call<GetLocationsResponse> call,
							Throwable t) {
						result.setStatus(ServiceStatus.ERROR);
						listener.onGeoServiceCompleted(result);
					}

					@Override
					public void onResponse(Call<GetLocationsResponse> call,
							Response<GetLocationsResponse> response) {
						if (response.body() != null) {
							List<Location> locations = response.body()
									.getItems();
							result.setStatus(response.body().getStatus());
							if (locations != null) {
								for (Location location : locations) {
									GeoObjItem item = new GeoObjItem();
									List<LatLng> listLatLng = MapUtils
											.decodePoints(
													location.getLocation(), 1);
									LatLng pt = listLatLng.get(0);
									item.setName(location.getName());
									item.setAddress(location.getAddress());
									item.setLocation(pt);
									result.addItem(item);
								}
							}
							result.setTotal(result.getItemSize());
						} else {
							result.setStatus(ServiceStatus.ZERO_RESULTS);
						}
						listener.onGeoServiceCompleted(result);
					}

				});
	}
	/**
	 * Kiềm tra access token
	 */
	private void validateAccessToken()
	{
		// An empty token counts as missing, the same as null.
		if(accessToken == null || accessToken.isEmpty()) {
			throw new ApiException("Missing access token");
		}
	}
	
	/**
	 * Thiết lập access token
	 * @param accessToken String, key truy cập
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService accessToken(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}
	
	@Override
	protected String baseUrl() {
		return baseUrl;
	}

	/**
	 * Thiết lập hàm gọi của GeoService
	 * @param f String, tên hàm gọi
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService function(String f) {
		this.function = f;
		return this;
	}
	/**
	 * Thực hiện yêu cầu lấy địa chỉ tại một toạ độ
	 * @param point LatLng, toạ độ điểm
	 * @param listener GeoServiceListener, listener phục vụ việc lắng nghe lấy kết quả về
	 * */
	public void getAddress(final LatLng point, final GeoServiceListener listener) {
		// The radius sent is whatever the last radius(...) or getLocations call left behind; it
		// defaults to 0.
		function = "getaddr";
		validateAccessToken();

		final GeoServiceResult result = new GeoServiceResult();
		listener.onGeoServicePreProcess(this);
		getService()
				.getAddress(function, point.getLatitude() + "," + point.getLongitude(), radius, accessToken, MapVT.getPackageName())
				.enqueue(new Callback<GetAddressResponse>() {
					@Override
					public void onFailure(Call<GetAddressResponse> call,
							Throwable t) {
						result.setStatus(ServiceStatus.ERROR);
						listener.onGeoServiceCompleted(result);
					}

					@Override
					public void onResponse(Call<GetAddressResponse> call,
							Response<GetAddressResponse> response) {
						if (response.body() != null) {
							GeoObjItem item = new GeoObjItem();
							// The item name is the point's toString, and no location is set on it;
							// the address comes from the body's data.
							item.setName(point.toString());
							item.setAddress(response.body().getData());
							result.setStatus(response.body().getStatus());
							result.addItem(item);
							// The total is fixed at 1 whenever a body exists, even if its data is
							// null.
							result.setTotal(1);
						} else {
							result.setStatus(ServiceStatus.ZERO_RESULTS);
						}
						listener.onGeoServiceCompleted(result);
					}

				});
	}
	/**
	 * Thực hiện yêu cầu lấy địa chỉ của nhiều toạ độ
	 * @param point List<LatLng>, danh sách toạ độ điểm
	 * @param listener GeoServiceListener, listener phục vụ việc lắng nghe lấy kết quả về
	 * */
	public void getAddresses(List<LatLng> point, final GeoServiceListener listener) {
		function = "getmultiaddr";
		// The list is stored on the instance and read back by getListLatLngString during this
		// call.
		this.listPoint = point;
		validateAccessToken();

		final GeoServiceResult result = new GeoServiceResult();
		listener.onGeoServicePreProcess(this);
		getService()
				.getAddresses(function, getListLatLngString(), radius, accessToken, MapVT.getPackageName())
				.enqueue(new Callback<GetAddressesResponse>() {
					@Override
					public void onFailure(Call<GetAddressesResponse> call,
							Throwable t) {
						result.setStatus(ServiceStatus.ERROR);
						listener.onGeoServiceCompleted(result);
					}

					@Override

					public void onResponse(Call<GetAddressesResponse> call,
							Response<GetAddressesResponse> response) {
						if (response.body() != null) {
							List<Address> items = response.body().getAddresses();
							result.setStatus(response.body().getStatus());
							if (items != null) {
								for (Address address : items) {
									GeoObjItem item = new GeoObjItem();
									List<LatLng> listLatLng = MapUtils
											.decodePoints(
													address.getLocation(), 1);
									LatLng pt = listLatLng.get(0);
									// The name is taken from the decoded coordinate, not from the
									// input point, so order matching the input depends on the
									// server.
									item.setName(pt.toString());
									item.setLocation(pt);
									item.setAddress(address.getAddress());
									result.addItem(item);
								}
							}
							result.setTotal(result.getItemSize());
						} else {
							result.setStatus(ServiceStatus.ZERO_RESULTS);
						}
						listener.onGeoServiceCompleted(result);
					}

				});
	}
	/**
	 * Thực hiện yêu cầu tìm đối tượng địa lý theo tên địa chỉ
	 * @param name String, tên địa chỉ
	 * @param listener GeoServiceListener, listener phục vụ việc lắng nghe lấy kết quả về
	 * */
	public void getLocations(String name, final GeoServiceListener listener) {
		// This geocoding path ignores function and radius; only the name, offset and limit are
		// sent.
		validateAccessToken();

		listener.onGeoServicePreProcess(this);
		final GeoServiceResult result = new GeoServiceResult();
		getService()
				.getLocations(name, offset, limit, accessToken, MapVT.getPackageName())
				.enqueue(new Callback<GetLocationsResponse>() {
					@Override
					public void onFailure(Call<GetLocationsResponse> call,
							Throwable t) {
						result.setStatus(ServiceStatus.ERROR);
						listener.onGeoServiceCompleted(result);
					}

					@Override
					public void onResponse(Call<GetLocationsResponse> call,
							Response<GetLocationsResponse> response) {
						if (response.body() != null) {
							List<Location> items = response.body()
									.getItems();
							result.setStatus(response.body().getStatus());
							if (items != null) {
								for (Location location : items) {
									GeoObjItem item = new GeoObjItem();
									List<LatLng> listLatLng = MapUtils
											.decodePoints(
													location.getLocation(), 1);
									LatLng pt = listLatLng.get(0);
									item.setName(location.getName());
									item.setAddress(location.getAddress());
									item.setLocation(pt);
									result.addItem(item);
								}
							}
							result.setTotal(result.getItemSize());
						} else {
							result.setStatus(ServiceStatus.ZERO_RESULTS);
						}
						listener.onGeoServiceCompleted(result);
					}

				});
	}
	/**
	 * Lấy thông tin hàm gọi của GeoService
	 * @return String, Thông tin hàm gọi địa chỉ đối tượng địa lý
	 */
	public String getFunction() {
		return function;
	}
	/**
	 * Lấy thông tin toạ độ của GeoService
	 * @return LatLng, toạ độ địa chỉ đối tượng địa lý
	 */
	public LatLng getPt() {
		return pt;
	}
	/**
	 * Thiết lập số phần tử được giới hạn trong một tra cứu của GeoService
	 * @param limit int, giới hạn các đối tượng trong một trả về
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService limit(int limit) {
		this.limit = limit;
		return this;
	}
	/**
	 * Thiết lập vị trí bắt đầu của các đối tượng cần lấy của GeoService
	 * @param offset int, vị trí của các đối tượng cần lấy
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService offset(int offset) {
		this.offset = offset;
		return this;
	}
	/**
	 * Thiết lập toạ độ của GeoService
	 * @param pt LatLng, toạ độ điểm
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService point(LatLng pt) {
		this.pt = pt;
		return this;
	}
	/**
	 * Thiết lập khoảng cách lân cận của GeoService
	 * @param distance double, Khoảng cách lân cận của đối tượng cần lấy
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService radius(double distance) {
		this.radius = distance;
		return this;
	}
	

	@Override
	protected Call<GeoServiceResult> initializeCall() {
		// Returns null; requests are built directly through getService() in each method instead.
		return null;
	}
	/**
	 * Cập nhật url truy cập của GeoService và trả về chính đối tượng GeoService được đổi
	 * @param string String, url truy cập đối tượng địa lý
	 * @return GeoService, chính dịch vụ truy cập đối tượng địa lý hiện tại
	 */
	public GeoService baseUrl(String string) {
		baseUrl = string;
		return this;
	}
	/**
	 * Cập nhật url truy cập của GeoService
	 * @param string String, url truy cập đối tượng địa lý
	 */
	private void setBaseUrl(String string) {
		baseUrl = string;
	}
}
