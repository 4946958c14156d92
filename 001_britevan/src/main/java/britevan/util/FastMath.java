package britevan.util;

/**
 * A collection of fast algorithms for simple mathematical operations.
 * This class uses tables to implement sin, cos, atan and atan2 quickly
 * at low accuracy.
 */
public final class FastMath {
    /**
     * One table entry per angle unit in the first quadrant, 8192 = ANG_SCALE/4, so sin can index
     * it directly.
     */
    private static final int sintabSize = 8192;
    
    //sintab contains values from 0 to 64k representing sin(x)
    //that is, 65536 is 1.0 and 32768 is 0.5
    private static final int[] sintab = new int[sintabSize];
    
    /**
     * Note pi equals ANG_Q2 in angle units: half of a full turn, 32768.
     */
    public static final int pi = 16384;
    
    public static final int ANG_SCALE = 32768;
    /**
     * Angles wrap modulo 32768 by masking. This needs ANG_SCALE to be a power of two.
     */
    private static final int ANG_SCALE_MASK = 32767;

    public static final int ANG_Q1 = ANG_SCALE/4;
    public static final int ANG_Q2 = ANG_SCALE/2;
    public static final int ANG_Q3 = ANG_Q2+ANG_Q1;

    //atantab maps tangent values in the range 0..32 to angles
    private static final short[] atantab = new short[sintabSize];

    private static final float atanMaxReal = 32;
    //16.16 arguments at or above this are computed directly instead of from atantab
    private static final int atanMax = (int)atanMaxReal << 16;
    /**
     * Shifting a 16.16 tangent right by 8 gives index tan*256, which spans 0..8191 for tangents
     * below 32 (8192/32 = 256).
     */
    private static final int atanUnitShift = 16 - 8;
    
    static {
        //init tables
        Timer t = new Timer("FastMath/init");
        Timer sint = new Timer("FastMath/sintab");
        Timer att = new Timer("FastMath/atantab");
        t.start();
        sint.start();
        for (int i = 0; i < sintab.length; i++) {
            // Entry i is sin(i/8192 of 90 degrees) scaled by 65536. Example: i 4096 gives about
            // 46341.
            sintab[i] = (int)Math.round(Math.sin((i*Math.PI/2)/sintab.length)*65536);
        }
        sint.stop();
        att.start();
        for (int i = 0; i < atantab.length; i++) {
            // Index i covers tangent i*32/8192 = i/256, matching atanUnitShift.
            float tan = ((float)i/sintab.length)*atanMaxReal;
            float angle = (float)Math.atan(tan);
            atantab[i] = (short)float_radiansToAngle(angle);
        }
        att.stop();
        t.stop();
        t.dump();
        sint.dump();
        att.dump();
    }

    //returns a value from -65536 to 65536 (16.16) based on the angle
    public static int sin(int ang) {
        ang = ang & ANG_SCALE_MASK;
        if (ang < ANG_Q1) {
            //0 -> 90
            return sintab[ang];
        } else if (ang < ANG_Q2) {
            //90 -> 180
            return sintab[(ANG_Q2-1)-ang];
        } else if (ang < ANG_Q3) {
            //180 -> 270
            return -sintab[ang - ANG_Q2];
        } else {
            //270 -> 360
            return -sintab[(ANG_SCALE-1) - ang];
        }
    }
    
    //returns a value from -65536 to 65536 (16.16) based on the angle
    public static int cos(int ang) {
        // Cosine is sine shifted by a quarter turn. The mask in sin handles the wrap.
        return sin(ang + ANG_Q1);
    }
    
    /* takes a 16.16 tangent and returns the angle in ANG_SCALE units */
    public static int atan(final int x) {
        // Tangents of magnitude 32 or more bypass the table and call Math.atan, since the table
        // covers only 0..32.
        if (x >= atanMax || x <= -atanMax) return float_radiansToAngle((float)Math.atan(x/65536.0));
        else if (x >= 0) return atantab[x >> atanUnitShift];
        else return -atantab[(-x) >> atanUnitShift];
    }
    
    /* returns the angle in ANG_SCALE units */
    public static int atan2(int y, int x) {
        // x = 0 maps to Integer.MAX_VALUE, which gives a quarter turn. y << 16 overflows when |y|
        // is 32768 or more.
        int angle = atan(x != 0 ? Math.abs((y << 16) / x) : Integer.MAX_VALUE);
        int config = 0;
        if (x < 0) config |= 1;
        if (y < 0) config |= 2;
        // Bit 0 means x is negative and bit 1 means y is negative. Each case moves the
        // first-quadrant angle into its quadrant.
        switch(config) {
            case 0:
                return angle;
            case 2:
                return -angle;
            case 3:
                return angle - ANG_Q2;
            case 1:
                return ANG_Q2 - angle;
            default:
                throw new Error("Unreachable");
        }
    }
    
    /* returns the angle in ANG_SCALE units */
    static int float_degreesToAngle(float degrees) {
        // Example: 90 degrees gives 90*32768/360 = 8192 = ANG_Q1.
        return Math.round(degrees*ANG_SCALE/360);
    }
    
    /* returns the angle in ANG_SCALE units */
    public static int float_radiansToAngle(float rads) {
        return float_degreesToAngle((rads*180)/(float)Math.PI);
    }

    public static int angleToDegrees(int ang) {
        // Integer math truncates, and ang*360 overflows for |ang| above about 5.9 million.
        return ang*360/ANG_SCALE;
    }

    public static int degreesToAngle(int deg) {
        return deg*ANG_SCALE/360;
    }
    
    //Integer square root by Newton iterations
    public static int sqrt(int square) {
        if (square == 0) return 0;

        // Starts at a power of two at or above the root and runs Newton steps until they stop
        // decreasing. Negative inputs are not rejected.
        int result = 1 << ((significantBits(square) + 1) >> 1);
        for (int i = 0; i < 16; i++) {
            int next = (result + square / result) >> 1;
            if (next >= result) break;
            result = next;
        }
        return result;
    }
    
    /** 
     * x and y are integers that represent fixed-point
     * numbers with an imaginary decimal point after 16
     * bits (so 0x00020000 is 2). This function divides
     * one fixed-point number by another and returns a 16.16 fixed
     * point result
     */
    public static int fp1616div(int x, int y) {
        //make x and y both 32.32, and divide
        return (int)(((((long)x) << 32)/y) >> 16);
    }
    
    /** 
     * x is an integer that represents fixed-point
     * numbers with an imaginary decimal point after 16
     * bits (so 0x00020000 is 2). This function finds the
     * square root and returns a 16.16 fixed
     * point result
     */
    public static int fp1616sqrt(int x) {
        // Starts at (x+1.0)/2 and takes 8 Newton steps in 16.16. A zero x would make a later step
        // divide by zero.
        int result = (x + 0x10000) >> 1;
        
        for (int i = 0; i < 8; i++) {
            result = (result + fp1616div(x, result)) >> 1;
        }
        
        return result;
    }
    
    public static int significantBits(int bits){
        int c;
        int mask;
            
        // Counts down from bit 31 to the highest set bit. Example: 5 gives 3, 0 gives 0, and any
        // negative value gives 32.
        for(c=32, mask=Integer.MIN_VALUE; c>0 && (bits&mask)==0; c--, mask>>=1);
        return c;
    }

    ///
    // ln(10)
    //
    private static final float ln10 = (float)Math.log(10);

    /**
     * Returns the base 10 logarithm of <tt>x</tt>.
     */
    public static float float_log10(float x) {
      return (float)Math.log(x) / ln10;
    }


    // The table tens[x] maps from x to pow(10,x)
    //
    private static final int[] tens = {1,10,100,1000,10000,100000,1000000,10000000,100000000,1000000000};


    ///
    // Returns the integer base 10 logarithm of <tt>x</tt>, where <tt>x</tt>>=0.
    // log10int(x) is the largest integer <tt>r</tt> such that pow(10,r)<=x.
    // For <tt>x</tt> = 0, the return value is smallest int, namely 0x80000000.
    //
    public static int log10(int x) {

      if (x<0) throw new IllegalArgumentException("x < 0");

      if (x == 0 ) return Integer.MIN_VALUE;
    
      // Example: 999 stops at tens[3] and returns 2.
      for (int i=0; i<tens.length; i++) if (x<tens[i]) return i-1;
      return tens.length-1;
    }


    ///
    // Returns pow(10,r) for integer <tt>r</tt>, where r is between 0 and 9.
    //
    public static int pow10(int x) {
      if (x>=0 && x<tens.length) return tens[x];
      else throw new IllegalArgumentException("invalid x: "+x);
    }


    ///
    // Returns the greatest multiple of b <i>lesser</i> or equal to a.
    public static int floor(int a, int b) {
      int ret;
      int mod = a%b;
      // Java % takes the sign of a, so negatives need -b to round down. Example: floor(-7,5) =
      // -10.
      if (mod>0)
	ret = a-mod;
      else if (mod<0)
	ret = a-mod-b;
      else
	ret = a;
      return ret;
    }

    ///
    // Returns the smallest multiple of b <i>greater</i> or equal to a.
    public static int ceil(int a, int b) {
      int ret;
      int mod = a%b;
      // Example: ceil(7,5) = 10 and ceil(-7,5) = -5.
      if (mod>0) ret = a-mod+b;
      else if (mod<0) ret = a-mod;
      else ret = a;
      return ret;
    }

    ///
    // Returns the smallest multiple of b <i>greater</i> or equal to a.
    public static long ceil(long a, long b) {
      long ret;
      long mod = a%b;
      if (mod>0) ret = a-mod+b;
      else if (mod<0) ret = a-mod;
      else ret = a;
      return ret;
    }

    public static void movingAverage(int[] src, int src_offset, int[] results, int results_offset, int length, int bwidth) {
        if(src_offset < 0)
            throw new IllegalArgumentException("srcOffset < 0: "+src_offset);
        if(results_offset < 0)
            throw new IllegalArgumentException("dstOffset < 0: "+results_offset);
        if(length < 0)
            throw new IllegalArgumentException("length < 0: "+length);
        if(bwidth < 0)
            throw new IllegalArgumentException("width < 0: "+bwidth);
        if(src_offset + length > src.length)
            throw new IllegalArgumentException("src violates bounds");
        if(results_offset + length > results.length)
            throw new IllegalArgumentException("dst violates bounds");
        
        // The window is clamped to length so it fits inside the source range.
        bwidth = bwidth > length ? length : bwidth;
        
        final int srci_end = src_offset+length;
        for(int src_i=src_offset, dst_i=results_offset; src_i<srci_end; src_i++, dst_i++) {
            int i0 = src_i-bwidth/2;
            // The window is clamped to stay entirely within src_offset..srci_end, so edge outputs
            // average an off-center window of full width.
            i0 = i0 < src_offset ? src_offset : ( i0 > srci_end-bwidth ? srci_end-bwidth : i0 );
            
            int accumulator = 0;
            int pw = 0;
            final int i0_width = i0+bwidth;
            for(int i=i0; i<i0_width; i++) {
                int w = 256;
                // The weight is always 256, so this is a plain sum. A bwidth of 0 with length
                // greater than 0 makes pw 0 and the division below throws.
                accumulator = accumulator + (src[i]*w)/256;
                pw += w;
            }
            results[dst_i] = accumulator/(pw/256);
        }
    }
}
