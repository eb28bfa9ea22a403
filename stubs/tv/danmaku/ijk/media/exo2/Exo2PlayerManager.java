// Stand-in for GSYVideoPlayer's ExoPlayer engine marker class (no decoding here).
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
