/*
 * Carries one public int, data, which stays 0 when the no-argument constructor is used.
 */
package com.ralrevel.price.event;

public class LoginEvent {

    public int data;

    public LoginEvent(){

    }

    public LoginEvent(int data) {
        this.data = data;
    }

}
