/*
 * Declares an object that carries an arbitrary payload, implemented by the EventType enum whose
 * constants name app events. Each constant is one shared instance, so setPayload on a constant
 * overwrites the payload every user of that constant sees, and the value stays until replaced.
 */
package com.peldevia.amoycar.event;

public interface PayloadHolder {

    enum EventType implements PayloadHolder {

        FAVORITE_REMARK_REFRESH,
        NEW_CAR_SELECTED_BRAND,
        SWITCH_TO_CAR_FRAGMENT,
        BASE_CAR_INFO,
        NEWWORK_RECOVER_4HOMEFRAGMENT,
        SWITCH_PAGE_VIEW,
        NOTIFY_FAVORITE_BASIC_ACTIVITY,
        NOTIFY_REMIND_BASIC_FRAGMENT,
        MESSAGE_UPDATE,
        HOUSE_CAR_UPDATE,

        NEW_ENQUIRST_MSG
        ;
        
        private Object payload;
        
        @Override
        public Object getPayload() {
        	return payload;
        }
        
        @Override
        public void setPayload(Object payload) {
        	this.payload = payload;
        }
    }

    Object getPayload();

    void setPayload(Object payload);
}
