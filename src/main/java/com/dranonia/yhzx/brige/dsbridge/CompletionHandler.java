/*
 * Callback through which an asynchronous result of type T is reported.
 */
package com.dranonia.yhzx.brige.dsbridge;

public interface CompletionHandler<T> {
    void complete();
    void complete(T retValue);
    void setProgressData(T value);
}
