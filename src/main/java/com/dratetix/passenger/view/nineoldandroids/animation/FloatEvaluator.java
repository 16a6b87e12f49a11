/*
 * Linearly interpolates between two numbers as floats. Example: 10 to 20 at fraction 0.25 gives
 * 12.5.
 */
package com.dratetix.passenger.view.nineoldandroids.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // Fractions outside 0 to 1 extrapolate past the endpoints.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
