// Stand-in for com.bumptech.glide.load.d.a.l (Glide image loader, the downsample strategies c and e
// the app passes with its transforms).
package com.bumptech.glide.load.d.a;

public final class l {
    public static final l c = new l();
    public static final l e = new l();
}
