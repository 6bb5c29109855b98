/* Stand-in for the download library's future (not served): a running transfer. */
package com.b.a.b;

public interface e<T> {

    e<T> a(f<T> callback);

    /** Cancels the transfer; its callback is not called after this. */
    void b();

    boolean isCancelled();
}
