/*
 * Turns a Volley error into a message string, preferring the raw response body over the
 * exception's own message.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Static methods related to Errors
 */
public final class ErrorMessages {

    public static String getErrorMessage(VolleyError error){
        String errorMessage;
        // With no response or no body, as after a timeout, the exception message is used, and it
        // may be null.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            errorMessage = error.getMessage();
        } else {
            try {
                errorMessage = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                errorMessage = new String(error.networkResponse.data);
            }
        }
        return errorMessage;
    }

}
