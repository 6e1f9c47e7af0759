public final class Ball
{
    public int x, y;
    public byte flags = 0;
    public byte type = 0;
    
    
    public Ball(int posX, int posY, int ballType)
    {
        x = posX;
        y = posY;
        type = (byte) ballType;
        flags = 0;
    }
    
}
