/*
 * Single callback that passes an int selector to the implementer's onHelpClicked.
 */
package com.dalvetia.driver.interfaces;

public interface HelpInterface {
  public void onHelpClicked(int helpNum);
}
