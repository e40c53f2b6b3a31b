/*
 * Callback contract with exactly one parameterless void method to implement.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnConfirmAddLead {
    public void onConfirmAddLead();
}
