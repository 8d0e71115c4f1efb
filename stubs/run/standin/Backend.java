/*
 * Serves the app's account calls from memory: handle strips /api/ from the path and matches the
 * method and path as one string (for example "GET user/7"), then passes the query values to one
 * method per call. handle is synchronized, so calls that read and change the user list and the
 * token maps run one at a time. Sign-in stores a random token in sessions, and each account call
 * looks it up in session, which answers 401 unless that token's user has the id given in the path
 * or in user_id. A reset token is removed on its first use.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app's backend, https://backend.example/api/ (services.network.ApiService):
 * users kept in memory with their passwords and settings, a session token sent in the `token`
 * response header at sign-in and checked on the calls that take it (401 otherwise), and reset
 * mails written to {@link #outbox}. Errors carry {"status": false, "message": "..."}.
 */
public class Backend implements HttpHandler {

    /** The settings a new user starts with (the app's own defaults). */
    static final String NEW_USER_SETTINGS = "{\"news\":\"24\",\"radio\":\"20\",\"app_start\":\"0\"}";

    public static class User {
        public String id, email, firstName, lastName, type, password, settings;
    }

    public static class Mail {
        public final String to, subject, text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + text;
        }
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Mail> outbox = new CopyOnWriteArrayList<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, User> resetTokens = new ConcurrentHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Server.query(exchange);
        String token = exchange.getRequestHeaders().getFirst("token");
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        String route = exchange.getRequestMethod() + " " + path;
        String[] segments = path.split("/");
        String pathId = segments.length == 2 ? segments[1] : null;

        if (route.equals("GET user"))
            signIn(exchange, q.get("email"), q.get("password"));
        else if (route.equals("POST user"))
            signUp(exchange, q.get("email"), q.get("first_name"), q.get("last_name"), q.get("password"));
        else if (route.equals("POST user/social"))
            socialSignIn(exchange, q.get("email"), q.get("first_name"), q.get("last_name"), q.get("type"));
        else if (route.equals("POST password"))
            sendResetMail(exchange, q.get("email"));
        else if (route.equals("PUT password"))
            resetPassword(exchange, q.get("token"), q.get("password"));
        else if (route.equals("PUT uplay/settings"))
            saveSettings(exchange, token, q.get("user_id"), q.get("settings"));
        else if (route.matches("GET user/[^/]+"))
            getUser(exchange, token, pathId);
        else if (route.matches("PUT user/[^/]+"))
            update(exchange, token, pathId, q.get("first_name"), q.get("last_name"));
        else if (route.matches("PUT password/[^/]+"))
            updatePassword(exchange, token, pathId, q.get("current_password"), q.get("new_password"));
        else if (route.matches("GET uplay/[^/]+"))
            getUPlay(exchange, token, pathId);
        else
            error(exchange, 404, "Not found.");
    }

    private void signIn(HttpExchange exchange, String email, String password) throws IOException {
        User user = find(email, "email");
        if (user == null || !user.password.equals(password))
            error(exchange, 400, "Invalid e-mail or password.");
        else
            signedIn(exchange, user);
    }

    private void signUp(HttpExchange exchange, String email, String firstName, String lastName, String password) throws IOException {
        // Any account with this e-mail blocks sign-up, whatever its type and letter case, while
        // sign-in only finds accounts of type "email".
        for (User other : users)
            if (other.email.equalsIgnoreCase(email)) {
                error(exchange, 400, "This e-mail is already registered.");
                return;
            }
        User user = newUser(email, firstName, lastName, "email");
        user.password = password;
        ok(exchange, "Registration successful. Please sign in.");
    }

    private void socialSignIn(HttpExchange exchange, String email, String firstName, String lastName, String type) throws IOException {
        User user = find(email, type);
        if (user == null)
            user = newUser(email, firstName, lastName, type);
        signedIn(exchange, user);
    }

    private void sendResetMail(HttpExchange exchange, String email) throws IOException {
        User user = find(email, "email");
        if (user == null) {
            error(exchange, 404, "No account is registered with this e-mail.");
            return;
        }
        String resetToken = UUID.randomUUID().toString();
        resetTokens.put(resetToken, user);
        Mail mail = new Mail(user.email, "Reset your UPlay password",
                "Open this link to set a new password:\nhttps://backend.example/reset/" + resetToken + "\n");
        outbox.add(mail);
        System.out.println("Stand-in backend sent a mail:\n" + mail);
        ok(exchange, "A reset link has been sent to your e-mail.");
    }

    private void resetPassword(HttpExchange exchange, String resetToken, String password) throws IOException {
        User user = resetToken == null ? null : resetTokens.remove(resetToken);
        if (user == null) {
            error(exchange, 400, "This reset link is invalid or has been used.");
            return;
        }
        user.password = password;
        ok(exchange, "Your password has been reset.");
    }

    private void getUser(HttpExchange exchange, String token, String userId) throws IOException {
        User user = session(exchange, token, userId);
        if (user == null)
            return;
        JsonObject body = status(true, "User details.");
        body.add("user", json(user));
        Server.sendJson(exchange, 200, body);
    }

    private void update(HttpExchange exchange, String token, String userId, String firstName, String lastName) throws IOException {
        User user = session(exchange, token, userId);
        if (user == null)
            return;
        user.firstName = firstName;
        user.lastName = lastName;
        ok(exchange, "Your profile has been updated.");
    }

    private void updatePassword(HttpExchange exchange, String token, String userId, String currentPassword, String newPassword) throws IOException {
        User user = session(exchange, token, userId);
        if (user == null)
            return;
        if (!user.password.equals(currentPassword)) {
            error(exchange, 400, "The current password is wrong.");
            return;
        }
        user.password = newPassword;
        ok(exchange, "Your password has been changed.");
    }

    private void getUPlay(HttpExchange exchange, String token, String userId) throws IOException {
        User user = session(exchange, token, userId);
        if (user == null)
            return;
        JsonObject uplay = new JsonObject();
        uplay.addProperty("id", user.id);
        uplay.addProperty("user_id", user.id);
        uplay.addProperty("settings", user.settings);
        JsonObject body = status(true, "Settings.");
        body.add("uplay", uplay);
        Server.sendJson(exchange, 200, body);
    }

    private void saveSettings(HttpExchange exchange, String token, String userId, String settings) throws IOException {
        User user = session(exchange, token, userId);
        if (user == null)
            return;
        user.settings = settings;
        ok(exchange, "Settings saved.");
    }

    private User find(String email, String type) {
        for (User user : users)
            if (user.email.equalsIgnoreCase(email) && user.type.equals(type))
                return user;
        return null;
    }

    private User newUser(String email, String firstName, String lastName, String type) {
        User user = new User();
        // Ids count up from 1 as users are added, so the third user added gets "3".
        user.id = String.valueOf(users.size() + 1);
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.type = type;
        user.settings = NEW_USER_SETTINGS;
        users.add(user);
        return user;
    }

    /** The user of this session token if it is the given user's, else answers 401 and gives null. */
    private User session(HttpExchange exchange, String token, String userId) throws IOException {
        User user = token == null ? null : sessions.get(token);
        if (user == null || !user.id.equals(userId)) {
            error(exchange, 401, "Your session has expired, please sign in again.");
            return null;
        }
        return user;
    }

    private void signedIn(HttpExchange exchange, User user) throws IOException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        exchange.getResponseHeaders().set("token", token);
        JsonObject body = status(true, "Signed in.");
        body.add("user", json(user));
        Server.sendJson(exchange, 200, body);
    }

    private static JsonObject json(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("type", user.type);
        return json;
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        return json;
    }

    private static void ok(HttpExchange exchange, String message) throws IOException {
        Server.sendJson(exchange, 200, status(true, message));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        Server.sendJson(exchange, code, status(false, message));
    }
}
