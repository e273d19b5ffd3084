// Stand-in for the User Messaging Platform's FormError: a message, nothing more.
package com.google.android.ump;

/**
 * An error from a consent info update or a consent form.
 */
public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
