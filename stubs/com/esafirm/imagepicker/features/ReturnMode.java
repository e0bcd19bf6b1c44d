/*
 * Stand-in for com.esafirm.imagepicker's ReturnMode (the library is not served here): when the
 * picker returns on its own after a pick.
 */
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, ALL, CAMERA_ONLY, GALLERY_ONLY
}
