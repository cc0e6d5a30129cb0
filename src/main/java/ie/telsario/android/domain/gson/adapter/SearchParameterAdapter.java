/*
 * Lets Gson read and write SearchParameter values of any concrete subclass by wrapping each one in
 * an object that names its class. On write, the CLASSNAME entry holds the runtime class's
 * canonical name and the INSTANCE entry holds the serialized object. On read, that name is loaded
 * with Class.forName and INSTANCE is deserialized as that class, so both directions must agree on
 * the two keys.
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

import ie.telsario.android.domain.search.SearchParameter;

import java.lang.reflect.Type;

public class SearchParameterAdapter implements JsonSerializer<SearchParameter>, JsonDeserializer<SearchParameter> {

    private static final String CLASSNAME = "CLASSNAME";
    private static final String INSTANCE = "INSTANCE";

    /**
     * A parameter whose getValue() is null is not wrapped at all and yields null instead of an
     * object.
     */
    public JsonElement serialize(SearchParameter sp, Type typeOfT, JsonSerializationContext context) {
        JsonObject result = null;
        if (sp.getValue() != null) {
            result = new JsonObject();
            result.addProperty(CLASSNAME, sp.getClass().getCanonicalName());
            result.add(INSTANCE, context.serialize(sp));
        }
        return result;
    }

    public SearchParameter deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException if the element is not a JSON object, so
        // input must be the wrapper written by serialize.
        JsonObject jsonObject = json.getAsJsonObject();
        String className = ((JsonPrimitive) jsonObject.get(CLASSNAME)).getAsString();
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The lookup failure is rethrown as Gson's parse exception, keeping only the original
            // message.
            throw new JsonParseException(e.getMessage());
        }
        return (SearchParameter) context.deserialize(jsonObject.get(INSTANCE), clazz);
    }
}
