/*
 * Stand-in for the support library's RenderScript Element (not served): the kind of one cell of
 * an allocation. Only U8_4, four 8 bit channels as in an ARGB_8888 bitmap, is used.
 */
package android.support.v8.renderscript;

public class Element {
    final RenderScript mRS;

    private Element(RenderScript rs) {
        mRS = rs;
    }

    public static Element U8_4(RenderScript rs) {
        rs.checkAlive();
        return new Element(rs);
    }
}
