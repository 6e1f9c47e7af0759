/**
 * Stores a homogeneous point as integer x, y, z and w, with w set to 1. transform multiplies the
 * point by a Matrix4 row by row, dividing each term by the matrix's [3][3] entry to undo its
 * fixed-point scale. Each term is truncated separately. project uses viewer_d over z to
 * perspective-divide x and y, flips y, and offsets the result to centre (180, 320). z must be
 * nonzero because x, y and z are all divided by it.
 */
public final class Vec4
{
    
    public int[] coords = new int[4]; // x, y, z, w
    
    
    public Vec4()
    {
        coords[0] = coords[1] = coords[2] = 0;
        coords[3] = 1;
    }
    

    public Vec4( int new_x, int new_y, int new_z )
    {
        coords[0] = new_x;
        coords[1] = new_y;
        coords[2] = new_z;
        coords[3] = 1;
    }
 
    
    public final void set( int new_x, int new_y, int new_z )
    {
        coords[0] = new_x;
        coords[1] = new_y;
        coords[2] = new_z;
        coords[3] = 1;
    }    
    
    
    public final void translate( int dx, int dy, int dz )
    {
        coords[0] += dx;
        coords[1] += dy;
        coords[2] += dz;
    }
    
    
    public final void transform( Matrix4 m )
    {
        int[] r = new int[4];
        
        for ( int y = 0; y < 4; ++y )
        {
            r[y] = 0;
            
            for ( int x = 0; x < 4; ++x )
            {
                r[y] += (coords[x] * m.matrix[y][x]) / (m.matrix[3][3]);
            }
        }
        
        for  ( int i = 0; i < 4; ++i )
        {
            coords[i] = r[i];
        }
    }

    
    /**
     * Handles projecting an existing Vec4 coordinate.
     */  
    public final void project( int viewer_d )
    {
        coords[0] = (180) + ((coords[0] * viewer_d)/coords[2] );
        coords[1] = (320) + ((-1) * ((coords[1] * viewer_d)/coords[2]) );
        coords[2] = -1/coords[2];
    }

}
