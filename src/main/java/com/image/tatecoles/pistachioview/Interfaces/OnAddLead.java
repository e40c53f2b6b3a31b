/*
 * Marker type declaring no methods; implementing it adds no members.
 */
package com.image.tatecoles.pistachioview.Interfaces;

public interface OnAddLead {
}
