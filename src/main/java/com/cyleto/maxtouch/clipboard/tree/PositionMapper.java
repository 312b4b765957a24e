/*
 * Maps a group index and a child index to one index.
 */
package com.cyleto.maxtouch.clipboard.tree;

public interface PositionMapper {
    int computeIndex(int group, int child);
}
