/*
 * Sends one player command as a UDP datagram to the address stored under preference_playerIP, on
 * port 65534. Each public method only builds the command text, for example play(42) gives
 * "play=42", and runs this task. Because an AsyncTask can be executed only once, each command
 * needs a new instance. doInBackground prefixes the stored code and an equals sign, sends the
 * packet without waiting for a reply, and returns an error message or null. onPostExecute shows
 * any error as an alert on the main thread.
 */
package id.co.solnoren.android.library;

import android.os.AsyncTask;
import android.util.Log;

import id.co.solnoren.android.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PlayerCommand extends AsyncTask<String, String, String> {
	protected Activity activity;

	public PlayerCommand(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Uses the thread pool rather than AsyncTask's serial default, so commands sent by separate
	 * instances can go out concurrently.
	 */
	private void execute(String parameter) {
		super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameter);
	}

	public void call() {
		execute("call");
	}

	public void clear() {
		execute("clear");
	}

	public void effect(int value) {
		execute("effect=" + value);
	}

	/**
	 * The get* methods only send their command; nothing in this class reads a reply.
	 */
	public void getEffectVocalVolume() {
		execute("getEffectVocalVolume");
	}

	public void getLamp() {
		execute("getLamp");
	}

	public void getScore() {
		execute("getScore");
	}

	public void getLampScore() {
		execute("getLampScore");
	}

	public void getVolume() {
		execute("getVolume");
	}

	public void keyDown() {
		execute("keyDown");
	}

	public void keyUp() {
		execute("keyUp");
	}

	public void lampOff() {
		execute("lampOff");
	}

	public void lampOn() {
		execute("lampOn");
	}

	public void micDown() {
		execute("micDown");
	}

	public void micUp() {
		execute("micUp");
	}

	public void midi() {
		execute("midi");
	}

	public void pause() {
		execute("pause");
	}

	public void pauseMovie() {
		execute("pauseMovie");
	}

	public void play(int musicId) {
		execute("play=" + musicId);
	}

	public void playPlaylist(int id, int order) {
		execute("playPlaylist=" + id + ":" + order);
	}

	public void playMovie(int id) {
		execute("playMovie=" + id);
	}

	public void playTelevision(int id) {
		execute("playTelevision=" + id);
	}

	public void prior(int musicId) {
		execute("prior=" + musicId);
	}

	public void remove(int musicId) {
		execute("remove=" + musicId);
	}

	public void recAudio() {
		execute("recAudio");
	}

	public void recVideo() {
		execute("recVideo");
	}

	public void repeat() {
		execute("repeat");
	}

	public void reserve(int id) {
		execute("reserve=" + id);
	}

	public void scoreOff() {
		execute("scoreOff");
	}

	public void scoreOn() {
		execute("scoreOn");
	}

	public void seekBackward() {
		execute("seekBackward");
	}

	public void seekForward() {
		execute("seekForward");
	}

	public void seekMovieBackward() {
		execute("seekMovieBackward");
	}

	public void seekMovieForward() {
		execute("seekMovieForward");
	}

	public void stop() {
		execute("stop");
	}

	public void stopMovie() {
		execute("stopMovie");
	}

	public void start() {
		execute("start");
	}

	public void tempoDown() {
		execute("tempoDown");
	}

	public void tempoUp() {
		execute("tempoUp");
	}

	public void vocal() {
		execute("vocal");
	}

	public void volumeUp() {
		execute("volUp");
	}

	public void volumeDown() {
		execute("volDown");
	}

	public void volumeMovieUp() {
		execute("volMovUp");
	}

	public void volumeMovieDown() {
		execute("volMovDown");
	}

	public void volMic1() {
		execute("volMic1");
	}

	public void volMic2() {
		execute("volMic2");
	}

	public void volMic3() {
		execute("volMic3");
	}

	@Override
	protected String doInBackground(String... params) {
		// The stored player address is resolved here on the worker thread, because a host name
		// lookup may block.
		String playerIp = Static.getSetting(this.activity, R.string.preference_playerIP);

		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(playerIp);
		} catch (UnknownHostException e) {
			return e.getMessage();
		}

		// The payload is "<code>=<command>", for example "<code>=volUp", encoded with the platform
		// default charset.
		String string = Static.getSetting(this.activity, R.string.preference_code) + "=" + params[0];
		byte[] byteArray = string.getBytes();
		Log.i("test", params[0]);
		DatagramPacket datagramPacket = new DatagramPacket(byteArray, byteArray.length, inetAddress, 65534);
		DatagramSocket datagramSocket;
		try {
			datagramSocket = new DatagramSocket();
		} catch (SocketException e) {
			return e.getMessage();
		}
		// The socket is closed on both the failure and the success path.
		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			datagramSocket.close();
			return e.getMessage();
		}
		datagramSocket.close();
		return null;
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		super.onPostExecute(errorMessage);
		if (errorMessage != null) {
			Static.handleError(this.activity, errorMessage);
		}
	}
}
