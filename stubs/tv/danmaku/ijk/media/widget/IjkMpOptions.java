/*
 * Stand-in for the car's customised native camera player, which no registry serves: the stand-in
 * player plays nothing that options would tune, so they are taken and left unused.
 */
package tv.danmaku.ijk.media.widget;

public class IjkMpOptions {
    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
    }

    public void setPlayerOption(String name, String value) {
    }
}
