package com.dalvetia.driver.module.activities;

/**
 * Registration state shared by the sign-up steps: whether it began from a Facebook login.
 */
public class RegisterScreen {
    public static boolean facebookLogin = false;
}
