// Stands in for the map SDK's sdk.core.services.exceptions.ApiException: an unchecked error of a
// map service call (e.g. a missing access token).
package sdk.core.services.exceptions;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
