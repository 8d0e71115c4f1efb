package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stands in for Facebook's Graph API, https://graph.facebook.com, as far as the Facebook SDK and
 * the app ask it on the Facebook sign-in path: the people who have logged in to Facebook on this
 * phone, each with an access token ({@link #newUser}); /{id} with its fields (id, name,
 * first_name, last_name, token_for_business), where /me is the access token's user, and
 * /{id}/picture, a small picture. Any version prefix (/v7.0/) and repeated slashes are taken.
 * A missing or unknown access token, an unknown id and any other call get Graph's error body.
 * Facebook's own service is not rebuilt beyond that.
 */
public class Graph implements HttpHandler {

    public static class User {
        public String id, firstName, lastName, token;
    }

    /** Users by access token. */
    private final Map<String, User> users = new ConcurrentHashMap<>();

    /** A person who has logged in to Facebook, with a new id and access token. */
    public User newUser(String firstName, String lastName) {
        User user = new User();
        user.id = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
        user.firstName = firstName;
        user.lastName = lastName;
        user.token = UUID.randomUUID().toString().replace("-", "");
        users.put(user.token, user);
        return user;
    }

    /** The business-scoped id Graph gives for a user id: the same for the same id. */
    public static String tokenForBusiness(String id) {
        return UUID.nameUUIDFromBytes(("business " + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Server.query(exchange);
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+(v\\d+(\\.\\d+)?/+)?", "").split("/+");
        if (path.length == 2 && path[1].equals("picture")) {
            // Sent directly with 200; Graph redirects /picture to the image unless redirect is
            // off.
            Server.send(exchange, 200, "image/png", Server.png(path[0]));
            return;
        }
        User me = users.get(String.valueOf(q.get("access_token")));
        if (me == null) {
            error(exchange, "OAuthException", 190, "Invalid OAuth access token.");
            return;
        }
        User user = path[0].equals("me") ? me : null;
        for (User other : users.values())
            if (other.id.equals(path[0]))
                user = other;
        if (user == null || path.length != 1 || !exchange.getRequestMethod().equals("GET")) {
            error(exchange, "GraphMethodException", 100, "Unsupported " + exchange.getRequestMethod().toLowerCase()
                    + " request. Object with ID '" + path[0] + "' does not exist or does not support this operation.");
            return;
        }
        JsonObject node = new JsonObject();
        for (String field : (q.containsKey("fields") ? q.get("fields") : "id,name").split(","))
            if (field.equals("id"))
                node.addProperty(field, user.id);
            else if (field.equals("name"))
                node.addProperty(field, user.firstName + " " + user.lastName);
            else if (field.equals("first_name"))
                node.addProperty(field, user.firstName);
            else if (field.equals("last_name"))
                node.addProperty(field, user.lastName);
            else if (field.equals("token_for_business"))
                node.addProperty(field, tokenForBusiness(user.id));
        if (!node.has("id"))
            node.addProperty("id", user.id);
        Server.sendJson(exchange, 200, node);
    }

    private static void error(HttpExchange exchange, String type, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        Server.sendJson(exchange, 400, body);
    }
}
