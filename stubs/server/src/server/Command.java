// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): a command handler.
package server;

/** Handles one api.php command. Returns a Map, List, String, Number, Boolean or null; the server writes it as JSON. */
public interface Command {
    Object run(Request req) throws Exception;
}
