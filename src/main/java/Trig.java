public final class Trig
{
    
    // The game measures its angles from the x axis: 0 is to the right, 90 straight ahead
    // (straight up on the screen). It takes the across part (x) from sin and the ahead or up part from cos.
    
    /**
     * Across part of an angle in whole degrees: its cosine, in 14-bit fixed point (1.0 is 16384).
     */
    public static int sin( int degrees )
    {
        return cos( degrees + 90 );
    }
    
    
    /**
     * Ahead or up part of an angle in whole degrees: its sine, in 14-bit fixed point (1.0 is 16384).
     */
    public static int cos( int degrees )
    {
        // Java's % keeps the sign, so adding 360 brings negatives into 0..359: -30 becomes 330.
        double radians = Math.toRadians( ((degrees % 360) + 360) % 360 );
        
        // Rounds to the nearest step: 0.5 gives 8192.
        return (int) Math.floor( Math.sin( radians ) * 16384 + 0.5 );
    }

}
