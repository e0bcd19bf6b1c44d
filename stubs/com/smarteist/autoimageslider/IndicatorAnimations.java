/*
 * Stand-in for com.smarteist:autoimageslider's indicator animation names (the library is not served
 * here). SliderView draws a plain dot indicator whatever the choice.
 */
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
