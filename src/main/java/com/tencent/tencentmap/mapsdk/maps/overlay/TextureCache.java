/*
 * Tracks GL texture ids by tile key and defers their deletion. remove and releaseAll queue ids
 * into a direct int buffer, and deleteTextures, which needs the GL context, deletes every queued
 * id at once and empties the queue.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class TextureCache {
	private Hashtable<String, Integer> textureNames = new Hashtable<String, Integer>();
	// Texture ids queued for deletion on the GL thread
	private IntBuffer textureIds;

	public TextureCache() {
		allocateBuffer();
	}

	private void allocateBuffer() {
		if (textureIds == null) {
			// 1200 bytes hold 300 ints, so at most 300 ids can wait between deleteTextures calls.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1200);
			byteBuffer.order(ByteOrder.nativeOrder());
			textureIds = byteBuffer.asIntBuffer();
		}
	}

	public void put(String name, int textureId) {
		textureNames.put(name, textureId);
	}

	// 0 when no texture is kept under the name
	public int get(String name) {
		Integer textureId = textureNames.get(name);
		return textureId == null ? 0 : textureId;
	}

	public void deleteTextures(GL10 gl) {
		if (textureIds != null) {
			// position is the count of queued ids; rewinding lets GL read them from index 0.
			int position = textureIds.position();
			if (position > 0) {
				((Buffer) textureIds).rewind();
				gl.glDeleteTextures(position, textureIds);
				((Buffer) textureIds).clear();
			}
		}
	}

	/**
	 * Queues every tracked id, deletes them right away and then forgets all names.
	 */
	public void releaseAll(GL10 gl) {
		if (textureIds != null) {
			Iterator<String> iter = textureNames.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				int textureId = textureNames.get(key);
				textureIds.put(textureId);
			}
			deleteTextures(gl);
		}
		textureNames.clear();
	}

	public void remove(String tileKey) {
		Integer textureId = textureNames.remove(tileKey);
		if (textureId != null) {
			textureIds.put(textureId.intValue());
		}
	}
}
