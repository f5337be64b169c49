// Stand-in for Huawei HMS ML Kit document skew correction (com.huawei.hms.mlsdk), not served here.
package com.huawei.hms.mlsdk.dsc;

import android.graphics.Point;

public class MLDocumentSkewDetectResult {
    private final int resultCode;
    private final Point leftTopPosition;
    private final Point rightTopPosition;
    private final Point leftBottomPosition;
    private final Point rightBottomPosition;

    public MLDocumentSkewDetectResult(int resultCode, Point leftTopPosition, Point rightTopPosition,
                                      Point leftBottomPosition, Point rightBottomPosition) {
        this.resultCode = resultCode;
        this.leftTopPosition = leftTopPosition;
        this.rightTopPosition = rightTopPosition;
        this.leftBottomPosition = leftBottomPosition;
        this.rightBottomPosition = rightBottomPosition;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Point getLeftTopPosition() {
        return leftTopPosition;
    }

    public Point getRightTopPosition() {
        return rightTopPosition;
    }

    public Point getLeftBottomPosition() {
        return leftBottomPosition;
    }

    public Point getRightBottomPosition() {
        return rightBottomPosition;
    }
}
