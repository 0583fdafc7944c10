// Stand-in for the publisher's SDK: a notification, its name and its object.
package com.bigfishgames.bfglib;

public class NSNotification {
    private final String name;
    private final Object object;

    public NSNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
