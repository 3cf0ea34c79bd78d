package com.elrevex.enterprisehouse100.lib_zxing.view;

import com.google.zxing.ResultPoint;

/**
 * Hands each possible result point the decoder finds on to the viewfinder.
 */
public final class ResultPointCallback implements com.google.zxing.ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint dot) {
        viewfinderView.addPossibleResultPoint(dot);
    }
}
