// Stand-in for com.smarteist.autoimageslider.SliderAnimations (not the real library): the slide transition used.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
