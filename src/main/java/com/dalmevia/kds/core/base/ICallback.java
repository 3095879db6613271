/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.dalmevia.kds.core.base;

public interface ICallback<T> {
    void callback(T param);
}
