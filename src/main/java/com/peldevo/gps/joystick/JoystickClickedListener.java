/*
 * Callbacks for a joystick being pressed and then released.
 */
package com.peldevo.gps.joystick;

public interface JoystickClickedListener {

	public void OnClicked();
	public void OnReleased();
}
