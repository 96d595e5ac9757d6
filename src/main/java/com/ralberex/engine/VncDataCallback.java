package com.ralberex.engine;

/**
 * Receiver of remote desktop data, handed to VncStartView and called by the native side.
 */
public interface VncDataCallback
{
}
