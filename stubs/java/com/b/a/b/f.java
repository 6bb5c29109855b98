/* Stand-in for the download library's callback (not served). */
package com.b.a.b;

public interface f<T> {

    /** The result, or null and the exception when the transfer failed. */
    void a(Exception e, T result);
}
