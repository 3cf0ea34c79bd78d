/*
 * Single-method interface that supplies an Android View.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

public interface ViewProvider {

	View getView();
}
