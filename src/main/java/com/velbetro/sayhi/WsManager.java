/*
 * Keeps a chat WebSocket running for ChatService and hands control back to it when the socket
 * can't be used. start builds a wss URL from the host, the session and the last seen timestamp,
 * then opens a WsSocket; WsListener reports open, close, failure and text back here. A Handler on
 * the constructing thread drives three delayed messages: restart, a 20 s "kpl" keep-alive, and a 7
 * s abandon check that calls onSocketAbandoned unless the server answered with r=200. Data frames
 * (r=0) carry events, which are sorted by time and passed to the event handler.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;

import app.billing.AppUtil;
import app.chat.Event;
import logging.Logger;
import app.request.ConnectionChecker;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WsManager implements WsSocket.Listener {
	private static final String TAG_WS_EVENT = "WSEvent";
	private static final int WS_MSG_KEEP_ALIVE = 12345;
	private static final int WS_MSG_INIT_AGAIN = 23456;
	private static final int MSG_ABANDON_SOCKET = 34567;

	/**
	 * Counts start attempts since the last parsed server message; onSocketMessage resets it, and
	 * start opens no socket once it passes 300.
	 */
	private static int reconnectCount;

	/**
	 * True from start until abandon, stop or a 509 frame; a socket that opens while this is false
	 * is closed at once.
	 */
	private boolean connected = false;
	private WsSocket socket;
	private String host;
	/**
	 * Static, so every manager builds its URL from the last ts a data frame carried, or from a
	 * value set by setLastTimestamp.
	 */
	private static long lastTimestamp;
	private Handler handler;
	/**
	 * True between start and the socket opening, failing or sending r=200; while it is set,
	 * onSocketClosed ignores closes.
	 */
	private boolean waiting = false;
	private boolean stopped = false;
	private String session = "";
	private final ChatService owner;
	/**
	 * Set by the server's r=200 reply; the abandon check gives the socket up if this is still
	 * false.
	 */
	private boolean acked = false;
	private boolean retried = false;

	public WsManager(ChatService ctx) {
		owner = ctx;
		// new Handler() binds to the calling thread's Looper and throws if there is none, so the
		// fallback prepares one for this thread and runs it.
		try {
			handler = new WsHandler();
		} catch (Exception ignored) {
			Looper.prepare();
			handler = new WsHandler();
			Looper.loop();
		}
	}

	/**
	 * Keep-alive and restart are cancelled before the close, so no queued message reopens the
	 * socket, and ChatService is told last.
	 */
	private void abandonSocket() {
		connected = false;
		owner.useSocket = false;
		handler.removeMessages(WS_MSG_KEEP_ALIVE);
		handler.removeMessages(WS_MSG_INIT_AGAIN);
		try {
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		} catch (Exception e) {
			Logger.error(TAG_WS_EVENT, "ERROR in _abandonAndUseComet", e);
		}
		owner.onSocketAbandoned();
	}

	private static String buildUrl(String host, String session) {
		try {
			return "wss://"+host+"/e/"+URLEncoder.encode(session, "UTF-8")+"/"+lastTimestamp;
		} catch (Exception e) {
			Logger.error(TAG_WS_EVENT, "ERROR in _generateFetch:", e);
		}
		return "";
	}

	/**
	 * INIT_AGAIN stays queued, but start returns at once while stopped, so no socket opens until
	 * resume.
	 */
	public void stop() {
		stopped = true;
		connected = false;
		handler.removeMessages(WS_MSG_KEEP_ALIVE);
		handler.removeMessages(MSG_ABANDON_SOCKET);
		if (socket != null) {
			socket.close();
		}
	}

	public void start(String host) {
		try {
			if (stopped) {
				return;
			}
			// Without network nothing is opened, and start calls itself again in 15 s.
			if (!AppUtil.isNetworkConnected(owner.context)) {
				handler.removeMessages(WS_MSG_INIT_AGAIN);
				handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 15000);
				return;
			}
			acked = false;
			connected = true;
			waiting = true;
			handler.removeMessages(WS_MSG_INIT_AGAIN);
			this.host = host;
			if (socket != null) {
				// The old socket's listener is cleared before the close, so its close callback
				// can't reach this manager and schedule another restart.
				socket.clearListener();
				try {
					if (socket.isConnected()) {
						socket.close();
					}
				} catch (Exception ignored) {
				}
			}
			++reconnectCount;
			// Past 300 attempts with no parsed message between them, no new socket is opened.
			if (reconnectCount > 300) {
				return;
			}
			session = ConnectionChecker.sessionId;
			retried = false;
			handler.removeMessages(MSG_ABANDON_SOCKET);
			// An r=200 reply cancels this 7 s check; otherwise it gives the socket up.
			handler.sendEmptyMessageDelayed(MSG_ABANDON_SOCKET, 7000);
			URI wsURI = URI.create(buildUrl(host, session));
			Objects.toString(wsURI);
			socket = new WsSocket(wsURI.toString(), this);
		} catch (Exception e) {
			// Any error while building the socket abandons it at once instead of waiting for the
			// timer.
			Logger.error(TAG_WS_EVENT, "ERROR in initAndStart!", e);
			handler.removeMessages(MSG_ABANDON_SOCKET);
			abandonSocket();
		}
	}

	public boolean isConnected() {
		if (socket != null) {
			return socket.isConnected();
		}
		return false;
	}

	public void onSocketOpened() {
		waiting = false;
		handler.removeMessages(WS_MSG_INIT_AGAIN);
		handler.removeMessages(WS_MSG_KEEP_ALIVE);
		// If connected was cleared before the open arrived, the new socket is closed instead of
		// initialised.
		if (!connected) {
			Log.e(TAG_WS_EVENT, "timout when connected!!");
			socket.close();
			return;
		}
		//trigger in 20 secs to send kpl
		handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 20000);
		socket.send("ini");
	}

	public void onSocketClosed() {
		try {
			if (stopped) {
				handler.removeMessages(WS_MSG_KEEP_ALIVE);
				return;
			}
			// Closes are ignored after abandon or 509 (connected false) and before the socket has
			// opened (waiting true).
			if (!connected || waiting) {
				return;
			}
			if (AppUtil.isNetworkConnected(owner.context)) {
				// reconnect socket in 6 secs
				handler.removeMessages(WS_MSG_INIT_AGAIN);
				handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 6000);
			} else {
				// check every 15 secs
				handler.removeMessages(WS_MSG_INIT_AGAIN);
				handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 15000);
			}
		} catch (Exception e) {
			Logger.error(TAG_WS_EVENT, "ERROR in onDisconnect!!!", e);
		}
	}

	/**
	 * retried is reset in start(). It gives a socket that is still open one keep-alive probe
	 * after a failure before a full reconnect; WsListener marks a failed socket closed, so that
	 * one is reconnected.
	 */
	public void onSocketFailed(Exception e) {
		try {
			waiting = false;
			Logger.error(TAG_WS_EVENT,"onError!!! is connected:"+socket.isConnected(), e);
			if (!socket.isConnected()) {
				if (AppUtil.isNetworkConnected(owner.context)) {
					// reconnect socket in 6 secs
					handler.removeMessages(WS_MSG_KEEP_ALIVE);
					handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 6000);
				} else {
					// check every 15 secs
					handler.removeMessages(WS_MSG_KEEP_ALIVE);
					handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 15000);
				}
				return;
			}
			// For example, two failures on an open socket with network: the first sets retried and
			// sends kpl in 6 s, and the second schedules start in 6 s.
			if (AppUtil.isNetworkConnected(owner.context)) {
				if (!retried) {
					retried = true;
					// keep alive in 6 secs
					handler.removeMessages(WS_MSG_KEEP_ALIVE);
					handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 6000);
				} else {
					// reconnect in 6 secs
					handler.removeMessages(WS_MSG_KEEP_ALIVE);
					handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 6000);
				}
			} else {
				// keep alive 15 secs
				handler.removeMessages(WS_MSG_KEEP_ALIVE);
				handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 15000);
			}
		} catch (Exception e1) {
			Logger.error(TAG_WS_EVENT, "ERROR in onError", e1);
		}
	}

	public void onSocketMessage(String s) {
		try {
			JSONObject jObject = new JSONObject(s);
			// r selects the frame type: 0 is data, 200 acknowledges the init, and any other value
			// ends the socket, with 44 and 509 handled specially.
			final int res = jObject.getInt("r");
			if (res == 0) { // successfully got data for last timestamp
				JSONArray jsonArray = jObject.getJSONArray("d");

				if (jObject.has("ts")) {
					// Stored before the events are handled, so any restart from here on puts this
					// ts in its URL.
					lastTimestamp = jObject.getLong("ts");
				}
				if (jObject.has("l")) {
					String ack = jObject.getString("l");
					if (ack.length() > 0) {
						socket.send("ack" + ack);
					}
				}

				int len = jsonArray.length();
				// Batches of more than five go through a HashSet first, which drops events that
				// Event's equals treats as duplicates; smaller batches keep every event. Both are
				// sorted with TIME_ORDER.
				if (len > 5) {
					HashSet<Event> list = new HashSet<>();
					for (int i = 0; i < len; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Event ev = Event.fromJson(json);
						list.add(ev);
					}
					ArrayList<Event> evs = new ArrayList<>(list);
					Collections.sort(evs, TIME_ORDER);// sort the list

					owner.eventHandler.handleEvents(evs);
				} else {
					ArrayList<Event> evs = new ArrayList<>();
					for (int i = 0; i < len; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Event ev = Event.fromJson(json);
						evs.add(ev);
					}
					Collections.sort(evs, TIME_ORDER);// sort the list
					owner.eventHandler.handleEvents(evs);
				}

			} else if (res == 200) {
				waiting = false;
				// A 200 that arrives after connected was cleared only cancels the timers, and the
				// return skips the reconnectCount reset.
				if (!connected) {
					Log.e(TAG_WS_EVENT, "timout when inited 200 received!!");
					handler.removeMessages(MSG_ABANDON_SOCKET);
					handler.removeMessages(WS_MSG_KEEP_ALIVE);
					return;
				}
				// Marking acked and cancelling the abandon check commits to this socket;
				// keep-alives start again 20 s later.
				acked = true;
				// cancel abandon socket handler message
				handler.removeMessages(MSG_ABANDON_SOCKET);
				handler.removeMessages(WS_MSG_KEEP_ALIVE);
				//trigger in 20 secs to send kpl
				handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 20000);
			} else {
				Log.e(TAG_WS_EVENT, "got dead pid message!! will disconnect will not keep alive!");
				handler.removeMessages(WS_MSG_KEEP_ALIVE);
				socket.close();
				// For 44, a null or empty session requests a new one. A set but stale session, or
				// one TrackingInstant doesn't have, reconnects in 6 s. A current session is also
				// replaced through reconnect.
				if (res == 44) {
					if (session == null
							|| !TrackingInstant.hasSession()
							|| !session.equals(ConnectionChecker.sessionId)) {
						if (session != null && session.length() != 0) {
							if (!stopped) {
								handler.removeMessages(WS_MSG_INIT_AGAIN);
								handler.sendEmptyMessageDelayed(WS_MSG_INIT_AGAIN, 6000);
							}
						} else {
							this.owner.reconnect(null);
						}
					} else {
						this.owner.reconnect(null);
					}
				} else if (res == 509) {
					// Clearing connected makes the close callback from the socket closed above
					// schedule no restart.
					owner.resultNotifier.broadcastError(R.string.error_connection_closed);
					connected = false;
				}
			}

			// Every frame parsed without an exception resets the attempt count, except the late
			// 200 that returns early.
			reconnectCount = 0;
		} catch (Exception e) {
			Logger.error(TAG_WS_EVENT, "ERROR in onMessage:", e);
		}
	}

	public static void setLastTimestamp(long lastTimestamp) {
		WsManager.lastTimestamp = lastTimestamp;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void resume() {
		stopped = false;
	}

	public boolean isStarted() {
		return connected;
	}

	/**
	 * Orders events by ascending getTime(). Equal times compare as 0.
	 */
	public final static Comparator<Event> TIME_ORDER = new Comparator<Event>() {
		@Override
		public int compare(Event obj1, Event obj2) {
			// Comparing with < and == avoids subtracting long times, which could overflow an int
			// result.
			return obj1.getTime() < obj2.getTime() ? -1 : (obj1.getTime() == obj2.getTime() ? 0 : 1);
		}
	};

	/**
	 * Replaces any pending keep-alive with one in 1 s; the handler then continues the 20 s cycle.
	 */
	public void scheduleNextPing() {
		handler.removeMessages(WS_MSG_KEEP_ALIVE);
		handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 1000);
	}

	/**
	 * Runs on the Looper of the thread that built the manager, so timer messages are handled one
	 * at a time on that thread.
	 */
	final class WsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case WS_MSG_INIT_AGAIN: {
						start(host);
						break;
					}
					case WS_MSG_KEEP_ALIVE: {
						if (AppUtil.isNetworkConnected(owner.context)) {
							// Each kpl schedules the next one 20 s later; without network nothing
							// is sent and the check repeats in 15 s.
							socket.send("kpl");
							handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 20000);
						} else {
							handler.sendEmptyMessageDelayed(WS_MSG_KEEP_ALIVE, 15000);
						}
						break;
					}
					case MSG_ABANDON_SOCKET: {
						// Gives the socket up if no r=200 arrived within the 7 s or the socket is
						// no longer open.
						if (!acked || !socket.isConnected()) {
							abandonSocket();
						}
						break;
					}
				}

			} catch (Exception e) {
				Logger.error(TAG_WS_EVENT, "ERROR in wsHandler!", e);
			}
		}
	}
}
