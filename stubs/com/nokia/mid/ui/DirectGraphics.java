package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API (no registry serves it): draws ARGB 4444 pixels on a MIDP Graphics.
 */
public final class DirectGraphics
{
	private final Graphics graphics;
	
	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}
	
	/**
	 * Only format 4444 (AAAARRRRGGGGBBBB) and no manipulation are drawn. Each channel is widened
	 * to 8 bits; without transparency every pixel is opaque.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
	{
		int[] rgb = new int[width * height];
		for (int row = 0; row < height; row++)
		{
			for (int column = 0; column < width; column++)
			{
				int pixel = pixels[offset + row * scanlength + column];
				int argb = 0;
				for (int shift = 0; shift < 16; shift += 4)
				{
					argb |= ((pixel >> shift) & 0xF) * 0x11 << (shift * 2);
				}
				if (!transparency)
				{
					argb |= 0xFF000000;
				}
				rgb[row * width + column] = argb;
			}
		}
		// Graphics.drawRGB is not clipped by the host, so a partly visible block goes through an
		// image.
		graphics.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
