package recordTest;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into the file at path, as AMR narrowband in a 3GP container.
 */
public class AudioRecorder {

	/**
	 * Record while the microphone is being written to the file; Stop before start and after stop.
	 */
	public enum AudioRecorderStates {
		Record, Stop
	}

	private MediaRecorder recorder;
	public String path;
	public AudioRecorderStates mRecodingState = AudioRecorderStates.Stop;

	/**
	 * A recorder with no file yet: path stays null until a recorder for a file replaces it.
	 */
	public AudioRecorder() {
	}

	public AudioRecorder(String path) {
		this.path = path;
	}

	/**
	 * Makes the file's folder when it is missing, then starts recording. Throws IOException when
	 * the folder cannot be made or the recorder cannot be prepared.
	 */
	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Could not create the folder " + directory.getPath());
		}

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
		mRecodingState = AudioRecorderStates.Record;
	}

	/**
	 * Stops and releases the recorder; the file at path then holds the recording.
	 */
	public void stop() throws IOException {
		recorder.stop();
		recorder.release();
		recorder = null;
		mRecodingState = AudioRecorderStates.Stop;
	}
}
