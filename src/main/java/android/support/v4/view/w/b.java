/*
 * Holds one object given at construction and returns it from a().
 */
package android.support.v4.view.w;

public class b
{
    private final Object object;
    
    public b(final Object object) {
        this.object = object;
    }
    
    public Object a() {
        return this.object;
    }
}
