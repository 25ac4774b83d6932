// Stand-in for the Fetch2 download library, which no registry serves: one block of a download split into
// parts. This stand-in downloads each file whole, so it hands on no blocks.
package com.tonyodev.fetch2core;

/**
 * Empty, unlike Fetch2.
 */
public interface DownloadBlock {
}
