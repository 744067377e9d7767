/*
 * Stand-in of the camera player SDK's PushSyncResultCore (result of a push sync). The app only
 * declares a field of this type and never fills or reads it.
 */
package com.Player.Core;

public class PushSyncResultCore {
}
