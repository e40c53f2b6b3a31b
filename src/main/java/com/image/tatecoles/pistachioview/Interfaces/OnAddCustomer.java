/*
 * Callback contract with a single parameterless method returning nothing.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnAddCustomer {
    public void onAddCustomer();
}
