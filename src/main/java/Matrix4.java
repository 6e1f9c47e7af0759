/**
 * Holds a 4x4 integer matrix in fixed point, where the diagonal value 10000 stands for one. The
 * constructor sets a plain identity with ones. Each rotate method instead fills the diagonal with
 * 10000 and then writes the two values from Trig into the block for its axis. Vec4.transform
 * divides every product by matrix[3][3], which scales the result back down.
 */
public final class Matrix4
{
   
    public int[][] matrix = new int[4][4];
    
    public Matrix4()
    {
        setIdentity();
    }
    
    
    private void setIdentity()
    {
        for ( int y = 0; y < 4; ++y )
        {   
            for ( int x = 0; x < 4; ++x ) 
            {
                matrix[y][x] = (y == x) ? 1 : 0;
            }
        }
    }
    
    
    public final void rotateX( int degrees )
    {
        int sin = Trig.cos( degrees );
        int cos = Trig.sin( degrees );
        
        setIdentity();
        
        // rotation about x axis            
        for ( int i = 0; i < 4; ++i )
        {
            matrix[i][i] = 10000;
        }
        
        matrix[1][1] = cos;
        matrix[2][2] = cos;
        matrix[1][2] = -sin;
        matrix[2][1] = sin;
    }

    
    public final void rotateY( int degrees )
    {
        int sin = Trig.cos( degrees );
        int cos = Trig.sin( degrees );
        
        setIdentity();
        
        // rotation about y axis            
        for ( int i = 0; i < 4; ++i )
        {
            matrix[i][i] = 10000;
        }
        
        matrix[0][0] = cos;
        matrix[2][2] = cos;
        matrix[0][2] = sin;
        matrix[2][0] = -sin;
    }

}
