package com.elrevex.enterprisehouse100.lib_zxing.view;

import com.google.zxing.ResultPoint;

/**
 * The class implements an interface with its own fully qualified name, so the compiler resolves
 * the interface to this class itself.
 */
public final class ResultPointCallback implements com.elrevex.enterprisehouse100.lib_zxing.view.ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint dot) {
        viewfinderView.addPossibleResultPoint(dot);
    }
}
