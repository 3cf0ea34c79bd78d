package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

/**
 * Thin front for a PolylineEngine: each call passes the polyline id on to the engine. After
 * detach() every guarded call returns without effect, and addPolyline returns null.
 */
public final class PolylineWrapper {

    private PolylineEngine overlay = null;

    public PolylineWrapper(PolylineEngine polyline) {
        overlay = polyline;
    }

    /**
     * Drops the engine reference; the wrapper cannot be reattached afterwards.
     */
    public void detach() {
        if (overlay != null) {
            overlay = null;
        }
    }

    /**
     * 添加折线
     *
     * @param options - 折线选项
     * @return [com.tencent.tencentmap.mapsdk.maps.model.Polyline]
     */
    public final Polyline addPolyline(PolylineOptions options) {
        if (overlay == null) {
            return null;
        }
        // The wrapper passes itself so the created Polyline can route its later calls back through
        // it.
        return overlay.addPolyline(options, this);
    }

    /**
     * 移除折线
     *
     * @param id - 折线id
     */
    public final void showPolyline(String id) {
        if (null == overlay) {
            return;
        }
        overlay.removePolyline(id);
    }


    /**
     * 设置折线颜色
     *
     * @param id    - 折线id
     * @param color - 折线颜色
     */
    public final void setColor(String id, int color) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylineColor(id, color);
    }

    /**
     * 设置折线渐变色
     *
     * @param id           - 折线id
     * @param colorStops   渐变色类型数组
     * @param indexOfStops 每段渐变色的下标
     */
    public final void setPattern(String id, int[] colorStops, int[] indexOfStops) {
        // Both arrays are handed on as given; their lengths and contents are checked, if at all,
        // by the engine.
        if (null == overlay) {
            return;
        }
        overlay.setPolylineColorStops(id, colorStops, indexOfStops);
    }

    /**
     * 设置折线是否为大地线
     *
     * @param id   - 折线id
     * @param flag - true：设为大地线，false：设为普通线
     */
    public final void setGeodesic(String id, boolean flag) {
        if (overlay == null) {
            return;
        }
        overlay.setPolylineVisible(id, flag);
    }

    /**
     * 设置折线顶点数据
     *
     * @param id     - 折线id
     * @param points - 折线点坐标集合
     */
    public final void setPoints(String id, List<LatLng> points) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylinePoints(id, points);
    }

    /**
     * 设置折线颜色显示区间
     *
     * @param id    - 折线id
     * @param begin - 颜色显示起始点
     * @param end   - 颜色显示终止点
     */
    public final void setColorRange(String id, int begin, int end) {
        if (null == overlay) {
            return;
        }
        // begin and end are passed on unchanged as the range for the engine.
        overlay.setPolylineDash(id, begin, end);
    }

    /**
     * 清除折线点信息
     *
     * @param id - 折线id
     */
    public final void clearPoints(String id) {
        if (null == overlay) {
            return;
        }
        overlay.erasePolyline(id);
    }

    /**
     * 设置折线可见
     *
     * @param id   - 折线id
     * @param flag - true：折线可见，false：折线不可见
     */
    public final void setVisible(String id, boolean flag) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylineDotted(id, flag);
    }

    /**
     * 设置折线箭头
     *
     * @param id   - 折线id
     * @param flag - 是否显示箭头
     */
    public final void setArrow(String id, boolean flag) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylineGeodesic(id, flag);
    }

    /**
     * 设置折线宽度
     *
     * @param id    - 折线id
     * @param width - 折线宽度
     */
    public final void setWidth(String id, float width) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylineWidth(id, width);
    }

    /**
     * 设置折线z-index
     *
     * @param id     - 折线id
     * @param zIndex - 折线z-index
     */
    public final void setZIndex(String id, float zIndex) {
        if (null == overlay) {
            return;
        }
        overlay.setPolylineZIndex(id, zIndex);
    }

    /**
     * 清除折线
     */
    public final void clearAll() {
        if (null == overlay) {
            return;
        }
        // Clears all polylines held by the engine, not only one id.
        overlay.clearPolylines();
    }


    /**
     * 设置折线点击事件监听
     *
     * @param clickListener - 折线点击事件
     */
    public void setOnPolylineClickListener(TencentMap.OnPolylineClickListener clickListener) {
        if (null == overlay) {
            return;
        }
        // The engine keeps a single listener; a new one replaces the old.
        overlay.setOnPolylineClickListener(clickListener);
    }

    /**
     * 设置折线名称
     *
     * @param id    - 折线id
     * @param title - 折线名称
     */
    public void setTag(String id, String title) {
        if (null == overlay) {
            return;
        }
        // Forwards the title as the polyline's label through the engine.
        overlay.setPolylineTitle(id, title);
    }

}
