/*
 * Blends two packed ARGB colors for animations by interpolating each 8-bit channel separately.
 */
package com.dratetix.passenger.view.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {
    /**
     * 按 A、R、G、B 各通道分别线性插值得到中间颜色
     *
     * @param fraction   决定增加或者减少的比率（计算的时候这个数值从0-1变化）
     * @param startValue 开始时候色值
     * @param endValue   结束时候色值
     * @return 插值后的颜色
     */
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer; any other type throws ClassCastException.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus difference times fraction, truncated toward zero, then
        // shifted back into place. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0 + (int)127.5 =
        // 127 per color channel, so 0xFF7F7F7F.
        return (startA + (int) ((endA - startA) * fraction)) << 24 |
                (startR + (int) ((endR - startR) * fraction)) << 16 |
                (startG + (int) ((endG - startG) * fraction)) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}
