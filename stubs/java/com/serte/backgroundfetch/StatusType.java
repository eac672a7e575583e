/*
 * Stand-in for the vendor background-fetch library's StatusType (no registry serves it): how a background
 * request ended.
 */
package com.serte.backgroundfetch;

public enum StatusType {
    NO_ERRORS,
    ERROR
}
