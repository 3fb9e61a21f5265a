// Stands in for the map SDK's sdk.core.services.BaseService: the base of the map web services
// (GeoService, AdminService). It builds a Retrofit client on the subclass's baseUrl() and creates
// the service interface S from it; R is the result type of the subclass's requests.
package sdk.core.services;

import retrofit2.Call;
import retrofit2.Retrofit;

public abstract class BaseService<R, S> {
    private final Class<S> serviceType;
    private S service;
    private String serviceUrl;

    public BaseService(Class<S> serviceType) {
        this.serviceType = serviceType;
    }

    protected abstract String baseUrl();

    protected abstract Call<R> initializeCall();

    /** The Retrofit service for the current baseUrl(); made again when the URL changes. */
    protected synchronized S getService() {
        String url = baseUrl();
        if (service == null || !url.equals(serviceUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            service = retrofit.create(serviceType);
            serviceUrl = url;
        }
        return service;
    }
}
