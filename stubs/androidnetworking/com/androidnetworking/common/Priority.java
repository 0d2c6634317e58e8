// Stand-in for Fast Android Networking's Priority (accepted, not used for ordering).
package com.androidnetworking.common;

public enum Priority {
    MEDIUM, IMMEDIATE
}
