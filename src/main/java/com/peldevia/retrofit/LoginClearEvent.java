package com.peldevia.retrofit;

/**
 * Posted on the EventBus when the server answers 401: the login is no longer valid.
 */
public class LoginClearEvent {
}
