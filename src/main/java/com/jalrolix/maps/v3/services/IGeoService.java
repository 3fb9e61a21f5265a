/*
 * Retrofit endpoints that GeoService calls and enqueues: address lookup for one or several points,
 * text geocoding with paging, and nearby search filtered by name, types and radius.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.maps.v3.response.GetAddressResponse;
import com.jalrolix.maps.v3.response.GetAddressesResponse;
import com.jalrolix.maps.v3.response.GetLocationsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IGeoService {
	/**
	 * The leading slash makes Retrofit resolve this against the host root, dropping any path in
	 * the base URL.
	 */
	@GET("/gateway/placeapi/v2-old/place-api/VTMapService/geoprocessing")
	Call<GetAddressResponse> getAddress(
			@Query("f") String type,
			@Query("pt") String point, 
			@Query("r") double radius,
			@Query("k") String apiKey, 
			@Query("package_id") String packageID);
	

	/**
	 * Same path as getAddress; the f value tells them apart, and pt holds points joined as
	 * lat,lng;lat,lng.
	 */
	@GET("/gateway/placeapi/v2-old/place-api/VTMapService/geoprocessing")
	Call<GetAddressesResponse> getAddresses(
			@Query("f") String type,
			@Query("pt") String point, 
			@Query("r") double radius,
			@Query("k") String apiKey, 
			@Query("package_id") String packageID);
	
	@GET("/gateway/placeapi/v2-old/place-api/VTMapService/placeService/geocoding")
	Call<GetLocationsResponse> getLocations(
			@Query("t") String text, 
			@Query("off") int off,
			@Query("lm") int limit,
			@Query("k") String apiKey, 
			@Query("package_id") String packageID);

	
	/**
	 * t carries comma-joined GeoObjType integers, e.g. "1,3" for GAS_STATION and ATM.
	 */
	@GET("/gateway/placeapi/v2-old/place-api/VTMapService/placeService/geoprocessing")
	Call<GetLocationsResponse> getLocationsAround(
			@Query("f") String f,
			@Query("text") String text, 
			@Query("t") String types,
			@Query("pt") String point, 
			@Query("off") int off,
			@Query("lm") int limit,
			@Query("r") double radius, 
			@Query("k") String apiKey, 
			@Query("package_id") String packageID);
}
