// Stands in for the locale-changer library's resolved pair: supported locale a (stored), locale b (applied).
package com.b.a;

import java.util.Locale;

public final class b_2 {
    public Locale a;
    public Locale b;

    public b_2(Locale supported, Locale applied) {
        this.a = supported;
        this.b = applied;
    }
}
