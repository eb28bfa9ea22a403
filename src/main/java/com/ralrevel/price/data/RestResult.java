/*
 * Result envelope with a success flag that starts false, an untyped data object and a message
 * string.
 */
package com.ralrevel.price.data;

public class RestResult {

    private boolean success_ = false;
    /**
     * Typed as Object, so callers must cast it to what they expect.
     */
    private Object data_;//data
    private String message_;//msg

    public boolean isSuccess() {
        return success_;
    }

    public void setSuccess(boolean success) {
        success_ = success;
    }

    public Object getData() {
        return data_;
    }

    public void setData(Object data) {
        data_ = data;
    }

    public String getMessage() {
        return message_;
    }

    public void setMessage(String message) {
        message_ = message;
    }

}
