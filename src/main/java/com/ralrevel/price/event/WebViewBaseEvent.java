/*
 * Gives events a get/set data slot; the enum's single constant is a singleton, so its data is
 * shared by every user.
 */
package com.ralrevel.price.event;

public interface WebViewBaseEvent {
    void setData(Object data);
    Object getData();
    enum CommonEvents implements WebViewBaseEvent{
        ILLEGAL_MONITOR_LIST;
        private Object data;

        @Override
        public void setData(Object data){
            this.data = data;
        }

        @Override
        public Object getData(){
            return data;
        }
    }
}
