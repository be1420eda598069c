package com.tds.xdg.authorization;

/**
 * TDSXDG authorization resources id
 */
public final class R {
  private R() {
  }
}
