/*
 * Prints a fixed version string to standard output.
 */
package air.IJANGLEDROIDMultiScreenFullAdsTUNERS;

public class GetVersionCode
{
    static public void main( String[] args )
    {
        System.out.println( "1.0.8" );
    }
}
