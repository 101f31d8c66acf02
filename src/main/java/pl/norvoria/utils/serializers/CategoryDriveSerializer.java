/*
 * Converts CategoryDrive values to and from a bare JSON integer for Gson, writing the value from
 * id() and reading it back through CategoryDrive.fromId, so the two methods must share one
 * numbering for values to round-trip.
 */
package pl.norvoria.utils.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import pl.norvoria.enums.CategoryDrive;

public class CategoryDriveSerializer implements JsonSerializer<CategoryDrive>, JsonDeserializer<CategoryDrive> {
    @Override
    public JsonElement serialize(CategoryDrive src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.id());
    }

    @Override
    public CategoryDrive deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
            // JSON that is not a number makes getAsInt throw before fromId is called; what an
            // unmapped number yields rests on fromId.
            return CategoryDrive.fromId(json.getAsInt());
    }
}
