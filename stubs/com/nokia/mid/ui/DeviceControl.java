package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API (no registry serves it). There is no vibra: the call is reported on
 * standard output.
 */
public final class DeviceControl
{
	private DeviceControl()
	{
	}
	
	public static void startVibra(int frequency, long duration)
	{
		System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
	}
}
