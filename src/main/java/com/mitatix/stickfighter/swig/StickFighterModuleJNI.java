/*
 * Declares the native entry points that StickFighterModule wraps; the class is package-private, so
 * code outside this package reaches them only through that wrapper.
 */
package com.mitatix.stickfighter.swig;

class StickFighterModuleJNI {

    public final static native int BeginVideoEncoding(String outputFileName, int videoBitRate, int videoWidth, int videoHeight, int videoFrameRate);

    public final static native int WriteImage(byte[] rgb888aBytes);

    public final static native int FinishVideoEncoding();

}
