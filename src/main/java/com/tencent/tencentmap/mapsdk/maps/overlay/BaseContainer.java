/*
 * Empty generic type passed to overlay listeners as the owning container.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class BaseContainer<T> {
}
