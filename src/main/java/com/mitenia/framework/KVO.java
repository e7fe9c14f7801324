/*
 * Keeps a map from each event name to a copy-on-write observer list. Registration and removal lock
 * the whole object. fire holds the lock only to fetch the list and calls the observers outside it,
 * so an observer can register, remove or fire further events without blocking.
 */
package com.mitenia.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events with observers. fire delivers synchronously on the calling thread, which may be a
 * worker thread, so observers post their own UI work. Observers added or removed during a fire
 * take effect from the next fire.
 */
public class KVO {
    public interface Observer {
        public void onEvent(String eventName, Object... args) ;
    }

    private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>() ;

    public synchronized void registerObserver(String eventName, Observer observer) {
        List<Observer> list = observers.get(eventName) ;
        // The list for a name is created on first registration and stays in the map even after it
        // is emptied.
        if (list == null) {
            list = new CopyOnWriteArrayList<Observer>() ;
            observers.put(eventName, list) ;
        }
        // Duplicates are not checked, so an observer registered twice receives each event twice.
        list.add(observer) ;
    }

    public synchronized void removeObserver(String eventName, Observer observer) {
        List<Observer> list = observers.get(eventName) ;
        if (list != null) {
            // remove drops one occurrence, so one call undoes one registration.
            list.remove(observer) ;
        }
    }

    public void fire(String eventName, Object... args) {
        List<Observer> list ;
        synchronized (this) {
            list = observers.get(eventName) ;
        }
        if (list != null) {
            // A copy-on-write list iterates over a snapshot taken here.
            for (Observer observer : list) {
                observer.onEvent(eventName, args) ;
            }
        }
    }
}
