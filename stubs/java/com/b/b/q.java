/* Stand-in for the download library's progress callback (not served). */
package com.b.b;

public interface q {

    void a(long downloaded, long total);
}
