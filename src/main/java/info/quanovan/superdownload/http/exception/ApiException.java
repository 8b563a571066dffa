package info.quanovan.superdownload.http.exception;

import java.io.IOException;

/**
 * An HTTP status that the app's exchange handler turns into a failed call, with the message to
 * show for it.
 */
public class ApiException extends IOException {

    public ApiException(int code, String message) {
        super(message);
    }
}
