package android.support.v4.view.w;

/**
 * Holds the object given at construction; a() returns that same reference.
 */
public class b
{
    private final Object a;
    
    public b(final Object a) {
        this.a = a;
    }
    
    public Object a() {
        return this.a;
    }
}
