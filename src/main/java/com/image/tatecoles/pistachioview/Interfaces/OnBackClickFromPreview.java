/*
 * Callback contract with one parameterless void method for implementers.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnBackClickFromPreview {
    public void onBackClickFromPreview();
}
