// Stand-in for com.google.firebase.FirebaseApp (Firebase): initializeApp connects to nothing and
// sends nothing.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
