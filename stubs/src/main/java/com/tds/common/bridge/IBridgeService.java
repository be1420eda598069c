/*
 * Stand-in for the maker's engine bridge (that SDK can't be had here): a service the game calls.
 */
package com.tds.common.bridge;

public interface IBridgeService {
}
