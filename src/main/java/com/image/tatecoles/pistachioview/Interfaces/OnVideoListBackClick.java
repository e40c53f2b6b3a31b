/*
 * Callback contract with a single parameterless method returning nothing.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnVideoListBackClick {
    public void videoListBackClick();
}
