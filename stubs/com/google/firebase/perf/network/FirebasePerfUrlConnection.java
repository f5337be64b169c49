// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), not served
// here: connections are used as they are, without timing them.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
