/*
 * A two-value choice read by DensityUtil when it builds a Glide request.
 */
package com.dratetia.support.image;

/**
 * How a loaded image is cached: ALL keeps it in memory and on disk, NONE loads it afresh each time.
 */
public enum CacheStrategy {
    ALL,
    NONE
}
