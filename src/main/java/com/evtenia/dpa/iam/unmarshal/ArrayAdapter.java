package com.evtenia.dpa.iam.unmarshal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads a JSON list property that may be written either as an array or as a single value (as
 * policy documents allow, e.g. "Action": "x" or "Action": ["x", "y"]); both become a List. Lists
 * are written as arrays. Elements are read and written with a Gson that applies the same rule to
 * their own list properties.
 */
public class ArrayAdapter<T> extends TypeAdapter<List<T>>
{
	private final Class<T> elementClass;

	public ArrayAdapter(Class<T> elementClass)
	{
		this.elementClass = elementClass;
	}

	private static Gson gson()
	{
		// A fresh Gson carrying the factory is built for each read and write. This gives list
		// properties nested inside elements the same array-or-single handling.
		return new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
	}

	@Override
	public List<T> read(JsonReader reader) throws IOException
	{
		JsonToken token = reader.peek();
		if (token == JsonToken.NULL)
		{
			reader.nextNull();
			// JSON null gives a null list, not an empty one. write turns a null list back into
			// null.
			return null;
		}
		Gson gson = gson();
		List<T> list = new ArrayList<>();
		if (token == JsonToken.BEGIN_ARRAY)
		{
			reader.beginArray();
			while (reader.hasNext())
				list.add(gson.fromJson(reader, elementClass));
			reader.endArray();
		}
		else
			list.add(gson.fromJson(reader, elementClass));
		return list;
	}

	@Override
	public void write(JsonWriter writer, List<T> value) throws IOException
	{
		if (value == null)
		{
			writer.nullValue();
			return;
		}
		Gson gson = gson();
		writer.beginArray();
		for (T element : value)
			gson.toJson(element, elementClass, writer);
		writer.endArray();
	}
}
