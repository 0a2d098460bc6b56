/*
 * Stand-in for the phone's media player engine, which the host lacks: a Robolectric shadow of
 * android.media.MediaPlayer (on top of Robolectric's ShadowMediaPlayer, which keeps the play position
 * and state) that, when given a file, reads the file's video duration from the MP4 itself (jcodec's
 * demuxer) so that preparing and playing the file runs for that long. A file that is not an MP4 gets
 * no duration, as the engine would refuse it.
 */
package standin;

import android.media.MediaPlayer;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class MediaStandIn extends ShadowMediaPlayer {
	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		try {
			MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(path)));
			int durationMs = (int) (mp4.getVideoTracks().get(0).getMeta().getTotalDuration() * 1000);
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(durationMs, 0));
		} catch (IOException | RuntimeException e) {
			// not a playable MP4: no duration is known for it
		}
		super.setDataSource(path);
	}
}
