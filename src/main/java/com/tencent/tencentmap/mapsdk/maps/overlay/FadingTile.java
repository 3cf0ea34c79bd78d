/*
 * Carries one map tile, identified by level, column and row, from bitmap to screen. Handing in a
 * bitmap marks the tile loaded and starts a fade-in; the first draw on the GL thread uploads the
 * bitmap into a TextureTile and recycles it, and each draw applies the current fade alpha. The
 * alpha field is written by the animator's listener and read by updateAlpha. A fade-out can run
 * later and reports its end through OnFadeListener.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class FadingTile {
	private final int level;
	private final int col;
	private final int row;
	private ScreenPoint anchor;
	private ScreenPoint screenPos;
	private float alpha = 0.0F;

	private FadeAnimator fadeAnimation;

	/**
	 * Only the alpha callback does any work: it copies each animated value into alpha, which
	 * updateAlpha then hands to GL.
	 */
	private Animator.AnimatorUpdateListener animationListener = new Animator.AnimatorUpdateListener() {
		public void onAlpha(float value) {
			FadingTile.this.alpha = value;
		}

		public void onScale(float width, float height, float centerX, float centerY) {
		}

		public void onStep(int len, int step) {
		}

		public void onTranslate(float x, float y) {
		}

		public void onRotate(float degree) {
		}
	};
	/**
	 * Volatile, so a write made when the bitmap arrives is visible to the thread that calls draw.
	 */
	private volatile boolean loaded = false;
	private boolean fadingIn = true;
	private Bitmap bitmap = null;
	private TextureTile texture;

	public boolean drawn = false;

	public FadingTile(int level, int col, int row) {
		this.level = level;
		this.col = col;
		this.row = row;
	}

	/**
	 * Texture cache key; level 12, column 3, row 5 gives "12_3_5".
	 */
	public String key() {
		return this.level + "_" + this.col + "_" + this.row;
	}

	/**
	 * Does nothing unless a bitmap is held. Otherwise it stops any running fade and drops the
	 * texture reference together with the bitmap.
	 */
	public void recycleBitmap() {
		if (this.bitmap != null) {
			if (this.fadeAnimation != null) {
				this.fadeAnimation.stop();
				this.fadeAnimation = null;
			}
			this.bitmap.recycle();
			this.bitmap = null;
			this.texture = null;
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FadingTile)) {
			return false;
		}
		FadingTile tile = (FadingTile) o;
		if ((this.level != tile.level) || (this.col != tile.col) || (this.row != tile.row)) {
			return false;
		}

		return true;
	}

	/**
	 * Tile (1, 2, 3) hashes to 7 + 22 + 39 = 68. Distinct tiles may share a hash, and equals tells
	 * them apart.
	 */
	public int hashCode() {
		return this.level * 7 + this.col * 11 + this.row * 13;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(24);
		sb.append(this.level).append("-").append(this.col).append("-").append(this.row).append("-");

		return sb.toString();
	}

	public int getLevel() {
		return this.level;
	}

	public int getCol() {
		return this.col;
	}

	public int getRow() {
		return this.row;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Marks the tile loaded before any texture exists, so the next draw builds the texture from
	 * the bitmap. The fade runs from the given alpha to 1 over 250 ms.
	 */
	public void startFadeIn(float alpha, TextureTile texture) {
		this.texture = texture;
		this.loaded = true;
		this.alpha = alpha;
		this.fadeAnimation = new FadeAnimator(alpha, 1.0F);
		this.fadeAnimation.setUpdateListener(this.animationListener);
		this.fadeAnimation.setDuration(250L);
		this.fadeAnimation.startAnimation(null, null);
	}

	/**
	 * A null bitmap is ignored and leaves the tile unloaded.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			this.bitmap = bitmap;
			startFadeIn(0.0F, null);
		}
	}

	/**
	 * Fades from full opacity to zero over 1000 ms whatever the current alpha is. Clearing
	 * fadingIn makes updateAlpha settle at 0 instead of 1.
	 */
	public void startFadeOut(final OnFadeListener listener) {
		this.fadeAnimation = new FadeAnimator(1.0F, 0.0F);
		this.fadeAnimation.setUpdateListener(this.animationListener);
		this.fadeAnimation.setDuration(1000L);
		this.fadeAnimation.startAnimation(null, null);
		this.fadeAnimation.setAnimatorListener(new Animator.AnimatorListener() {
			public void onAnimationFinish() {
				listener.onFadeFinished(FadingTile.this);
			}

			public void onAnimationStart() {
			}
		});
		this.fadingIn = false;
	}

	// Applies the current fade alpha; once the animation ends the final alpha is fixed
	protected boolean updateAlpha(GL10 gl) {
		boolean finished = false;
		if (this.fadeAnimation != null) {
			this.fadeAnimation.update();
			finished = this.fadeAnimation.isRunning();
			gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);
			// Once the animator has stopped, alpha is pinned to the end value of the current
			// direction and applied again.
			if (!finished) {
				if (this.fadingIn) {
					this.alpha = 1.0F;
					gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);
				} else {
					this.alpha = 0.0F;
					gl.glColor4f(this.alpha, this.alpha, this.alpha, this.alpha);
				}
			}
		}
		return finished;
	}

	public boolean draw(GL10 gl, HeatOverlay2 map) {
		boolean finished = false;
		try {
			// Until startFadeIn has run, nothing is drawn and false is returned.
			if (this.loaded) {
				// The texture is built here because uploading needs the GL context. The bitmap is
				// recycled right after the upload, so it cannot be uploaded a second time.
				if ((this.texture == null) && (!this.bitmap.isRecycled())) {
					this.texture = new TextureTile(this.bitmap, gl, map, key());
					this.bitmap.recycle();
				}

				this.drawn = true;
				finished = updateAlpha(gl);
				this.texture.draw(gl);
				// Resets the color to opaque white so the fade alpha does not tint whatever draws
				// next. An exception above skips this reset and is swallowed.
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			}
		} catch (Exception e) {
		}
		return finished;
	}

	/**
	 * Same steps as the HeatOverlay2 variant; only the TextureTile constructor differs.
	 */
	public boolean draw(GL10 gl, TileOverlay map) {
		boolean finished = false;
		try {
			if (this.loaded) {
				if ((this.texture == null) && (!this.bitmap.isRecycled())) {
					this.texture = new TextureTile(this.bitmap, gl, map, key());
					this.bitmap.recycle();
				}

				this.drawn = true;
				finished = updateAlpha(gl);
				this.texture.draw(gl);
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			}
		} catch (Exception e) {
		}
		return finished;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public TextureTile getTexture() {
		return this.texture;
	}

	public ScreenPoint getScreenPos() {
		return this.screenPos;
	}

	public void setScreenPos(ScreenPoint pos) {
		this.screenPos = pos;
	}

	public ScreenPoint getAnchor() {
		return this.anchor;
	}

	public void setAnchor(ScreenPoint anchor) {
		this.anchor = anchor;
	}

	public static abstract interface OnFadeListener {
		public abstract void onFadeFinished(FadingTile tile);
	}
}
