package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the content endpoint of R.string.mainUrl, https://content.example/uplay
 * ?packageName=radio|tv|live|music|movies (+ country for radio and tv, movieType for movies),
 * answered from stubs/data/content.json as {"status": "ok", "data": [...]}.
 * <ul>
 * <li>radio, tv without country: the countries (from "countries") that have entries in the package;
 * with country: that country's entries.</li>
 * <li>movies: the entries whose "types" hold movieType (all, new, animation, collection,
 * tv_series); object values (details, movie_parts, series_parts) are sent as JSON strings.</li>
 * <li>live, music: the package's entries.</li>
 * </ul>
 * Another package, or a selection with no entries, answers a status other than "ok".
 */
public class Content implements HttpHandler {

    private final JsonObject data = Server.data("content.json").getAsJsonObject();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/uplay")) {
            Server.send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        Map<String, String> q = Server.query(exchange);
        String packageName = q.get("packageName");
        JsonArray list = new JsonArray();
        if ("radio".equals(packageName) || "tv".equals(packageName))
            list = q.containsKey("country") ? country(packageName, q.get("country")) : countries(packageName);
        else if ("live".equals(packageName) || "music".equals(packageName))
            list = data.getAsJsonArray(packageName);
        else if ("movies".equals(packageName))
            list = movies(q.get("movieType"));
        JsonObject body = new JsonObject();
        if (list.size() == 0) {
            body.addProperty("status", "error");
            body.addProperty("message", "Not available.");
        } else {
            body.addProperty("status", "ok");
            body.add("data", list);
        }
        Server.sendJson(exchange, 200, body);
    }

    private JsonArray countries(String packageName) {
        JsonArray list = new JsonArray();
        for (JsonElement country : data.getAsJsonArray("countries"))
            if (country(packageName, country.getAsJsonObject().get("country").getAsString()).size() > 0)
                list.add(country);
        return list;
    }

    private JsonArray country(String packageName, String country) {
        JsonArray list = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray(packageName))
            if (entry.getAsJsonObject().get("country").getAsString().equals(country))
                list.add(entry);
        return list;
    }

    private JsonArray movies(String movieType) {
        JsonArray list = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray("movies")) {
            if (!entry.getAsJsonObject().getAsJsonArray("types").contains(new JsonPrimitive(String.valueOf(movieType))))
                continue;
            JsonObject movie = new JsonObject();
            for (Map.Entry<String, JsonElement> field : entry.getAsJsonObject().entrySet())
                if (field.getKey().equals("types"))
                    continue;
                else if (field.getValue().isJsonObject())
                    movie.addProperty(field.getKey(), field.getValue().toString());
                else
                    movie.add(field.getKey(), field.getValue());
            list.add(movie);
        }
        return list;
    }
}
