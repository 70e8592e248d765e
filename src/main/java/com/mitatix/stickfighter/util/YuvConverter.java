package com.mitatix.stickfighter.util;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;

// Converts bitmaps to YUV 4:2:0 byte arrays (NV12 or I420 layout).
public class YuvConverter {

    /**
     * Planar layouts give false and semi-planar ones give true. Any other color format throws
     * instead of falling back to a guess.
     */
    public static boolean isSemiPlanarFormat(int format)
    {
        switch(format)
        {
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            return false;
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
            return true;
        default:
            throw new RuntimeException("unknown format " + format);
        }
    }

    /**
     * The bitmap must be at least inputWidth by inputHeight. Rows are read with a stride of
     * inputWidth, and the result is width*height*3/2 bytes; for example, 4x2 gives 8 Y plus 4 UV
     * bytes.
     */
    public static byte [] bitmapToNv21( int inputWidth , int inputHeight , Bitmap scaled ) {
         int [ ] argb = new int[inputWidth * inputHeight];

         scaled.getPixels( argb , 0 , inputWidth , 0 , 0 , inputWidth , inputHeight );

         final int size = inputWidth * inputHeight;
         final byte [ ] yuv = new byte[size * 3/2];
         fillNv21(yuv, argb, inputWidth, inputHeight);

         return yuv;
    }
    
    /**
     * Same size rules as bitmapToNv21, but the output is three planes: for 4x2, Y takes bytes 0-7,
     * U 8-9 and V 10-11.
     */
    public static byte [] bitmapToI420( int inputWidth , int inputHeight , Bitmap scaled ) {
        int [ ] argb = new int[inputWidth * inputHeight];

        scaled.getPixels( argb , 0 , inputWidth , 0 , 0 , inputWidth , inputHeight );

        final int size = inputWidth * inputHeight;
        final byte [ ] yuv = new byte[size * 3/2];
        fillI420(yuv, argb, inputWidth, inputHeight);

        return yuv;
   }
    
    private static void fillNv21( byte[] yuv, int[] argb, int width, int height ) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for ( int j = 0; j < height; j++ ) {
            for ( int i = 0; i < width; i++ ) {

                    // Alpha is masked off and never reaches the output.
                    R = ( argb[index] & 0xff0000 ) >> 16;
                    G = ( argb[index] & 0xff00 ) >> 8;
                    B = ( argb[index] & 0xff );

                    // well known RGB to YUV algorithm, as in fillI420
                    Y = ( ( 66 * R + 129 * G + 25 * B + 128 ) >> 8 ) + 16;
                    // Black gives Y 16, U 128, V 128; white gives Y 235.
                    U = ( ( -38 * R - 74 * G + 112 * B + 128 ) >> 8 ) + 128;
                    V = ( ( 112 * R - 94 * G - 18 * B + 128 ) >> 8 ) + 128;

                    // NV12 has a plane of Y and interleaved planes of UV each sampled by a factor of 2
                    //    meaning for every 4 Y pixels there are 1 U and 1 V.  Note the sampling is every
                    //    other pixel AND every other scanline.
                    yuv[yIndex++] = (byte) ( ( Y < 0 ) ? 0 : ( ( Y > 255 ) ? 255 : Y ) );
                    if ( j % 2 == 0 && index % 2 == 0 ) {
                        yuv[uvIndex++] = (byte) ( ( U < 0 ) ? 0 : ( ( U > 255 ) ? 255 : U ) );
                        yuv[uvIndex++] = (byte) ( ( V < 0 ) ? 0 : ( ( V > 255 ) ? 255 : V ) );
                    }

                index ++;
            }
        }
    }
    
    /**
     * Fills yuv in place and also returns it.
     */
    private static byte[] fillI420( byte[] yuv, int[] argb, int width, int height ) {
        final int frameSize = width * height;
        // One U and one V sample per 2x2 block, so each chroma plane is a quarter of the luma
        // plane.
        final int chromasize = frameSize / 4;

        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = frameSize + chromasize;

        int R, G, B, Y, U, V;
        int index = 0;
        for ( int j = 0; j < height; j++ ) {
            for ( int i = 0; i < width; i++ ) {

                    R = ( argb[index] & 0xff0000 ) >> 16;
                    G = ( argb[index] & 0xff00 ) >> 8;
                    B = ( argb[index] & 0xff );

                    // well known RGB to YUV algorithm
                    Y = ( ( 66 * R + 129 * G + 25 * B + 128 ) >> 8 ) + 16;
                    U = ( ( -38 * R - 74 * G + 112 * B + 128 ) >> 8 ) + 128;
                    V = ( ( 112 * R - 94 * G - 18 * B + 128 ) >> 8 ) + 128;

                    // I420 has a plane of Y followed by a plane of U and a plane of V, each sampled
                    //    by a factor of 2 on every other pixel AND every other scanline.
                    yuv[yIndex++] = (byte) ( ( Y < 0 ) ? 0 : ( ( Y > 255 ) ? 255 : Y ) );
                    // Clamped to 0..255 before the byte cast so out-of-range values cannot wrap
                    // around.
                    if ( j % 2 == 0 && index % 2 == 0 ) {
                        yuv[uIndex++] = (byte) ( ( U < 0 ) ? 0 : ( ( U > 255 ) ? 255 : U ) );
                        yuv[vIndex++] = (byte) ( ( V < 0 ) ? 0 : ( ( V > 255 ) ? 255 : V ) );
                    }

                index ++;
            }
        }
        
        return yuv;
    }
}
