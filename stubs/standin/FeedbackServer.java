/*
 * Stand-in for the game's feedback server, part of StandInServer. Paths and replies: (none yet)
 */
package standin;

import com.sun.net.httpserver.HttpServer;

public class FeedbackServer {
	static void register(HttpServer server) {
	}
}
