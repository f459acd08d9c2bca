package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's sound API (no registry serves it). It decodes and plays nothing: play is
 * reported on standard output, and the sound stops by itself after PLAY_TIME per loop.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	
	// how long one loop of any tune lasts, in milliseconds
	public static final long PLAY_TIME = 3000;
	
	private final byte[] data;
	private SoundListener listener;
	private int state = SOUND_STOPPED;
	// counts plays, so a timer of an earlier play does not stop a later one
	private int plays;
	
	public Sound(byte[] data, int type)
	{
		this.data = data;
	}
	
	public void setSoundListener(SoundListener listener)
	{
		this.listener = listener;
	}
	
	public synchronized void play(final int loops)
	{
		System.out.println("Sound.play(" + loops + "): " + data.length + " bytes");
		state = SOUND_PLAYING;
		final int play = ++plays;
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(PLAY_TIME * loops);
				}
				catch (InterruptedException e)
				{
				}
				stopped(play);
			}
		}.start();
	}
	
	public void stop()
	{
		stopped(plays);
	}
	
	// Holds no audio device, so releasing only stops the sound.
	public void release()
	{
		stop();
	}
	
	private void stopped(int play)
	{
		synchronized (this)
		{
			if (play != plays || state == SOUND_STOPPED)
			{
				return;
			}
			state = SOUND_STOPPED;
		}
		if (listener != null)
		{
			listener.soundStateChanged(this, SOUND_STOPPED);
		}
	}
}
