/*
 * Converts Date values to and from UTC timestamp strings with milliseconds for Gson, using one
 * pattern and zone both ways so a written value reads back to the same instant.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date>{

    /**
     * The Z is a quoted literal: it is printed, and required when parsing, but never read as a
     * zone, so UTC comes only from setTimeZone.
     */
    private String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(sdf.format(date));
    }

    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        String dataStr = json.getAsString();

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Text that does not match the pattern prints a stack trace and yields null instead of a
        // JsonParseException.
        try {
            date = sdf.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
