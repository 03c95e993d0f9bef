// Stand-in for the legacy Support Library's android.support.v4.app.Fragment, which the build does
// not have (AndroidX only). Glide 3.7.0 names this class in an overload of Glide.with(...), so
// javac needs it to resolve Glide.with(...). Nothing in the app uses it.
package android.support.v4.app;

public class Fragment {
}
