/*
 * Carries one result as a success flag, an untyped data payload and a message. success_ starts
 * false, so a result counts as a failure until setSuccess(true) is called. Data and message stay
 * null until set, and getData returns Object, which callers must cast.
 */
package com.peldevia.amoycar.data;

public class RestResult {
    private boolean success_ = false;
    private Object data_;
    private String message_;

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

    public String getMessage() { return message_; }
    public void setMessage(String message) {
        message_ = message;
    }

}
