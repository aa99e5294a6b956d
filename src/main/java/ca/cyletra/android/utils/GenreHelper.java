package ca.cyletra.android.utils;

import ca.cyletra.android.models.Genre;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the genres of lineup items.
 */
public class GenreHelper {

    /**
     * Reads a lineup item's tags, the JSON text of an array [{"id": ..., "name": ...}], as
     * genres. Returns null for anything but an array (the item had no tags: "null").
     */
    public static ArrayList<Genre> getGenres(String json) throws IOException {
        JsonNode tags = new ObjectMapper().readTree(json);
        if (tags == null || !tags.isArray()) {
            return null;
        }
        ArrayList<Genre> genres = new ArrayList<>();
        for (JsonNode tag : tags) {
            genres.add(new Genre(tag.at("/id").asText(), tag.at("/name").asText()));
        }
        return genres;
    }

    /**
     * Returns the first of the item's genres that the lineup row lists (same id), or null.
     */
    public static Genre getContextualGenre(ArrayList<Genre> itemGenres, ArrayList<Genre> rowGenres) {
        if (itemGenres == null || rowGenres == null) {
            return null;
        }
        for (Genre genre : itemGenres) {
            for (Genre rowGenre : rowGenres) {
                if (genre.getId().equals(rowGenre.getId())) {
                    return genre;
                }
            }
        }
        return null;
    }
}
