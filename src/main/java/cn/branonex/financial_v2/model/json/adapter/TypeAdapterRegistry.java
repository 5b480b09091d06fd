/*
 * Holds one shared, mutable static map from Java types to Gson TypeAdapters.
 */
package cn.branonex.financial_v2.model.json.adapter;

import com.google.gson.TypeAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TypeAdapterRegistry {
	public static Map<Type, TypeAdapter> TypeMap = new HashMap<>();
}
