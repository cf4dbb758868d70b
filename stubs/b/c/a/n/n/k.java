// Stand-in for the obfuscated Glide DiskCacheStrategy (b.c.a.n.n.k); the loader stand-in keeps no disk cache,
// so the strategy constant a is only passed along.
package b.c.a.n.n;

public class k {
    public static final k a = new k();
}
