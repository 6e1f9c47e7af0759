public final class Trig
{
    
    /**
     * Sine of an angle in whole degrees, in 14-bit fixed point (1.0 is 16384).
     */
    public static int sin( int degrees )
    {
        double radians = Math.toRadians( ((degrees % 360) + 360) % 360 );
        
        return (int) Math.floor( Math.sin( radians ) * 16384 + 0.5 );
    }
    
    
    /**
     * Cosine of an angle in whole degrees, in 14-bit fixed point (1.0 is 16384).
     */
    public static int cos( int degrees )
    {
        return sin( degrees + 90 );
    }

}
