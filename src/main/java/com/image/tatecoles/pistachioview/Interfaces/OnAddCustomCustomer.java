/*
 * Callback contract whose single method receives one customer name string.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnAddCustomCustomer {
    public void onAddCustomCustomer(String customerName);
}
