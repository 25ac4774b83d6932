// Stand-in for the Fetch2 download library, which no registry serves: the networks a download may use.
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch2 has more values.
     */
    ALL
}
