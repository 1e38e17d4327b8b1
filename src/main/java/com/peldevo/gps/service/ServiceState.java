/*
 * Commands carried in intent extras that drive both services.
 */
package com.peldevo.gps.service;

import java.io.Serializable;

public enum ServiceState implements Serializable {
    None,
    Start,
    Pause,
    Stop,
    AdMob_Start,
    AdMob_Pause,
}
