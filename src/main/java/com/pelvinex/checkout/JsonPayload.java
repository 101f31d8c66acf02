/*
 * Parses a JSON string into a JSONObject, keeps the original text, and pulls out two required
 * string fields and one optional value whose keys come from decodeString. The getters hand back
 * those pieces, and getJsonObject, optJsonObject and getStringField read further fields from the
 * parsed object. Parceling carries only the raw text: writeToParcel writes it and the Parcel
 * constructor reads it back, so a rebuilt instance holds rawJson while the parsed object and
 * extracted fields stay null. The static fields flowState and flowCounter are shared by every
 * instance and rewritten as values mod 128 by nearly every method.
 */
package com.pelvinex.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable wrapper around a JSON string with a few extracted fields.
 */
final class JsonPayload implements Parcelable
{
    // State of the opaque predicates that guard the branches below.
    private static int flowState = 1;
    /**
     * Required by the Parcelable contract; built in the static initializer after initKey has run.
     */
    public static final Creator<JsonPayload> CREATOR;
    private String secondValue;
    private JSONObject jsonObject;
    /**
     * Holds whatever type the JSON value has (string, number, nested object or array), and stays
     * null when the key is absent.
     */
    private Object optionalValue;
    /**
     * The exact input text; it is the only state written to a Parcel.
     */
    private String rawJson;
    private String firstValue;
    /**
     * Subtracted from every decoded character; set by initKey during class initialization, which
     * runs before any constructor can call decodeString.
     */
    private static int decodeShift;
    private static int flowCounter;

    public JsonPayload(final String jsonData) throws JSONException
    {
        // Throws JSONException on malformed text before any field is assigned, so a failed parse
        // builds no instance.
        final JSONObject jsonObject = new JSONObject(jsonData);
        // getString throws JSONException when this key is missing, so the first field is required.
        this.firstValue = jsonObject.getString(decodeString(2, 254, true, 2, "").intern());
        // Second required field; a missing key throws here and the instance is not built.
        this.secondValue = jsonObject.getString(decodeString(1, 256, false, 4, "").intern());
        // The optional key is checked with has first, so its absence leaves optionalValue null
        // instead of throwing.
        if (jsonObject.has(decodeString(4, 254, true, 4, "").intern()))
        {
            this.optionalValue = jsonObject.get(decodeString(4, 254, true, 4, "").intern());
        }
        this.jsonObject = jsonObject;
        // Kept so writeToParcel can send the original text rather than re-serializing the parsed
        // object.
        this.rawJson = jsonData;
    }

    protected final String getFirstValue()
    {
        final int i = flowState + 125;
        final int i1 = flowCounter = i % 128;
        final int i2 = i % 2;
        final String firstValue = this.firstValue;
        final int i3 = i1 + 25;
        flowState = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) != 1)
        {
            return firstValue;
        }
        try
        {
            ((JsonPayload) null).superHashCode();
            return firstValue;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    protected final String getSecondValue()
    {
        final int i = flowState + 35;
        final int i1 = flowCounter = i % 128;
        final int i2 = i % 2;
        final String secondValue = this.secondValue;
        final int i3 = i1 + 83;
        flowState = i3 % 128;
        if ((i3 % 2 == 0 ? 77 : 98) != 77)
        {
            return secondValue;
        }
        try
        {
            ((JsonPayload) null).superHashCode();
            return secondValue;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    protected final Object getOptionalValue()
    {
        final int i = flowState + 7;
        flowCounter = i % 128;
        final Object optionalValue;
        if ((i % 2 != 0 ? 0 : 1) != 0)
        {
            optionalValue = this.optionalValue;
        }
        else
        {
            optionalValue = this.optionalValue;
            try
            {
                ((JsonPayload) null).superHashCode();
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        final int i1 = flowState + 123;
        flowCounter = i1 % 128;
        final int i2 = i1 % 2;
        return optionalValue;
    }

    /**
     * The only getter that still returns data on an instance recreated from a Parcel.
     */
    protected final String getRawJson()
    {
        final int i = flowState + 111;
        final int i1 = flowCounter = i % 128;
        final int n = i % 2;
        final String rawJson = this.rawJson;
        final int n2 = i1 + 63;
        flowState = n2 % 128;
        final int n3 = n2 % 2;
        return rawJson;
    }

    /**
     * Unlike optJsonObject, throws JSONException when the key is missing or its value is not a
     * JSON object; on a Parcel-built instance jsonObject is null, so this call fails there.
     */
    protected final JSONObject getJsonObject(final String s) throws Exception {
        final int i = flowCounter + 109;
        flowState = i % 128;
        final int i1 = i % 2;
        final JSONObject jsonObject = this.jsonObject.getJSONObject(s);
        final int n = flowState + 125;
        flowCounter = n % 128;
        if ((n % 2 != 0 ? 73 : 52) != 52)
        {
            try
            {
                final int n1 = 81 / 0;
                return jsonObject;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return jsonObject;
    }

    /**
     * Returns null rather than throwing when the key is missing or holds a non-object value.
     */
    protected final JSONObject optJsonObject(final String s) {
        JSONObject jsonObject;
        final int i = flowCounter + 109;
        flowState = i % 128;
        final int i1 = i % 2 == 0 ? 16 : 47;
        final int i2 = 0;
        if (i1 != 16) {
            jsonObject = this.jsonObject.optJSONObject(s);
        } else {
            jsonObject = this.jsonObject.optJSONObject(s);
            try {
                final int n = 95 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        final int n2 = flowCounter + 21;
        flowState = n2 % 128;
        if ((n2 % 2 != 0 ? 1 : i2) != 1) {
            try {
                ((JsonPayload) null).superHashCode();
                return jsonObject;
            } catch (Throwable e) {
                throw e;
            }
        }
        return jsonObject;
    }

    /**
     * Reads any top-level string field by name from the parsed object; a missing key throws
     * JSONException.
     */
    protected final String getStringField(final String s) throws Exception {
        final int i = flowState + 115;
        flowCounter = i % 128;
        String string;
        if ((i % 2 != 0 ? 43 : 23) != 23) {
            string = this.jsonObject.getString(s);
            try {
                final int n = 13 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            string = this.jsonObject.getString(s);
        }
        final int n2 = flowCounter + 119;
        flowState = n2 % 128;
        final int n3 = n2 % 2;
        return string;
    }

    /**
     * Reads the one string that writeToParcel wrote; reads here must match the writes in order and
     * count.
     */
    protected JsonPayload(final Parcel source)
    {
        this.rawJson = source.readString();
    }

    /**
     * Returns 0 because the parcel holds only a string and no file descriptors.
     */
    @Override
    public final int describeContents()
    {
        final int i = flowCounter + 63;
        flowState = i % 128;
        final int n = i % 2;
        return 0;
    }

    /**
     * Writes only rawJson and ignores flags, pairing with the single readString in the Parcel
     * constructor.
     */
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags)
    {
        final int i = flowCounter + 105;
        flowState = i % 128;
        final int n = i % 2;
        parcel.writeString(this.rawJson);
        final int n2 = flowCounter + 73;
        flowState = n2 % 128;
        final int n3 = n2 % 2;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    private static String decodeString(final int rotation, final int delta, final boolean reverse, final int length, final String encoded) {
        final char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        // The output length comes from the length argument, not from the input, so callers pass
        // the expected size.
        char[] decoded = new char[length];
        int i = 0;
        while (i < length) {
            final int n = flowCounter + 121;
            flowState = n % 128;
            if (n % 2 == 0) {
                decoded[i] = (char)(source[i] * delta);
                decoded[i] -= decodeShift;
                i += 54;
                continue;
            }
            // Each character becomes its input value plus delta, cut to 16 bits by the char cast,
            // and then decodeShift is subtracted, again wrapping within the char range.
            decoded[i] = (char)(source[i] + delta);
            decoded[i] -= decodeShift;
            i++;
        }
        // Rotates left by rotation places: with length 4 and rotation 1, split is 3, the first
        // character moves to the end and the rest shift down, so abcd becomes bcda.
        if (rotation > 0) {
            final int n = flowState + 57;
            flowCounter = n % 128;
            final int n1 = n % 2;
            final char[] copy = new char[length];
            // A copy is needed because both arraycopy calls write into decoded while reading the
            // pre-rotation order.
            System.arraycopy(decoded, 0, copy, 0, length);
            final int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
            final int n2 = flowCounter + 67;
            flowState = n2 % 128;
            final int n3 = n2 % 2;
        }
        // Reversal runs after rotation, so with both applied abcd becomes bcda and then adcb.
        if (reverse) {
            final int n = flowState + 11;
            flowCounter = n % 128;
            final int n1 = n % 2;
            final char[] reversed = new char[length];
            int j = 0;
            while (j < length) {
                int state = flowState;
                final int n2 = state + 21;
                flowCounter = n2 % 128;
                if (n2 % 2 != 0) {
                    reversed[j] = decoded[(length >> j) % 0];
                    j += 4;
                } else {
                    // Mirrors index j onto length - j - 1, building the reversed text in a new
                    // array that then replaces decoded.
                    reversed[j] = decoded[length - j - 1];
                    j++;
                }
                state += 91;
                flowCounter = state % 128;
                final int n3 = state % 2;
            }
            decoded = reversed;
        }
        return new String(decoded);
    }

    static {
        // Runs before CREATOR and before any instance exists, so decodeShift is set by the time
        // the constructor's decodeString calls run.
        initKey();
        CREATOR = new Creator<JsonPayload>() {
            @Override
            public final JsonPayload[] newArray(final int len) {
                return new JsonPayload[len];
            }

            @Override
            public final JsonPayload createFromParcel(final Parcel parcel) {
                // Delegates to the Parcel constructor, which restores only rawJson.
                return new JsonPayload(parcel);
            }
        };
        final int i = flowState + 65;
        flowCounter = i % 128;
        final int n = i % 2;
    }

    static void initKey() {
        // Sole writer of decodeShift; calling it again just sets the same value.
        decodeShift = 152;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
