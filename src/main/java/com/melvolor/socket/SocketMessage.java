package com.melvolor.socket;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to model the SocketMessage.
 * 
 */
public class SocketMessage {

	// delimited message types (from and to client) =========================

	// registration message
	public static final String CHAT_MESSAGE_PREFIX_REGISTER = "REG";
	public static final int CHAT_MESSAGE_TYPE_REGISTER = 1;

	// success registration message
	// from server: SRE
	public static final String CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER = "SRE";
	public static final int CHAT_MESSAGE_TYPE_SUCCESS_REGISTER = 5;

	// server started message
	// from server: SER`serverId
	public static final String CHAT_MESSAGE_PREFIX_SERVER_STARTED = "SER";
	public static final int CHAT_MESSAGE_TYPE_SERVER_STARTED = 7;

	// private chat message
	public static final String CHAT_MESSAGE_PREFIX_PRIVATE = "PRV";
	public static final int CHAT_MESSAGE_TYPE_PRIVATE = 3;

	// relay message
	public static final String CHAT_MESSAGE_PREFIX_RELAY = "REL";
	public static final int CHAT_MESSAGE_TYPE_RELAY = 6;

	// chat history (recent) message
	public static final String CHAT_MESSAGE_PREFIX_HISTORY = "HIR";
	public static final int CHAT_MESSAGE_TYPE_HISTORY = 10;

	// chat user wise history (recent) message
	public static final String CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY = "UCH";
	public static final int CHAT_MESSAGE_TYPE_USER_WISE_HISTORY = 13;

	// chat recent Message history
	public static final String CHAT_MESSAGE_PREFIX_RECENT_MESSGAE = "RCM";
	public static final int CHAT_MESSAGE_TYPE_RECENT_MESSGAE = 12;
	// chat every user online status update
	public static final String CHAT_MESSAGE_PREFIX_ONLINE_STATUS = "UOS";
	public static final int CHAT_MESSAGE_TYPE_ONLINE_STATUS = 11;

	// error message
	// from server: ERR`error message
	public static final String CHAT_MESSAGE_PREFIX_ERROR = "ERR";
	public static final int CHAT_MESSAGE_TYPE_ERROR = 4;

	// group chat message
	public static final String CHAT_MESSAGE_PREFIX_GROUP = "GRP";
	public static final int CHAT_MESSAGE_TYPE_GROUP = 2;

	// client came online
	public static final String CHAT_MESSAGE_PREFIX_CAME_ONLINE = "CAM";
	public static final int CHAT_MESSAGE_TYPE_CAME_ONLINE = 8;

	// client disconnected
	public static final String CHAT_MESSAGE_PREFIX_DISCONNECTED = "DIS";
	public static final int CHAT_MESSAGE_TYPE_DISCONNECTED = 9;

	// delimited location message
	public static final String GPS = "GPS";

	// invalid message
	public static final int CHAT_MESSAGE_TYPE_INVALID = 0;

	// ======================================================================

	private String message;
	private int messageType = CHAT_MESSAGE_TYPE_INVALID;
	private List<String> messageParts = new ArrayList<String>(3);
	private boolean relayedMessage = false;
	private long appendedTimestamp = -1;

	/**
	 * Parts are split first and the type is taken from the raw string prefix, so the type never
	 * depends on how the parts were split.
	 */
	public SocketMessage(String message) {
		this.message = message;
		populateMessageParts();
		determineMessageType();
	}

	/**
	 * Explode message to different parts.
	 */

	private void populateMessageParts() {
		// indexPrev marks the start of the current part; indexCurr scans for the next lone '`'.
		// For "PRV`a``b`c" the parts are "PRV", "a`b", "c".
		int indexCurr = 0;
		int indexPrev = 0;
		while (true) {
			indexCurr = message.indexOf('`', indexCurr);
			if (indexCurr == -1) {
				// no more '`' found then break
				break;
			}
			// if '`' found then check whether it is in appropriate place
			if ((indexCurr + 1 <= message.length() - 1) && message.charAt(indexCurr + 1) == '`') {
				// it's not a suitable place of '`' so escape to next
				indexCurr = indexCurr + 2;
			} else {
				// An empty part is kept, so "A``" followed by a lone delimiter still yields its
				// positions; a message ending in a lone '`' adds no trailing empty part.
				String messagePart = message.substring(indexPrev, indexCurr);
				// unescape the messages
				messagePart = messagePart.replaceAll("``", "`");
				messageParts.add(messagePart);
				indexCurr = indexCurr + 1;
				indexPrev = indexCurr;
			}
		}

		// The scan always ends with indexCurr at -1, so the tail is always taken from the start of
		// the last unfinished part.
		if (indexCurr == -1) {
			// continue from the start of the last part
			indexCurr = indexPrev;
		}

		// Add last part of the message if message is not ending with '`'
		if (indexCurr <= message.length() - 1) {
			String messagePart = message.substring(indexCurr);
			// unescape the messages
			messagePart = messagePart.replaceAll("``", "`");
			messageParts.add(messagePart);
		}
	}

	/**
	 * Set the message type.
	 */
	private void determineMessageType() {
		// Prefixes are tested on the raw string, not on the first part, so any message starting
		// with these letters matches; each prefix is three distinct letters, so the order of tests
		// does not change the result. Anything unmatched stays CHAT_MESSAGE_TYPE_INVALID.
		if (message.startsWith(CHAT_MESSAGE_PREFIX_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_GROUP)) {
			messageType = CHAT_MESSAGE_TYPE_GROUP;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_PRIVATE)) {
			messageType = CHAT_MESSAGE_TYPE_PRIVATE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ERROR)) {
			messageType = CHAT_MESSAGE_TYPE_ERROR;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_SUCCESS_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_RELAY)) {
			messageType = CHAT_MESSAGE_TYPE_RELAY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SERVER_STARTED)) {
			messageType = CHAT_MESSAGE_TYPE_SERVER_STARTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_CAME_ONLINE)) {
			messageType = CHAT_MESSAGE_TYPE_CAME_ONLINE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_DISCONNECTED)) {
			messageType = CHAT_MESSAGE_TYPE_DISCONNECTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_HISTORY)) {
			messageType = CHAT_MESSAGE_TYPE_HISTORY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ONLINE_STATUS)) {
			messageType = CHAT_MESSAGE_TYPE_ONLINE_STATUS;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_RECENT_MESSGAE)) {
			messageType = CHAT_MESSAGE_TYPE_RECENT_MESSGAE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY)) {
			messageType = CHAT_MESSAGE_TYPE_USER_WISE_HISTORY;
		}
	}

	/**
	 * Get the type of the SocketMessage.
	 * 
	 * @return messageType.
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Return message parts.
	 */
	public List<String> getMessageParts() {
		// The live list is returned, so changes by callers show in toString and in later relay
		// conversion.
		return messageParts;
	}

	/**
	 * Check whether the message is a relayed message or not.
	 * 
	 * @return relayedMessage.
	 */
	public boolean isRelayedMessage() {
		return relayedMessage;
	}

	/**
	 * Add and return current timestamp if not already appended.
	 */
	@SuppressLint("UseValueOf")
	public long appendCurrentTimestamp() {
		long now;
		// -1 means no timestamp yet; the stamp is added to the parts only once, so repeated calls
		// return the same value and do not grow the parts.
		if (appendedTimestamp != -1) {
			// already added so just return it
			now = appendedTimestamp;
		} else {
			now = new Date().getTime();
			messageParts.add(new Long(now).toString());
			appendedTimestamp = now;
			now = appendedTimestamp;
		}
		return now;

	}

	/**
	 * Join parts into full string message (will include only parts in messageParts).
	 */
	@Override
	public String toString() {
		StringBuffer messageBuffer = new StringBuffer();
		int index = 0;
		// The first part is the prefix and is written unescaped; all later parts are re-escaped so
		// that parse and toString round-trip, for example parts "PRV","a`b" give "PRV`a``b".
		for (String part : messageParts) {
			if (index > 0) {
				messageBuffer.append('`');
			}
			if (index > 0) {
				// escape to avoid message delimiter problem occurs while transferring the data to other
				messageBuffer.append(escapeDelimiter(part));
			} else {
				messageBuffer.append(part);
			}
			index++;
		}
		return messageBuffer.toString();
	}

	// =============
	// Helper methods
	// =============

	/**
	 * Escape to avoid message delimiter problem for passing as string message to other.
	 */
	private static String escapeDelimiter(String message) {
		return message.replaceAll("`", "``");
	}

	// ===================
	// Static utility methods
	// ===================

	/**
	 * Create chat message (built from raw message string).
	 */
	public static SocketMessage createChatMessage(String msg) {
		return new SocketMessage(msg);
	}

	/**
	 * Build error message from server carrying error message string.
	 */
	public static String createErrorMessage(String errorMessage) {
		// The capacity is only a hint; escaping can make the text longer and the buffer grows as
		// needed.
		StringBuffer msgBuffer = new StringBuffer(errorMessage.length() + 4);
		msgBuffer.append(CHAT_MESSAGE_PREFIX_ERROR);
		msgBuffer.append('`');
		msgBuffer.append(escapeDelimiter(errorMessage));
		return msgBuffer.toString();
	}

	/**
	 * Build server started message carrying the server id.
	 */
	public static SocketMessage createServerStartedMessage(int serverId) {
		// Output is "SER`" followed by the decimal id, e.g. 42 gives "SER`42".
		StringBuffer msgBuffer = new StringBuffer(6);
		msgBuffer.append(CHAT_MESSAGE_PREFIX_SERVER_STARTED);
		msgBuffer.append('`');
		msgBuffer.append(serverId);
		return new SocketMessage(msgBuffer.toString());
	}

	/**
	 * Came online message; not built, always null.
	 */
	public static String createCameOnlineMessage() {
		return null;
	}

	/**
	 * Came online chat message; not built, always null.
	 */
	public static SocketMessage createCameOnlineChatMessage() {
		return null;
	}

	/**
	 * Disconnected message; not built, always null.
	 */
	public static String createDisconnectedMessage() {
		return null;
	}

	/**
	 * Disconnected chat message; not built, always null.
	 */
	public static SocketMessage createDisconnectedChatMessage() {
		return null;
	}

	/**
	 * Build register success message from server.
	 */
	public static String createRegisterSuccessMessage() {
		return CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER;
	}

	public static String createRelayWrapperForPrivateMessage(SocketMessage chatMessage) {
		// The wrapper written is "REL``" followed by the message, so after parsing the second part
		// is empty and the wrapped message starts at the third part.
		StringBuffer msgBuffer = new StringBuffer(chatMessage.message.length() + 7);
		msgBuffer.append(CHAT_MESSAGE_PREFIX_RELAY + "`");
		msgBuffer.append('`');
		msgBuffer.append(chatMessage.toString());
		return msgBuffer.toString();
	}

	/**
	 * Create private chat message from a relay message by dropping its first two parts.
	 */
	public static SocketMessage createChatMessageFromRelayMessage(SocketMessage relayChatMessage) {
		StringBuffer msgBuffer = new StringBuffer();

		int index = 0;
		// Parts 0 and 1 are the relay prefix and the part after it; everything from index 2 on is
		// rebuilt into the inner message.
		for (String msg : relayChatMessage.messageParts) {
			if (index <= 1) {
				// reject 'REL`fromUser` from message
				index++;
				continue;
			}

			// escape to avoid message delimiter problem occurs while passing the wrapped
			// message
			msgBuffer.append(escapeDelimiter(msg));
			// A delimiter goes after every part but the last, so no trailing '`' is produced. With
			// fewer than three parts the result is the empty string and its type is invalid.
			if (index <= relayChatMessage.messageParts.size() - 2) {
				// not the last message part (extra messages) so just append delimiter
				msgBuffer.append('`');
			}
			index++;
		}

		SocketMessage chatMessage = new SocketMessage(msgBuffer.toString());
		// make a relay message handled!
		chatMessage.relayedMessage = true;
		return chatMessage;
	}

	/**
	 * Create user defined private chat message to another user.
	 */

	public static SocketMessage createPrivateMessage(String message, String fromUserId, String clientId, String toUserId) {
		// The inputs are escaped and joined, with the message text as the last part.
		String chatMessageSend = "PRV`" + escapeDelimiter(fromUserId) + "`" + escapeDelimiter(clientId) + "`"
				+ escapeDelimiter(toUserId) + "`" + escapeDelimiter(message);

		SocketMessage chatMessage = new SocketMessage(chatMessageSend);
		return chatMessage;
	}

}
