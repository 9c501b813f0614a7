/*
 * Single callback contract whose implementer supplies the no-argument goToHome action.
 */
package com.dalvetia.driver.interfaces;

public interface GoToHomeInterface
{
    public void goToHome();
}
