/*
 * Reads the file that MapUtils opens under the name debug, renders its text into a bitmap, and
 * draws that bitmap as an icon texture moved back along the z axis. If loading fails at any step,
 * ready stays false and draw does nothing.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class DebugMarker {

	private Bitmap bitmap = null;
	private IconStyle renderer = null;
	private boolean ready = false;
	
	public DebugMarker(Context context){
		InputStream inputStream = null;
		try {
			inputStream = MapUtils.openFile(context, "debug");
			if(inputStream != null){
				// The whole file is read into one buffer sized by available() and turned into a
				// text bitmap.
				int length = inputStream.available();
				byte[] buffer = new byte[length];
				inputStream.read(buffer);
				this.bitmap = BitmapScaler.createTextBitmap(new String(buffer), 25);
				if(this.bitmap != null){
					ready = true;
				}
			}
		} 
		catch(Throwable e){
			// Failures are only logged, which leaves ready false.
			Log.w("DebugMarker", "Get exection:"+e.getMessage());		
		}
		finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The renderer exists only when the bitmap does, which is also exactly when ready is true,
		// so draw never reaches a null renderer.
		if(this.bitmap != null){
			this.renderer = new IconStyle();
			renderer.setIcon(false, this.bitmap, getDebugText(), 1);
		}
	}
	
	public String getDebugText(){
		return BitmapScaler.getBitmapKey(this.bitmap);
	}
	
	public void draw(GL10 gl, MapView2 mapView){
		if(ready){
			// Push and pop keep the z translation from leaking into later drawing.
			gl.glPushMatrix();
			gl.glTranslatef(0, 0, -mapView.getZDis());
			this.renderer.getTexture(gl, mapView, false).draw(gl);
			gl.glPopMatrix();
			
		}
	}
}
