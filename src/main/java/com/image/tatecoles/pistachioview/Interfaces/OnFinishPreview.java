/*
 * Callback contract whose only method takes no arguments, returns nothing.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnFinishPreview {
    public void onFinishPreview();
}
