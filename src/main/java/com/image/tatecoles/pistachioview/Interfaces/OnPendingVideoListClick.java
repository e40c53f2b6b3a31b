/*
 * Callback contract whose single method receives a boxed Long identifier, possibly null.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnPendingVideoListClick {
    public void pendingVideoListClick(Long id);
}
