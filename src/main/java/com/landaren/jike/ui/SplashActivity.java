/*
 * A plain class with no members and no behavior.
 */
package com.landaren.jike.ui;

public class SplashActivity {


}
