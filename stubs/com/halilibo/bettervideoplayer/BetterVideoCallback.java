// Stand-in for the BetterVideoPlayer library's callback interface, which no registry serves.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {

    /** a(player): started. */
    void a(BetterVideoPlayer player);

    /** b(player): paused. */
    void b(BetterVideoPlayer player);

    /** c(player): preparing. */
    void c(BetterVideoPlayer player);

    /** d(player): prepared. */
    void d(BetterVideoPlayer player);

    /** a_(percent): buffering. */
    void a_(int percent);

    /** a(player, error): an error. */
    void a(BetterVideoPlayer player, Exception e);

    /** e(player): completed. */
    void e(BetterVideoPlayer player);

    /** a(player, showing): the controls were toggled. */
    void a(BetterVideoPlayer player, boolean isShowing);
}
