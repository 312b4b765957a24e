// Stand-in for pl.droidsonroids.gif.AnimationListener (android-gif-drawable), whose native
// library can't load on the JVM: told each time the GIF finishes one loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
