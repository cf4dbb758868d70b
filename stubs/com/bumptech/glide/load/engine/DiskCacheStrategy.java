// Stand-in for Glide's DiskCacheStrategy; the loader stand-in keeps no disk cache, so the strategy constant ALL
// is only passed along.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();
}
