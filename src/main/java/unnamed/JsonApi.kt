/*
 * Gson writes the entity's fields under names from JsonApiName, then serialize moves id out of
 * that tree and wraps the rest as attributes beside the type from JsonApiType.
 */
package unnamed

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

/**
 * A JSON:API resource: its type comes from [JsonApiType], its id is the resource id and every other non-null
 * field is an attribute, named as [JsonApiName] says or after the field.
 */
open class Entity {
    var id: String? = null
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class JsonApiType(val type: String)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonApiName(val name: String)

/**
 * Writes registered resources as JSON:API documents: {"data":{"type":..,"id":..,"attributes":{..}}}.
 */
class JsonSerializer(vararg types: Class<out Entity>) {
    private val types = types.toSet()
    private val gson = GsonBuilder()
            .setFieldNamingStrategy { field -> field.getAnnotation(JsonApiName::class.java)?.name ?: field.name }
            .create()

    fun serialize(entity: Entity): String {
        // The class must match exactly, so a subclass of a registered type is refused with
        // IllegalArgumentException.
        require(entity.javaClass in types) { "${entity.javaClass.name} is not a registered resource" }
        val attributes = gson.toJsonTree(entity).asJsonObject
        // id is an Entity field, so Gson wrote it among the attributes; here it is kept only at
        // the top of data.
        attributes.remove("id")
        val data = JsonObject()
        // A registered class without JsonApiType throws NullPointerException here.
        data.addProperty("type", entity.javaClass.getAnnotation(JsonApiType::class.java)!!.type)
        // A null id omits the id key.
        entity.id?.let { data.addProperty("id", it) }
        data.add("attributes", attributes)
        return JsonObject().apply { add("data", data) }.toString()
    }
}
