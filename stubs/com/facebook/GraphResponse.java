// Stand-in for the Facebook SDK's GraphResponse (facebook-core): every response of the stand-in is an error,
// as the Graph API can't be reached from here.
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "GraphResponse{error=" + error + "}";
    }
}
