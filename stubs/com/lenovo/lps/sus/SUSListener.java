// Stand-in for the update service (SUS) SDK: hears its events on the main thread.
package com.lenovo.lps.sus;

public interface SUSListener {
    void onUpdateNotification(EventType eventType, String param, Object reserveParam, long extra);
}
