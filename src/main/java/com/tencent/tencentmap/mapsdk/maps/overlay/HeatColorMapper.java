/*
 * Maps a heat value to an ARGB color. The value is capped at 1 and square-rooted, and the alpha
 * rises with it. Across five bands blue rises first, then green, then red while blue falls, then
 * green falls, and the top band keeps a dimming red.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Color;

import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

public class HeatColorMapper implements HeatOverlayOptions.IColorMapper {
	public int colorForValue(double value) {
		value = value > 1.0D ? 1.0D : value;
		value = (value != 0.0D) ? Math.sqrt(value) : 0.0D;

		int bias = 0;
		int red = 0;
		int green = 0;
		int blue = 0;

		// Value 0.01 becomes 0.1 after the root, giving alpha 42 and blue 229. Value 0.25 becomes
		// 0.5, giving alpha 153, red 127, green 255 and blue 127.
		bias = value < 0.5D ? (int) (255.0D * value * 0.5D / 0.30000001192092896D)
				: (int) (255.0D * (0.5D + 0.5000000596046448D * (value - 0.30000001192092896D)));

		if (value <= 0.0D) {
			red = blue = green = bias = 0;
		} else if (value < 0.125D) {
			green = 0;
			blue = (int) (1020.0D * (0.125D + value));
			red = 0;
		} else if (value < 0.375D) {
			green = (int) (1020.0D * (value - 0.125D));
			blue = 255;
			red = 0;
		} else if (value < 0.625D) {
			red = (int) (1020.0D * (value - 0.375D));
			green = 255;
			blue = (int) (255.0D * (1.0D - 4.0D * (value - 0.375D)));
		} else if (value < 0.875D) {
			red = 255;
			green = (int) (255.0D * (1.0D - 4.0D * (value - 0.625D)));
			blue = 0;
		} else {
			red = (int) (255.0D * Math.max(1.0D - 4.0D * (value - 0.875D), 0.5D));
			green = blue = 0;
		}

		return Color.argb(bias, red, green, blue);
	}
}
