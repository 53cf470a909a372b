/*
 * Interpolates two ARGB colours for animations by blending red, green and blue in linear light
 * rather than in the stored gamma-encoded values. Alpha is blended linearly as-is. A single shared
 * instance is exposed through getInstance.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorEvaluator implements TypeEvaluator {
    private static final ColorEvaluator INSTANCE = new ColorEvaluator();
    
    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Each channel is unpacked to 0..1 and the colour channels are raised to the power 2.2 to
        // approximate linear intensity; start and end must be Integer, or the cast throws.
        int startInt = ((Integer)startValue).intValue();
        float startA = (float)(startInt >> 24 & 255) / 255.0F;
        float startR = (float)Math.pow((double)((float)(startInt >> 16 & 255) / 255.0F), 2.2D);
        float startG = (float)Math.pow((double)((float)(startInt >> 8 & 255) / 255.0F), 2.2D);
        float startB = (float)Math.pow((double)((float)(startInt & 255) / 255.0F), 2.2D);
        int endInt = ((Integer)endValue).intValue();
        float endA = (float)(endInt >> 24 & 255) / 255.0F;
        float endR = (float)Math.pow((double)((float)(endInt >> 16 & 255) / 255.0F), 2.2D);
        float endG = (float)Math.pow((double)((float)(endInt >> 8 & 255) / 255.0F), 2.2D);
        float endB = (float)Math.pow((double)((float)(endInt & 255) / 255.0F), 2.2D);
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);
        a *= 255.0F;
        // Raising to 1/2.2 re-encodes the blended value; for example, opaque black to opaque white
        // at fraction 0.5 gives linear 0.5, then 0.5^(1/2.2) = 0.7297, and 0.7297 × 255 = 186, so
        // the result is 0xFFBABABA rather than 0xFF808080.
        r = (float)Math.pow((double)r, 0.45454545454545453D) * 255.0F;
        g = (float)Math.pow((double)g, 0.45454545454545453D) * 255.0F;
        b = (float)Math.pow((double)b, 0.45454545454545453D) * 255.0F;
        return Integer.valueOf(Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b));
    }
}
