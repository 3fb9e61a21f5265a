/*
 * Queries a remote admin-area endpoint through Retrofit and hands the results to an
 * AdminServiceListener. Builder-style setters store query options in fields. Each getFeature
 * overload sets the fields for its mode (point, code, view or circle), checks the access token,
 * calls onAdminServicePreProcess, then enqueues one call that sends every stored field, including
 * values left from earlier calls. For point and code queries, a non-empty result goes through
 * AdminServiceTask, which decodes every item's paths on a background thread before delivery; view
 * and circle queries deliver the body as is. Once the call is enqueued, every outcome ends in
 * onAdminServiceCompleted with a non-null result.
 */
package com.jalrolix.maps.v3.services;

import android.os.AsyncTask;

import sdk.core.services.BaseService;
import sdk.core.services.constants.RequestParams;
import sdk.core.services.exceptions.ApiException;

import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminService extends BaseService<AdminServiceResult, IAdminService> {
    private String baseUrl;
    private String accessToken;
    private String code;
    private LatLng pt;
    private LatLngBounds boundary;
    private double radius;
    /**
     * Bit flags from AdminReturnType, defaulting to ALL (255). For a combined mask,
     * joinReturnType(CODE, PATH) gives 1 | 4 = 5.
     */
    private int returnType;
    private AdminLevelType levelType;
    /**
     * Mode string sent as the first query argument. Each getFeature overload overwrites it with
     * its own value.
     */
    private String function;

    /**
     * Runs on the results of point and code queries. doInBackground makes every AdminItem decode
     * and cache its coordinates. onPostExecute, which AsyncTask runs on the UI thread, then
     * delivers that same result object to the listener.
     */
    protected class AdminServiceTask extends AsyncTask<AdminServiceResult, Void, AdminServiceResult> {
        private AdminServiceListener mListener;

        public AdminServiceTask(AdminServiceListener listener) {
            mListener = listener;
        }

        @Override
        protected AdminServiceResult doInBackground(AdminServiceResult... params) {
            AdminServiceResult serviceResult = params[0];
            // Decode the polygon paths off the main thread
            for (int i = 0; i < serviceResult.getItems().size(); i++) {
                // The return value is discarded. The call only fills the item's coordinate cache,
                // so later getCoordinates calls on the UI thread are cheap.
                serviceResult.getItems().get(i).getCoordinates();
            }
            return serviceResult;
        }

        @Override
        protected void onPostExecute(AdminServiceResult adminServiceResult) {
            mListener.onAdminServiceCompleted(adminServiceResult);
        }
    }


    /**
     * Callbacks for one request: onAdminServicePreProcess fires synchronously before the call is
     * enqueued, and onAdminServiceCompleted fires once the request finishes.
     */
    public interface AdminServiceListener {

        public void onAdminServicePreProcess(AdminService service);

        public void onAdminServiceCompleted(AdminServiceResult serviceResult);

    }

    /**
     * Instantiates a new admin service.
     */
    public AdminService() {
        super(IAdminService.class);
        // Defaults are all return fields and province level. The base URL is chosen from MapVT's
        // debug flag at construction, so changing debug mode later does not affect an existing
        // instance.
        returnType = AdminReturnType.ALL.toInt();
        levelType = AdminLevelType.PROVINCE;
        baseUrl = (MapVT.getDebugMode()) ? RequestParams.DEBUG_BASE_URL : RequestParams.BASE_URL;
    }

    /**
     * Latitude comes first: a point at latitude 21.0, longitude 105.8 gives "21.0,105.8". With no
     * point set, the result is an empty string.
     */
    private String getPointString() {
        if (pt == null) {
            return "";
        }
        return pt.getLatitude() + "," + pt.getLongitude();
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private void validateAccessToken() {
        // Throws before any listener callback, so a missing or empty token shows up as an
        // exception at the call site rather than through onAdminServiceCompleted.
        if (accessToken == null || accessToken.isEmpty()) {
            throw new ApiException("Missing access token");
        }
    }

    /**
     * Assign an access token to service
     */
    public AdminService accessToken(String token) {
        accessToken = token;
        return this;
    }

    @Override
    protected String baseUrl() {
        return baseUrl;
    }

    /**
     * Assign boundary to this service
     */
    public AdminService boundary(LatLngBounds boundary) {
        this.boundary = boundary;
        return this;
    }

    /**
     * Assign code to service
     */
    public AdminService code(String code) {
        this.code = code;
        return this;
    }

    /**
     * A value set here lasts only until the next getFeature call, which assigns its own mode.
     */
    public AdminService function(String function) {
        this.function = function;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public LatLngBounds getBoundary() {
        return boundary;
    }

    public String getBoundaryString() {
        if (boundary == null) {
            return "";
        }
        // Longitude comes before latitude here, unlike getPointString. Southwest (10.0, 105.0) and
        // northeast (11.0, 106.0), given as (lat, lng), produce "105.0,10.0,106.0,11.0".
        LatLng southwest = boundary.getSouthWest();
        LatLng northeast = boundary.getNorthEast();
        return southwest.getLongitude() + "," + southwest.getLatitude() + "," + northeast.getLongitude() + "," + northeast.getLatitude();
    }

    public String getCode() {
        return code;
    }

    /**
     * Call admin service to find the feature at a location
     */
    public void getFeature(LatLng location, final AdminServiceListener listener) {
        baseUrl();
        // Only pt and function change. Code, boundary, radius and levelType keep whatever earlier
        // calls set, and all of them are sent too.
        pt = location;
        function = "point";

        // Validate parameters
        validateAccessToken();

        // Invoke
        listener.onAdminServicePreProcess(this);
        getService().getFeature(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(), accessToken, MapVT.getPackageName()).enqueue(new Callback<AdminServiceResult>() {
            @Override
            public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                // Network or conversion failures become an ERROR result instead of an exception,
                // so the listener still gets exactly one completion.
                listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
            }

            @Override
            public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                if (response.body() != null) {
                    // Only a non-empty item list goes to the background decoding step. An empty or
                    // null list is passed straight through with the body's own status.
                    if (response.body().getItems() != null && !response.body().getItems().isEmpty()) {
                        AdminServiceTask processTask = new AdminServiceTask(listener);
                        processTask.execute(response.body());
                    } else {
                        listener.onAdminServiceCompleted(response.body());
                    }
                } else {
                    // A null body, as Retrofit gives for an unsuccessful HTTP response, is
                    // reported as ZERO_RESULTS for point and code queries.
                    listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                }
            }
        });
    }

    public String getFunction() {
        return function;
    }

    public AdminLevelType getLevelType() {
        return levelType;
    }

    public LatLng getPt() {
        return pt;
    }

    public double getRadius() {
        return radius;
    }

    public int getReturnType() {
        return returnType;
    }

    @Override
    protected Call<AdminServiceResult> initializeCall() {
        return null;
    }

    /**
     * Assign level administrative type to service
     */
    public AdminService levelType(AdminLevelType type) {
        levelType = type;
        return this;
    }

    /**
     * The point is sent with every request through getPointString, not only with point queries.
     */
    public AdminService point(LatLng pt) {
        this.pt = pt;
        return this;
    }

    public AdminService radius(double radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Stores only this enum's own bit value. To send several flags, pass the mask from
     * AdminReturnType.joinReturnType to returnType(int).
     */
    public AdminService returnType(AdminReturnType returnType) {
        this.returnType = returnType.toInt();
        return this;
    }

    /**
     * Set new base url for this service
     */
    public AdminService baseUrl(String url) {
        // Replaces the URL chosen in the constructor; baseUrl() returns this value.
        baseUrl = url;
        return this;
    }

    /**
     * Assign return type by int to service
     */
    public AdminService returnType(int type) {
        returnType = type;
        return this;
    }

    /**
     * Looks up by code. The given code replaces the stored one, while pt, boundary and radius from
     * earlier calls are still sent.
     */
    public void getFeature(String code, final AdminServiceListener listener) {
        this.code = code;
        function = "code";

        // Validate parameters
        validateAccessToken();

        // Invoke
        listener.onAdminServicePreProcess(this);
        getService().getFeature(function, getPointString(), levelType.toInt(), returnType, radius, this.code, getBoundaryString(), accessToken, MapVT.getPackageName()).enqueue(new Callback<AdminServiceResult>() {
            @Override
            public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                AdminServiceResult serviceResult = new AdminServiceResult(ServiceStatus.ERROR.toInt());
                listener.onAdminServiceCompleted(serviceResult);
            }

            @Override
            public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                if (response.body() != null) {
                    if (response.body().getItems() != null && !response.body().getItems().isEmpty()) {
                        AdminServiceTask processTask = new AdminServiceTask(listener);
                        processTask.execute(response.body());
                    } else {
                        listener.onAdminServiceCompleted(response.body());
                    }
                } else {
                    listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ZERO_RESULTS.toInt()));
                }
            }
        });
    }

    /**
     * Looks up areas within a boundary. Unlike the point and code overloads, every body goes to
     * the listener without the background step, so items arrive with coordinates still undecoded.
     * A null body is reported as ERROR rather than ZERO_RESULTS.
     */
    public void getFeature(LatLngBounds boundary, final AdminServiceListener listener) {
        this.boundary = boundary;
        function = "view";

        // Validate parameters
        validateAccessToken();

        // Invoke
        listener.onAdminServicePreProcess(this);
        getService().getFeature(function, getPointString(), levelType.toInt(), returnType, radius, code, getBoundaryString(), accessToken, MapVT.getPackageName()).enqueue(new Callback<AdminServiceResult>() {
            @Override
            public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                AdminServiceResult serviceResult = new AdminServiceResult(ServiceStatus.ERROR.toInt());
                listener.onAdminServiceCompleted(serviceResult);
            }

            @Override
            public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                if (response.body() != null) {
                    if (response.body().getItems() != null && !response.body().getItems().isEmpty()) {
                        listener.onAdminServiceCompleted(response.body());
                    } else {
                        listener.onAdminServiceCompleted(response.body());
                    }
                } else {
                    listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                }
            }
        });
    }

    /**
     * Looks up areas within a radius of a location. Both values are stored, so this radius is also
     * sent with later point, code and view calls. Results are delivered as in the view overload:
     * no background decoding, and a null body becomes ERROR.
     */
    public void getFeature(LatLng location, double radius, final AdminServiceListener listener) {
        this.pt = location;
        this.radius = radius;
        this.function = "circle";

        // Validate parameters
        validateAccessToken();

        // Invoke
        listener.onAdminServicePreProcess(this);
        getService().getFeature(function, getPointString(), levelType.toInt(), returnType, this.radius, code, getBoundaryString(), accessToken, MapVT.getPackageName()).enqueue(new Callback<AdminServiceResult>() {
            @Override
            public void onFailure(Call<AdminServiceResult> call, Throwable t) {
                AdminServiceResult serviceResult = new AdminServiceResult(ServiceStatus.ERROR.toInt());
                listener.onAdminServiceCompleted(serviceResult);
            }

            @Override
            public void onResponse(Call<AdminServiceResult> call, Response<AdminServiceResult> response) {
                if (response.body() != null) {
                    if (response.body().getItems() != null && !response.body().getItems().isEmpty()) {
                        listener.onAdminServiceCompleted(response.body());
                    } else {
                        listener.onAdminServiceCompleted(response.body());
                    }
                } else {
                    listener.onAdminServiceCompleted(new AdminServiceResult(ServiceStatus.ERROR.toInt()));
                }
            }
        });
    }
}
