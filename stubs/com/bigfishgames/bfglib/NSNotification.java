// Stand-in for the publisher's SDK: a notification and its object.
package com.bigfishgames.bfglib;

public class NSNotification {
    private final Object object;

    public NSNotification(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
