// Stand-in for the support library's activity base, which is served only as an AAR that Maven
// can't put on a class path. Every member that MainActivity calls of it is android.app.Activity's.
package android.support.v7.app;

public class c extends android.app.Activity {
}
