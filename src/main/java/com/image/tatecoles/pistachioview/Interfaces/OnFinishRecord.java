/*
 * Callback contract with one void, argument-free method for implementers.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnFinishRecord {
    public void finishedRecord();
}
