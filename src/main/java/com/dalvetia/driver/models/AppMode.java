/*
 * Two-valued mode enum, NORMAL or DEBUG, with no attached data.
 */
package com.dalvetia.driver.models;

public enum AppMode {
  NORMAL, DEBUG
}
