// Stand-in for the Tencent map engine's render helper: the GL-side resources a line renderer
// draws with (the engine is not rebuilt, so it holds nothing of its own).
package com.tencent.map.lib.gl;

public class RenderHelper {
}
