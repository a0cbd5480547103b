// Stand-in for com.smarteist.autoimageslider.SliderAnimations (autoimageslider, not served by any
// registry): the page transformation, kept by SliderView.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
