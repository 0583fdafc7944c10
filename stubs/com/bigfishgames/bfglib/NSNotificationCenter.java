// Stand-in for the publisher's SDK: delivers each posted notification to the observers of its name.
package com.bigfishgames.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

    /** Each entry is {observer, selector, name}, in the order of registration. */
    private final List<Object[]> observers = new ArrayList<Object[]>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public void addObserver(Object observer, String selector, String name, Object object) {
        observers.add(new Object[] {observer, selector, name});
    }

    void removeAllObservers() {
        observers.clear();
    }

    /** Calls, synchronously, each observer's public method selector(NSNotification) registered under name. */
    public void postNotificationName(String name, Object object) {
        NSNotification notification = new NSNotification(object);
        for (Object[] entry : new ArrayList<Object[]>(observers)) {
            if (!name.equals(entry[2])) {
                continue;
            }
            try {
                entry[0].getClass().getMethod((String) entry[1], NSNotification.class).invoke(entry[0], notification);
            }
            catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("observer of " + name + " has no method " + entry[1], e);
            }
        }
    }
}
