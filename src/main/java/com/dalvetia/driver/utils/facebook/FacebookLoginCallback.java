/*
 * Told by FacebookLoginHelper once a Facebook session is open.
 */
package com.dalvetia.driver.utils.facebook;

public interface FacebookLoginCallback {
    void facebookLoginDone();
}
