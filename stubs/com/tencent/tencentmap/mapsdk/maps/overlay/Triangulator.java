// Stand-in for the Tencent map engine's polygon triangulator: ear clipping of a simple polygon
// given as x,y pairs (either winding), answering its triangles as x,y pairs, three points each.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class Triangulator {
    public float[] triangulate(float[] xy) {
        int n = xy.length / 2;
        List<Integer> left = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            left.add(i);
        }
        float sign = Math.signum(signedArea(xy));
        List<Float> out = new ArrayList<Float>();
        int guard = 0;
        while (left.size() > 3 && guard < n * n) {
            guard++;
            boolean clipped = false;
            for (int i = 0; i < left.size(); i++) {
                int a = left.get((i + left.size() - 1) % left.size()), b = left.get(i), c = left.get((i + 1) % left.size());
                if (cross(xy, a, b, c) * sign <= 0 || containsOther(xy, left, a, b, c)) {
                    continue;
                }
                add(out, xy, a, b, c);
                left.remove(i);
                clipped = true;
                break;
            }
            if (!clipped) {
                break;
            }
        }
        if (left.size() == 3) {
            add(out, xy, left.get(0), left.get(1), left.get(2));
        }
        float[] result = new float[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    private static float signedArea(float[] xy) {
        int n = xy.length / 2;
        float area = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += xy[2 * i] * xy[2 * j + 1] - xy[2 * j] * xy[2 * i + 1];
        }
        return area;
    }

    private static float cross(float[] xy, int a, int b, int c) {
        return (xy[2 * b] - xy[2 * a]) * (xy[2 * c + 1] - xy[2 * a + 1])
                - (xy[2 * b + 1] - xy[2 * a + 1]) * (xy[2 * c] - xy[2 * a]);
    }

    private static boolean containsOther(float[] xy, List<Integer> left, int a, int b, int c) {
        for (int p : left) {
            if (p == a || p == b || p == c) {
                continue;
            }
            float d1 = cross(xy, a, b, p), d2 = cross(xy, b, c, p), d3 = cross(xy, c, a, p);
            boolean negative = d1 < 0 || d2 < 0 || d3 < 0, positive = d1 > 0 || d2 > 0 || d3 > 0;
            if (!(negative && positive)) {
                return true;
            }
        }
        return false;
    }

    private static void add(List<Float> out, float[] xy, int a, int b, int c) {
        for (int p : new int[]{a, b, c}) {
            out.add(xy[2 * p]);
            out.add(xy[2 * p + 1]);
        }
    }
}
