/*
 * Stand-in for the maker's base SDK's region (that SDK can't be had here).
 */
package com.tds;

public enum TDSRegionType {
    CN, IO
}
