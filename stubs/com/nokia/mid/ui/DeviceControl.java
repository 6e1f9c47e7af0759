/*
 * Stand-in for the Nokia UI API's DeviceControl, which drives the phone's vibration motor.
 * No registry serves com.nokia.mid.ui and this machine has no motor: a call only prints
 * what the motor was asked to do, so that a run shows when the game vibrates.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int frequency, long duration)
    {
        // Prints instead of running the motor, as the Nokia API does.
        System.out.println("vibra " + frequency + " " + duration);
    }
}
