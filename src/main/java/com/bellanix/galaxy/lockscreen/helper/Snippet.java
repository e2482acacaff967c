/*
 * Declares only a private constant and has no behavior.
 */
package com.bellanix.galaxy.lockscreen.helper;

public class Snippet {

    private static final String PREFS_NAME = "defaultLauncher";

}
