/* Stand-in for Facebook's exception type (see LoginManager). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
