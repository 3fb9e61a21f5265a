/*
 * Declares one Retrofit GET request whose arguments all become query parameters, with the reply
 * parsed directly into AdminServiceResult.
 */
package com.jalrolix.maps.v3.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IAdminService {
	/**
	 * With no leading slash, Retrofit resolves this path under the base URL's own path.
	 */
	@GET("gateway/placeapi/v2-old/place-api/VTMapService/administrationService")
	Call<AdminServiceResult> getFeature(
			@Query("f") String functionType,
			@Query("pt") String point, 
			@Query("l") int level, 
			@Query("rt") int route_type,
			@Query("r") double radius,
			@Query("code") String code,
			@Query("b") String brand,
			@Query("k") String apiKey, 
			@Query("package_id") String packageID);
}
