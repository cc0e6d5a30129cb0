/*
 * Converts TechSpecEntry values to and from JSON, where the entry's text value is stored under
 * VALUE and its optional SpecDetail is stored as a class name plus serialized instance. Serialize
 * writes CLASSNAME and INSTANCE only when a detail exists. Deserialize uses the presence of
 * CLASSNAME to pick between the two TechSpecEntry constructors, so the same rule must hold on both
 * sides.
 */
package ie.telsario.android.domain.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import ie.telsario.android.domain.fpa.techspecs.SpecDetail;
import ie.telsario.android.domain.fpa.techspecs.TechSpecEntry;

import java.lang.reflect.Type;

public class TechSpecEntryAdapter implements JsonSerializer<TechSpecEntry>, JsonDeserializer<TechSpecEntry> {

    private static final String CLASSNAME = "CLASSNAME";
    private static final String INSTANCE = "INSTANCE";
    private static final String VALUE = "VALUE";

    /**
     * Entries with a null value produce null rather than an object; otherwise VALUE is always
     * written, and the detail pair is written only for a non-null detail.
     */
    public JsonElement serialize(TechSpecEntry spec, Type typeOfT, JsonSerializationContext context) {
        JsonObject result = null;
        if (spec.getValue() != null) {
            result = new JsonObject();
            SpecDetail specDetail = spec.getDetail();
            if (specDetail != null) {
                result.addProperty(CLASSNAME, specDetail.getClass().getCanonicalName());
                result.add(INSTANCE, context.serialize(specDetail));
            }
            result.addProperty(VALUE, spec.getValue());
        }
        return result;
    }

    public TechSpecEntry deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        TechSpecEntry result;
        // The CLASSNAME key alone decides the branch; when it is present, INSTANCE is deserialized
        // as the named class and then cast to SpecDetail.
        if(jsonObject.has(CLASSNAME)) {
            String className = ((JsonPrimitive) jsonObject.get(CLASSNAME)).getAsString();
            Class<?> clazz;
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded becomes a JsonParseException carrying the
                // original message.
                throw new JsonParseException(e.getMessage());
            }
            result = new TechSpecEntry((SpecDetail) context.deserialize(jsonObject.get(INSTANCE), clazz),
                    jsonObject.get(VALUE).getAsString());
        }else{
            // No detail was written, so the entry is rebuilt from its value alone; VALUE must
            // exist here or get() returns null and the call fails.
            result = new TechSpecEntry(jsonObject.get(VALUE).getAsString());
        }

        return result;
    }
}
