/*
 * Shared constant: one action string, implicitly public, static and final.
 */
package com.norvelio.tableclock;

public interface StaticVariable {
	public final static String KILL_ZOOM_ACTION = "com.norvelio.tableclock.KILL_ZOOM_ACTION";
}
