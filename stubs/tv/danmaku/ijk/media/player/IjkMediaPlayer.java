/*
 * Stand-in for the car's customised native camera player, which no registry serves: no native
 * library is loaded here. The screens call these at start and end.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
