/*
 * Stand-in for Adjust's log levels (Adjust can't be had here).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
