package com.uzmap.pkg.uzmodules.uzWx;

import org.json.JSONObject;

/** Stand-in for the app engine's uzWx module: the callback a page sets for mini program launches. */
public class UzWx {
    public static Callback miniToApp;

    public interface Callback {
        void success(JSONObject json, boolean delete);
    }
}
