/*
 * Runs as a task that removes one backup session through SessionHandler unless the configuration
 * says to keep it. With keep-up off, removal always happens. With keep-up on, removal happens only
 * in running mode, and only if SessionConfig.checkRunningMode accepts the result of a TCP probe to
 * the configured server IP and port.
 */
package ssc.engine.session.backup;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import ssc.engine.session.SessionConfig;
import ssc.engine.session.SessionHandler;

/**
 * [백업세션 수신WAS] 백업세션 제거...
 */
public class RemoveBackupSession implements Runnable {
	private String sessionId;
	private static final Logger LOG = Logger.getLogger(RemoveBackupSession.class.getName());

	public RemoveBackupSession(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
		boolean removeFlag = false;
		// Decision: keep-up off leads to remove; keep-up on but not in running mode leads to keep;
		// keep-up on in running mode defers to checkRunningMode on the probe result.
		if (SessionConfig.getSessionKeepUp()) {
			if (SessionConfig.isRunningMode()) {
				removeFlag = SessionConfig.checkRunningMode(isServerRunning());
			} else {
				removeFlag = false;
			}
		} else {
			removeFlag = true;
		}

		if (removeFlag)
			SessionHandler.removeBackupSession(sessionId);
		else {
			// The level check keeps the message string from being built when FINE logging is off.
			if (LOG.isLoggable(Level.FINE))
				LOG.fine("Do not remove backup session : Server is Shutdown State!! - " + sessionId);
		}
	}

	/**
	 * 설정된 서버 IP/Port로 소켓 연결이 되는지 확인
	 */
	private boolean isServerRunning() {
		String svrIP = SessionConfig.getServerIP();
		String svrPort = SessionConfig.getServerPort();
		return isServerRunning(svrIP, svrPort);
	}

	/**
	 * Counts a successful connect as running and closes the socket at once. Any exception counts
	 * as not running, including a NumberFormatException from a non-numeric port, and only those
	 * outside the IOException branches are logged. The Socket constructor sets no timeout, so the
	 * OS connect timeout decides how long this can block.
	 */
	private boolean isServerRunning(String svrIP, String svrPort) {
		boolean running = false;
		Socket sck = null;
		try {
			sck = new Socket(svrIP, Integer.parseInt(svrPort));
			running = true;
		} catch (UnknownHostException e) {
			running = false;
		} catch (ConnectException e) {
			running = false;
		} catch (IOException e) {
			running = false;
		} catch (Exception e) {
			running = false;
			LOG.severe("Server running check:  " + e.getMessage());
		} finally {
			try {
				if (sck != null)
					sck.close();
			} catch (Exception e) {
			}
		}

		return running;
	}
}
