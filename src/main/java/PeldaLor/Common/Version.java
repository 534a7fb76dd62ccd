package PeldaLor.Common;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The version text is a fixed major part joined by a dot to either a fixed minor part or a
 * timestamp taken from the code's location.
 */
public class Version {
    private static final String vMajorVer = "1.3";
    private static final String vMinorVer = "20231110.1";

    //---------------------------------------------------------------------------------
    //Name:            vGetJarCreationTimeByClassName
    //Description:     Passes the Object 'Class Symbol'
    //Param 1:         The invoking class uses its own symbol: 'xxx.class'
    //Param 2:         None
    //Param 3:         None
    //Return:          Jar File Last-Modified Time
    //---------------------------------------------------------------------------------
    private static String vGetJarCreationTimeByClassName(Class<?> cls) 
    {
        try 
        {
            // This is the jar or class directory the class was loaded from; a class with no code
            // source makes this throw and fall to the catch.
            String cls_path = cls.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            File jar_file = new File(cls_path);

            Path path = Paths.get(jar_file.toString());
            // The attributes are not used, but the call throws when the path is missing, which
            // returns the error text instead of a zero timestamp from lastModified.
            java.nio.file.Files.readAttributes(path, BasicFileAttributes.class);

            Date last_modified = new Date(jar_file.lastModified());

            // The pattern gives eight date digits, a dot and six time digits, in the local time
            // zone.
            return new SimpleDateFormat("yyyyMMdd.HHmmss").format(last_modified);
        } 
        catch (Exception ex) 
        {
            // The error text is returned, not thrown, and its newlines carry into
            // GetFullVerInfo(Class).
            return "\nError in vGetJarCreationTimeByClassName(Class<?> cls)\n";
        }
    }

    /*
     * Return the major revision string
     */
    public static String GetMajorVerInfo()
    {
        return vMajorVer;
    }

    /*
     * Return the minor revision string
     */
    public static String GetMinorVerInfo()
    {
        return vMinorVer;
    }

    /*
     * Return the full revision string
     */
    public static String GetFullVerInfo()
    {
        return GetMajorVerInfo() + "." + GetMinorVerInfo();
    }

    /*
     * Return the minor revision string, taken from the jar's last-modified time
     */
    public static String GetMinorVerInfo(Class<?> class_name)
    {
        // Unlike the no-argument overload, this reads the file time on every call.
        return vGetJarCreationTimeByClassName(class_name);
    }

    /*
     * Return the full revision string
     */
    public static String GetFullVerInfo(Class<?> class_name)
    {
        return GetMajorVerInfo() + "." + GetMinorVerInfo(class_name);
    }
}
