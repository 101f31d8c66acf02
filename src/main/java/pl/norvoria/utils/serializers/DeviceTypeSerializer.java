/*
 * Converts DeviceType values to and from a bare JSON integer for Gson, writing id() and reading
 * through DeviceType.fromId, so both must use the same numbering.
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

import pl.norvoria.enums.DeviceType;

public class DeviceTypeSerializer implements JsonSerializer<DeviceType>, JsonDeserializer<DeviceType> {
    @Override
    public JsonElement serialize(DeviceType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.id());
    }

    @Override
    public DeviceType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
            // Non-numeric JSON makes getAsInt throw before fromId runs; the outcome for an
            // unmapped number rests on fromId.
            return DeviceType.fromId(json.getAsInt());
    }
}
