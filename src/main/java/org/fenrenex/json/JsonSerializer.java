/*
 * Maps Java objects to JsonObject trees and back by finding, per class, an ObjectSerializer for
 * whole instances and a FieldSerializer for named fields, both registered in the constructor and
 * found through the superclass chain. toJsonObject adds reserved keys, "@b" for Base64 binary
 * payloads, "@v" for a nonzero version id and "@c" for a class that differs from the declared one,
 * and readObject reads the same keys before handing the rest to the chosen serializer. The allow
 * lists and strict flags govern which class names may be written or resolved, so they are set
 * before use, and the reference map lasts across calls until clearReferences.
 */
package org.fenrenex.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import annotations.ObservedType;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JsonObject;
import org.fenrenex.json.jsonorg.JsonParser;
import org.fenrenex.json.types.BooleanConverter;
import org.fenrenex.json.types.ByteConverter;
import org.fenrenex.json.types.CardConverter;
import org.fenrenex.json.types.DateConverter;
import org.fenrenex.json.types.DoubleConverter;
import org.fenrenex.json.types.EnumAdapter;
import org.fenrenex.json.types.EnumConverter;
import org.fenrenex.json.types.EnumSetAdapter;
import org.fenrenex.json.types.FloatConverter;
import org.fenrenex.json.types.IntegerConverter;
import org.fenrenex.json.types.LongConverter;
import org.fenrenex.json.types.ShortConverter;
import org.fenrenex.json.types.StringConverter;
import org.fenrenex.util.Base64;
import org.fenrenex.util.ObjectCodec;
import org.fenrenex.util.VersionIdReader;
import org.fenrenex.util.filter.Filter;

/**
 * A JSON serializer based on a reflection of data structures for Java which
 * follow certain conventions.
 */
public class JsonSerializer {

    /**
     * Stripped from class names by typeName and prepended by classForName to names starting with a
     * dot; with prefix "org.fenrenex", org.fenrenex.card.Card is written as ".card.Card" and
     * resolved back to the full name. When null, names are written in full.
     */
    private final String packagePrefix;
    
    /**
     * Exact fully qualified class names that isAllowedClass accepts.
     */
    private final Set<String> allowedClasses;
    
    /**
     * Package names compared exactly with the text before a class name's last dot, so subpackages
     * are not included.
     */
    private final Set<String> allowedPackages;
    
    /**
     * When set and packagePrefix is non-null, typeName rejects classes outside the prefix and the
     * allow lists.
     */
    private boolean strictSerialization;
    
    /**
     * When set, classForName and binary payloads admit only class names that pass isAllowedClass.
     */
    private boolean strictDeserialization;
    
    /**
     * Identity maps keyed by Class, so a lookup matches only the exact class object; inheritance
     * is handled by the superclass walks below.
     */
    private final Map<Class<?>, ObjectSerializer> objectSerializers;
    
    private final Map<Class<?>, FieldSerializer> fieldSerializers;
    
    private final Map<Class<?>, Converter> converters;
    
    	
    private final FieldSerializer arrayFieldSerializer;
    
    private final ObjectSerializer arrayObjectSerializer;
    
    private boolean sharedReferences;
    
    /**
     * Maps each deserialized ObservedType value to the first equal instance read, using the
     * values' equals and hashCode.
     */
    private final Map<Object,Object> references;
    
    private final Map<Class<?>, Object> defaults;
    
    /**
     * One converter serves every enum subclass, because getConverter checks for enums before the
     * map lookup.
     */
    private final Converter enumConverter; 
    
    /**
     * Accepts only the identical class or a wrapper paired with its primitive: Integer against int
     * is true, but Integer against long or against Number is false, since subclasses are not
     * counted.
     */
    boolean isCompatibleType(Class<?> value, Class<?> declValue) {
    	if (value == declValue)
    		return true;
    	if (declValue.isPrimitive()) {
    		// Handle intrinsic types
    		
    		if (value == Integer.class && declValue == int.class)
    			return true;
    		if (value == Short.class && declValue == short.class)
    			return true;
    		if (value == Long.class && declValue == long.class)
    			return true;
    		if (value == Boolean.class && declValue == boolean.class)
    			return true;
    		if (value == Character.class && declValue == char.class)
    			return true;
    		if (value == Byte.class && declValue == byte.class)
    			return true;
    		if (value == Float.class && declValue == float.class)
    			return true;
    		if (value == Double.class && declValue == double.class)
    			return true;

    	}
    	
    	return false;
    }

	public JsonSerializer() {
		this(null);
	}
	
	
	/**
	 * The package is the text before the last dot, so "java.util.Date" is allowed when "java.util"
	 * was added through allowPackage.
	 */
	private boolean isAllowedClass(String clsName) {
	    if (allowedClasses.contains(clsName)) {
	        return true;
	    }
	    String pkg = clsName.substring(0,Math.max(0, clsName.lastIndexOf('.')));
	    if (allowedPackages.contains(pkg)) {
	        return true;
	    }
	    return false;
	}
	
	public void allowClass(Class<?> cls) {
	    allowedClasses.add(cls.getName());
	}

	public void allowPackage(Package pkg) {
        allowedPackages.add(pkg.getName());
    }

	public void clearReferences() {
	    references.clear();
	}
	
	/**
	 * Classes other than enums need an exact entry, so a subclass of a converted type gets null.
	 */
	Converter getConverter(Class<?> cls) {
		if (Enum.class.isAssignableFrom(cls)) {
			// An enum sub-class
			return enumConverter;
		} else {
			return converters.get(cls);
		}
	}
	
	/**
	 * Arrays always go to the array serializer; other classes use the nearest registered
	 * superclass. The walk follows superclasses only, so an interface, whose superclass is null,
	 * and a List class that extends neither ArrayList nor LinkedList both end at the Object entry,
	 * the reflective serializer.
	 */
	FieldSerializer getFieldSerializer(Class<?> cls) throws JSONException {
		if (cls.isArray()) return arrayFieldSerializer;
		
		FieldSerializer res = fieldSerializers.get(cls);
		if (res != null) return res;
		
		Class<?> superClass = cls;
		do {
			res = fieldSerializers.get(superClass);
			if (res != null) return res;
			superClass = superClass.getSuperclass();
		} while (superClass != null);
		
		res = fieldSerializers.get(Object.class);
		if (res == null)
			throw new JSONException("Cannot find field serializer for " + cls);
		else 
			return res;
	}
	
	/**
	 * Same lookup as getFieldSerializer without a separate fallback; because Object is registered,
	 * the walk for any class ends there, so only an unregistered interface or primitive class
	 * reaches the exception.
	 */
	ObjectSerializer getObjectSerializer(Class<?> cls) throws JSONException {
		if (cls.isArray()) return arrayObjectSerializer;
		
		ObjectSerializer res;
		
		res = objectSerializers.get(cls);
		if (res != null) return res;
		
		Class<?> superClass = cls;
		do {
			res = objectSerializers.get(superClass);
			if (res != null) return res;
			superClass = superClass.getSuperclass();
		} while (superClass != null);		
		
		throw new JSONException("Cannot find object serializer for " + cls);
	}	
			
	
	/**
	 * Primitive names are handled first because Class.forName does not resolve them, and
	 * ArraySerializer writes component names such as "int".
	 */
	public Class<?> classForName(String clsName) throws ClassNotFoundException  {
		if ( clsName.equals("int")) {
			return int.class;
		} else if ( clsName.equals("byte")) {
			return byte.class;
		} else if ( clsName.equals("short")) {
			return short.class;
		} else if ( clsName.equals("long")) {
			return long.class;
		} else if ( clsName.equals("char")) {
			return char.class;
		} else if ( clsName.equals("float")) {
			return float.class;
		} else if ( clsName.equals("double")) {
			return double.class;
		} else if ( clsName.equals("boolean")) {
			return boolean.class;
		} else if ( clsName.equals("void")) {
			return void.class;
		} else {
			// Names starting with a dot are relative to packagePrefix and are not checked against
			// the allow lists; other names must pass isAllowedClass under strict deserialization,
			// and a rejection is an unchecked RuntimeException, not a JSONException.
			if (clsName.startsWith(".")) {
	    		clsName = packagePrefix + clsName;
	    	} else {
	    	    if (strictDeserialization) {
	    	        if (!isAllowedClass(clsName)) {
	    	            throw new RuntimeException("Cannot deserialize outside package: " + clsName);
	    	        }
	    	    }
	    	}
	    	return Class.forName(clsName);
		}
	}
	
	public Object fromReader(Reader reader) throws IOException {
	    Object obj = null;
		try {
			JsonParser parser = new JsonParser(reader);
			obj = parser.nextValue();
			if (obj == JsonObject.NULL) return null;
			JsonObject jsonObj = (JsonObject) obj;
			return readObject(jsonObj, null);
	    } catch (JSONException e) {
	    	e.printStackTrace();
	        throw new IOException("Exception parsing JSON: " + e.getMessage());
	    } catch (ClassCastException e) {
	    	e.printStackTrace();
	        throw new IOException("Not a JSONObject: " + obj);
	    }
	}
    
    public Object fromJson(String jsonString) throws IOException {
        return fromReader(new StringReader(jsonString));
    }

	public Object readObject(JsonObject json, Class<?> declClass) throws JSONException {
	
		// A "@b" object holds ObjectCodec data and skips the class, version and shared-reference
		// handling below.
		if (json.has("@b")) {
	    	String b64str = json.getString("@b");
	    	try {
	    	    // A strict serializer admits only the allowed classes in a binary payload too.
	    	    return ObjectCodec.deserialize(Base64.decode(b64str), true, !strictDeserialization ? null
	    	            : new Filter<String>() {
	    	                @Override
	    	                public boolean accept(String className) {
	    	                    return isAllowedClass(className);
	    	                }
	    	            });
	    	} catch (IOException e) {
	    		throw new JSONException(e);
	    	}	    	
	    } else {
		
	    	Class<?> clazz;
	    	// "@c" overrides the declared class, so a field may hold a subclass; without it the
	    	// caller's declared class is used, and a top-level read has none.
	    	if (json.has("@c")) {
		        String revClassName = json.getString("@c");
		        try {
		        	clazz = classForName(revClassName);
		        } catch (ClassNotFoundException e) {
		        	throw new JSONException(e);
		        }
	        } else {
	        	if (declClass != null) {
	        		clazz = declClass;		        		
	        	} else {
	        		throw new JSONException("No type indication and no type in JSON representation");
	        	}
	        }

	        long currentVersion = VersionIdReader.getVersionId(clazz);
	        
	        // A missing "@v" means version 0, matching toJsonObject, which leaves version 0 out.
	        long jsonVersion = 0;	        
	        if (json.has("@v")) {
	        	jsonVersion = Long.parseLong(json.getString("@v"));
	        } 	
	        
	        
	        // checkVersion returns false, so any version mismatch ends in this exception.
	        if (jsonVersion != currentVersion) {
	        	if (!checkVersion(json, jsonVersion, currentVersion)) {
	        		throw new JSONException("Cannot convert " + clazz.getName() + " from version " + jsonVersion + " to " + currentVersion);
	        	}
	        }
	
	        ObjectSerializer handler = getObjectSerializer(clazz);
	        Object res = handler.read(json, clazz);        
	        
	        // With shared references on, an ObservedType value equal to one read earlier is
	        // replaced by that earlier instance.
	        if (sharedReferences && clazz.getAnnotation(ObservedType.class) != null) {
	            Object old = references.get(res);
	            if (old != null) 
	                res = old;
	            else
	                references.put(res, res);            
	        }

	        return res;
	    }
	}
	
	private boolean checkVersion(JsonObject json, long jsonVersion,
			long currentVersion) {
		
		return false;
	}





	public void setStrictDeserialization(boolean strict) {
        this.strictDeserialization = strict;
	}

	public void setStrictSerialization(boolean strict) {
	    this.strictSerialization = strict;
    }	
	
	public JsonObject toJsonObject(Object srcObj, Class<?> declClass) throws JSONException {

		Class<?> type = srcObj.getClass();

		JsonObject json = new JsonObject();
				
        if (type.isAnnotationPresent(BinarySerialized.class)) {
        	try {
        		json.put("@b", Base64.encode(ObjectCodec.serialize(srcObj, true)));
        	} catch (IOException e) {
        		throw new JSONException(e);
        	}        	
        } else {    	        
	
	        long version = VersionIdReader.getVersionId(type);
	        if (version != 0) {
	        	json.put("@v", String.valueOf(version));
	        }	        	                        
	                        	     	    
	        if (type != declClass) {
	            json.put("@c", typeName(type));
	        }

	        // write the content/fields of the object
	        ObjectSerializer handler = getObjectSerializer(type);
	        handler.write(srcObj, json);
        }
		return json;
	}

	
	public void setSharedReferences(boolean sharedReferences) {
	    this.sharedReferences = sharedReferences;
	}

	public String toJson(Object obj) throws IOException {
	    StringWriter writer = new StringWriter();
	    writeTo(obj, writer,null);
	    return writer.toString();
	}
	
	
    public void writeJson(Object obj, Writer writer) throws IOException {
        writeTo(obj, writer, null);
    }	
    
    /**
     * null becomes the literal "null" instead of an object, which fromReader turns back into null.
     */
    public void writeTo(Object obj, Writer writer, Class declClass) throws IOException {
    	try {
    		if (obj == null) {
    			writer.write("null");
    		} else {
    			JsonObject json = toJsonObject(obj, declClass);        
    			json.write(writer);
    		}
    	} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Exception generating JSON: " + e.getMessage());
		}
    }

	

	/**
	 * With packagePrefix "org.fenrenex", org.fenrenex.card.Card becomes ".card.Card"; other names
	 * are returned whole unless strict serialization rejects them, and with a null prefix no check
	 * is made.
	 */
	public String typeName(Class<?> type) throws SerializeOutsidePackageException {
	    String clsName = type.getName();
		if (packagePrefix != null) {				
			if (clsName.startsWith(packagePrefix)) {
				return clsName.substring(packagePrefix.length());
			}	      
		    if (strictSerialization && !isAllowedClass(clsName)) {
		        throw new SerializeOutsidePackageException("Cannot serialize outside package: " + clsName);
		    }
		}	
		return clsName;
	}
	
    public JsonSerializer(String packagePrefix) {
    	this.packagePrefix = packagePrefix;
    	
    	this.allowedClasses = new HashSet<String>();
    	this.allowedPackages = new HashSet<String>();
    	
    	objectSerializers = new IdentityHashMap<Class<?>, ObjectSerializer>();
    	fieldSerializers = new IdentityHashMap<Class<?>, FieldSerializer>();
    	converters = new IdentityHashMap<Class<?>, Converter>();
    	
    	arrayFieldSerializer = new ArraySerializer(this);
    	arrayObjectSerializer = new NamedObjectSerializer(arrayFieldSerializer, "array");
    	references = new HashMap<Object,Object>();
    	
    	defaults = new HashMap<Class<?>,Object>();
    	
    	enumConverter = new EnumConverter();
    	
    	// Intrinsic converters
    	converters.put(String.class, new StringConverter());
    	converters.put(Integer.class, new IntegerConverter());
    	converters.put(int.class, new IntegerConverter());
    	converters.put(Long.class, new LongConverter());
    	converters.put(long.class, new LongConverter());
    	converters.put(Short.class, new ShortConverter());
    	converters.put(short.class, new ShortConverter());
    	converters.put(Byte.class, new ByteConverter());
    	converters.put(byte.class, new ByteConverter());
    	converters.put(Float.class, new FloatConverter());
    	converters.put(float.class, new FloatConverter());
    	converters.put(Double.class, new DoubleConverter());
    	converters.put(double.class, new DoubleConverter());
    	converters.put(Boolean.class, new BooleanConverter());
    	converters.put(boolean.class, new BooleanConverter());
    	converters.put(Card.class, new CardConverter());
    	converters.put(Date.class, new DateConverter());
    	
    	// Every converter class also gets a field and an object serializer, so a converted value
    	// is a plain string in a field and sits under "value" when standalone.
    	for (Map.Entry<Class<?>, Converter> entry : converters.entrySet()) {
    		Class<?> clazz = entry.getKey();
    		Converter converter = entry.getValue();
    		
    		fieldSerializers.put(clazz, new ConverterFieldSerializer(converter));
    		objectSerializers.put(clazz, new ConverterObjectSerializer(converter));
    	}

    	    	
    	// Intrinsic field serializers.
    	
    	ListSerializer listFieldSerializer = new ListSerializer(this);
    	CardsSerializer cardsFieldSerializer = new CardsSerializer(this);
    	MapSerializer mapFieldSerializer = new MapSerializer(this);
    	EnumAdapter enumFieldSerializer = new EnumAdapter(this);
    	EnumSetAdapter enumSetSerializer = new EnumSetAdapter();    	
    	    	
    	// The Object entry is getFieldSerializer's fallback; the Enum and EnumSet entries are
    	// reached through the superclass walk, since enum types and concrete EnumSet classes are
    	// subclasses of them.
    	fieldSerializers.put(Object.class, new ReflectiveFieldSerializer(this));
    	fieldSerializers.put(List.class, listFieldSerializer);
    	fieldSerializers.put(ArrayList.class, listFieldSerializer);
    	fieldSerializers.put(LinkedList.class, listFieldSerializer);
    	fieldSerializers.put(Map.class, mapFieldSerializer);
    	fieldSerializers.put(TreeMap.class, mapFieldSerializer);
    	fieldSerializers.put(HashMap.class, mapFieldSerializer);
    	fieldSerializers.put(Enum.class, enumFieldSerializer);
    	fieldSerializers.put(Cards.class, cardsFieldSerializer);
    	fieldSerializers.put(EnumSet.class, enumSetSerializer);    	
    	
    	// Intrinsic object serializer
    	
    	NamedObjectSerializer listObjectSerializer = new NamedObjectSerializer(listFieldSerializer,"list");
    	NamedObjectSerializer mapObjectSerializer = new NamedObjectSerializer(mapFieldSerializer,"map");
    	
    	// Lists, maps, enums, Cards and EnumSets written as standalone objects reuse their field
    	// serializers under a fixed key such as "list".
    	objectSerializers.put(Object.class, new ReflectiveObjectSerializer(this));                
    	objectSerializers.put(List.class, listObjectSerializer);
    	objectSerializers.put(ArrayList.class, listObjectSerializer);
    	objectSerializers.put(LinkedList.class, listObjectSerializer);
    	objectSerializers.put(Map.class, mapObjectSerializer);
    	objectSerializers.put(TreeMap.class, mapObjectSerializer);
    	objectSerializers.put(HashMap.class, mapObjectSerializer);    	
    	objectSerializers.put(Enum.class, new NamedObjectSerializer(enumFieldSerializer, "enum"));
    	objectSerializers.put(Cards.class, new NamedObjectSerializer(cardsFieldSerializer, "cards"));
    	objectSerializers.put(EnumSet.class, new NamedObjectSerializer(enumSetSerializer, "enumset"));    	
    	
    	// Default values for some selected types
    	defaults.put(boolean.class, Boolean.FALSE);

    }
}
