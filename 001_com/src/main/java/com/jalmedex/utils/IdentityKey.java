package com.jalmedex.utils;

/**
	IdentityKey uses the object identity of an object to compare equality
	and as such can be used to differentiate objects of equal value. It
	should be used in identity maps to differentiate objects between
	objects that have key equivalence.
	<p>Without the use of this wrapper object, the identity map (HashMap instance)
	only uses object equality to distinguish one object from another. Objects
	that can be added to such a HashMap must implement the equals() and
	hashCode() methods such that it can be compared entirely on a key basis.
	</p>
	<p>Sometimes it is more expedient to use the object identity of an object
	as the lookup key to the identity map. Using, in conjunction, the
	identity map and this wrapper object IdentityKey, you can manage such
	objects in a HashMap instance.
*/
public class IdentityKey {
	private Object key;
	private int hash;

	/**
		You can pass in the object whose identity you wish to use as
		a key into the HashMap or Into another like collection which
		uses the IdentityKey class as a key into the collection.
	*/
	public IdentityKey(Object key) {
		setKey(key);
	}

	/**
		You can reassign a new key object to an existing IdentityKey
		object. As long as you are not using this key in another Collection
		object you are ok. This is an efficiency feature to reuse an
		existing object.
	*/
	public final void setKey(Object key) {
		this.key = key;
		// The hash is fixed when the key is set, so re-keying an IdentityKey already held in a map
		// leaves its entry under the old hash.
		this.hash = key == null ? 0 : System.identityHashCode(key);
	}

	public Object getKey() {
		return key;
	}

	/**
		The equality of this object is tested using the identity not the equality
		of the objects it
		wraps. An identical wrapped object only qualifies for equality.
	*/
	public boolean equals(Object obj) {
		// Two IdentityKeys are equal only when they wrap the same instance; distinct but equal
		// objects stay separate keys.
		return this == obj || (obj instanceof IdentityKey && ((IdentityKey)obj).key == key);
	}

	public int hashCode() {
		// Zero for a null key, matching setKey.
		return hash;
	}

}
