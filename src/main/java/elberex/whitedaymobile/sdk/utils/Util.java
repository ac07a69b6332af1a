/*
 * Small static helpers: a null/blank string test, a success test for integer response codes, and
 * four console log methods. All four log methods print only while the mutable static IsTest is
 * true.
 */
package elberex.whitedaymobile.sdk.utils;

public class Util
{
    private static final String _TagByGentlebreeze = "gentlebreeze";
    private static final boolean _isLog = false;

    public static final boolean IsServerSign = false;    
    /**
     * Defaults to false, so every log method below prints nothing until some code sets this to
     * true.
     */
    public static boolean IsTest;
    
    public static boolean IsStringEmpty( String Query )
    {
        // The null test must come first; the || short-circuit keeps isEmpty/isBlank from running
        // on null. Whitespace-only input such as "  " also returns true.
        return ( ( Query == null ) || Query.isEmpty() || Query.isBlank() );
    }

    public static boolean IsSuccess( int nResponseCode )
    {
        // Only 0 and 200 count. For example, 201 (Complete) or 206 (PartialData) returns false.
        return ( ( nResponseCode == Definition.Request.StatusCode.Success.GetValue() ) ||
                 ( nResponseCode == Definition.Request.StatusCode.Ok.GetValue() ) );
    }
    
    //
    // GENTLEBREEZE START BLOCK {
    //
    public static void LogInfoByGentlebreeze( Object obj )
    {
        // All four log methods behave the same, printing obj to standard output; they differ only
        // in name.
        if ( IsTest )
        {
            System.out.println( obj );
        }
    }
    
    // Console - Log( )
    public static void LogByGentlebreeze( Object obj )
    {
        if ( IsTest )
        {
            System.out.println( obj );
        }
    }

    // Console - LogError
    public static void LogErrorByGentlebreeze( Object obj )
    {
        if ( IsTest )
        {
            System.out.println( obj );
        }
    }

    // Console - StackTrace
    public static void TraceLogByGentlebreeze( Object obj )
    {
        if ( IsTest )
        {
            System.out.println( obj );
        }
    }
    
    //
    // GENTLEBREEZE END BLOCK }
    //
}
