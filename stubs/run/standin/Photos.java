package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the photo API, https://api.unsplash.com: /photos/ (a JSON array page) and
 * /search/photos/ ({"results": [...]}, the photos whose description holds the query), paged by
 * page and per_page, computed from stubs/data/photos.json. Each element is
 * {"urls": {"full", "regular", "small"}, "user": {"name", "username"}}, with its pictures on
 * https://images.example/<name>/.
 */
public class Photos implements HttpHandler {

    private final JsonArray photos = Server.data("photos.json").getAsJsonArray();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // No Authorization header is checked; Unsplash answers 401 without an access key.
        Map<String, String> q = Server.query(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean search = path.matches("/search/photos/?");
        if (!search && !path.matches("/photos/?")) {
            Server.send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        // Every photo's description holds "", so /photos/ lists them all.
        String query = search ? String.valueOf(q.get("query")).toLowerCase(Locale.ROOT) : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement photo : photos)
            if (photo.getAsJsonObject().get("description").getAsString().toLowerCase(Locale.ROOT).contains(query))
                found.add(photo.getAsJsonObject());
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int perPage = q.containsKey("per_page") ? Integer.parseInt(q.get("per_page")) : 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < page * perPage && i < found.size(); i++)
            list.add(element(found.get(i)));
        if (search) {
            JsonObject body = new JsonObject();
            body.add("results", list);
            Server.sendJson(exchange, 200, body);
        } else
            Server.sendJson(exchange, 200, list);
    }

    /**
     * Only urls and user, of the many fields an Unsplash photo carries.
     */
    private static JsonObject element(JsonObject photo) {
        String base = "https://images.example/" + photo.get("name").getAsString() + "/";
        JsonObject urls = new JsonObject();
        urls.addProperty("full", base + "full.png");
        urls.addProperty("regular", base + "regular.png");
        urls.addProperty("small", base + "small.png");
        JsonObject element = new JsonObject();
        element.add("urls", urls);
        element.add("user", photo.get("user"));
        return element;
    }
}
