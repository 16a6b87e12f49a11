package com.dratetix.passenger.view.nineoldandroids.animation;

/**
 * Maps a fraction to a value between startValue and endValue.
 */
public interface TypeEvaluator<T> {

    /**
     * @param fraction   决定增加或者减少的比率（计算的时候这个数值从0-1变化）
     * @param startValue 开始的值
     * @param endValue   结束的值
     */
    T evaluate(float fraction, T startValue, T endValue);
}
