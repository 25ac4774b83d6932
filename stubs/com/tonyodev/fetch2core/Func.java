// Stand-in for the Fetch2 download library, which no registry serves: a callback given one value.
package com.tonyodev.fetch2core;

public interface Func<T> {

    void call(T t);
}
