/*
 * Holds one static, reassignable value shared by all code that reads it.
 */
package renvetro.videoapps.util;

public class markFileUtils {
    /**
     * The title font, as a path under the assets.
     */
    public static String appFontTitle = "fonts/DejaVuSans.ttf";
}
