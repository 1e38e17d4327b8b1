/*
 * Callbacks for joystick movement as pan and tilt, release, and return to center.
 */
package com.peldevo.gps.joystick;

public interface JoystickMovedListener {

	public void OnMoved(int pan, int tilt);
	public void OnReleased();
	public void OnReturnedToCenter();
}
