/*
 * Passes UI settings such as gesture switches, the scale view, zoom controls and compass or logo
 * positions on to a UiSettingsEngine. Once release drops the engine, update and every setter do
 * nothing and every getter returns false, so callers need no null checks of their own.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class UiSettingsWrapper {

    private UiSettingsEngine settings = null;

    public UiSettingsWrapper(UiSettingsEngine uiSettings) {
        settings = uiSettings;
    }

    public void update() {
        if (settings != null) {
            // Asks the engine to reset its settings; does nothing after release.
            settings.resetSettings();
        }
    }

    public void release() {
        if (settings != null) {
            settings = null;
        }
    }

    public void setCompassEnabled(boolean flag) {
        if (settings != null) {
            settings.setCompassEnabled(flag);
        }
    }

    public void setZoomGesturesEnabled(boolean flag) {
        if (settings != null) {
            settings.setZoomGesturesEnabled(flag);
        }
    }

    public void setScrollGesturesEnabled(boolean flag) {
        if (settings != null) {
            settings.setScrollGesturesEnabled(flag);
        }
    }

    public void setRotateGesturesEnabled(boolean flag) {
        if (settings != null) {
            settings.setRotateGesturesEnabled(flag);
        }
    }

    public void setTiltGesturesEnabled(boolean flag) {
        if (settings != null) {
            settings.setTiltGesturesEnabled(flag);
        }
    }

    public void setScaleViewEnabled(boolean flag) {
        if (settings != null) {
            // Scale view here means the engine's scale-controls setting.
            settings.setScaleControlsEnabled(flag);
        }
    }

    public void setZoomControlsEnabled(boolean flag) {
        if (settings != null) {
            settings.setZoomControlsEnabled(flag);
        }
    }

    public void setIndoorSwitchEnabled(boolean flag) {
        if (settings != null) {
            settings.setLogoEnabled(flag);
        }
    }

    public void setLogoEnabled(boolean flag) {
        if (settings != null) {
            settings.setMyLocationButtonEnabled(flag);
        }
    }

    public boolean isZoomGesturesEnabled() {
        // After release this also returns false, so a false result cannot tell a disabled gesture
        // from a released wrapper.
        return settings != null ? settings.isZoomGesturesEnabled() : false;
    }

    public boolean isScrollGesturesEnabled() {
        return settings != null ? settings.isScrollGesturesEnabled() : false;
    }

    public boolean isRotateGesturesEnabled() {
        return settings != null ? settings.isRotateGesturesEnabled() : false;
    }

    public boolean isTiltGesturesEnabled() {
        return settings != null ? settings.isTiltGesturesEnabled() : false;
    }

    public boolean isScaleViewEnabled() {
        return settings != null ? settings.isScaleControlsEnabled() : false;
    }

    public boolean isZoomControlsEnabled() {
        return settings != null ? settings.isZoomControlsEnabled() : false;
    }

    public boolean isIndoorSwitchEnabled() {
        return settings != null ? settings.isLogoEnabled() : false;
    }

    /**
     * The position value goes to the engine unchanged; the engine gives it its meaning.
     */
    public void setLogoPosition(int position) {
        if (settings != null) {
            settings.setLogoPosition(position);
        }
    }

    public void setCompassPosition(int position) {
        if (settings != null) {
            settings.setCompassPosition(position);
        }
    }

}
