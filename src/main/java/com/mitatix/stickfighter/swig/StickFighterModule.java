/*
 * Forwards each call unchanged to the same-named native method in StickFighterModuleJNI and
 * returns that method's int result.
 */
package com.mitatix.stickfighter.swig;

public class StickFighterModule {

    public static int BeginVideoEncoding(String outputFileName, int videoBitRate, int videoWidth, int videoHeight, int videoFrameRate){
        return StickFighterModuleJNI.BeginVideoEncoding(outputFileName, videoBitRate, videoWidth, videoHeight, videoFrameRate);
    }

    /**
     * The byte array goes to the native side as is; nothing here checks its length against the
     * video size.
     */
    public static int WriteImage(byte[] rgb888aBytes){
        return StickFighterModuleJNI.WriteImage(rgb888aBytes);
    }

    public static int FinishVideoEncoding() {
        return StickFighterModuleJNI.FinishVideoEncoding();
    }

}
