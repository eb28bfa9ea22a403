/*
 * Holds one string, data; the no-argument constructor leaves it null until setData is called.
 */
package com.ralrevel.price.event;

public class MsgEvent {

   String data;

    public MsgEvent(String data){
        this.data = data;
    }
  public MsgEvent(){

    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
