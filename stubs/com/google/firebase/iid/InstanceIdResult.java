// Stand-in for Firebase's InstanceIdResult: the real one comes from Google's servers, which this machine lacks.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
