/*
 * Gives Gson an ArrayAdapter for types of the form List<X>, built from the element class X. For
 * any other type it returns null, which tells Gson to look for another adapter.
 */
package com.evtenia.dpa.iam.unmarshal;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Gson factory which supplies an ArrayAdapter for List types, using the
 * list's element type.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory 
{
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
	{
		ArrayAdapter aa = null;
		
		try
		{
			if (type.getRawType() == List.class) 
			{
				ParameterizedType t = (ParameterizedType) type.getType();
				// A raw List, or an element type that is not a plain class such as
				// List<List<String>>, makes a cast fail; the exception is printed and null is
				// returned.
				Class cls = (Class) t.getActualTypeArguments()[0];
				aa = new ArrayAdapter(cls);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return aa;
	}
}
