package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's sound API (no registry serves it).
 */
public interface SoundListener
{
	void soundStateChanged(Sound sound, int event);
}
