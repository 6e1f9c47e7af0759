/**
 * Holds a ball's width, height, type and a flags byte that starts at zero.
 */
public final class Ball
{
    public int width, height;
    public byte flags = 0;
    public byte type = 0;
    
    
    public Ball(int ballWidth, int ballHeight, int ballType)
    {
        width = ballWidth;
        height = ballHeight;
        type = (byte) ballType;
        flags = 0;
    }
    
}
