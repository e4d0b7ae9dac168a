package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Specifies that the child elements can appear in any order. Each of them may appear at most once in the instance document.
 */
public class SchemaAll extends SchemaSequence {
	/**
	 * This is only an initial size, since a BitSet grows as needed. BitSet equality compares set
	 * bits only, so EMPTY_MASK matches any mask with no bits set.
	 */
	private static final int MIN_BITMASK = 64;
	private static final BitSet EMPTY_MASK = new BitSet(MIN_BITMASK);

	/**
	 * Keys are instance names as they were when the particle was added. A later form change does
	 * not update them.
	 */
	private final Map particleMap; // map particle name to list index
	private BitSet requiredMask; // mask for required particles

	public SchemaAll(SchemaRegistry schemaRegistry) {
		super(schemaRegistry, 0);

		// create map for particles
		particleMap = CollectionsFactory.createMap(19);
		requiredMask = new BitSet(MIN_BITMASK);
	}

	protected Map getParticleMap() {
		return particleMap;
	}

	/**
	 * @see SchemaSequence#addParticle(SchemaParticle)
	 */
	public void addParticle(SchemaParticle aParticle) throws SchemaException {
		super.addParticle(aParticle);

		// cache particle for efficient lookup during deserialization
		cacheParticle(aParticle);

		// optimize processing if all particles are optional
		this.setAllParticlesOptional(this.areAllParticlesOptional() && aParticle.isOptional());
	}

	protected void cacheParticle(SchemaParticle aParticle) throws SchemaException {
		// Every particle added must be a NamedSchemaParticle. A particle with a duplicate instance
		// name overwrites the map entry of an earlier one.
		NamedSchemaParticle element = (NamedSchemaParticle) aParticle;
		QName elementName = element.getInstanceName();

		List particleList = getParticleList();
		// super.addParticle has just run, so the new particle is taken to be the last in the list.
		int index = particleList.size() - 1;

		if (element.getMinOccurs() > 0) {
			requiredMask.set(index);
		}

		particleMap.put(elementName, TypeUtils.intToInteger(index));
	}

	/**
	 * @see SchemaParticle#isValidFirstElement(QName)
	 */
	protected boolean isValidLocalFirstElement(QName elementName) {
		// quick place for best match (unbound could pick up by accident tho)
		if (particleMap.containsKey(elementName)) {
			return true;
		}

		List particleList = getParticleList();
		int numParticles = particleList.size();
		for (int i = 0; i < numParticles; ++i) {
			if (((SchemaParticle) particleList.get(i)).isValidFirstElement(elementName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Deserializes input stream into Java object, separate method so can do specialization in derived classes
	 *
	 * @param value Value to deserialize into
	 * @param javaClass Java class of the value
	 * @param input Input to read from
	 * @return The deserialized value
	 */
	public Object deserialize(Object value, final Class javaClass, CCDeserializerInput input) throws SerializationException {
		// deserialize group if there is one defined
		SchemaModelGroup modelGroup = getBaseModelGroup();
		if (modelGroup != null) {
			modelGroup.deserialize(value, javaClass, input);
		}

		// The base model group consumes its elements first, before those of this group.
		return doDeserialize(value, javaClass, input);
	}

	public Object doDeserialize(Object value, final Class javaClass, CCDeserializerInput input) throws SerializationException {
		final XmlReader reader = (XmlReader) input;
		final List particleList = getParticleList();
		// Every particle starts out allowed. Reading one clears its bit, so a second occurrence
		// fails as a duplicate. An element name absent from the map fails as unexpected.
		final BitSet allowMask = new BitSet(particleList.size());
		allowMask.set(0, particleList.size());

		QName elementName = reader.getElementName();
		while (elementName != null) {
			// find out which particle this corresponds to
			final Integer particleIdx = (Integer) particleMap.get(elementName);
			if (particleIdx == null) {
				throw new SerializationException(new ResourceKey("serialization.schema.all.unexpected"), new Object[] {
						elementName, getLocation() }, new BasicLocation(reader.getLocation()));
			}

			// a cleared bit means the element was already read
			int index = particleIdx.intValue();
			if (!allowMask.get(index)) {
				throw new SerializationException(new ResourceKey("serialization.schema.all.duplicate"), new Object[] { elementName,
						getLocation() }, new BasicLocation(reader.getLocation()));
			}
			allowMask.clear(index);

			// deserialize the elements
			final SchemaElement element = (SchemaElement) particleList.get(index);
			final Object elementValue = element.deserialize(value, null, input);

			try {
				element.getJavaField().set(value, elementValue);
			} catch (TypesException e) {
				throw new SerializationException(new ResourceKey("serialization.schema.all.set"), new Object[] {
						value == null ? "(none)" : value.getClass().getName(), element.getJavaField().getName(),
						elementValue == null ? "(null)" : elementValue.getClass().getName(), e.getMessage() },
						new BasicLocation(getLocation()));
			}

			// read the next element if available
			elementName = reader.getElementName();
		}

		// check if all required assigned by verifying all allow bits are turned off
		allowMask.and(requiredMask);

		// The bits still set are required particles that were never read, and the lowest index is
		// reported. For example, with particles 0 and 2 required and only 1 read, particle 0 is
		// reported.
		if (!allowMask.equals(EMPTY_MASK)) {
			int index = allowMask.nextSetBit(0);
			SchemaElement element = (SchemaElement) particleList.get(index);
			throw new SerializationException(new ResourceKey("serialization.schema.all.required"), new Object[] { element.getName(),
					element.getLocation() }, new BasicLocation(reader.getLocation()));
		}

		return value;
	}
}
