/*
 * Callback contract declaring a single parameterless method that returns nothing.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnConfirmAddCustomer {
    public void onConfirmAddCustomer();
}
