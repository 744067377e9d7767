/*
 * Stand-in of the camera player SDK's OnStateChangeListener. The app only declares a field of
 * this type and never sets or calls it, so it has no members.
 */
package com.SearchSource;

public interface OnStateChangeListener {
}
