// Stand-in for the update service (SUS) SDK: the events that reach a SUSListener.
package com.lenovo.lps.sus;

public enum EventType {
    SUS_QUERY_RESP, SUS_FAIL_NETWORKUNAVAILABLE, SUS_FINISH
}
