// Stand-in for the Tencent map engine's component base: holds the context and, once init is
// called, the data source and settings the component serves the engine with.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;

public class BaseMapComponent {
    private final Context context;
    private TileDataSource dataSource;
    private ConfigSettings settings;

    public BaseMapComponent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void init(TileDataSource dataSource, ConfigSettings settings) {
        this.dataSource = dataSource;
        this.settings = settings;
    }
}
