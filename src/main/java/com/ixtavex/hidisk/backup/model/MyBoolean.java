package com.ixtavex.hidisk.backup.model;

/**
 * A boolean a method can fill in for its caller.
 */
public class MyBoolean {
	public boolean value = false;
}
