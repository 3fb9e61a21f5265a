// Stands in for the map SDK's sdk.core.services.constants.RequestParams: the map services' base
// URLs (release and debug). Both point at the app's server name (see stubs/hosts).
package sdk.core.services.constants;

public final class RequestParams {
    public static final String BASE_URL = "http://app-server.example:8086/maps/";
    public static final String DEBUG_BASE_URL = "http://app-server.example:8086/maps/";

    private RequestParams() {
    }
}
