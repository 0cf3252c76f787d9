/*
 * Plain public fields with no logic; SongEditActivity fills all four from its trimmed mp3.
 */
package brasalia.videocollage.config;

/**
 * The song chosen for the collage: musicUrl is played in the editor, audioPath is joined by the
 * export, and audioDuration is the length of audioPath in milliseconds.
 */
public class AppConfig {
    public String musicUrl;
    public String musicName;
    public String audioPath;
    public long audioDuration;
}
