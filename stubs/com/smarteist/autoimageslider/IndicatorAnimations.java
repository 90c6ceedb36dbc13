// Stand-in for com.smarteist.autoimageslider.IndicatorAnimations (not the real library): the indicator style used.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM
}
