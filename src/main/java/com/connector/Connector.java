/*
 * Keeps one process-wide holder whose fields ThoiLoan.onCreate fills and other code reads through
 * instance().
 */
package com.connector;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Holds what the bridges share: the game's activity, its saved bundle and the game view. ThoiLoan
 * fills the fields in onCreate.
 */
public class Connector
{
    private static Connector _inst;

    public Activity mainActivity;
    public Bundle mainBundle;
    public GLSurfaceView glSurface;

    /**
     * Creates the holder on first call without any locking; every later call returns that same
     * object.
     */
    public static Connector instance()
    {
        if (_inst == null)
        {
            _inst = new Connector();
        }
        return _inst;
    }
}
