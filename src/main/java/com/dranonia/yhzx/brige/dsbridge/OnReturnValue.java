/*
 * Single-method callback that receives a returned value of type T.
 */
package com.dranonia.yhzx.brige.dsbridge;

public interface OnReturnValue<T> {
    public void onValue(T retValue);
}
