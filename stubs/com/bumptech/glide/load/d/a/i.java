// Stand-in for com.bumptech.glide.load.d.a.i (Glide image loader, a bitmap transformation the app
// passes to RequestBuilder.b).
package com.bumptech.glide.load.d.a;

public final class i {
}
