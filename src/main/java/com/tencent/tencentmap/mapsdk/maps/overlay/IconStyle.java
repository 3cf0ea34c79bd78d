/*
 * Holds an icon for the normal state and optionally one for the selected state, and turns the
 * chosen one into a GL texture only when first asked. Icons with the same name share a texture id
 * through the map view's texture cache.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * 定义标志物图标的类
 * 标志物有普通状态和选中状态，可以仅给定普通状态图标或同时给出两种状态图标。
 */
public class IconStyle {
	
	protected IconHolder normalIcon = null;
	protected IconHolder selectedIcon = null;
	public float scale = 0;
	public boolean useSelected = false;
	
	public static class IconHolder {
		public Bitmap bitmap;
		protected String name;
		protected int resourceId;
		protected IconTexture texture;
		public IconTexture loadTexture(GL10 gl, MapView2 mapview){
			// A cached id of 0 means nothing is cached. The texture is rebuilt when none exists,
			// when nothing is cached or when the cached id differs from the one held; only a fresh
			// upload is written back.
			int texid = mapview.textureCache.get(name);
			if (texture == null || texid == 0 || texture.getTextureId() != texid){
				// resourceId goes into IconTexture's anchor parameter, so a value of 1 centers the
				// quad vertically.
				texture = new IconTexture(gl, bitmap, resourceId, texid);
				if (texid == 0){
					mapview.textureCache.put(name, texture.getTextureId());
				}
			}
			return texture;
		}
	}
	
	public IconStyle(){
	}

	public void setIcon(boolean selected, Bitmap bitmap, String name, int resourceId){
		// A null bitmap or name is ignored and the earlier holder stays.
		if (bitmap != null && name != null){
			IconStyle.IconHolder holder = new IconStyle.IconHolder();
			holder.bitmap= bitmap;
			holder.name = name;
			holder.resourceId = resourceId;
			if (selected){
				selectedIcon = holder;
			}else{
				normalIcon = holder;
			}			
		}		
    }
	
	public IconTexture getTexture(GL10 gl, MapView2 mapview, boolean selected){
		// Selected falls back to the normal icon; with neither set the result is null.
		IconStyle.IconHolder holder = normalIcon;
		if (selected && selectedIcon != null){
			holder = selectedIcon;
		}
		if (holder != null){
			return holder.loadTexture(gl, mapview);
		}
		return null;
	}
	
	public IconHolder getIcon(boolean selected){
		IconStyle.IconHolder holder = normalIcon;
		if (selected && selectedIcon != null){
			holder = selectedIcon;
		}
		return holder;
	}

}
