/*
 * Callback contract declaring one parameterless void method, implicitly public.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnUpload {
    void onUpload();
}
