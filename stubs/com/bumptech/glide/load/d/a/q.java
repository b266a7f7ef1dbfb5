// Stand-in for com.bumptech.glide.load.d.a.q (Glide image loader, a bitmap transformation the app
// passes to RequestBuilder.a).
package com.bumptech.glide.load.d.a;

public final class q {
}
